/*
 * Holds one video's details: name, stream link, play count, collect flag, cover image, a list of
 * comments and a VIP flag. The comment list travels through the parcel as a typed list of
 * MusicComment items. writeToParcel and the Parcel constructor share one fixed order, and CREATOR
 * rebuilds objects and arrays from it.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoResultModel implements Parcelable {

    private String videoName;
    private String videoUrl;
    private Integer playNum;
    /**
     * Boxed, so null means the flag was never supplied, as distinct from an explicit value.
     */
    private Integer isCollect;
    private String coverImg;
    /**
     * May be null or empty. Each element must be Parcelable, because it is written with
     * writeTypedList.
     */
    private List<MusicComment> commentList;
    private int isVip;

    public VideoResultModel() {
    }

    public List<MusicComment> getCommentList() {
        return commentList;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public int getIsVip() {
        return isVip;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCommentList(List<MusicComment> commentList) {
        this.commentList = commentList;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoName);
        dest.writeString(this.videoUrl);
        dest.writeValue(this.playNum);
        dest.writeValue(this.isCollect);
        dest.writeString(this.coverImg);
        // writeTypedList writes the item count and then each item's own fields without a class
        // name, so the reader must name MusicComment.CREATOR. A null list is written as a count of
        // -1.
        dest.writeTypedList(this.commentList);
    }

    protected VideoResultModel(Parcel in) {
        this.videoName = in.readString();
        this.videoUrl = in.readString();
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coverImg = in.readString();
        // createTypedArrayList uses MusicComment.CREATOR to rebuild each item. When the count is
        // -1 it returns null, so a null list stays null rather than becoming empty.
        this.commentList = in.createTypedArrayList(MusicComment.CREATOR);
    }

    public static final Creator<VideoResultModel> CREATOR = new Creator<VideoResultModel>() {
        @Override
        public VideoResultModel createFromParcel(Parcel source) {
            return new VideoResultModel(source);
        }

        @Override
        public VideoResultModel[] newArray(int size) {
            return new VideoResultModel[size];
        }
    };
}
