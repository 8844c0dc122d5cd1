package com.zalnolin.yinyuehui.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zalnolin.yinyuehui.model.db.SearchItemModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search history: one row per search text, the latest search first.
 */
public class SearchItemDao {

    private Dao<SearchItemModel, Long> dao;

    public SearchItemDao(Context context) {
        dao = DbHelper.getInstance(context).dao(SearchItemModel.class);
    }

    /**
     * Adds the search, or moves the earlier row with the same text to the front with the new time.
     */
    public void saveSearchItem(SearchItemModel item) {
        try {
            List<SearchItemModel> same = dao.queryBuilder().where().eq("content", new SelectArg(item.getContent())).query();
            if (!same.isEmpty()) {
                dao.delete(same);
            }
            dao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SearchItemModel> getAllSearchItems() {
        try {
            return dao.queryBuilder().orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void deleteSearchItems(List<SearchItemModel> items) {
        try {
            if (items != null && !items.isEmpty()) {
                dao.delete(items);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
