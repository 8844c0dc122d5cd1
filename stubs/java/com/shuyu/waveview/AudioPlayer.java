// Stand-in for waveview's AudioPlayer: plays a file or URL through android.media.MediaPlayer and reports to the caller's Handler.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Messages sent to the handler: what 2 with the length in ms (Integer obj) once loaded, what 1
 * with the position in ms every half second while playing, what 0 at the end, what -28 on an error.
 */
public class AudioPlayer {

    private static final int TICK_MS = 500;

    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.obtainMessage(1, mediaPlayer.getCurrentPosition()).sendToTarget();
                mainHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    public void playUrl(String url) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handler.obtainMessage(2, mp.getDuration()).sendToTarget();
                mp.start();
                startTimeer();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mainHandler.removeCallbacks(tick);
                handler.sendEmptyMessage(0);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mainHandler.removeCallbacks(tick);
                handler.sendEmptyMessage(-28);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            handler.sendEmptyMessage(-28);
        }
    }

    /** Starts (or restarts) the position messages. */
    public void startTimeer() {
        mainHandler.removeCallbacks(tick);
        mainHandler.post(tick);
    }

    public void pause() {
        mainHandler.removeCallbacks(tick);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    /** Goes on after pause(). */
    public void onResume() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        startTimeer();
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null) mediaPlayer.seekTo(millis);
    }

    public void stop() {
        mainHandler.removeCallbacks(tick);
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
