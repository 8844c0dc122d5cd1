/*
 * Hosts the music tab: a three-page ViewPager of recommend, song and rank child fragments, three
 * title tabs above it, and search and player buttons. initData builds the pages, reusing restored
 * child fragments, and adds a page listener that leaves exactly one tab highlighted. Tab clicks
 * jump to their page without animation. Reaching the second page, by swipe or by tab, asks the
 * song fragment to focus its search.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐Fragment
 */
public class MusicFragmnet extends BaseFragment implements View.OnClickListener {

    private ImageView searchButton;
    private ImageView playButton;
    private ViewPager viewPager;
    /**
     * Filled in page order 0, 1, 2 by initData and handed to the adapter; the positions used by
     * the tabs and the listener depend on this order.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private TextView tabTitle1View;
    private TextView tabTitle2View;
    private TextView tabTitle3View;

    private List<String> titleList = new ArrayList<String>();

    /**
     * Kept as a field because both the page listener and the second tab's click call
     * requestSearchFocus on it.
     */
    MusicSongFragmnet songFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void onAfterViews() {

    }

    @Override
    public void initData() {
        // After a recreation the pager shows the restored pages, so the fields point at those.
        FragmentManager fm = getChildFragmentManager();
        // Reads viewPager, so initViews must already have assigned it.
        MusicRecommendFragmnet recommendFragment = PagerAdapter.restoredOr(fm, viewPager, 0, new MusicRecommendFragmnet());
        songFragment = PagerAdapter.restoredOr(fm, viewPager, 1, new MusicSongFragmnet());
        MusicRankFragmnet rankFragment = PagerAdapter.restoredOr(fm, viewPager, 2, new MusicRankFragmnet());

        // Only the recommend page receives a back-reference to this fragment.
        recommendFragment.setMusicFragment(this);

        fragmentList.add(recommendFragment);
        fragmentList.add(songFragment);
        fragmentList.add(rankFragment);

        PagerAdapter adapter = new PagerAdapter(fm, fragmentList, titleList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 or 1 falls to the last branch and highlights the third
                // tab.
                if (position == 0) {////歌手推荐
                    tabTitle1View.setSelected(true);
                    tabTitle2View.setSelected(false);
                    tabTitle3View.setSelected(false);
                } else if (1 == position) {//歌手
                    tabTitle1View.setSelected(false);
                    tabTitle2View.setSelected(true);
                    // Runs on swipes as well as tab clicks, so reaching page 1 either way focuses
                    // the song search.
                    songFragment.requestSearchFocus();
                    tabTitle3View.setSelected(false);
                } else {////榜单
                    tabTitle1View.setSelected(false);
                    tabTitle2View.setSelected(false);
                    tabTitle3View.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the first page without animation, and the tab highlight below is set to match
        // it directly.
        viewPager.setCurrentItem(0, false);

        tabTitle1View.setSelected(true);
        tabTitle2View.setSelected(false);
        tabTitle3View.setSelected(false);
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            searchButton = (ImageView) getView().findViewById(R.id.img_search);
            playButton = (ImageView) getView().findViewById(R.id.img_music_play);

            viewPager = (ViewPager) getView().findViewById(R.id.viewpagerHome);

            tabTitle1View = (TextView) getView().findViewById(R.id.tvTitleTab1);
            tabTitle2View = (TextView) getView().findViewById(R.id.tvTitleTab2);
            tabTitle3View = (TextView) getView().findViewById(R.id.tvTitleTab3);

        }

    }

    @Override
    public void initListeners() {
        // Uses the views from initViews without null checks, so those lookups must have succeeded.
        tabTitle1View.setOnClickListener(this);
        tabTitle2View.setOnClickListener(this);
        tabTitle3View.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * onClick drives whichever pager is set here.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleTab1: {//歌手推荐
                viewPager.setCurrentItem(0, false);
                break;
            }
            case R.id.img_music_play: {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("autoPlay", false);
                startActivity(intent);
                break;
            }
            case R.id.tvTitleTab2: {//歌手
                viewPager.setCurrentItem(1, false);
                // Called here as well as from onPageSelected, because ViewPager fires no page
                // change when page 1 is already shown, so the focus request still happens.
                songFragment.requestSearchFocus();
                break;
            }
            case R.id.img_search: {//搜索
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tvTitleTab3: {//榜单
                viewPager.setCurrentItem(2, false);
                break;
            }
            default:
                break;
        }
    }


}
