package com.zalnolin.yinyuehui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.fragment.ActivityFragmnet;
import com.zalnolin.yinyuehui.fragment.DiyFragmnet;
import com.zalnolin.yinyuehui.fragment.FindFragmnet;
import com.zalnolin.yinyuehui.fragment.MeFragmnet;
import com.zalnolin.yinyuehui.fragment.MusicFragmnet;
import com.wanlian.yinyuehui.R;

/**
 * Home screen: five tabs, 0 music, 1 events, 2 DIY, 3 find, 4 me. It opens on the tab that the
 * int extra "index" names (0 without it).
 */
public class HomeActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.tv_tab_music, R.id.tv_tab_activity, R.id.tv_tab_diy,
            R.id.tv_tab_find, R.id.tv_tab_me};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private int currentIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        setTitlebarVisible(false);
        // The first screen of the app starts and binds the play services that later screens use.
        getPlayService();
        getRecordPlayService();
    }

    @Override
    public void initViews() {
        // A screen restored after recreation finds its fragments again by tag; a tab never shown
        // before has none, and gets a new one.
        FragmentManager fm = getSupportFragmentManager();
        Fragment[] created = {new MusicFragmnet(), new ActivityFragmnet(), new DiyFragmnet(),
                new FindFragmnet(), new MeFragmnet()};
        for (int i = 0; i < TAB_IDS.length; i++) {
            fragments[i] = fm.findFragmentByTag(tagOf(i));
            if (fragments[i] == null) {
                fragments[i] = created[i];
            }
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        // The me tab refreshes the find tab's pages when the user logs out.
        ((MeFragmnet) fragments[4]).setFindFragment((FindFragmnet) fragments[3]);
    }

    @Override
    public void onAfterViews() {
        selectTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * Shows the fragment of tab index and hides the others; an index out of range shows tab 0.
     * Each fragment is added the first time its tab shows.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= fragments.length) {
            index = 0;
        }
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.home_content, fragments[i], tagOf(i));
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.theme : R.color.gray_85));
        }
        // Done at once, so isAdded() is current for the next tap.
        transaction.commitNowAllowingStateLoss();
        // A tab change is handed to the pages as a pager hands it: the one left, the one shown.
        if (currentIndex >= 0) {
            fragments[currentIndex].setUserVisibleHint(false);
            fragments[index].setUserVisibleHint(true);
        }
        currentIndex = index;
    }

    private static String tagOf(int index) {
        return "home_tab_" + index;
    }
}
