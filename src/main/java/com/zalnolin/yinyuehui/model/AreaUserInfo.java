/*
 * Holds a contact's name, phone and location identifiers as seven string fields that can travel
 * through a Parcel. writeToParcel writes them in declaration order, and the protected Parcel
 * constructor reads them back in that order; CREATOR is the entry point Android uses to rebuild
 * the object. A field that was null goes through the round trip as null.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaUserInfo implements Parcelable {

    private String id;
    private String contactName;
    private String phone;
    private String areaName;
    /**
     * provinceId and cityId are kept as strings, not numbers, so they are parceled with
     * writeString like every other field here.
     */
    private String provinceId;
    private String cityId;
    private String address;

    public AreaUserInfo(){}
    public String getAddress() {
        return address;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contactName);
        dest.writeString(this.phone);
        dest.writeString(this.areaName);
        dest.writeString(this.provinceId);
        dest.writeString(this.cityId);
        dest.writeString(this.address);
    }

    protected AreaUserInfo(Parcel in) {
        this.id = in.readString();
        this.contactName = in.readString();
        this.phone = in.readString();
        this.areaName = in.readString();
        this.provinceId = in.readString();
        this.cityId = in.readString();
        this.address = in.readString();
    }

    /**
     * Android reads this static field to create instances and arrays of AreaUserInfo.
     */
    public static final Creator<AreaUserInfo> CREATOR = new Creator<AreaUserInfo>() {
        @Override
        public AreaUserInfo createFromParcel(Parcel source) {
            return new AreaUserInfo(source);
        }

        @Override
        public AreaUserInfo[] newArray(int size) {
            return new AreaUserInfo[size];
        }
    };
}
