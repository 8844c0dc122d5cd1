/*
 * Pages through a caller's list of ready-made views. Each page adds its view to the container and
 * removes it again when destroyed. The view itself serves as the page key, and isViewFromObject
 * checks it by identity.
 */
package com.zalnolin.yinyuehui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PlayPagerAdapter extends android.support.v4.view.PagerAdapter {

    private List<View> views;

    public PlayPagerAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
