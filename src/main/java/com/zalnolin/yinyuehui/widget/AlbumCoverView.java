/*
 * Turns a cover disc by posting a Runnable every 50 ms; each run adds a fixed angle, redraws and
 * reposts itself while playing is true. start and pause share that flag with the Runnable, and
 * pause keeps the angle, so the disc resumes where it stopped.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wanlian.yinyuehui.R;

/**
 * The cover of the playing song as a disc in the middle of the view, turning while the song plays
 * (one turn in 20 s). Without a cover a grey disc shows.
 */
public class AlbumCoverView extends View {

    private static final long FRAME_MS = 50;
    /**
     * 360 × 50 / 20000 = 0.9 degrees per frame, so 400 frames of 50 ms make one turn.
     */
    private static final float DEGREES_PER_FRAME = 360f * FRAME_MS / 20000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap cover;
    private float rotation;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                // The modulo keeps the angle in [0, 360) however long the song plays.
                rotation = (rotation + DEGREES_PER_FRAME) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AlbumCoverView(Context context) {
        this(context, null);
    }

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.gray_85));
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover = bitmap;
        invalidate();
    }

    /**
     * Sets whether the disc turns, as start and pause do.
     */
    public void setPlayingState(boolean isPlaying) {
        if (isPlaying) {
            start();
        } else {
            pause();
        }
    }

    public void start() {
        // A second start while turning would post a second Runnable and double the speed, so it is
        // ignored.
        if (!playing) {
            playing = true;
            postDelayed(turn, FRAME_MS);
        }
    }

    public void pause() {
        playing = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain of posts once the view leaves the window.
        pause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        if (cover != null) {
            canvas.drawBitmap(cover, cx - cover.getWidth() / 2f, cy - cover.getHeight() / 2f, paint);
        } else {
            // Without a cover, a grey disc of 80% of the smaller half-size; a 300×200 view gives
            // radius 80.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) * 0.8f, paint);
        }
        canvas.restore();
    }
}
