/*
 * Reports and clears the internal and external cache folders. The size is FileSizeUtil's recursive
 * sum of both folders. Clearing removes everything inside them but keeps the folders themselves.
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: their size and clearing them.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = FileSizeUtil.sizeOf(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            size += FileSizeUtil.sizeOf(external);
        }
        return FileSizeUtil.formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null folder (no external cache) or a plain file lists as null and is skipped; this is
        // also how the recursion stops at files.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder is emptied first because File.delete fails on a folder that still has
            // contents.
            deleteContents(child);
            child.delete();
        }
    }
}
