/*
 * Models a record entry: an id, name and image, a numeric type, and the acc id, name and path plus
 * the lrc path. writeToParcel and the Parcel constructor carry eight fields in one shared order,
 * with type sent as a boxed value. getTypeDesc maps that type to a display label when it is
 * called.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record entry. Every field but typeDesc crosses the parcel; typeDesc comes back null
 * and getTypeDesc does not read it.
 */
public class Record implements Parcelable {
    private String recordId;
    private String recordName;
    private String imgUrl;
    /**
     * Boxed so it can be null, and writeValue/readValue keep that null across a parcel.
     */
    private Integer type;
    private String typeDesc;
    private String accId;
    private String accName;
    private String accPath;
    private String lrcPath;

    public Record() {
    }

    public String getAccId() {
        return accId;
    }

    public String getAccName() {
        return accName;
    }

    public String getAccPath() {
        return accPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The label is computed from type on every call, not read from the typeDesc field. Values 1 to
     * 5 each have their own label and any other value, or no type, gives the unknown label; for
     * example type 3 returns "类型：视频".
     */
    public String getTypeDesc() {
        // Unboxing a null Integer in a switch would throw NullPointerException, so null is
        // replaced first by 0, which matches no case.
        switch (type == null ? 0 : type) {
            case 1:
                return "类型：音乐";
            case 2:
                return "类型：节目";
            case 3:
                return "类型：视频";
            case 4:
                return "类型：用户";
            case 5:
                return "类型：歌单";
            default:
                return "类型：未知";
        }
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccPath(String accPath) {
        this.accPath = accPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes recordId, recordName, imgUrl, type, then accId, accName, accPath and lrcPath. The
     * constructor reads them back in the same sequence, so a new field has to be added at matching
     * positions in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recordId);
        dest.writeString(this.recordName);
        dest.writeString(this.imgUrl);
        dest.writeValue(this.type);
        dest.writeString(this.accId);
        dest.writeString(this.accName);
        dest.writeString(this.accPath);
        dest.writeString(this.lrcPath);
    }

    protected Record(Parcel in) {
        this.recordId = in.readString();
        this.recordName = in.readString();
        this.imgUrl = in.readString();
        // The cast is needed because readValue returns Object. A null type written above comes
        // back as null rather than 0.
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.accId = in.readString();
        this.accName = in.readString();
        this.accPath = in.readString();
        this.lrcPath = in.readString();
    }

    /**
     * Android rebuilds Record instances through this factory, which delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
