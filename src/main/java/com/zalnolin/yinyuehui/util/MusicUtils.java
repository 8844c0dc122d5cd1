/*
 * Lists the device's music from the media store. scanMusic queries external audio rows flagged as
 * music, in the provider's default sort order, and turns each row into a LOCAL Music entry in the
 * caller's list. getMusicData runs that scan into a temporary list and keeps only title and path
 * as Song objects.
 */
package com.zalnolin.yinyuehui.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio files on the device, from the media store.
 */
public class MusicUtils {

    /**
     * Replaces the list's content with the device's music files.
     */
    public static void scanMusic(Context context, List<Music> musicList) {
        // Cleared first, so a failed query leaves the list empty rather than holding stale
        // entries.
        musicList.clear();
        // A null projection returns every column, which covers all the columns read by name below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // The resolver returns null when the provider cannot be reached.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setType(Music.Type.LOCAL);
                // The store's numeric row id, kept as text.
                music.setMusicId(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                music.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                music.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                music.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
                // The media store gives the duration in milliseconds.
                music.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                music.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                music.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
                music.setFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)));
                musicList.add(music);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            cursor.close();
        }
    }

    /**
     * The same scan as songs (title and path).
     */
    public static List<Song> getMusicData(Context context) {
        List<Music> musicList = new ArrayList<>();
        scanMusic(context, musicList);
        List<Song> songs = new ArrayList<>();
        for (Music music : musicList) {
            Song song = new Song();
            // Only these two fields are carried over; the rest of each scanned entry is dropped.
            song.song = music.getTitle();
            song.path = music.getPath();
            songs.add(song);
        }
        return songs;
    }
}
