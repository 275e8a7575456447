/*
 * Checks GauthToken.parse, which turns text prefixed with "gauth|" into a token string and an auth
 * map. Also checks JsonUtil, which writes maps, lists, strings and numbers as JSON and reads them
 * back, reporting failures as exceptions.
 */
package gauth.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class GauthTokenTest {
    @Test
    public void parsesThePrefixedTokenAndAuth() {
        GauthToken token = GauthToken.parse("gauth|{\"token\":\"abc\",\"auth\":{\"user\":\"u\",\"n\":2}}");
        assertEquals("abc", token.getToken());
        assertEquals("u", token.getAuth().get("user"));
        // The JSON integer 2 comes back as an Integer, because assertEquals compares it as a boxed
        // Object.
        assertEquals(2, token.getAuth().get("n"));
    }

    @Test
    public void textWithoutThePrefixIsNoTokenAndBadJsonThrows() {
        // Text without the prefix yields null rather than an exception; prefixed text that is not
        // valid JSON throws.
        assertNull(GauthToken.parse("{\"token\":\"abc\"}"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> GauthToken.parse("gauth|{token"));
        assertEquals("Failed to parse gauth token", e.getMessage());
    }

    @Test
    public void mapsListsAndValuesGoToJsonAndBack() throws IOException {
        // LinkedHashMap keeps insertion order, which the exact expected JSON string relies on.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(1, "two", true, null));
        map.put("inner", new LinkedHashMap<>(Map.of("x", 1.5)));
        String json = JsonUtil.toJson(map);
        assertEquals("{\"list\":[1,\"two\",true,null],\"inner\":{\"x\":1.5}}", json);
        // Equality after the round trip needs 1 back as an Integer and 1.5 as a Double.
        assertEquals(map, JsonUtil.parseMap(json));
        assertEquals("\"q\\\"\"", JsonUtil.toJson("q\""));
        // Only the first value is read; the trailing text is ignored.
        assertEquals(Arrays.asList(1, "a"), JsonUtil.parseValue("[1,\"a\"] trailing"));
        assertNull(JsonUtil.parseValue("null"));
    }

    @Test
    public void nanNonObjectsAndBadTextAreIoErrors() {
        assertThrows(IOException.class, () -> JsonUtil.toJson(Double.NaN));
        assertThrows(IOException.class, () -> JsonUtil.parseMap("[1]"));
        assertThrows(IOException.class, () -> JsonUtil.parseValue("{"));
    }
}
