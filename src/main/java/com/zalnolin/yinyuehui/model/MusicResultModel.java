/*
 * Wraps a song sheet and its tracks: the list of MusicModel entries, the sheet id, name and
 * covers, a nullable collect flag, a track count and an isVip int. writeToParcel writes the track
 * list first through writeTypedList, then the strings, the collect flag and the count. The Parcel
 * constructor reads in that order and rebuilds each track with MusicModel.CREATOR.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MusicResultModel implements Parcelable {
    private List<MusicModel> musicList;
    private String musicCover;
    private String musicSheetName;
    private String musicSheetId;
    private String musicSheetCover;
    private Integer isCollect;
    /**
     * musicNum is set on its own, not derived from musicList's size, so the two can differ when
     * set independently.
     */
    private int musicNum;
    private int isVip;

    public Integer getIsCollect() {
        return isCollect;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public List<MusicModel> getMusicList() {
        return musicList;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public String getMusicSheetCover() {
        return musicSheetCover;
    }

    public String getMusicSheetId() {
        return musicSheetId;
    }

    public String getMusicSheetName() {
        return musicSheetName;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = musicList;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public void setMusicSheetCover(String musicSheetCover) {
        this.musicSheetCover = musicSheetCover;
    }

    public void setMusicSheetId(String musicSheetId) {
        this.musicSheetId = musicSheetId;
    }

    public void setMusicSheetName(String musicSheetName) {
        this.musicSheetName = musicSheetName;
    }

    public MusicResultModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first: its size, or -1 when null, then each MusicModel's own parcel data.
        // The number of tracks therefore decides where the following strings start in the stream.
        dest.writeTypedList(this.musicList);
        dest.writeString(this.musicCover);
        dest.writeString(this.musicSheetName);
        dest.writeString(this.musicSheetId);
        dest.writeString(this.musicSheetCover);
        // writeValue with a type tag keeps a null isCollect distinct from 0.
        dest.writeValue(this.isCollect);
        dest.writeInt(this.musicNum);
    }

    /**
     * The reads follow the seven writes in the same order; changing one side alone misaligns every
     * field after the change.
     */
    protected MusicResultModel(Parcel in) {
        // Must be the first read, matching the write order. -1 comes back as null; otherwise an
        // ArrayList is built element by element through MusicModel.CREATOR.
        this.musicList = in.createTypedArrayList(MusicModel.CREATOR);
        this.musicCover = in.readString();
        this.musicSheetName = in.readString();
        this.musicSheetId = in.readString();
        this.musicSheetCover = in.readString();
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicNum = in.readInt();
    }

    public static final Parcelable.Creator<MusicResultModel> CREATOR = new Parcelable.Creator<MusicResultModel>() {
        @Override
        public MusicResultModel createFromParcel(Parcel source) {
            return new MusicResultModel(source);
        }

        @Override
        public MusicResultModel[] newArray(int size) {
            return new MusicResultModel[size];
        }
    };
}
