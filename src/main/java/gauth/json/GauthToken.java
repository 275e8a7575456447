/*
 * Holds a token string and an auth map decoded from text of the form gauth| followed by a JSON
 * object. parse returns null for any other prefix and wraps JSON errors in a RuntimeException.
 */
package gauth.json;

import java.io.IOException;
import java.util.Map;

public class GauthToken {
    private final Map<String, Object> auth;
    private final String token;

    public GauthToken(final String token, final Map<String, Object> auth) {
        this.token = token;
        this.auth = auth;
    }

    @SuppressWarnings("unchecked")
    public static GauthToken parse(final String encoded) {
        // e.g. gauth|{"token":"t","auth":{}} gives token t and an empty auth map; substring(6)
        // drops exactly the six-character prefix.
        if (!encoded.startsWith("gauth|")) {
            return null;
        }

        final String json = encoded.substring(6);
        try {
            final Map<String, Object> object = JsonUtil.parseMap(json);
            // Missing keys leave the fields null, while a token that is not a string or an auth
            // that is not an object throws ClassCastException.
            final String token = (String) object.get("token");
            final Map<String, Object> auth = (Map<String, Object>) object.get("auth");
            return new GauthToken(token, auth);
        } catch (final IOException e) {
            throw new RuntimeException("Failed to parse gauth token", e);
        }
    }

    public Map<String, Object> getAuth() {
        return this.auth;
    }

    public String getToken() {
        return this.token;
    }
}
