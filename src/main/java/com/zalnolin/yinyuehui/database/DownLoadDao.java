/*
 * Wraps the ORMLite DAO for DownLoadModel, keyed by a String id. Each method catches SQLException
 * and prints it. On failure findById returns null, getDownloadsByType returns an empty list, and
 * the writes do nothing.
 */
package com.zalnolin.yinyuehui.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Song downloads: type 1 downloading, 2 done.
 */
public class DownLoadDao {

    private Dao<DownLoadModel, String> dao;

    public DownLoadDao(Context context) {
        dao = DbHelper.getInstance(context).dao(DownLoadModel.class);
    }

    public void save(DownLoadModel model) {
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DownLoadModel findById(String id) {
        try {
            // ORMLite returns null when no row has this id, so callers must handle null both for a
            // missing row and for a failure.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delete(DownLoadModel model) {
        try {
            dao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DownLoadModel> getDownloadsByType(int type) {
        try {
            // Matches the "type" column exactly, so only rows with that state come back.
            return dao.queryForEq("type", type);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void deleteAllDownloads() {
        try {
            // A delete builder with no where clause removes every row, in both states.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
