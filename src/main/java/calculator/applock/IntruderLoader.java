/*
 * Stores intruder photo records as one JSON array string under "entries" in the "intruder_store"
 * preferences. Each add, delete or load reads the whole array, and add and delete write the whole
 * array back.
 */
package calculator.applock;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.gallery.IntruderEntry;

/**
 * The saved intruder photos with their time and app, kept as a JSON list in preferences.
 */
public class IntruderLoader {
    private final SharedPreferences prefs;

    public IntruderLoader(Context context) {
        prefs = context.getSharedPreferences("intruder_store", Context.MODE_PRIVATE);
    }

    private JSONArray read() {
        try {
            // An absent key reads as an empty array. Unparsable text also yields an empty array,
            // so the next write replaces it.
            return new JSONArray(prefs.getString("entries", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void addIntruder(String path, String time, String appName) {
        JSONArray entries = read();
        try {
            // Each record is an object with path, time and app.
            entries.put(new JSONObject().put("path", path).put("time", time).put("app", appName));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("entries", entries.toString()).commit();
    }

    /** In the order they were added, oldest first. */
    public ArrayList<IntruderEntry> loadIntruders() {
        ArrayList<IntruderEntry> list = new ArrayList<IntruderEntry>();
        JSONArray entries = read();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                // optString turns missing fields into empty strings, and entries that are not
                // objects are skipped.
                list.add(new IntruderEntry(entry.optString("path"), entry.optString("time"), entry.optString("app")));
            }
        }
        return list;
    }

    public void deleteByPath(String path) {
        JSONArray entries = read();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Every record with the given path is removed, including duplicates, and entries that
            // are not objects are dropped as well.
            if (entry != null && !entry.optString("path").equals(path)) {
                kept.put(entry);
            }
        }
        prefs.edit().putString("entries", kept.toString()).commit();
    }
}
