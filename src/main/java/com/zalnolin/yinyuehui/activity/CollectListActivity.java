/*
 * Collections screen with four tabs. initData builds one CollectFrament per tab, and a "type"
 * argument from 1 to 4 tells each one which kind of collection to show. It puts them in a
 * PagerAdapter with matching titles and binds a PagerSlidingTabStrip to the pager, so tabs and
 * pages move together. initViews has nothing to do, because all setup happens in initData.
 */
package com.zalnolin.yinyuehui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.fragment.CollectFrament;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

public class CollectListActivity extends BaseActivity{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private PagerAdapter pagerAdapter;


    private CollectFrament musicFragment = null;
    private CollectFrament programFragment = null;
    private CollectFrament videoFragment = null;
    private CollectFrament playlistFragment = null;
    /**
     * fragments and titles are parallel lists: entry i of titles labels page i, so both must be
     * filled in the same order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("收藏");

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Tab labels for music, programs, videos and playlists, in the same order as the fragments
        // added below.
        titles.add("音乐");
        titles.add("节目");
        titles.add("视频");
        titles.add("歌单");

        Bundle musicBundle = new Bundle();
        // type values run from 1 to 4 in tab order, music 1 through playlist 4. This argument is
        // the only thing that tells the four fragments of the same class apart.
        musicBundle.putInt("type", 1);
        musicFragment = new CollectFrament();
        musicFragment.setArguments(musicBundle);

        Bundle programBundle = new Bundle();
        programBundle.putInt("type", 2);
        programFragment = new CollectFrament();
        programFragment.setArguments(programBundle);

        Bundle videoBundle = new Bundle();
        videoBundle.putInt("type", 3);
        videoFragment = new CollectFrament();
        videoFragment.setArguments(videoBundle);

        Bundle playlistBundle = new Bundle();
        playlistBundle.putInt("type", 4);
        playlistFragment = new CollectFrament();
        playlistFragment.setArguments(playlistBundle);


        fragments.add(musicFragment);
        fragments.add(programFragment);
        fragments.add(videoFragment);
        fragments.add(playlistFragment);

        pagerAdapter = new PagerAdapter(
                getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound only after the pager already has its adapter and its four pages.
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_list;
    }
}
