/*
 * Stands in for MediaStore in Robolectric tests. install stores one song's path, title and artist
 * in static fields and registers this provider under MediaStore's authority. Every query then
 * returns a one-row cursor describing that song, whatever the uri, projection or selection.
 * Inserts, updates and deletes change nothing.
 */
package com.zalnolin.yinyuehui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/** Test helper: the device's music library (MediaStore) holding one song, the file given. */
public class TestMediaStore extends ContentProvider {
    /**
     * These are static so the provider instance that Robolectric creates sees the values given to
     * install. install must run before the app queries.
     */
    private static String path;
    private static String title;
    private static String artist;

    public static void install(String songPath, String songTitle, String songArtist) {
        path = songPath;
        title = songTitle;
        artist = songArtist;
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.SIZE});
        // Values line up with the columns above: is-music 1, id 7, an empty album, duration 1000
        // ms and album id 1. The display name and size come from the file itself, so the size is 0
        // if nothing exists at the path.
        c.addRow(new Object[]{1, 7, title, artist, "", 1000, path, 1, new File(path).getName(), new File(path).length()});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returning null and 0 from these overrides is why writes to this store have no effect.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
