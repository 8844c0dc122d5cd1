/*
 * Holds a show entry's id, name, URL and creation time as four strings. writeToParcel parcels
 * them, and the protected Parcel constructor rebuilds them through CREATOR. The constructor is
 * declared far from writeToParcel, but both use the same order: showId, name, showUrl, createTime.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiyShowBean implements Parcelable {

    private String showId;
    private String name;
    private String showUrl;
    /**
     * Kept as a plain string; nothing here parses it or checks its format.
     */
    private String createTime;


    public DiyShowBean() {
    }

    protected DiyShowBean(Parcel in) {
        this.showId = in.readString();
        this.name = in.readString();
        this.showUrl = in.readString();
        this.createTime = in.readString();
    }

    public static final Creator<DiyShowBean> CREATOR = new Creator<DiyShowBean>() {
        @Override
        public DiyShowBean createFromParcel(Parcel source) {
            return new DiyShowBean(source);
        }

        @Override
        public DiyShowBean[] newArray(int size) {
            return new DiyShowBean[size];
        }
    };

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getShowId() {
        return showId;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.showId);
        dest.writeString(this.name);
        dest.writeString(this.showUrl);
        dest.writeString(this.createTime);
    }

}
