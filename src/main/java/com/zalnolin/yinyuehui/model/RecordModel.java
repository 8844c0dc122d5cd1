/*
 * Represents one record item (id, name, collect value, audio path, cover, numeric type, creator,
 * lrc path, VIP value and a click flag) and passes it as a Parcelable. The parcel carries eight of
 * these fields, including the click flag. lrcPath and isVip are not written, so a rebuilt copy has
 * lrcPath null and isVip 0.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordModel implements Parcelable{
    private String rId;
    private String rName;
    private Integer isCollect;
    /**
     * Starts false and is changed through setClick. Unlike the click flag in ProgramModel, this
     * one is written to the parcel.
     */
    private boolean isClick = false;
    private String musicPath;
    private String musicCover;
    private int type;
    private String creator;
    private String lrcPath;
    private int isVip;

    public RecordModel() {
    }

    public String getCreator() {
        return creator;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getType() {
        return type;
    }

    public String getrId() {
        return rId;
    }

    public String getrName() {
        return rName;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence is rId, rName, isCollect, isClick, musicPath, type, creator, musicCover.
     * musicCover comes after creator here rather than in declaration order, and the constructor
     * mirrors that.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rId);
        dest.writeString(this.rName);
        dest.writeValue(this.isCollect);
        // The boolean is encoded as one byte, 1 for true and 0 for false. The constructor treats
        // any nonzero byte as true.
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
        dest.writeString(this.musicPath);
        dest.writeInt(this.type);
        dest.writeString(this.creator);
        dest.writeString(this.musicCover);
    }

    protected RecordModel(Parcel in) {
        this.rId = in.readString();
        this.rName = in.readString();
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isClick = in.readByte() != 0;
        this.musicPath = in.readString();
        // type is a primitive int, so writeInt/readInt suffice and it can never be null, unlike
        // isCollect.
        this.type = in.readInt();
        this.creator = in.readString();
        this.musicCover = in.readString();
    }

    public static final Creator<RecordModel> CREATOR = new Creator<RecordModel>() {
        @Override
        public RecordModel createFromParcel(Parcel source) {
            return new RecordModel(source);
        }

        @Override
        public RecordModel[] newArray(int size) {
            return new RecordModel[size];
        }
    };
}
