/*
 * Plain pair of string fields, classificId and classificName, set and read through accessors; it
 * has no parcel support or other logic.
 */
package com.zalnolin.yinyuehui.model;

public class MusicSheetClassificModel {
    private String classificId;
    private String classificName;

    public String getClassificId() {
        return classificId;
    }

    public String getClassificName() {
        return classificName;
    }

    public void setClassificId(String classificId) {
        this.classificId = classificId;
    }

    public void setClassificName(String classificName) {
        this.classificName = classificName;
    }
}
