/*
 * Hosts two child pages in a ViewPager, FindQuanziFragmnet at position 0 and
 * FindGuangChangFragmnet at position 1, and keeps the two tab labels' selected state in step with
 * the current page. Tapping a label switches pages without animation, and the edit icon opens the
 * login screen when no user id is stored or DongtaiPublicActivity otherwise. The fragment listens
 * on the default EventBus from onCreate to onDestroy and returns to the first page on a login
 * event. refreshChildFragments lets a caller push the stored login state into both children.
 */
package com.zalnolin.yinyuehui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.activity.DongtaiPublicActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发现fragmnet
 */

public class FindFragmnet extends BaseFragment implements View.OnClickListener {

    private ImageView imgEdit;

    private ViewPager viewPager;
    private TextView tabTitle1, tabTitle2;

    private Activity activity;

    /**
     * Kept so refreshChildFragments can reach the pages the pager actually shows.
     */
    FindQuanziFragmnet quanziFragment;
    FindGuangChangFragmnet guangChangFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();


    @Override
    public void initViews() {
        if (getView() != null) {
            imgEdit = (ImageView) getView().findViewById(R.id.img_edit);
            viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
            tabTitle1 = (TextView) getView().findViewById(R.id.tvTitleTab1);
            tabTitle2 = (TextView) getView().findViewById(R.id.tvTitleTab2);
        }
    }

    @Override
    public void initData() {
        // After a recreation the pager shows the restored pages, so the fields point at those.
        FragmentManager fm = getChildFragmentManager();
        quanziFragment = PagerAdapter.restoredOr(fm, viewPager, 0, new FindQuanziFragmnet());
        guangChangFragment = PagerAdapter.restoredOr(fm, viewPager, 1, new FindGuangChangFragmnet());

        // Order here sets page positions, which the tab labels, onPageSelected and onClick all
        // assume: 0 is quanzi, 1 is guangchang.
        fragments.add(quanziFragment);
        fragments.add(guangChangFragment);

        // The child fragment manager ties the pages to this fragment's lifecycle; titles is handed
        // over empty.
        PagerAdapter adapter = new PagerAdapter(fm, fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second tab.
                if (position == 0) {
                    tabTitle2.setSelected(false);
                    tabTitle1.setSelected(true);
                } else {
                    tabTitle2.setSelected(true);
                    tabTitle1.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Page 0 is already current right after setAdapter, so onPageSelected may not fire and the
        // labels are set by hand.
        viewPager.setCurrentItem(0, false);
        tabTitle2.setSelected(false);
        tabTitle1.setSelected(true);
    }

    @Override
    public void onAfterViews() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No threadMode is given, so EventBus delivers this on the posting thread regardless of the
     * method name.
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg event) {
        if (event.getMsgCode() == EventBusFatory.EventBusMsg_LOGIN) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void initListeners() {
        // Views are null when initViews found no root view, hence the checks.
        if (tabTitle1 != null) {
            tabTitle1.setOnClickListener(this);
        }
        if (tabTitle2 != null) {
            tabTitle2.setOnClickListener(this);
        }
        if (imgEdit != null) {
            imgEdit.setOnClickListener(this);
        }
    }

    public void refreshChildFragments() {
        // Does nothing until initData has assigned both pages.
        if (quanziFragment != null && guangChangFragment != null) {
            quanziFragment.updateLoginState();
            guangChangFragment.updateLoginState();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_edit:
                // A missing or empty stored user id counts as logged out; the login screen gets
                // index 3, as the square page's buttons also pass.
                if (TextUtils.isEmpty(
                        MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("index", 3);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(getActivity(), DongtaiPublicActivity.class);
                    startActivity(intent1);
                }
                break;
            // Tab taps jump without the swipe animation; onPageSelected then updates the labels.
            case R.id.tvTitleTab1:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tvTitleTab2:
                viewPager.setCurrentItem(1, false);
                break;
            default:
        }
    }

}
