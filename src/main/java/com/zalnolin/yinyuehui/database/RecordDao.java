package com.zalnolin.yinyuehui.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnolin.yinyuehui.model.db.RecordModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's recordings, one row per recordId (the file name), newest first.
 */
public class RecordDao {

    private Dao<RecordModel, String> dao;

    public RecordDao(Context context) {
        dao = DbHelper.getInstance(context).dao(RecordModel.class);
    }

    /**
     * Adds the recording, or renames the one with the same recordId.
     */
    public void saveRecord(RecordModel record) {
        try {
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteRecord(RecordModel record) {
        try {
            dao.delete(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<RecordModel> getUserRecords() {
        try {
            return dao.queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
