/*
 * Reads display metrics and converts dp and sp to pixels, using the stored application context or,
 * before init(), the system resources.
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/sp to pixels.
 */
public class ScreenUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75 →
        // 27.5 + 0.5 → 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics() {
        // System resources carry only the default display metrics, not the app's configuration.
        Resources res = sContext != null ? sContext.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }
}
