/*
 * Totals file sizes and formats them: sizeOf walks folders recursively and formatSize picks the
 * largest unit below the value.
 */
package com.zalnolin.yinyuehui.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or folder as text ("B", "KB", "MB", "GB").
 */
public class FileSizeUtil {

    public static String getAutoFileOrFilesSize(String filePath) {
        return formatSize(sizeOf(new File(filePath)));
    }

    /**
     * A folder that cannot be listed counts as 0. A missing path is not a directory, and its
     * length() is 0.
     */
    static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * Uses 1024-based units with two decimals, e.g. 1536 → "1.50KB" and 1048576 → "1.00MB"; values
     * below 1024 print as whole bytes.
     */
    static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
