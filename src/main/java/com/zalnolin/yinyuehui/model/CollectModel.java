/*
 * Holds one collected record as four strings: id, name, cover image and music path. The record can
 * be placed in a Parcel through writeToParcel and rebuilt through CREATOR and the protected Parcel
 * constructor.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectModel implements Parcelable {

    private String recordId;
    private String recordName;
    private String imgCover;
    private String musicPath;//网络音乐地址

    public CollectModel() {
    }

    public String getImgCover() {
        return imgCover;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setImgCover(String imgCover) {
        this.imgCover = imgCover;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings in a fixed order that the Parcel constructor reads back in the same order.
        // A field added to one side must be added to the other at the same position.
        dest.writeString(this.recordId);
        dest.writeString(this.recordName);
        dest.writeString(this.imgCover);
        dest.writeString(this.musicPath);
    }

    /**
     * Reads with readString four times; a null that writeString stored comes back null.
     */
    protected CollectModel(Parcel in) {
        this.recordId = in.readString();
        this.recordName = in.readString();
        this.imgCover = in.readString();
        this.musicPath = in.readString();
    }

    /**
     * Android locates this field by name; newArray only allocates the array and leaves every slot
     * null.
     */
    public static final Creator<CollectModel> CREATOR = new Creator<CollectModel>() {
        @Override
        public CollectModel createFromParcel(Parcel source) {
            return new CollectModel(source);
        }

        @Override
        public CollectModel[] newArray(int size) {
            return new CollectModel[size];
        }
    };
}
