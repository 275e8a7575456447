/*
 * Bridges org.json and plain Java collections. Parsing turns JSONObject into HashMap, JSONArray
 * into ArrayList and JSONObject.NULL into null, recursing through unwrap. toJson writes scalars
 * directly and walks maps and collections into a JSONStringer. JSONException is rethrown as
 * IOException on every public path.
 */
package gauth.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * Converts between JSON text and plain maps, lists and values.
 */
public class JsonUtil {
    /**
     * Scalars are written directly, e.g. null gives null and Boolean.TRUE gives true.
     * numberToString rejects NaN and infinities, which surface as IOException.
     */
    public static String toJson(final Object object) throws IOException {
        if (object == null) {
            return "null";
        } else if (object instanceof String) {
            return JSONObject.quote((String) object);
        } else if (object instanceof Number) {
            try {
                return JSONObject.numberToString((Number) object);
            } catch (final JSONException e) {
                throw new IOException("Could not serialize number", e);
            }
        } else if (object instanceof Boolean) {
            return ((Boolean) object) ? "true" : "false";
        }

        final JSONStringer stringer;

        try {
            stringer = new JSONStringer();
            writeJson(object, stringer);
            return stringer.toString();
        } catch (final JSONException e) {
            throw new IOException("Failed to serialize JSON", e);
        }
    }

    /**
     * The cast to Object sends the call to the general overload instead of back into this one.
     */
    public static String toJson(final Map<String, Object> map) throws IOException {
        return toJson((Object) map);
    }

    private static List<Object> toList(final JSONArray array) throws JSONException {
        // Each element goes through unwrap, so nested arrays and objects become lists and maps
        // too.
        final List<Object> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(unwrap(array.get(i)));
        }
        return result;
    }

    /**
     * Parse a JSON string into a Map.
     *
     * @param json JSON string
     * @return parsed map
     * @throws IOException Could not parse as JSON object or JSON is invalid
     */
    public static Map<String, Object> parseMap(final String json) throws IOException {
        try {
            return toMap(new JSONObject(json));
        } catch (final JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Each key is copied once, and JSON null values become null map entries through unwrap.
     */
    private static Map<String, Object> toMap(final JSONObject object) throws JSONException {
        final Map<String, Object> map = new HashMap<>(object.length());

        final Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, unwrap(object.get(key)));
        }

        return map;
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(final Object object, final JSONStringer stringer) throws JSONException {
        if (object instanceof Map<?, ?>) {
            stringer.object();
            final Map<String, Object> map = (Map<String, Object>) object;
            for (final Map.Entry<String, Object> entry : map.entrySet()) {
                stringer.key(entry.getKey());
                writeJson(entry.getValue(), stringer);
            }
            stringer.endObject();
        } else if (object instanceof Collection<?>) {
            final Collection<Object> collection = (Collection<Object>) object;
            stringer.array();
            for (final Object value : collection) {
                writeJson(value, stringer);
            }
            stringer.endArray();
        } else {
            stringer.value(object);
        }
    }

    /**
     * Recursion converts nested objects and arrays all the way down, so callers see only maps,
     * lists, scalars and null.
     */
    private static Object unwrap(final Object object) throws JSONException {
        if (object instanceof JSONObject) {
            return toMap((JSONObject) object);
        } else if (object instanceof JSONArray) {
            return toList((JSONArray) object);
        } else if (object.equals(JSONObject.NULL)) {
            return null;
        } else {
            return object;
        }
    }

    /**
     * Accepts any JSON value, not only objects, e.g. "[1,2]" gives a two-element list and "null"
     * gives null. Only the first value is read, so trailing text is not checked.
     */
    public static Object parseValue(final String value) throws IOException {
        final JSONTokener tokener = new JSONTokener(value);

        try {
            return unwrap(tokener.nextValue());
        } catch (final JSONException e) {
            throw new IOException(e);
        }
    }
}
