/*
 * Describes one banner item as a Parcelable: its image, link and text, plus a target object given
 * by objType and objId. writeToParcel writes seven fields in declaration order. Two of them are
 * boxed Integers sent with writeValue so that null survives. The protected Parcel constructor,
 * reached via CREATOR, reads them back the same way.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    private String imgUrl;
    /**
     * Integer rather than int, so it may be null, and the parcel code keeps that null.
     */
    private Integer type;
    private String linkUrl;
    private String content;
    private String appCode;
    private Integer objType;
    private String objId;

    public Banner(){}

    public String getAppCode() {
        return appCode;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getObjId() {
        return objId;
    }

    public Integer getObjType() {
        return objType;
    }

    public Integer getType() {
        return type;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setObjType(Integer objType) {
        this.objType = objType;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        // writeValue stores a type tag ahead of the value, so the matching read must be readValue,
        // not readInt.
        dest.writeValue(this.type);
        dest.writeString(this.linkUrl);
        dest.writeString(this.content);
        dest.writeString(this.appCode);
        dest.writeValue(this.objType);
        dest.writeString(this.objId);
    }

    /**
     * Casts each readValue result to Integer; the cast succeeds on null, so an unset type or
     * objType comes back null.
     */
    protected Banner(Parcel in) {
        this.imgUrl = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.linkUrl = in.readString();
        this.content = in.readString();
        this.appCode = in.readString();
        this.objType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.objId = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
