/*
 * Holds one gift entry with getters and setters: an id, a name, an image, two int counts (giftDou
 * and giftLeft), and status, value and description strings. Being Parcelable, it can be flattened
 * into an Android Parcel and rebuilt from one. writeToParcel and the protected Parcel constructor
 * walk the eight fields in the same order, and CREATOR calls that constructor when the system
 * rebuilds the object.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftBean implements Parcelable {
    private String giftId;
    private String giftName;
    private String giftImg;
    /**
     * giftDou and giftLeft are primitive ints, so an unset value is 0 rather than null, and both
     * travel through writeInt.
     */
    private int giftDou;
    private String giftStatus;
    private String giftValue;
    private int giftLeft;
    private String giftDesc;

    public String getGiftDesc() {
        return giftDesc;
    }

    public int getGiftDou() {
        return giftDou;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public int getGiftLeft() {
        return giftLeft;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftStatus() {
        return giftStatus;
    }

    public String getGiftValue() {
        return giftValue;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public void setGiftDou(int giftDou) {
        this.giftDou = giftDou;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setGiftLeft(int giftLeft) {
        this.giftLeft = giftLeft;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftStatus(String giftStatus) {
        this.giftStatus = giftStatus;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    /**
     * Leaves every string null and both ints at 0 until the setters fill them.
     */
    public GiftBean() {
    }

    @Override
    public int describeContents() {
        // Zero means none of the flattened fields is a file descriptor, so no special contents
        // flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: three strings, an int, two strings, an int, then a
        // string. writeString accepts null, so unset strings round-trip as null.
        dest.writeString(this.giftId);
        dest.writeString(this.giftName);
        dest.writeString(this.giftImg);
        dest.writeInt(this.giftDou);
        dest.writeString(this.giftStatus);
        dest.writeString(this.giftValue);
        dest.writeInt(this.giftLeft);
        dest.writeString(this.giftDesc);
    }

    /**
     * Reads must follow writeToParcel exactly. Swapping two reads of the same kind silently puts
     * values in the wrong fields, and a string read where an int was written misreads every later
     * field.
     */
    protected GiftBean(Parcel in) {
        this.giftId = in.readString();
        this.giftName = in.readString();
        this.giftImg = in.readString();
        this.giftDou = in.readInt();
        this.giftStatus = in.readString();
        this.giftValue = in.readString();
        this.giftLeft = in.readInt();
        this.giftDesc = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one instance through the constructor above, and
     * newArray to allocate arrays when reading typed arrays.
     */
    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
