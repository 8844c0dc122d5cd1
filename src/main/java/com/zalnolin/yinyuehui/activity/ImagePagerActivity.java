/*
 * Shows each url from the launching intent's list as a full-screen page built by
 * ImageDetailFragment, with an "n/total" label kept in step with the pager. initData makes sure
 * the list is never null before the adapter reads it. The page listener updates the label on
 * swipes, and onAfterViews jumps to the requested page and writes the first label itself.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.fragment.ImageDetailFragment;
import com.zalnolin.yinyuehui.widget.HackyViewPager;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through: the extra "image_urls" lists them and "image_index"
 * names the one shown first. Tapping a picture closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

    private ArrayList<String> urls;
    private HackyViewPager pager;
    private TextView indicator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    public void initData() {
        setTitlebarVisible(false);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra gives an empty list, so the pager has no pages and the label stays
        // blank.
        if (urls == null) {
            urls = new ArrayList<>();
        }
    }

    @Override
    public void initViews() {
        pager = (HackyViewPager) findViewById(R.id.image_pager);
        indicator = (TextView) findViewById(R.id.tv_image_indicator);
        // The state adapter creates each page from its url only when the pager needs it.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageDetailFragment.newInstance(urls.get(position));
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    @Override
    public void onAfterViews() {
        int index = getIntent().getIntExtra("image_index", 0);
        // ViewPager clamps the index to the page range, so the label reads back getCurrentItem:
        // index 7 with 3 urls shows "3/3". The listener may not fire when the page does not
        // change, such as for index 0.
        pager.setCurrentItem(index);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions count from 0, so position 0 of 5 urls shows "1/5".
        indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
