package com.common.korenpine.util.offline;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last answers of cached requests, kept by key in a private preferences file so they survive a
 * restart and can answer while the network is down.
 */
public class OffLineDataUtil {
    private static final String XML_NAME = "KORENPINE_OFFLINE";
    private static OffLineDataUtil instance;
    private final SharedPreferences sp;

    private OffLineDataUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized OffLineDataUtil shardOffLineDataUtil(Context context) {
        if (instance == null) {
            instance = new OffLineDataUtil(context);
        }
        return instance;
    }

    /** Stores json under key, replacing what was there; a null json is ignored. */
    public void put(JSONObject json, String key) {
        if (json != null && key != null) {
            sp.edit().putString(key, json.toString()).commit();
        }
    }

    /** The answer stored under key, or null. */
    public JSONObject get(String key) {
        String s = key == null ? null : sp.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
