/*
 * Base screen for the app. onCreate sets the status bar colour and then calls the subclass hooks
 * in a fixed order: getLayoutId, initData, initViews, title bar click binding, then onAfterViews.
 * setContentView wraps the subclass layout, so titlebar and statefulLayout exist before initData
 * runs. The service getters read AppState, and when a service is absent they start it and bind to
 * it one second later.
 */
package com.zalnolin.yinyuehui.base;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.service.PlayService;
import com.zalnolin.yinyuehui.service.PlayServiceConnection;
import com.zalnolin.yinyuehui.service.RecordPlayService;
import com.zalnolin.yinyuehui.service.RecordPlayServiceConnection;
import com.zalnolin.yinyuehui.util.StatusBarUtils;
import com.zalnolin.yinyuehui.widget.CustomTitlebar;
import com.wanlian.yinyuehui.R;

/**
 * Base screen. It puts each subclass layout under a shared title bar and StatefulLayout (AppState
 * keeps the list of open screens), and starts the play services on demand.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        CustomTitlebar.OnTitleBarClickListener {

    protected StatefulLayout statefulLayout;
    protected CustomTitlebar titlebar;
    private  ServiceConnection serviceConnection;
    protected Handler handler = new Handler(Looper.getMainLooper());

   /**
    * Starts the service and schedules a bind one second later on the main thread. Each call made
    * while AppState still holds no service starts the service again and schedules another bind.
    */
   private void ensurePlayService() {
        if (AppState.getPlayService() == null) {
            startPlayService();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindPlayService();

                }
            }, 1000);
        }
    }



    private void ensureRecordPlayService() {
        if (AppState.getRecordPlayService() == null) {
            startRecordPlayService();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindRecordPlayService();
                }
            }, 1000);
        }
    }

    private void startPlayService() {
        startService(new Intent(this, PlayService.class));
    }

    private void startRecordPlayService() {
        startService(new Intent(this, RecordPlayService.class));
    }



    /**
     * The connection is kept in a field so onDestroy can unbind it.
     */
    private void bindPlayService() {
        Intent service = new Intent();
        service.setClass(this, PlayService.class);
        serviceConnection = new PlayServiceConnection();
        bindService(service,serviceConnection,BIND_AUTO_CREATE);
    }


    private void bindRecordPlayService() {
        Intent recordService = new Intent();
        recordService.setClass(this, RecordPlayService.class);

        bindService(recordService, new RecordPlayServiceConnection(),
                BIND_AUTO_CREATE);
    }

    /**
     * Returns whatever AppState holds at the moment of the call. The first call can therefore
     * return null, because starting and binding only happen afterwards, so callers must handle
     * null.
     */
    public PlayService getPlayService() {
        PlayService playService = AppState.getPlayService();
        if (playService == null) {
            ensurePlayService();
        }

        return playService;
    }

    /**
     * Works like getPlayService for the record play service: it can return null while that service
     * is still being started and bound.
     */
    public RecordPlayService getRecordPlayService() {
        RecordPlayService recordPlayService = AppState.getRecordPlayService();
        if (recordPlayService == null) {
            ensureRecordPlayService();
        }

        return recordPlayService;
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    protected void closeSelf() {
        this.finish();
    }

    /**
     * 绑定标题栏点击事件
     */
    public void bindTitlebarClicks() {
        // Needs setContentView to have run first, since titlebar is used without a null check.
        titlebar.setOnClickListener(this);
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        // Assumes the title bar exists, unlike setTitlebarVisible, so it must only be called after
        // setContentView; setting a title also makes the bar visible.
        titlebar.setTitle(title);
        setTitlebarVisible(true);
    }

    /**
     * 设置标题栏的显示隐藏
     *
     * @param isVisible
     */
    protected void setTitlebarVisible(boolean isVisible) {
        if (titlebar == null) {
            return;
        }
        if (isVisible) {
            titlebar.setVisibility(View.VISIBLE);
        } else {
            titlebar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTitleBarClick(View v) {
        int i = v.getId();
        // Either left control closes this screen, and either right control goes to the
        // onRightClick hook.
        if (i == R.id.iv_left || i == R.id.tv_left) {
            closeSelf();

        } else if (i == R.id.iv_right || i == R.id.tv_right) {
            onRightClick();

        }
    }

    protected void onRightClick() {
        // overridden by activities
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, getResources().getColor(R.color.theme),
                true);
        // Goes through the overridden setContentView below, which creates titlebar and
        // statefulLayout before initData and initViews use them.
        setContentView(getLayoutId());
        initData();
        initViews();
        bindTitlebarClicks();
        onAfterViews();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceConnection stays null unless bindPlayService ran, so only screens that bound the
        // play service unbind it here.
        if(serviceConnection!=null){
            unbindService(serviceConnection);
        }
    }

    @Override
    public void setContentView(int layoutResID) {

        // The shared frame holds the title bar and the StatefulLayout, and the subclass layout is
        // placed inside the StatefulLayout rather than set directly.
        LinearLayout allContentView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_base, null);
        titlebar = (CustomTitlebar) allContentView.findViewById(R.id.title_activity);
        statefulLayout = (StatefulLayout) allContentView.findViewById(R.id.statefulActivity);
        titlebar.setBarColor(getResources().getColor(R.color.theme));
        titlebar.setTextColor(getResources().getColor(R.color.white));

        titlebar.setOnTitleBarClickListener(this);
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        statefulLayout.setContent(contentView);
        super.setContentView(allContentView);
        // Called after the frame is attached, so the screen starts in the content state, not a
        // loading or error state.
        statefulLayout.showContent();
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initViews();

    public void onAfterViews() {
    }

    public void onTitleUpdated(String title) {
    }



}
