/*
 * Holds a recommended music item's id, name and network path as three strings and moves it through
 * a Parcel. writeToParcel writes the three in declaration order, and the protected Parcel
 * constructor, called by CREATOR, reads them back in that order.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiyRecommendBean implements Parcelable {

    private String musicId;
    private String musicName;
    private String musicPath;//网络音乐地址

    public DiyRecommendBean() {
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

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicId);
        dest.writeString(this.musicName);
        dest.writeString(this.musicPath);
    }

    protected DiyRecommendBean(Parcel in) {
        this.musicId = in.readString();
        this.musicName = in.readString();
        this.musicPath = in.readString();
    }

    public static final Creator<DiyRecommendBean> CREATOR = new Creator<DiyRecommendBean>() {
        @Override
        public DiyRecommendBean createFromParcel(Parcel source) {
            return new DiyRecommendBean(source);
        }

        @Override
        public DiyRecommendBean[] newArray(int size) {
            return new DiyRecommendBean[size];
        }
    };
}
