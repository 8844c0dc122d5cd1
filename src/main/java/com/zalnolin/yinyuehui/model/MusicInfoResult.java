/*
 * Detail record for one track. It holds a name, a play URL, a cover, a creator, a lyric path, a
 * play count and a collect flag as nullable Integers, an isVip int, and the list of MusicComment
 * objects. writeToParcel flattens scalars with writeString or writeValue and the comments with
 * writeTypedList, which hands each element to MusicComment.writeToParcel. The Parcel constructor
 * mirrors that order and rebuilds the list through MusicComment.CREATOR.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MusicInfoResult implements Parcelable {

    private String musicName;
    private String musicUrl;
    /**
     * playNum and isCollect are boxed so null can mean absent; playNum here is numeric, unlike the
     * string play count in MusicModel.
     */
    private Integer playNum;
    private Integer isCollect;
    private String coverImg;
    /**
     * May be null, and the parcel code keeps null distinct from an empty list.
     */
    private List<MusicComment> commentList;
    private String musicId;
    private String creator;
    private String lrcPath;
    private int isVip;

    public List<MusicComment> getCommentList() {
        return commentList;
    }

    public String getCoverImg() {
        return coverImg;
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

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public void setCommentList(List<MusicComment> commentList) {
        this.commentList = commentList;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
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

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public MusicInfoResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicName);
        dest.writeString(this.musicUrl);
        // Both Integers go through writeValue with a type tag, so null and 0 stay distinct after a
        // round trip.
        dest.writeValue(this.playNum);
        dest.writeValue(this.isCollect);
        dest.writeString(this.coverImg);
        // writeTypedList writes the element count, or -1 for a null list, then each element behind
        // a presence marker using its own writeToParcel. For example, three comments become the
        // count 3 followed by three marked comment records.
        dest.writeTypedList(this.commentList);
        dest.writeString(this.musicId);
        dest.writeString(this.creator);
        dest.writeString(this.lrcPath);
    }

    /**
     * The reads mirror writeToParcel field for field; a change in one method needs the same change
     * at the same position in the other.
     */
    protected MusicInfoResult(Parcel in) {
        this.musicName = in.readString();
        this.musicUrl = in.readString();
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coverImg = in.readString();
        // createTypedArrayList reads the count back. -1 yields null; otherwise it builds an
        // ArrayList by calling MusicComment.CREATOR once per element. This read must sit exactly
        // where writeTypedList sat in the write order.
        this.commentList = in.createTypedArrayList(MusicComment.CREATOR);
        this.musicId = in.readString();
        this.creator = in.readString();
        this.lrcPath = in.readString();
    }

    public static final Parcelable.Creator<MusicInfoResult> CREATOR = new Parcelable.Creator<MusicInfoResult>() {
        @Override
        public MusicInfoResult createFromParcel(Parcel source) {
            return new MusicInfoResult(source);
        }

        @Override
        public MusicInfoResult[] newArray(int size) {
            return new MusicInfoResult[size];
        }
    };
}
