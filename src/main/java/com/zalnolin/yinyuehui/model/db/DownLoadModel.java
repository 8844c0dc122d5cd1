/*
 * Stores one downloaded song as a row of the ORMLite table "download", keyed by dowoLoadId, with
 * its name, address, image, creator, lyric address and download type.
 */
package com.zalnolin.yinyuehui.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded song: type 1 while downloading, 2 when done (url is then the local file).
 */
@DatabaseTable(tableName = "download")
public class DownLoadModel {

    /**
     * Primary key; a second save with the same id lands on the same row.
     */
    @DatabaseField(id = true)
    private String dowoLoadId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String url;
    @DatabaseField
    private String imgUrl;
    /**
     * An Integer rather than an int, so a row can hold no value here and getIsCollect can return
     * null; unboxing that null into an int throws.
     */
    @DatabaseField
    private Integer isCollect;
    @DatabaseField
    private String creator;
    @DatabaseField
    private String lrcUrl;
    /**
     * A plain int, so a model whose type was never set reads as 0, which is neither of the two
     * stated download states.
     */
    @DatabaseField
    private int type;

    public String getDowoLoadId() {
        return dowoLoadId;
    }

    public void setDowoLoadId(String dowoLoadId) {
        this.dowoLoadId = dowoLoadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public String getCreator() {
        return creator;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
