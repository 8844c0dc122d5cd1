/*
 * Holds one sign record made of a point count, a time string, a remark and a type, and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must stay
 * in step, and CREATOR lets the platform rebuild single objects and arrays from a parcel.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SignBean implements Parcelable {

    private String createTime;
    private int dou;
    private String remark;
    private int type;

    public String getCreateTime() {
        return createTime;
    }

    public int getDou() {
        return dou;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDou(int dou) {
        this.dou = dou;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An int, two strings and an int. SignBean(Parcel) must read them in this order, because a
        // parcel holds no field names and swapping one side alone misreads the data.
        dest.writeInt(this.dou);
        dest.writeString(this.createTime);
        dest.writeString(this.remark);
        dest.writeInt(this.type);
    }

    /**
     * Leaves both strings null and both ints zero until the setters run.
     */
    public SignBean() {
    }

    /**
     * Each read moves the parcel's position forward, so one reordered line here shifts every value
     * after it.
     */
    protected SignBean(Parcel in) {
        this.dou = in.readInt();
        this.createTime = in.readString();
        this.remark = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<SignBean> CREATOR = new Creator<SignBean>() {
        @Override
        public SignBean createFromParcel(Parcel source) {
            return new SignBean(source);
        }

        @Override
        public SignBean[] newArray(int size) {
            return new SignBean[size];
        }
    };
}
