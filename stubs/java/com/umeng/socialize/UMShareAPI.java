// Stand-in for the umeng share SDK's UMShareAPI: third-party login completes with the identity that the system properties yinyuehui.social.uid / .name / .icon name, and fails when no uid is set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String uid = System.getProperty("yinyuehui.social.uid", "");
                if (uid.isEmpty()) {
                    listener.onError(platform, 0, new IllegalStateException(
                            "no " + platform + " identity set (yinyuehui.social.uid)"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("name", System.getProperty("yinyuehui.social.name", uid));
                data.put("iconurl", System.getProperty("yinyuehui.social.icon", ""));
                listener.onComplete(platform, 0, data);
            }
        });
    }

    /**
     * The body is empty here. In the umeng SDK, this call hands a platform's login or share result
     * back to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Drops the callbacks still pending. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
