/*
 * A ViewPager that asks the ViewGroup given to setParent not to intercept touches, on every event
 * it dispatches, intercepts or handles, so that ancestor leaves drags to the pager. Until
 * setParent is called with a non-null group it behaves as a plain ViewPager.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class DisallowParentTouchViewPager extends ViewPager {

    /**
     * Set from outside, not taken from getParent(). ViewGroup passes
     * requestDisallowInterceptTouchEvent on up its own ancestor chain.
     */
    private ViewGroup parent;

    public DisallowParentTouchViewPager(Context context) {
        super(context);
    }

    public DisallowParentTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event rather than once, because a ViewGroup clears this request when a
        // new gesture starts with ACTION_DOWN.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}
