// Stand-in for the MP3 stream player: plays a URL or file through android.media.MediaPlayer and tells its delegate.
package com.piterwilson.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Hands the URL or file straight to android.media.MediaPlayer, unlike the library, which decodes
 * the MP3 stream itself with MediaCodec and plays the result through AudioTrack.
 */
public class MP3RadioStreamPlayer {

    private String urlString;
    private MP3RadioStreamDelegate delegate;
    private MediaPlayer mediaPlayer;
    private volatile boolean prepared;
    private volatile boolean pause;

    public MP3RadioStreamPlayer() {
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public void setDelegate(MP3RadioStreamDelegate delegate) {
        this.delegate = delegate;
    }

    /** Starts loading; playback begins when it is ready (onRadioPlayerPlaybackStarted). */
    public void play() throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (!pause) mp.start();
                if (delegate != null) delegate.onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer.this);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (delegate != null) delegate.onRadioPlayerStopped(MP3RadioStreamPlayer.this);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                if (delegate != null) delegate.onRadioPlayerError(MP3RadioStreamPlayer.this);
                return true;
            }
        });
        mediaPlayer.setDataSource(urlString);
        if (delegate != null) delegate.onRadioPlayerBuffering(this);
        mediaPlayer.prepareAsync();
    }

    public void stop() {
        if (mediaPlayer == null) return;
        if (prepared) mediaPlayer.stop();
        prepared = false;
        if (delegate != null) delegate.onRadioPlayerStopped(this);
    }

    public void release() {
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        if (mediaPlayer == null || !prepared) return;
        if (pause) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    public boolean isPause() {
        return pause;
    }

    /** Position in milliseconds, or -1 while nothing is loaded. */
    public long getCurPosition() {
        MediaPlayer player = mediaPlayer;
        return player != null && prepared ? player.getCurrentPosition() : -1;
    }

    /** Length in milliseconds, or 0 while nothing is loaded. */
    public int getDuration() {
        MediaPlayer player = mediaPlayer;
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** Jumps to the position in milliseconds. */
    public void seekTo(int millis) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo(millis);
    }
}
