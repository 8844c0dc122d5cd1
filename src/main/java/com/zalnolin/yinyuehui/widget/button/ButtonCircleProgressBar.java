/*
 * Draws a circular play/pause button with a ring that shows the ProgressBar's progress. The
 * constructor reads colors, stroke widths and radius from XML attributes and builds the play
 * triangle from the radius. onMeasure sizes the view to the circle plus padding and stroke unless
 * the parent fixes it. Each draw paints the background circle, then the progress arc, then the
 * triangle (End) or two pause bars (Starting); setState triggers that redraw.
 */
package com.zalnolin.yinyuehui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.wanlian.yinyuehui.R;

public class ButtonCircleProgressBar extends ProgressBar {

    /** 按钮状态 */
    public enum ButtonState {
        End, Starting;
    }

    /**
     * Starts at End, so the play triangle shows until setState(Starting).
     */
    private ButtonState state = ButtonState.End;

    public ButtonState getState() {
        return state;
    }

    public void setState(ButtonState state) {
        this.state = state;
        invalidate();
    }

    /** 圆的画笔 */
    protected Paint paint = new Paint();
    /** 进度条线宽 */
    private static final int DEFAULT_STROKE_WIDTH = 2;
    protected int progressStrokeWidth = dipToPx(DEFAULT_STROKE_WIDTH);
    /** 进度条颜色 */
    private static final int DEFAULT_PROGRESS_COLOR = 0XFFFC00D1;
    protected int progressColor = DEFAULT_PROGRESS_COLOR;
    /** 背景颜色 */
    private static final int DEFAULT_BACKGROUND_COLOR = 0XFFD3D6DA;
    protected int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    /** 背景线宽 */
    private static final int DEFAULT_BORDER_WIDTH = 2;
    protected int backgroundStrokeWidth = dipToPx(DEFAULT_BORDER_WIDTH);
    /** 默认半径（单位：像素） */
    private int radius = dipToPx(30);
    /** 按钮三角图标位置 */
    private Path playIconPath;
    private int iconSize;

    /**
     * Truncates toward zero; for example 2 dp at density 2.625 gives 5.25, stored as 5.
     */
    protected int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public ButtonCircleProgressBar(Context context) {
        this(context, null);
    }

    public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonCircleProgressBar);
        // Absent attributes fall back; the progress color falls back to Color.BLUE, so the field
        // default above is always replaced here.
        progressColor = a.getColor(R.styleable.ButtonCircleProgressBar_progress_color, Color.BLUE);
        backgroundColor = a.getColor(R.styleable.ButtonCircleProgressBar_background_color, DEFAULT_BACKGROUND_COLOR);
        progressStrokeWidth = (int) a.getDimension(R.styleable.ButtonCircleProgressBar_progress_strokeWidth, progressStrokeWidth);
        backgroundStrokeWidth = (int) a.getDimension(R.styleable.ButtonCircleProgressBar_background_strokeWidth, backgroundStrokeWidth);
        radius = (int) a.getDimension(R.styleable.ButtonCircleProgressBar_radius, radius);

        a.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 消除锯齿
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        playIconPath = new Path();
        // The triangle is equilateral with side iconSize: a vertical left edge centred on y =
        // radius and a tip sqrt(3)/2·iconSize to its right. For radius 90 px, offset = (180 −
        // 77.94)/2 = 51.03 and x = 61.24, giving vertices (61.24, 45), (61.24, 135) and (139.18,
        // 90).
        iconSize = radius;
        // 三角形左边的横坐标，在居中位置上再右移 20%
        double offset = (float) ((iconSize * 2 - Math.sqrt(3) / 2 * iconSize) / 2);
        float x = (float) (offset + 0.2 * offset);

        playIconPath.moveTo(x, radius - iconSize / 2);
        playIconPath.lineTo(x, radius + iconSize / 2);
        playIconPath.lineTo((float) (x + Math.sqrt(3) / 2 * iconSize), radius);
        playIconPath.lineTo(x, radius - iconSize / 2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifting the origin by the padding lets every shape below sit in a 2·radius square at
        // (0, 0); restore() undoes the shift.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // 绘制进度条背景
        paint.setStyle(Paint.Style.STROKE);
        // The one shared paint still carries the icon's style and width from the previous frame,
        // so each setting is applied again before every shape.
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(backgroundStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);
        // 绘制进度
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStrokeWidth);
        // Progress as a fraction of max, times 360, drawn clockwise from 0° (the right side); 25
        // of 100 gives 90°.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, sweepAngle, false, paint);
        // 绘制按钮图标
        if (state == ButtonState.End) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(playIconPath, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dipToPx(5));
            // Bars at x = 2r/3 and 2r − 2r/3, spanning y = 2r/3 to 4r/3 in integer math; radius 90
            // gives x 60 and 120, y 60 to 120, in the progress color.
            canvas.drawLine(radius * 2 / 3, radius * 2 / 3, radius * 2 / 3, radius * 2 * 2 / 3, paint);
            canvas.drawLine(radius * 2 - radius * 2 / 3, radius * 2 / 3, radius * 2 - radius * 2 / 3,
                    radius * 2 * 2 / 3, paint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxStrokeWidth = Math.max(progressStrokeWidth, backgroundStrokeWidth);
        // A non-EXACTLY mode becomes an exact size of padding + diameter + wider stroke; radius
        // 90, stroke 6, no padding gives 186 px.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingTop() + getPaddingBottom() + radius * 2 + maxStrokeWidth, MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getPaddingLeft() + getPaddingRight() + radius * 2 + maxStrokeWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
