package com.zalnolin.yinyuehui.util;

import android.os.Build;

/**
 * Device checks.
 */
public class SystemUtils {

    /**
     * Whether the device runs Flyme (its media provider sorts titles its own way).
     */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }
}
