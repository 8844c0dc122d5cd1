/*
 * Holds one activity entry's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the eight fields in a fixed sequence, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. That sequence is
 * the contract, and it is not the declaration order: actStatus is written before actLink.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityBean implements Parcelable {

    private String actId;
    /**
     * Boxed so that an absent value can stay null; the parcel code uses writeValue and readValue
     * for it rather than writeInt, which could not carry null.
     */
    private Integer actType;
    private String actImg;
    private String actName;
    private String actDesc;
    private String actLink;//活动链接
    private Integer actStatus;
    private String actTime;

    public ActivityBean(){}
    public String getActDesc() {
        return actDesc;
    }

    public String getActId() {
        return actId;
    }

    public String getActImg() {
        return actImg;
    }

    public String getActLink() {
        return actLink;
    }

    public String getActName() {
        return actName;
    }

    public Integer getActStatus() {
        return actStatus;
    }

    public String getActTime() {
        return actTime;
    }

    public Integer getActType() {
        return actType;
    }

    public void setActDesc(String actDesc) {
        this.actDesc = actDesc;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setActImg(String actImg) {
        this.actImg = actImg;
    }

    public void setActLink(String actLink) {
        this.actLink = actLink;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setActStatus(Integer actStatus) {
        this.actStatus = actStatus;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public void setActType(Integer actType) {
        this.actType = actType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actId);
        // writeValue puts a type tag before the value, so a null actType is written as null and
        // read back as null instead of becoming 0.
        dest.writeValue(this.actType);
        dest.writeString(this.actImg);
        dest.writeString(this.actName);
        dest.writeString(this.actDesc);
        // Written before actLink to match the constructor's read order; changing the position on
        // only one side would misalign the reads from here on.
        dest.writeValue(this.actStatus);
        dest.writeString(this.actLink);
        dest.writeString(this.actTime);
    }

    /**
     * Must read exactly the types and order that writeToParcel wrote; the Integer reads cast
     * readValue's result and yield null when null was written.
     */
    protected ActivityBean(Parcel in) {
        this.actId = in.readString();
        this.actType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actImg = in.readString();
        this.actName = in.readString();
        this.actDesc = in.readString();
        this.actStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actLink = in.readString();
        this.actTime = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances, and newArray to build
     * arrays of them.
     */
    public static final Parcelable.Creator<ActivityBean> CREATOR = new Parcelable.Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
