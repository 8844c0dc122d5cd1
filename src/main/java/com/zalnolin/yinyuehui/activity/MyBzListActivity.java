/*
 * Shows accompaniments in two tabs, both BzFrament pages told apart by the "type" argument: 1 for
 * the recommended list and 2 for the user's own. The title bar's upload icon opens UploadBzDialog
 * listing local music. Its second icon launches SearchActivity for a result with request code 666
 * and the "isRecord" flag set.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.fragment.BzFrament;
import com.zalnolin.yinyuehui.model.Song;
import com.zalnolin.yinyuehui.util.MusicUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.zalnolin.yinyuehui.widget.UploadBzDialog;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的伴奏
 */
public class MyBzListActivity extends BaseActivity {

    private BzFrament recommendFragment = null;
    private BzFrament myFragment = null;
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
        setTitle("我的伴奏");
        titlebar.setRightIcon(R.mipmap.upload);
        titlebar.setRightSecondImage(R.mipmap.icon_search);
        viewPager = findViewById(R.id.viewpager);
        tabStrip = findViewById(R.id.tabs);
        tabTitles.add("推荐伴奏");
        tabTitles.add("我的伴奏");
        Bundle recommendB = new Bundle();
        // The fragment reads this "type" value to choose its list; here 1 is the recommended tab,
        // matching the first entry in tabTitles.
        recommendB.putInt("type", 1);
        recommendFragment = new BzFrament();
        recommendFragment.setArguments(recommendB);
        Bundle myB = new Bundle();
        myB.putInt("type", 2);
        myFragment = new BzFrament();
        myFragment.setArguments(myB);
        fragments.add(recommendFragment);
        fragments.add(myFragment);
        // fragments and tabTitles are filled in the same order, so each title lines up with its
        // page by index.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        titlebar.setRightSecondClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBzListActivity.this, SearchActivity.class);
                intent.putExtra("isRecord", true);
                // isRecord=true is passed to SearchActivity along with request code 666.
                startActivityForResult(intent, 666);
            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        showLocalMusicDialog();
    }
    private void showLocalMusicDialog() {
        // When local music is missing or empty, a toast is shown instead of the upload dialog.
        List<Song> songs = MusicUtils.getMusicData(MyBzListActivity.this);
        if (songs == null || songs.size() == 0) {
            ToastUtils.show("本地音乐库暂无歌曲");
            return ;
        }
        new UploadBzDialog(MyBzListActivity.this,songs).show();
    }
}
