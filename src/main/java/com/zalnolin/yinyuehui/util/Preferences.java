/*
 * Reads and writes player settings in the default shared preferences. init() must run before any
 * other method, because every access resolves the store through the context it stores.
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Player settings: the play mode (a PlayMode value) and night mode.
 */
public class Preferences {

    private static final String PLAY_MODE = "play_mode";
    private static final String NIGHT_MODE = "night_mode";

    private static Context sContext;

    public static void init(Context context) {
        // Keeping the application context avoids holding on to an activity.
        sContext = context.getApplicationContext();
    }

    public static int getPlayMode() {
        // A mode that was never saved reads as 0.
        return getPreferences().getInt(PLAY_MODE, 0);
    }

    public static void savePlayMode(int mode) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        getPreferences().edit().putInt(PLAY_MODE, mode).apply();
    }

    public static boolean isNightMode() {
        return getPreferences().getBoolean(NIGHT_MODE, false);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }
}
