/*
 * Wraps the private preferences file with the given name, opened from the app instance. Instances
 * with the same name share one store, and writes use apply().
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolin.yinyuehui.base.MusicApp;

/**
 * A named SharedPreferences store of the app. A missing string reads as "".
 */
public class SPUtils {

    private SharedPreferences sp;

    public SPUtils(String name) {
        sp = MusicApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives "" rather than null.
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // Written in the background; later reads in this process already see the value.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
