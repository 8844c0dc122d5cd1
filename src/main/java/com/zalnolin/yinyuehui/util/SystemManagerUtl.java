/*
 * Returns the app's own versionName, or "" when it is null or the package cannot be found.
 */
package com.zalnolin.yinyuehui.util;

import android.content.pm.PackageManager;

import com.zalnolin.yinyuehui.base.MusicApp;

/**
 * Facts about the installed app.
 */
public class SystemManagerUtl {

    public static String getVersionName() {
        MusicApp app = MusicApp.getInstance();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
