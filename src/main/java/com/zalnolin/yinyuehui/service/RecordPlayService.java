/*
 * Plays one accompaniment at a time for the recording screens, through a MediaPlayer made on the
 * first play() and freed by release(). Like PlayService, it moves from idle to preparing, then to
 * playing once prepared, and between playing and paused. A main-looper Handler posts progress
 * every 100 ms while playing. Completion and errors return it to idle without moving to another
 * track, and quit() stops, frees the player and ends the service.
 */
package com.zalnolin.yinyuehui.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;

/**
 * Plays one accompaniment while the user records over it, reporting its duration, progress and
 * state to one MusicPlayerListener.
 */
public class RecordPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    /**
     * A state other than idle always means mediaPlayer exists, because play() creates it before
     * leaving idle and release() sets idle again. stop() and playPause() rely on this.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long PROGRESS_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private MusicPlayerListener listener;

    public class RecordPlayBinder extends Binder {
        public RecordPlayService getService() {
            return RecordPlayService.this;
        }
    }

    /**
     * Reposts itself only while playing, so a pause, stop or completion ends the loop.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                int position = mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    listener.onPositionChanged(position);
                    listener.onProgressUpdate(position, mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordPlayBinder();
    }

    @Override
    public void onDestroy() {
        // Frees the player and clears pending progress reports before the service goes away.
        release();
        // Clears AppState only if it still holds this instance.
        if (AppState.getRecordPlayService() == this) {
            AppState.setRecordPlayService(null);
        }
        super.onDestroy();
    }

    public void setOnPlayEventListener(MusicPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the accompaniment from its beginning once it is prepared.
     */
    public void play(AccompanyModel accompany) {
        if (accompany == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        // Cancels progress of a previous track and resets the reused player, so play() can be
        // called mid-song to restart or switch tracks.
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        state = STATE_PREPARING;
        try {
            mediaPlayer.setDataSource(PlayService.sourceOf(accompany.getAccPath()));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source is handled like a player error: reset, idle and onPlayError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Pauses while playing and resumes while paused; otherwise does nothing.
     */
    public void playPause() {
        // While preparing or idle a tap does nothing, so it cannot start an unprepared player.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSE;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayPaused();
            }
        } else if (state == STATE_PAUSE) {
            start();
        }
    }

    private void start() {
        mediaPlayer.start();
        state = STATE_PLAYING;
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStarted();
        }
    }

    /**
     * Ends playback; the next play() starts over.
     */
    public void stop() {
        // Does nothing when idle, including after completion or an error, and then sends no
        // onPlayStopped.
        if (state == STATE_IDLE) {
            return;
        }
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        state = STATE_IDLE;
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    /**
     * Back to idle without telling the listener, for a new accompaniment.
     */
    public void reset() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        state = STATE_IDLE;
    }

    /**
     * Frees the player; the next play() makes a new one.
     */
    public void release() {
        // Removing progress first keeps progressTask from reading a player that is gone.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    /**
     * Stops playback and ends the service.
     */
    public void quit() {
        // stop() runs before release() so the listener still hears onPlayStopped; release() alone
        // sends nothing.
        stop();
        release();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (state == STATE_PREPARING) {
            if (listener != null) {
                listener.onDurationChanged(mp.getDuration());
            }
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Goes to idle without a reset; the player keeps its finished track until the next play()
        // resets it.
        if (state != STATE_PLAYING) {
            return;
        }
        handler.removeCallbacks(progressTask);
        state = STATE_IDLE;
        if (listener != null) {
            listener.onPlayCompleted();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferChanged(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Unlike PlayService, only onPlayError is sent, not onPlayStopped. Returning true keeps
        // MediaPlayer from also calling onCompletion.
        handler.removeCallbacks(progressTask);
        mp.reset();
        state = STATE_IDLE;
        if (listener != null) {
            listener.onPlayError(what, extra);
        }
        return true;
    }
}
