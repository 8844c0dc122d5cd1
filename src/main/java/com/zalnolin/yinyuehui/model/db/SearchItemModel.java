/*
 * Stores one search-history row in the ORMLite table "search_item", holding the searched words and
 * the time.
 */
package com.zalnolin.yinyuehui.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search-history entry: the words searched and when.
 */
@DatabaseTable(tableName = "search_item")
public class SearchItemModel {

    /**
     * generatedId makes the database assign this key on insert, so a new model keeps 0 here until
     * it is saved.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String content;
    @DatabaseField
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
