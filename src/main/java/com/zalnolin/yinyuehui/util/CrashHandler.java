/*
 * Keeps a record of fatal crashes. init() installs the single instance as the default
 * uncaught-exception handler and remembers the one it replaces. On a crash the handler logs the
 * error, writes the stack trace to a timestamped file, and then passes the crash to the remembered
 * handler so its usual handling still follows.
 */
package com.zalnolin.yinyuehui.util;

import android.util.Log;

import com.zalnolin.yinyuehui.config.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to STORAGE_DIR/crash/ and hands it on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Checking for itself keeps a repeated init() from storing this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        try {
            File dir = new File(AppConfig.STORAGE_DIR + "crash");
            dir.mkdirs();
            // Named with the yyyyMMddHHmmss stamp; FileWriter truncates, so a second crash in the
            // same second replaces the file.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + TimeUtils.getCurrentTime() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
