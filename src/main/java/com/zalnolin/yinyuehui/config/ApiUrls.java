package com.zalnolin.yinyuehui.config;

/**
 * Server addresses. The server comes from the system property "yinyuehui.server" (default the
 * local machine); each base ends with "/" as Retrofit needs.
 */
public class ApiUrls {

    public static final String SERVER = withSlash(System.getProperty("yinyuehui.server", "http://127.0.0.1:8686/"));

    public static final String HOME_URL = SERVER + "home/";
    public static final String USER_URL = SERVER + "user/";
    public static final String OTHER_URL = SERVER + "other/";
    public static final String FIND_URL = SERVER + "find/";
    public static final String ACTIVITY_URL = SERVER + "act/";
    public static final String ADVERTISE_URL = SERVER + "adv/";

    /** Sheet requests base, and the share-link type of a radio program. */
    public static final String TYPE_SECONDARY = SERVER + "sheet/";
    /** Share-link type of a song. */
    public static final String TYPE_PRIMARY = "music";
    public static final String SHARE_URL = SERVER + "share?type=";
    public static final String APP_STORE_URL = SERVER + "app";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
