package com.zalnorix.core.api;

import org.json.JSONObject;

import java.util.ArrayList;

/** SKELETON: to be written (issue 4). */
public class FontServerApi {
    public String getServerUrl() { return null; }
    public ArrayList<String> getFontNames(String serverUrl) { return null; }
    public ArrayList<String> getFontIds() { return null; }
    public JSONObject getFontObject(int pos) { return null; }
}
