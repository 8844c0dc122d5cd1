/*
 * Application entry point for the process. onCreate publishes the instance for static access, sets
 * up logging and the file downloader, initialises AppState, applies the stored night mode, creates
 * the storage folder and clears download records. Whenever the system reports low memory, trims
 * memory or terminates, the stored radio id is overwritten with an empty string.
 */
package com.zalnolin.yinyuehui.base;

import android.app.Application;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.FileDownloader;

import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.SPUtils;

import java.io.File;
import java.net.Proxy;

public class MusicApp extends Application {

    private static MusicApp instance;

    public static MusicApp getInstance() {
        return instance;
    }

    /**
     * Builds a new SPUtils wrapper over the "music_app_data" store on each call instead of keeping
     * one.
     */
    public static SPUtils getSharedData() {

        return  new SPUtils("music_app_data");
    }

    private void initFileDownloader() {
        // Downloads connect and read with 15-second timeouts (15 × 1000 ms) and bypass any proxy.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(
                new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15 * 1000).readTimeout(15 * 1000)
                        .proxy(Proxy.NO_PROXY))).commit();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() is non-null for the steps below. AppState.init must run
        // before setNightMode, which needs Preferences and the context that init sets up.
        instance = this;
        lib.util.log.Logger.init(true,"888");
        initFileDownloader();

        // 初始化应用状态对象
        AppState.init(this);

        // 按设置应用夜间模式
        AppState.setNightMode(Preferences.isNightMode());

        ToastUtils.init(this);

        // 创建本地存储的文件夹
        new File(AppConfig.STORAGE_DIR).mkdir();
        lib.util.log.Logger.init(true,"APPLOG");
        // Download records are cleared on every process start.
        new DownLoadDao(MusicApp.this).deleteAllDownloads();
    }

    @Override
    public void onLowMemory() {
        getSharedData().putString(AppConfig.KEY_RADIO_ID, "");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        getSharedData().putString(AppConfig.KEY_RADIO_ID, "");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Runs for every trim level, not only severe ones.
        getSharedData().putString(AppConfig.KEY_RADIO_ID, "");
        super.onTrimMemory(level);
    }
}
