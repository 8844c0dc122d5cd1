/*
 * Describes one program entry (id, name, cover image URL, play count, collect and download values,
 * audio path, a VIP value and a click flag) and passes it between Android components as a
 * Parcelable. Only the first seven fields cross the parcel. isVip and isClick are not written, so
 * a rebuilt copy has isVip 0 and isClick false.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramModel implements Parcelable {
    private String pgId;
    private String pgName;
    private String imgUrl;
    private Integer playNum;
    private Integer isCollect;
    private Integer isDown;
    private String musicPath;
    private int isVip;
    /**
     * This plain boolean is held only in memory. setClick and isClick read and write it directly,
     * and parcelling does not carry it.
     */
    private boolean isClick;

    public ProgramModel() {
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public Integer getIsDown() {
        return isDown;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getPgId() {
        return pgId;
    }

    public String getPgName() {
        return pgName;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsDown(Integer isDown) {
        this.isDown = isDown;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setPgId(String pgId) {
        this.pgId = pgId;
    }

    public void setPgName(String pgName) {
        this.pgName = pgName;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes pgId, pgName and imgUrl, then the three Integers through writeValue so that null
     * survives, then musicPath. The constructor below depends on exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pgId);
        dest.writeString(this.pgName);
        dest.writeString(this.imgUrl);
        dest.writeValue(this.playNum);
        dest.writeValue(this.isCollect);
        dest.writeValue(this.isDown);
        dest.writeString(this.musicPath);
    }

    protected ProgramModel(Parcel in) {
        this.pgId = in.readString();
        this.pgName = in.readString();
        this.imgUrl = in.readString();
        // Casts the Object returned by readValue back to Integer. A null written by writeValue is
        // read back as null, not as 0.
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isDown = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicPath = in.readString();
    }

    public static final Creator<ProgramModel> CREATOR = new Creator<ProgramModel>() {
        @Override
        public ProgramModel createFromParcel(Parcel source) {
            return new ProgramModel(source);
        }

        @Override
        public ProgramModel[] newArray(int size) {
            return new ProgramModel[size];
        }
    };
}
