/*
 * Looks up strings in a two-level map keyed first by source and then by name. A non-null Uri
 * replaces the source string, and an optional prefix is joined onto the name.
 */
package app.data;

import android.net.Uri;

import java.util.Map;

public final class ConfigMap {
    private final Map<String, Map<String, String>> entries;

    ConfigMap(Map<String, Map<String, String>> entries) {
        this.entries = entries;
    }

    public final String lookup(Uri uri, String source, String prefix, String name) {
        if (uri != null) {
            source = uri.toString();
        } else if (source == null) {
            return null;
        }
        Map<String, String> values = entries.get(source);
        if (values == null) {
            return null;
        }
        // Example: prefix "a_" with name "b" looks up "a_b"; a null name becomes "null" through
        // String.valueOf.
        if (prefix != null) {
            prefix = String.valueOf(prefix);
            name = String.valueOf(name);
            if (name.length() != 0) {
                name = prefix.concat(name);
            } else {
                name = new String(prefix);
            }
        }
        return values.get(name);
    }
}
