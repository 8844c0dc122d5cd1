/*
 * Shows one music style chosen on an earlier screen. The style's name becomes the title and its
 * image fills the banner. A two-page ViewPager holds two CatalogFrament instances that get the
 * same style id, with type 1 and type 2. Two header buttons and their underline views follow the
 * selected page, and a click on either button moves the pager. initData must run before initViews
 * and bindTitlebarClicks, because both use the views it looks up.
 */
package com.zalnolin.yinyuehui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.fragment.CatalogFrament;
import com.zalnolin.yinyuehui.model.StyleModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogListActivity extends BaseActivity{


    private ImageView bannerImage;

    private View originalBtn;
    private View coverBtn;

    private ViewPager viewPager;

    private View originalBaseLine;
    private View coverBaseLine;


    /**
     * Pager pages in display order: index 0 is the type 1 fragment and index 1 is the type 2
     * fragment. onPageSelected and onClick depend on this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    private StyleModel styleModel;


    @Override
    public void initViews() {

        // The starting Intent must carry a StyleModel under "item". If it is absent,
        // getParcelableExtra returns null and the getStyleName call below throws.
        styleModel = getIntent().getParcelableExtra("item");
        setTitle(styleModel.getStyleName());

        // The stored image path goes through StringUtil.getPicRealUrl before Glide loads it, and
        // Glide is bound to the application instance, not to this activity.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(styleModel.getImgUrl())).into(bannerImage);


        Fragment originalFragment = new CatalogFrament();
        Bundle originalBundle = new Bundle();
        // The two fragments share the same styleId and differ only in this type value: 1 for the
        // first page and 2 for the second.
        originalBundle.putInt("type", 1);
        originalBundle.putString("styleId",styleModel.getStyleId());
        originalFragment.setArguments(originalBundle);

        Bundle coverBundle = new Bundle();
        coverBundle.putInt("type", 2);
        coverBundle.putString("styleId",styleModel.getStyleId());
        Fragment coverFragment = new CatalogFrament();
        coverFragment.setArguments(coverBundle);


        fragments.add(originalFragment);
        fragments.add(coverFragment);

        com.zalnolin.yinyuehui.adapter.PagerAdapter pagerAdapter = new com.zalnolin.yinyuehui.adapter.PagerAdapter(
                getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header in step with swipes. Page 0 selects originalBtn and shows only
                // its underline, and page 1 does the same for coverBtn. Any other index changes
                // nothing, and with two pages there is none.
                if(position==0){
                    originalBtn.setSelected(true);
                    coverBtn.setSelected(false);
                    originalBaseLine.setVisibility(View.VISIBLE);
                    coverBaseLine.setVisibility(View.GONE);
                }else if(1==position){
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
        // Opens on page 0 without animation. The header state for page 0 is then set directly
        // below instead of waiting for a page-change callback.
        viewPager.setCurrentItem(0, false);

        originalBtn.setSelected(true);
        coverBtn.setSelected(false);
        originalBaseLine.setVisibility(View.VISIBLE);
        coverBaseLine.setVisibility(View.GONE);


    }

    @Override
    public void initData() {

        bannerImage = (ImageView) findViewById(R.id.bannerIv);

        originalBtn = findViewById(R.id.originalBtn);
        coverBtn = findViewById(R.id.coverBtn);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        originalBaseLine = findViewById(R.id.originalBaseLine);
        coverBaseLine = findViewById(R.id.coverBaseLine);
    }


    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();

        // Needs originalBtn and coverBtn to be already found by initData, or these calls throw.
        // The activity itself is the listener, so the clicks arrive in onClick.
        originalBtn.setOnClickListener(this);
        coverBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A button click jumps to its page without animation, and the page-change listener then
        // updates the selected state and underlines. Other ids are handled only by super.onClick.
        switch (view.getId()){
            case R.id.originalBtn:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.coverBtn:
                viewPager.setCurrentItem(1, false);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_catalog_list;
    }

}
