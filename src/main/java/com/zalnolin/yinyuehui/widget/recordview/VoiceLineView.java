package com.zalnolin.yinyuehui.widget.recordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wanlian.yinyuehui.R;

/**
 * Loudness of the microphone as a row of bars across the middle of the view, taller the louder.
 * setVolume takes a level from 0 to 100 (decibels); it may be called from any thread.
 */
public class VoiceLineView extends View {

    private static final int BARS = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int volume;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.theme));
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            // Bars near the middle are taller, so the row swells from the centre.
            float shape = 1 - Math.abs(i - (BARS - 1) / 2f) / BARS;
            float half = Math.max(1, mid * volume / 100f * shape);
            canvas.drawRect(i * step + step / 4, mid - half, i * step + step * 3 / 4, mid + half, paint);
        }
    }
}
