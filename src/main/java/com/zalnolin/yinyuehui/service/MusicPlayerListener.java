package com.zalnolin.yinyuehui.service;

import com.zalnolin.yinyuehui.model.Music;

/**
 * Events of PlayService and RecordPlayService, reported on the main thread. Times are in
 * milliseconds. A screen overrides only the events it shows.
 */
public interface MusicPlayerListener {

    /**
     * A new song is about to play (PlayService only).
     */
    default void onMusicChanged(Music music) {
    }

    default void onPlayStarted() {
    }

    default void onPlayPaused() {
    }

    default void onPlayStopped() {
    }

    /**
     * The track reached its end.
     */
    default void onPlayCompleted() {
    }

    /**
     * The MediaPlayer's what and extra codes.
     */
    default void onPlayError(int what, int extra) {
    }

    default void onDurationChanged(int duration) {
    }

    /**
     * Percent of a streamed track loaded so far, 0 to 100.
     */
    default void onBufferChanged(int percent) {
    }

    default void onPositionChanged(int position) {
    }

    /**
     * The position together with the track's duration, sent with each position.
     */
    default void onProgressUpdate(int position, int duration) {
    }

    /**
     * Time left on the quit timer, each second; 0 when it fires or is cancelled.
     */
    default void onTick(long remaining) {
    }
}
