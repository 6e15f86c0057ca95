/*
 * Holds one process-wide SharedPreferences handle behind a lazily created singleton. init binds it
 * to the application context and release drops it. Every getter and setter checks the handle for
 * null first, so calls before init or after release return defaults or do nothing instead of
 * failing. Writes use apply, which updates the in-memory copy at once and saves to disk in the
 * background, so a read right after a write sees the new value.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rendara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings store (SharedPreferences "app_adapter"), set up by ActCls.init. Before
 * init, reads give the defaults and writes are dropped.
 */
public class AppAdapter {

    private static AppAdapter ins;

    /**
     * Null until init and again after release; this null is what makes reads return defaults and
     * writes do nothing.
     */
    private SharedPreferences preferences;

    public static synchronized AppAdapter getInstance() {
        if (null == ins) {
            ins = new AppAdapter();
        }
        return ins;
    }

    public synchronized void init(Context context) {
        // The application context is taken so the store does not keep the passed-in context, such
        // as an activity, alive.
        preferences = context.getApplicationContext().getSharedPreferences("app_adapter", Context.MODE_PRIVATE);
    }

    public synchronized void release() {
        preferences = null;
    }

    public void saveStr(String key, String val) {
        if (null != preferences) {
            preferences.edit().putString(key, val).apply();
        }
    }

    public String getStr(String key) {
        return null == preferences ? "" : preferences.getString(key, "");
    }

    public void saveB(String key, boolean val) {
        if (null != preferences) {
            preferences.edit().putBoolean(key, val).apply();
        }
    }

    public boolean getB(String key) {
        return null != preferences && preferences.getBoolean(key, false);
    }

    public void saveInt(String key, int val) {
        if (null != preferences) {
            preferences.edit().putInt(key, val).apply();
        }
    }

    /**
     * -1, not 0, marks a missing key or an uninitialised store, so a stored -1 looks the same as
     * no value.
     */
    public int getInt(String key) {
        return null == preferences ? -1 : preferences.getInt(key, -1);
    }

    public void remove(String key) {
        if (null != preferences) {
            preferences.edit().remove(key).apply();
        }
    }

    /** The system image URLs of the last login reply (a JSON array kept under cache_img_urls). */
    public List<String> getSysImgUrls(Context context) {
        List<String> urls = new ArrayList<>();
        // An empty string covers both a missing key and an uninitialised store, and either gives
        // the empty list.
        String urlsStr = getStr(context.getString(R.string.cache_img_urls));
        if (TextUtils.isEmpty(urlsStr)) {
            return urls;
        }
        try {
            // Malformed JSON, or an element that cannot be read as a string such as an object,
            // ends the loop in the catch; URLs added before that point are still returned.
            JsonArray urlArr = JsonParser.parseString(urlsStr).getAsJsonArray();
            for (JsonElement url : urlArr) {
                urls.add(url.getAsString());
            }
        } catch (Exception e) {
        }
        return urls;
    }
}
