/*
 * Serves a fixed list of fragments to a ViewPager, with optional titles, and keeps every page
 * alive by hiding and showing it. instantiateItem lets FragmentPagerAdapter find or add the
 * fragment and then shows it. destroyItem only hides the fragment and never calls the base class,
 * so no page is detached. restoredOr lets a host reuse pages that the manager brought back after
 * recreation.
 */
package com.zalnolin.yinyuehui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<String> titles;

    public FragmentManager fragmentManager;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments,
                             List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * The page that fm restored for position of pager after a recreation, found by the tag that
     * FragmentPagerAdapter gives each page ("android:switcher:" + pager id + ":" + position), or
     * fresh when none was restored. The pager shows a restored page instead of a new one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T restoredOr(FragmentManager fm, ViewPager pager, int position, T fresh) {
        Fragment restored = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return restored != null ? (T) restored : fresh;
    }

    public List<String> getTitles() {
        return titles;
    }


    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // commitAllowingStateLoss does not throw when the host has already saved its state, but a
        // show committed then is not kept in that saved state.
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }



    public void setTitles(List<String> titles) {
        this.titles = titles;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Hides the fragment taken from the list, not the object the pager passed in, so the list
        // order must match the pager positions.
        Fragment fragment = fragments.get(position);
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if ((fragments == null) || fragments.size() == 0)
            return null;
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional. A null list, or a position past its end, gives an empty title; for
        // example, 3 fragments with 2 titles give "" at position 2.
        if (titles == null)
            return "";
        else if (titles.size() <= position)
            return "";
        else
            return titles.get(position);
    }

}
