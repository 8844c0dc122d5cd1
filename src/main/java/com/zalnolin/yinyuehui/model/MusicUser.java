/*
 * Holds one user entry (id, name, image URL, remark and a focus value) and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor are a pair that
 * must write and read the same four strings in the same order. isFocus is not among them, so a
 * copy rebuilt from a parcel has isFocus 0.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicUser implements Parcelable {

    /**
     * Android calls this factory to rebuild instances. createFromParcel delegates to the protected
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<MusicUser> CREATOR = new Creator<MusicUser>() {
        @Override
        public MusicUser createFromParcel(Parcel in) {
            return new MusicUser(in);
        }

        @Override
        public MusicUser[] newArray(int size) {
            return new MusicUser[size];
        }
    };

    private String musicUserId;
    private String musicUserName;
    private String imgUrl;
    private String remark;
    private int isFocus;

    public MusicUser() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public String getMusicUserId() {
        return musicUserId;
    }

    public String getMusicUserName() {
        return musicUserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public void setMusicUserId(String musicUserId) {
        this.musicUserId = musicUserId;
    }

    public void setMusicUserName(String musicUserName) {
        this.musicUserName = musicUserName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: id, name, image URL, remark. A new field has to be added
     * at the same position in the Parcel constructor, or later reads shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.musicUserId);
        dest.writeString(this.musicUserName);
        dest.writeString(this.imgUrl);
        dest.writeString(this.remark);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them, and a null string written
     * there comes back null.
     */
    protected MusicUser(Parcel in) {
        this.musicUserId = in.readString();
        this.musicUserName = in.readString();
        this.imgUrl = in.readString();
        this.remark = in.readString();
    }
}
