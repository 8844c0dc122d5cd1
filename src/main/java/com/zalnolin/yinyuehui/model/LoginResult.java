/*
 * Carries a user id and an int return code and implements Parcelable. writeToParcel and the Parcel
 * constructor both use the order string then int, and CREATOR calls that constructor when Android
 * rebuilds the object.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult implements Parcelable {
    private String userId;
    /**
     * Primitive int, so an unset code reads as 0, never null.
     */
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LoginResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeInt(this.retCode);
    }

    /**
     * Reads mirror writeToParcel: userId first, then retCode. A null userId written by writeString
     * comes back as null.
     */
    protected LoginResult(Parcel in) {
        this.userId = in.readString();
        this.retCode = in.readInt();
    }

    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

}
