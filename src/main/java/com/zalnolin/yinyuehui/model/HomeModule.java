/*
 * Plain holder for a module name, an int type code and an int row count, set and read through
 * accessors; it has no parcel support or other logic.
 */
package com.zalnolin.yinyuehui.model;

public class HomeModule {

    public String getMoudleName() {
        return moudleName;
    }

    public int getMoudleType() {
        return moudleType;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setMoudleName(String moudleName) {
        this.moudleName = moudleName;
    }

    public void setMoudleType(int moudleType) {
        this.moudleType = moudleType;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    private String moudleName;
    /**
     * Primitive ints default to 0 when never set, so a missing type or row count is not
     * distinguishable from an explicit 0.
     */
    private int moudleType;
    private int rowNum;
}
