/*
 * Publishes the bound RecordPlayService in AppState on connection and clears it on disconnection,
 * so recording screens read it from there.
 */
package com.zalnolin.yinyuehui.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalnolin.yinyuehui.base.AppState;

/**
 * Hands the bound RecordPlayService to AppState, where the recording screens find it.
 */
public class RecordPlayServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of another type is ignored, and AppState keeps its value.
        if (service instanceof RecordPlayService.RecordPlayBinder) {
            AppState.setRecordPlayService(((RecordPlayService.RecordPlayBinder) service).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppState.setRecordPlayService(null);
    }
}
