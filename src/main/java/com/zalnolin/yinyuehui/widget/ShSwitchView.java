/*
 * Draws and toggles a two-state switch. A click flips the state through setOn, which repaints the
 * view, and then reports the new state to the listener if one is set. onDraw reads only the on
 * flag and the view size, so calling setOn from code redraws the switch without any callback.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wanlian.yinyuehui.R;

/**
 * On/off switch: a rounded track, theme-coloured when on and grey when off, with a white knob on
 * the right or the left. A tap flips it and tells the listener.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangedListener {
        void onSwitchStateChange(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnSwitchStateChangedListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOn runs before the listener, so the listener receives the already-flipped
                // value.
                setOn(!on);
                if (listener != null) {
                    listener.onSwitchStateChange(on);
                }
            }
        });
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52x30dp, but resolveSize yields to an EXACTLY spec or caps the size at an
        // AT_MOST bound.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(getResources().getColor(on ? R.color.theme : R.color.gray_de));
        // A corner radius of half the height makes both ends of the track full semicircles.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The knob radius is 0.4 of the height, e.g. 12px in a 30px view, leaving a 3px rim of
        // track around it.
        float r = h / 2 - h / 10;
        // The knob's centre sits half a height in from the right end when on, or from the left end
        // when off.
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
