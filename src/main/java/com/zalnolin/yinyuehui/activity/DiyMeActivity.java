/*
 * Shows four tabbed pages (collections, downloads, works and recordings), each a fragment created
 * with its own argument bundle. initViews fills the titles and the fragments in the same order, so
 * the pager adapter pairs the Nth title with the Nth fragment, and then binds the tab strip to the
 * pager. The activity is on the default EventBus from onCreate until onDestroy. While registered,
 * a message carrying the diy-show code closes it.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.fragment.CollectFrament;
import com.zalnolin.yinyuehui.fragment.XzFrament;
import com.zalnolin.yinyuehui.fragment.ZpFrament;
import com.zalnolin.yinyuehui.fragment.ZpRecordFrament;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * 我的：收藏、下载、作品、录音
 */
public class DiyMeActivity extends BaseActivity{

    /**
     * Kept index-aligned with titles: PagerAdapter receives both lists, so a new page must be
     * added to both at the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * One field per page, so each fragment instance stays reachable after it is placed in
     * fragments.
     */
    private CollectFrament collectFragment = null;
    private XzFrament xzFragment = null;
    private ZpFrament zpFragment = null;
    private ZpRecordFrament zpRecordFragment = null;

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setTitle("我的");
        viewPager = (ViewPager)this.findViewById(R.id.viewpager);
        tabStrip  = (PagerSlidingTabStrip)this.findViewById(R.id.tabs);
        // Tab labels, added in the same order as the fragments below: collect, download, works,
        // record.
        titles.add("我的收藏");
        titles.add("我的下载");
        titles.add("我的作品");
        titles.add("我的录音");
        //收藏
        collectFragment = new CollectFrament();
        Bundle collectBundle = new Bundle();
        // The fragment reads type and diy from its arguments. The collect page and the works page
        // both pass type 1, but to different fragment classes.
        collectBundle.putInt("type", 1);
        collectBundle.putBoolean("diy", true);
        collectFragment.setArguments(collectBundle);
        fragments.add(collectFragment);

        //下载
        xzFragment = new XzFrament();
        Bundle downloadBundle = new Bundle();
        downloadBundle.putInt("type", 2);
        // The user id is read from shared data when the page is built. A later change to that
        // value does not reach this bundle.
        downloadBundle.putString("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        xzFragment.setArguments(downloadBundle);
        fragments.add(xzFragment);

        //作品
        zpFragment = new ZpFrament();
        Bundle worksBundle = new Bundle();
        worksBundle.putInt("type", 1);
        worksBundle.putString("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // Only the works page gets isSelf. It and the collect page are the two that get diy=true.
        worksBundle.putBoolean("isSelf", true);
        worksBundle.putBoolean("diy", true);
        zpFragment.setArguments(worksBundle);
        fragments.add(zpFragment);

        //录音
        zpRecordFragment =new ZpRecordFrament();
        Bundle recordBundle = new Bundle();
        recordBundle.putInt("type", 3);
        recordBundle.putString("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        zpRecordFragment.setArguments(recordBundle);
        fragments.add(zpRecordFragment);

        // The adapter is built only after all four fragments and titles exist. setAdapter runs
        // before setViewPager, so the strip is bound to a pager that already has its pages.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without that pairing, the bus would keep a
        // reference to the finished activity and keep delivering events to it.
        EventBus.getDefault().register(this);//注册Activity
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销Activity
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg msg)
    {
        // Messages with any other code are ignored.
        if(msg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DIY_SHOW)
        {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // No ids are handled here, so clicks only do what the base class onClick does.
        switch (view.getId()) {
            default: {
            }
        }
    }
}
