/*
 * A PtrFrameLayout that remembers the last disallow-intercept request from its children. While
 * that request is true, touches go through dispatchTouchEventSupper instead of the layout's own
 * dispatchTouchEvent, so a child such as a paging view keeps the gesture. Otherwise dispatch is
 * unchanged.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FixRequestDisallowTouchEventPtrFrameLayout extends PtrFrameLayout{

    /**
     * Changed only by requestDisallowInterceptTouchEvent, so it stays true until some descendant
     * passes false.
     */
    private boolean disallowIntercept = false;

    public FixRequestDisallowTouchEventPtrFrameLayout(Context context) {
        super(context);
    }

    public FixRequestDisallowTouchEventPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRequestDisallowTouchEventPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (disallowIntercept) {
            return dispatchTouchEventSupper(e);
        } else {
            return super.dispatchTouchEvent(e);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        // Still forwarded so this frame's ancestors receive the same request.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
