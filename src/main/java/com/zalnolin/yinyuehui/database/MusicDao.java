package com.zalnolin.yinyuehui.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zalnolin.yinyuehui.model.Music;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recent-play list: one row per musicId, in the order first played.
 */
public class MusicDao {

    private Dao<Music, Long> dao;

    public MusicDao(Context context) {
        dao = DbHelper.getInstance(context).dao(Music.class);
    }

    /**
     * Adds the music, or updates the row that has the same musicId.
     */
    public void saveMusic(Music music) {
        try {
            List<Music> same = dao.queryBuilder().where().eq("musicId", new SelectArg(music.getMusicId())).query();
            if (!same.isEmpty()) {
                music.setId(same.get(0).getId());
                dao.update(music);
            } else {
                dao.create(music);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Music> getAllMusic() {
        try {
            return dao.queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteMusic(Music music) {
        try {
            return dao.delete(music);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
