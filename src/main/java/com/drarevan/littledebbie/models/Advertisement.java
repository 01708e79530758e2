/*
 * Holds one advertisement parsed from JSON; the constructor delegates to updateFromJSONObject,
 * which copies only the keys present, so absent keys keep their current values.
 */
package com.drarevan.littledebbie.models;

import android.util.Log;

import org.json.JSONObject;

public class Advertisement extends BaseData {

    private static final String LOG_TAG = "Advertisement";

    public String title;
    public String ad_image;
    public String ad_url;
    public boolean isEnabled;

    public Advertisement(JSONObject json) {
        this.updateFromJSONObject(json);
    }

    @Override
    public void updateFromJSONObject(JSONObject json){
        if (json == null) {
            Log.w(LOG_TAG, "JSON to parse was null");
            return;
        }

        try {
            if (json.has("title")) {
                title = json.getString("title");
            }

            if (json.has("ad_image")) {
                ad_image = json.getString("ad_image");
            }

            if (json.has("ad_url")) {
                ad_url = json.getString("ad_url");
            }

            if (json.has("enabled")) {
                // Only the integer 1 counts as enabled; any other number gives false.
                isEnabled = json.getInt("enabled") == 1;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString());
        }
    }
}
