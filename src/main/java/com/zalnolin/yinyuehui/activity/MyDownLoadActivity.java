/*
 * Shows downloads in two XzFrament tabs: "type" 1 for in-progress downloads and 2 for finished
 * ones, both given the stored user id. The activity listens on the default EventBus from onCreate
 * until onDestroy. When a download-changed message arrives, it reloads both tabs so they stay in
 * step with the download records.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.fragment.XzFrament;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的下载
 */
public class MyDownLoadActivity extends BaseActivity {

    private XzFrament downloadingFragment = null;
    private XzFrament downloadedFragment = null;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("我的下载");
        viewPager = findViewById(R.id.viewpager);
        tabStrip = findViewById(R.id.tabs);
        tabTitles.add("下载中");
        tabTitles.add("已下载");
        Bundle downloadingB = new Bundle();
        downloadingB.putInt("type", 1);
        // Both tabs get the same user id from shared data; only the "type" value differs.
        downloadingB.putString("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // After a recreation the pager shows the pages it restored, so the fields point at those.
        downloadingFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 0, new XzFrament());
        downloadingFragment.setArguments(downloadingB);
        Bundle downloadedB = new Bundle();
        downloadedB.putInt("type", 2);
        downloadedB.putString("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        downloadedFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 1, new XzFrament());
        downloadedFragment.setArguments(downloadedB);
        // The fields and the adapter's list hold the same fragment objects, so event-driven
        // reloads reach the pages actually shown.
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with EventBus is paired with unregistering in onDestroy, which stops the bus
        // from keeping a reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the fragments can refresh their
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusMsg msg) {
        switch (msg.getMsgCode()) {
            case EventBusFatory.EVENTBUSMSG_QUERY_DOWNLOAD://当有下载中数据变更,刷新数据
                lib.util.log.Logger.logMessage("数据库的广播收到了没有哈哈哈");
                // Both tabs reload on every change, because one download can move from the
                // in-progress list to the finished list.
                if (downloadingFragment != null) {
                    downloadingFragment.reloadData(false);
                }
                if (downloadedFragment != null) {
                    downloadedFragment.reloadData(false);
                }
                break;
            default:
                break;
        }

    }
}
