/*
 * Describes one video entry by id, name, cover image and play count, and moves it through Android
 * parcels. writeToParcel and the Parcel constructor share the same order of three strings and one
 * boxed Integer, and CREATOR rebuilds objects and arrays from that layout.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable {

    private String videoId;
    private String videoName;
    private String imgUrl;
    /**
     * Boxed so that an unknown play count can stay null rather than look like zero plays.
     */
    private Integer playNum;
    /**
     * Primitive, so an entry that was never set reports zero.
     */
    private int isVip;

    public VideoModel() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.imgUrl);
        // writeValue tags the Integer before writing it, so a null play count stays null after the
        // round trip.
        dest.writeValue(this.playNum);
    }

    protected VideoModel(Parcel in) {
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.imgUrl = in.readString();
        // This read must come last, matching the last write, and the cast yields null when null
        // was written.
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
