/*
 * Fetches the font catalogue as JSON, keeps its items array, and answers family names,
 * regular-file urls and per-item objects from that array. getFontNames must succeed first, because
 * the other two methods only read what it kept.
 */
package com.zalnorix.core.api;

import com.zalnorix.fontio.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The font server's catalogue (a web-fonts catalogue API): items with "family", "variants" and a
 * "files" object keyed by variant. The system property fontio.server points it at another server.
 */
public class FontServerApi {
    /**
     * Reset to null at the start of every fetch and set only after the whole list has parsed, so a
     * failed fetch leaves the getters with nothing to read.
     */
    private JSONArray items;

    public String getServerUrl() {
        return System.getProperty("fontio.server", "https://www.googleapis.com")
                + "/webfonts/v1/webfonts?key=YOUR_API_KEY";
    }

    /** The family names in the catalogue's order, or null when the catalogue can't be had. */
    public ArrayList<String> getFontNames(String serverUrl) {
        items = null;
        try (InputStream in = new URL(serverUrl).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtils.copy(in, body);
            // The whole body is read before parsing; a missing "items" key or an item that is not
            // an object throws JSONException, and the method then returns null.
            JSONArray list = new JSONObject(body.toString("UTF-8")).getJSONArray("items");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                names.add(list.getJSONObject(i).getString("family"));
            }
            items = list;
            return names;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The regular file url of each family, in the list's order (null before a list was had). */
    public ArrayList<String> getFontIds() {
        if (items == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // optString yields an empty string when "files" has no "regular" key, which keeps each
            // url at the same index as its family name.
            ids.add(items.optJSONObject(i).optJSONObject("files").optString("regular"));
        }
        return ids;
    }

    public JSONObject getFontObject(int pos) {
        return items.optJSONObject(pos);
    }
}
