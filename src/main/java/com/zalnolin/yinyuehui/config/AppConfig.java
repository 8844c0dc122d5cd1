package com.zalnolin.yinyuehui.config;

import android.os.Environment;

import java.io.File;

/**
 * App constants: the keys of the shared-data store (MusicApp.getSharedData()), the page size and
 * the local storage folder.
 */
public class AppConfig {

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_PHONE = "userPhone";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_AREA_ID = "areaId";
    public static final String KEY_RADIO_ID = "radioId";
    public static final String KEY_MUSIC_URL = "musicUrl";
    public static final String KEY_IS_CLOSED = "isClosed";

    /** Page size of every paged request. */
    public static final int MAX_LIMIT = 20;

    /** Local storage folder of the app, ending with the separator. */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "yinyuehui" + File.separator;
}
