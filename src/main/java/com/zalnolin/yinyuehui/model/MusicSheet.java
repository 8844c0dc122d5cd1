/*
 * Holds a song sheet summary: id, name, cover, a nullable track count and a push time string. Two
 * boolean display flags say whether the delete and modify buttons are shown. writeToParcel writes
 * the five data fields in declaration order. The Parcel constructor, reached through CREATOR,
 * reads them back in that order.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicSheet implements Parcelable {

    private String musicSheetId;
    private String musicSheetName;
    private String musicCover;
    /**
     * Boxed so null can mean an unknown count, separate from a sheet with 0 tracks.
     */
    private Integer musicCount;
    private String pushTime;
    private boolean isShowDel;//是否显示删除按钮
    private boolean showModify;//是否显示修改按钮

    public Integer getMusicCount() {
        return musicCount;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public String getMusicSheetId() {
        return musicSheetId;
    }

    public String getMusicSheetName() {
        return musicSheetName;
    }

    public String getPushTime() {
        return pushTime;
    }

    public boolean isShowDel() {
        return isShowDel;
    }

    public boolean isShowModify() {
        return showModify;
    }

    public void setMusicCount(Integer musicCount) {
        this.musicCount = musicCount;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public void setMusicSheetId(String musicSheetId) {
        this.musicSheetId = musicSheetId;
    }

    public void setMusicSheetName(String musicSheetName) {
        this.musicSheetName = musicSheetName;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    /**
     * The setter is named setShowDel while the field and getter use isShowDel.
     */
    public void setShowDel(boolean showDel) {
        isShowDel = showDel;
    }

    public void setShowModify(boolean showModify) {
        this.showModify = showModify;
    }

    public MusicSheet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicSheetId);
        dest.writeString(this.musicSheetName);
        dest.writeString(this.musicCover);
        // musicCount is a boxed Integer, so it goes through writeValue to keep null apart from 0.
        dest.writeValue(this.musicCount);
        dest.writeString(this.pushTime);
    }

    protected MusicSheet(Parcel in) {
        this.musicSheetId = in.readString();
        this.musicSheetName = in.readString();
        this.musicCover = in.readString();
        // readValue returns the Integer or null according to the tag writeValue wrote; reading it
        // with readInt instead would misalign pushTime.
        this.musicCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pushTime = in.readString();
    }

    /**
     * Android rebuilds instances from a parcel through createFromParcel, and newArray sizes arrays
     * for typed array reads.
     */
    public static final Parcelable.Creator<MusicSheet> CREATOR = new Parcelable.Creator<MusicSheet>() {
        @Override
        public MusicSheet createFromParcel(Parcel source) {
            return new MusicSheet(source);
        }

        @Override
        public MusicSheet[] newArray(int size) {
            return new MusicSheet[size];
        }
    };
}
