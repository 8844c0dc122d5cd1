/*
 * Publishes the bound PlayService in AppState when binding succeeds and clears it when the
 * connection drops, so screens read it from one place.
 */
package com.zalnolin.yinyuehui.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalnolin.yinyuehui.base.AppState;

/**
 * Hands the bound PlayService to AppState, where every screen finds it.
 */
public class PlayServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type is ignored and leaves AppState unchanged.
        if (service instanceof PlayService.PlayBinder) {
            AppState.setPlayService(((PlayService.PlayBinder) service).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppState.setPlayService(null);
    }
}
