/*
 * Sets up a titled screen with a tab strip above a ViewPager, looking both views up from
 * activity_backing_track. initViews fills titles with two tab labels, and fragments is declared to
 * hold the pages.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的伴奏
 */

public class MyBackingTrackActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void initViews() {
        titles.add("推荐伴奏");
        titles.add("我的伴奏");

    }

    @Override
    public void initData() {
        setTitle("我的伴奏");
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backing_track;
    }
}
