package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnolin.yinyuehui.base.MusicApp;

/**
 * Flags kept apart from the user's data, such as the privacy consent.
 */
public class PreferenceHelper {

    private SharedPreferences sp;

    private PreferenceHelper(Context context) {
        sp = context.getSharedPreferences("app_flags", Context.MODE_PRIVATE);
    }

    /**
     * The store of the running application.
     */
    public static PreferenceHelper getInstance() {
        return new PreferenceHelper(MusicApp.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
