/*
 * A ViewPager whose intercept check returns false, instead of letting an IllegalArgumentException
 * or ArrayIndexOutOfBoundsException from ViewPager's own handling escape, so that touch simply
 * goes on to the children.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private static final String TAG = HackyViewPager.class.getSimpleName();


    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 忽略拦截触摸事件时抛出的异常，不拦截
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // Reached only after one of the two exceptions was caught.
        return false;
    }
}
