/*
 * Holds a style's id, name and image link and moves them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds
 * objects and arrays from a parcel.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StyleModel implements Parcelable {

    private String styleId;
    private String styleName;

    private String imgUrl;
    public StyleModel() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings go in id, name, image order, which StyleModel(Parcel) repeats.
        // writeString accepts null, so an unset field comes back as null.
        dest.writeString(this.styleId);
        dest.writeString(this.styleName);
        dest.writeString(this.imgUrl);
    }

    /**
     * Reads the same three strings in the same order that writeToParcel wrote them.
     */
    protected StyleModel(Parcel in) {
        this.styleId = in.readString();
        this.styleName = in.readString();
        this.imgUrl = in.readString();
    }

    public static final Creator<StyleModel> CREATOR = new Creator<StyleModel>() {
        @Override
        public StyleModel createFromParcel(Parcel source) {
            return new StyleModel(source);
        }

        @Override
        public StyleModel[] newArray(int size) {
            return new StyleModel[size];
        }
    };
}
