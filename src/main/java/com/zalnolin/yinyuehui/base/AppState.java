/*
 * Holds state for the whole process in one lazily created instance that is reached only through
 * static methods. init must run first, from Application.onCreate: it stores the application
 * context, sets up the toast, preference, screen and crash helpers, and registers a lifecycle
 * tracker. From then on the tracker adds each created activity to a shared list and removes it
 * when destroyed, and finishAllActivities closes every screen in that list. The same instance also
 * carries the play service and record play service references that the base screen reads, plus
 * shared song list and name tables.
 */
package com.zalnolin.yinyuehui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.SongListInfo;
import com.zalnolin.yinyuehui.service.PlayService;
import com.zalnolin.yinyuehui.service.RecordPlayService;
import com.zalnolin.yinyuehui.util.CrashHandler;
import com.zalnolin.yinyuehui.util.MusicUtils;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用状态对象，维护应用的各种状态数据
 */
public class AppState {

    /**
     * The JVM creates the instance only when this holder class is first used, and class
     * initialisation runs once, so every caller gets the same object without explicit locking.
     */
    private static class InstanceHolder {
        private static AppState instance = new AppState();
    }

    private static AppState getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;
    // 用于保存当前应用启动的 Activity
    private final List<Activity> activities = new ArrayList<Activity>();
    private final List<Music> musicList = new ArrayList<Music>();
    private final List<SongListInfo> songListInfos = new ArrayList<SongListInfo>();
    /**
     * Maps long ids to names. The getter returns this live map, so callers share and change the
     * same data.
     */
    private final LongSparseArray<String> namesById = new LongSparseArray<String>();

    private PlayService playService;
    private RecordPlayService recordPlayService;

    private AppState() {
    }

    /**
     * 结束所有应用界面
     */
    public static void finishAllActivities() {
        // Iterating from the end finishes the newest screen first. finish() does not destroy at
        // once, so onActivityDestroyed may run later and remove from a list that has already been
        // cleared here.
        List<Activity> list = getInstance().activities;
        for (int i = list.size() - 1; i >= 0; --i) {
            Activity activity = list.get(i);
            // Skips screens that are already closing, so finish() is not called twice on them.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing at once leaves the list empty even before the destroy callbacks arrive.
        list.clear();
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static LongSparseArray<String> getNamesById() {
        return getInstance().namesById;
    }

    /**
     * 加载本地音乐
     */
    public static List<Music> loadLocalMusic() {

        // Builds a new list and scans into it on each call, so results are not cached and every
        // call rescans storage.
        List<Music> list = new ArrayList<Music>();
        MusicUtils.scanMusic(MusicApp.getInstance(), list);

        return list;
    }

    public static PlayService getPlayService() {
        return getInstance().playService;
    }

    public static RecordPlayService getRecordPlayService() {
        return getInstance().recordPlayService;
    }

    public static List<SongListInfo> getSongListInfos(){
        // Returns the shared mutable list itself, not a copy.
        return getInstance().songListInfos;
    }
    /**
     * 初始化
     */
    public static void init(Application app) {
        // Must run before getContext or setNightMode, since both rely on the context that
        // initModules sets.
        getInstance().initModules(app);

    }

    /**
     * 初始化应用所需的各种模块
     */
    private void initModules(Application app) {
        // 初始化 Context
        getInstance().context = app.getApplicationContext();

        // Toast工具类
        ToastUtils.init(context);

        // SharedPreferences配置类
        Preferences.init(context);

        // 屏幕工具类
        ScreenUtils.init(context);

        // 崩溃日志捕获类
        CrashHandler.getInstance().init();

        // 监听 Activity 的生命周期
        app.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static void setPlayService(PlayService playService) {
        getInstance().playService = playService;
    }

    public static void setRecordPlayService(RecordPlayService recordPlayService) {
        getInstance().recordPlayService = recordPlayService;
    }

    /**
     * 设置夜间模式
     *
     * @param isNight 是否开启
     */
    public static void setNightMode(boolean isNight) {
        // Needs init first, or getContext() returns null.
        Resources resources = getContext().getResources();
        // Example: with uiMode 0x21 (normal type, night on), the mask 0x30 clears the night bits
        // to give 0x01, and passing false then ORs in 0x10 to give 0x11. Only the night bits
        // change; the UI type bits are kept.
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        if (isNight) {
            config.uiMode |= Configuration.UI_MODE_NIGHT_YES;
        } else {
            config.uiMode |= Configuration.UI_MODE_NIGHT_NO;
        }
        // Pushes the changed configuration onto the application's resources, so resources looked
        // up from then on use the chosen night setting.
        resources.updateConfiguration(config, dm);
    }

    /**
     * 生命周期监听类
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private static final String TAG = "Activity";

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, "onCreate: " + activity.getClass().getSimpleName());
            // Every created activity is recorded here, which is what lets finishAllActivities
            // reach it later.
            getInstance().activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {

        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onDestroy: " + activity.getClass().getSimpleName());
            getInstance().activities.remove(activity);
        }
    }
}
