/*
 * Holds one track as it appears in a list: id, name, image and cover URLs, file and lyric paths,
 * creator, and duration and play count kept as strings. It also holds nullable Integer flags
 * isCollect and isDown, an int isVip and a boolean isClick. The Parcelable code flattens a track
 * and rebuilds it in the same field order. MusicResultModel holds lists of these and rebuilds them
 * through this class's CREATOR.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicModel implements Parcelable {
    private String musicId;
    private String musicName;
    private String imgUrl;
    private String musicTime;
    /**
     * Stored as a String, unlike the Integer play count in MusicInfoResult, so callers get text,
     * not a number.
     */
    private String playNum;
    private Integer isCollect;
    private String musicPath;
    private String creator;
    private Integer isDown;
    private String musicCover;
    private String lrcPath;
    /**
     * A client-side boolean with accessors isClick and setClick; it travels through the parcel as
     * a single byte.
     */
    private boolean isClick;
    private int isVip;

    public String getCreator() {
        return creator;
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

    public String getLrcPath() {
        return lrcPath;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicTime() {
        return musicTime;
    }

    public String getPlayNum() {
        return playNum;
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

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicTime(String musicTime) {
        this.musicTime = musicTime;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    /**
     * Leaves the strings and Integer flags null, isVip at 0 and isClick false until the setters
     * run.
     */
    public MusicModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicId);
        dest.writeString(this.musicName);
        dest.writeString(this.imgUrl);
        dest.writeString(this.musicTime);
        dest.writeString(this.playNum);
        // The Integer flags go through writeValue so null survives; isCollect is sixth and isDown
        // ninth in the wire order.
        dest.writeValue(this.isCollect);
        dest.writeString(this.musicPath);
        dest.writeString(this.creator);
        dest.writeValue(this.isDown);
        dest.writeString(this.musicCover);
        dest.writeString(this.lrcPath);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
    }

    /**
     * Twelve reads mirror the twelve writes in order. A readString where writeValue wrote a tagged
     * value would misplace every later field.
     */
    protected MusicModel(Parcel in) {
        this.musicId = in.readString();
        this.musicName = in.readString();
        this.imgUrl = in.readString();
        this.musicTime = in.readString();
        this.playNum = in.readString();
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicPath = in.readString();
        this.creator = in.readString();
        this.isDown = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicCover = in.readString();
        this.lrcPath = in.readString();
        // Any non-zero byte reads back as true, matching the 1 written for true.
        this.isClick = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel source) {
            return new MusicModel(source);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };
}
