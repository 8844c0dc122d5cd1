/*
 * Static helpers for external storage: a mount check, making sure a directory exists, and a path
 * under the storage root.
 */
package com.zalnolin.yinyuehui.util.record;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** SD卡是否存在 */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File recAudioDir(String filePath) {
        File audioDir = new File(filePath);
        if (!audioDir.exists()) {
            // The result of mkdirs is ignored, so the returned File may still not exist.
            audioDir.mkdirs();
        }

        return audioDir;
    }

    public static String recAudioPath(String filrName) {
        File file = new File(Environment.getExternalStorageDirectory(), filrName);
        return file.getAbsolutePath();
    }

}
