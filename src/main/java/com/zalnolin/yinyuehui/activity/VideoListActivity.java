/*
 * Shows two video lists in a ViewPager, each a VideoFrament whose "type" argument is 1 or 2, with
 * two tab buttons and underline views kept in step with the current page. initData finds the
 * views. initViews then builds the fragments and adapter, and bindTitlebarClicks attaches the tab
 * clicks. Both need the views from initData, so initData has to run first. A tab tap moves the
 * pager, and the page listener updates the tab state.
 */
package com.zalnolin.yinyuehui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.fragment.VideoFrament;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 视频列表
 */
public class VideoListActivity extends BaseActivity {
    private View originalBtn;
    private View coverBtn;
    private ViewPager viewPager;
    /**
     * Fragment order fixes the page index: position 0 is type 1 and position 1 is type 2.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Stays empty; it is passed to the adapter as is.
     */
    private List<String> titles = new ArrayList<>();
    private View originalBaseLine;
    private View coverBaseLine;

    @Override
    public void initViews() {
        setTitle("视频列表");
        Fragment fragment1 = new VideoFrament();
        Bundle bundle1 = new Bundle();
        // The fragment reads "type" from its arguments to decide which list it loads.
        bundle1.putInt("type",1);
        fragment1.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",2);
        Fragment fragment2 =  new VideoFrament();
        fragment2.setArguments(bundle2);
        fragments.add(fragment1);
        fragments.add(fragment2);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 map to the two tabs; the selected tab shows its underline and
                // the other hides its own with GONE.
                if (0 == position) {
                    originalBtn.setSelected(true);
                    coverBtn.setSelected(false);
                    originalBaseLine.setVisibility(View.VISIBLE);
                    coverBaseLine.setVisibility(View.GONE);
                } else if (1 == position) {
                    originalBtn.setSelected(false);
                    coverBtn.setSelected(true);
                    originalBaseLine.setVisibility(View.GONE);
                    coverBaseLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab state is set directly as well, so the first tab looks selected before any page
        // change reaches the listener.
        viewPager.setCurrentItem(0, false);
        originalBtn.setSelected(true);
        coverBtn.setSelected(false);
        originalBaseLine.setVisibility(View.VISIBLE);
        coverBaseLine.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        originalBtn = findViewById(R.id.originalBtn);
        coverBtn = findViewById(R.id.coverBtn);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        originalBaseLine = findViewById(R.id.originalBaseLine);
        coverBaseLine = findViewById(R.id.coverBaseLine);
    }

    @Override
    public void bindTitlebarClicks()
    {
        super.bindTitlebarClicks();
        originalBtn.setOnClickListener(this);
        coverBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.originalBtn:
            {
                // Jumps without a smooth scroll; onPageSelected then updates the tab highlight.
                viewPager.setCurrentItem(0,false);
                break;
            }

            case R.id.coverBtn:
            {
                viewPager.setCurrentItem(1,false);
                break;
            }
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_video_list;
    }
}
