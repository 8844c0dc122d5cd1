/*
 * Wraps the ORMLite DAO for AccompanyModel, taken from the shared DbHelper. Each method catches
 * SQLException and prints it; the two queries then return an empty list, so callers get a list,
 * never null, and writes fail silently.
 */
package com.zalnolin.yinyuehui.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded accompaniments, one row per accId; status "1" downloading, "2" downloaded.
 */
public class AccompanyDao {

    private Dao<AccompanyModel, String> dao;

    public AccompanyDao(Context context) {
        // DbHelper.dao turns a DAO lookup failure into an IllegalStateException, so this
        // constructor can throw.
        dao = DbHelper.getInstance(context).dao(AccompanyModel.class);
    }

    /**
     * Adds the accompaniment, or updates the row with the same accId.
     */
    public void save(AccompanyModel model) {
        try {
            // createOrUpdate decides by the model's id field whether to insert or update.
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAccompany(AccompanyModel model) {
        try {
            dao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AccompanyModel> findByAccId(String accId) {
        try {
            // SelectArg binds the value as a query argument instead of placing it in the SQL text.
            return dao.queryBuilder().where().eq("accId", new SelectArg(accId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<AccompanyModel> getAccompaniesByStatus(String status) {
        try {
            return dao.queryBuilder().where().eq("status", new SelectArg(status)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
