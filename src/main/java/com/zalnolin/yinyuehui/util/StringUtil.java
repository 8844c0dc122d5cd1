package com.zalnolin.yinyuehui.util;

import com.zalnolin.yinyuehui.config.ApiUrls;

/**
 * Display text and server URLs.
 */
public class StringUtil {

    /**
     * The value as text; null gives "".
     */
    public static String getValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A picture path from the server as a full URL: an "http" URL stays, a relative path gets the
     * server in front.
     */
    public static String getPicRealUrl(String path) {
        return realUrl(path);
    }

    /**
     * A media path from the server as a full URL, like getPicRealUrl.
     */
    public static String getVideoRealUrl(String path) {
        return realUrl(path);
    }

    private static String realUrl(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http")) {
            return path;
        }
        return ApiUrls.SERVER + (path.startsWith("/") ? path.substring(1) : path);
    }
}
