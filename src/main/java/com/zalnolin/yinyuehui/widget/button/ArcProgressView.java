/*
 * Draws a blue arc that grows clockwise from the top of a square sized to the screen, and calls
 * the ProgressCallback when the arc closes. setProgress sets the sweep, and onDraw invalidates
 * itself every frame while the sweep is under 360°, so each new value appears without further
 * calls. At 360° it clears the arc, stops redrawing and calls onFinish. reset() sets a phase flag
 * that makes the next draw clear the arc and restart the loop instead of finishing.
 */
package com.zalnolin.yinyuehui.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ArcProgressView extends View {

    public ArcProgressView(Context context, ProgressCallback callback) {
        super(context);
        this.callback = callback;
        init();
    }

    private Paint arcPaint;

    private Paint backPaint;

    public float progress;

    private float startAngle;

    float sweepAngle;

    /**
     * 0 means the redraw loop runs toward 360°; 1 is set only by reset and makes the next onDraw
     * clear the arc and return to 0.
     */
    private int phase = 0;

    RectF bounds;

    public TextView textView;

    int size = 0;

    private ProgressCallback callback;

    public ArcProgressView(Context context, AttributeSet attrs, ProgressCallback callback) {
        super(context, attrs);
        this.callback = callback;
        init();
    }

    private void init() {
        arcPaint = new Paint();
        int pixelWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int pixelHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Side length whose square is 2.17% of the screen area; for example 1080×1920 gives
        // sqrt(44997.12), which is 212 px.
        size = (int) Math.sqrt((float) (pixelWidth * pixelHeight) * 0.0217);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0, 161, 234));
        arcPaint.setStrokeWidth(7f);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(Color.TRANSPARENT);

        // Inset 5% on each side (10.6 to 201.4 for a size of 212) so the 7 px stroke stays inside
        // the view.
        bounds = new RectF((float) (size * 0.05), (float) (size * 0.05), (float) (size * 0.95),
                (float) (size * 0.95));
    }

    public void reset() {
        sweepAngle = 0;
        startAngle = -90;
        phase = 1;

    }

    public void setProgress(int percent) {
        // 100 percent → 360°, which ends the loop.
        sweepAngle = (float) (percent * 3.6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bounds, startAngle, sweepAngle, false, arcPaint);

        startAngle = -90;

        if (sweepAngle < 360 && phase == 0) {
            invalidate();
        } else {
            if (phase == 1) {
                sweepAngle = 0;
                startAngle = -90;
                phase = 0;
                invalidate();
            } else {
                sweepAngle = 0;
                startAngle = -90;

                callback.onFinish();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = size;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Width keeps an exact size, is capped by size under AT_MOST and becomes size when
        // unspecified; height follows the same rule.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(height, width);
            } else {
                width = height;
            }
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

}
