/*
 * Plays the saved recent-play list through one MediaPlayer and reports each change to the one
 * listener given to setOnPlayEventListener, posting its own work to a main-looper Handler. State
 * moves from idle to preparing in play(int), and to playing when onPrepared calls start(). It
 * switches between playing and paused through pause() and playPause(), and goes back to idle on
 * stop() or an error. Two Runnables share the Handler: progressTask reports the position while
 * playing, and quitTask counts down the quit timer. The mode in Preferences decides whether a
 * finished song repeats, advances or jumps to a random one.
 */
package com.zalnolin.yinyuehui.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.e.PlayMode;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the songs that MusicDao keeps (the recent-play list) through one MediaPlayer. The play
 * mode stored in Preferences picks the next song; the quit timer stops playback and closes every
 * screen. Events go to one MusicPlayerListener.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    /**
     * The four player states. Only play(int), start(), pause(), stop() and onError assign state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long PROGRESS_INTERVAL = 300;

    private final List<Music> musicList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private MusicDao musicDao;
    private Music playingMusic;
    /**
     * Index of playingMusic in musicList. It is -1 when nothing has played yet, or when the
     * playing song left the list on reload.
     */
    private int playingPosition = -1;
    private int state = STATE_IDLE;
    /**
     * The elapsedRealtime at which the quit timer fires; quitTask reads it on each tick.
     */
    private long quitAt;
    private MusicPlayerListener listener;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Reports position and duration, then posts itself again 300 ms later. Once the state is no
     * longer playing it stops rescheduling, so the loop ends by itself after a pause, stop or
     * error.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    listener.onPositionChanged(position);
                    listener.onProgressUpdate(position, mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Counts down to quitAt. With 2500 ms left it ticks and waits 1000, at 1500 it waits 1000, and
     * at 500 it waits 500. At 0 or less it reports 0, stops playback and finishes every activity
     * through AppState.
     */
    private final Runnable quitTask = new Runnable() {
        @Override
        public void run() {
            long remaining = quitAt - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                if (listener != null) {
                    listener.onTick(remaining);
                }
                handler.postDelayed(this, Math.min(1000, remaining));
                return;
            }
            if (listener != null) {
                listener.onTick(0);
            }
            stop();
            AppState.finishAllActivities();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The one player is made here and reused; play(int) resets it for each song rather than
        // creating another.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        musicDao = new MusicDao(this);
        updateMusicList();
        // Registered so a recording screen can pause the music; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops both progress and quit callbacks before release, so neither runs against a
        // released player.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        // Clears AppState only if it still points at this instance, so a newer service stays in
        // place.
        if (AppState.getPlayService() == this) {
            AppState.setPlayService(null);
        }
        super.onDestroy();
    }

    /**
     * A recording screen asks for the music to stop before its accompaniment starts.
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        if (msg.getMsgCode() == EventBusFatory.EVENTBUSMSG_STOPSERVICE) {
            pause();
        }
    }

    public void setOnPlayEventListener(MusicPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the list from MusicDao; the playing song keeps its place by musicId.
     */
    public void updateMusicList() {
        musicList.clear();
        List<Music> saved = musicDao.getAllMusic();
        if (saved != null) {
            musicList.addAll(saved);
        }
        // Recomputes the index after the reload. If the playing song moved from 3 to 0,
        // playingPosition becomes 0; if it is gone it becomes -1, so next() then starts at the
        // first song.
        playingPosition = playingMusic == null ? -1 : indexOf(playingMusic);
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public Music getPlayingMusic() {
        return playingMusic;
    }

    /**
     * Plays the song with music's musicId from the list, adding music at the end when the list
     * lacks it.
     */
    public void play(Music music) {
        if (music == null) {
            return;
        }
        // Songs match by musicId, so a different Music object with the same id plays the listed
        // entry. An appended song lives only in musicList, and the next updateMusicList drops it
        // unless MusicDao returns it.
        int index = indexOf(music);
        if (index < 0) {
            musicList.add(music);
            index = musicList.size() - 1;
        }
        play(index);
    }

    private void play(int index) {
        if (musicList.isEmpty()) {
            return;
        }
        // Wraps any index into range. With 5 songs, -1 becomes (-1 % 5 + 5) % 5 = 4 and 5 becomes
        // 0, so prev() on the first song and next() on the last wrap around.
        index = (index % musicList.size() + musicList.size()) % musicList.size();
        playingPosition = index;
        playingMusic = musicList.get(index);
        // Stops progress reports before the reset, so progressTask never reads a reset player.
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        // State is set before the listener hears of the change, so onMusicChanged already sees
        // isPreparing(); onPrepared starts the song only in this state.
        state = STATE_PREPARING;
        if (listener != null) {
            listener.onMusicChanged(playingMusic);
        }
        try {
            mediaPlayer.setDataSource(sourceOf(playingMusic.getPath()));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source takes the same path as a player error: reset, idle, then onPlayError
            // and onPlayStopped.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Pauses while playing, resumes while paused, and when idle plays the current (or first)
     * song. A song still preparing goes on preparing, so a tap right after play() keeps it.
     */
    public void playPause() {
        if (isPreparing()) {
            return;
        }
        if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        } else {
            // From idle, a playingPosition of -1 becomes 0, so the first song plays.
            play(Math.max(playingPosition, 0));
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

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayPaused();
        }
    }

    private void stop() {
        // Returns at once when idle, so no second onPlayStopped is sent.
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

    public void next() {
        // Shuffle may pick the playing song again; otherwise the next index is playingPosition +
        // 1, wrapped by play(int).
        play(PlayMode.fromValue(Preferences.getPlayMode()) == PlayMode.SHUFFLE
                ? randomIndex() : playingPosition + 1);
    }

    public void prev() {
        play(PlayMode.fromValue(Preferences.getPlayMode()) == PlayMode.SHUFFLE
                ? randomIndex() : playingPosition - 1);
    }

    public void seekTo(int msec) {
        // Ignored while idle or preparing. The listener gets the target position at once instead
        // of waiting for the next progress report.
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            if (listener != null) {
                listener.onPositionChanged(msec);
            }
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /**
     * Stops playback and closes every screen after milliseconds; 0 or less cancels the timer.
     */
    public void startQuitTimer(long milliseconds) {
        // Removing the old task first keeps only one countdown running, so a new call replaces the
        // old timer.
        handler.removeCallbacks(quitTask);
        if (milliseconds <= 0) {
            if (listener != null) {
                listener.onTick(0);
            }
            return;
        }
        quitAt = SystemClock.elapsedRealtime() + milliseconds;
        handler.post(quitTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A prepare that completes when the state is no longer preparing starts nothing.
        if (isPreparing()) {
            if (listener != null) {
                listener.onDurationChanged(mp.getDuration());
            }
            start();
        }
    }

    /**
     * Single mode plays the same song again; the other modes go on with next().
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a song that was playing moves on; in any other state the event is dropped.
        if (!isPlaying()) {
            return;
        }
        if (listener != null) {
            listener.onPlayCompleted();
        }
        if (PlayMode.fromValue(Preferences.getPlayMode()) == PlayMode.SINGLE) {
            play(playingPosition);
        } else {
            // Outside shuffle, the last song continues with the first because play(int) wraps the
            // index.
            next();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferChanged(percent);
        }
    }

    /**
     * Returning true keeps MediaPlayer from also reporting a completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Leaves the player reset and idle, so a later playPause() replays the current song from
        // the start.
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        state = STATE_IDLE;
        if (listener != null) {
            listener.onPlayError(what, extra);
            listener.onPlayStopped();
        }
        return true;
    }

    private int indexOf(Music music) {
        for (int i = 0; i < musicList.size(); i++) {
            // TextUtils.equals treats two null ids as equal, so the first entry without an id
            // matches a song without one.
            if (TextUtils.equals(musicList.get(i).getMusicId(), music.getMusicId())) {
                return i;
            }
        }
        return -1;
    }

    private int randomIndex() {
        // Returns 0 on an empty list; play(int) then does nothing.
        return musicList.isEmpty() ? 0 : random.nextInt(musicList.size());
    }

    /**
     * A file on the device plays from its path; anything else is a server path or a URL.
     */
    static String sourceOf(String path) {
        // Also used by RecordPlayService. A path naming an existing file plays directly; null or
        // any other value goes to StringUtil.getVideoRealUrl.
        if (path != null && new File(path).isFile()) {
            return path;
        }
        return StringUtil.getVideoRealUrl(path);
    }
}
