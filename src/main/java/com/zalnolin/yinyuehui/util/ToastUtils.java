/*
 * Shows short toasts from any thread. init() must run first, since it stores the application
 * context and a main-thread handler that show() depends on.
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from anywhere; a call off the main thread is posted to it.
 */
public class ToastUtils {

    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId) {
        // The string is resolved on the calling thread before any hand-off.
        show(sContext.getString(resId));
    }

    public static void show(final String text) {
        // On the main thread the toast is shown at once; any other thread posts it to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
