package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a rank board; type is the board (1 original, 2 program, 3 video, 4 cover).
 * Parcelable because RankModel writes its lists into a Parcel.
 */
public class RankListItemModel implements Parcelable {
    private String rName;
    private int type;

    public RankListItemModel() {
    }

    protected RankListItemModel(Parcel in) {
        rName = in.readString();
        type = in.readInt();
    }

    public static final Creator<RankListItemModel> CREATOR = new Creator<RankListItemModel>() {
        @Override
        public RankListItemModel createFromParcel(Parcel in) {
            return new RankListItemModel(in);
        }

        @Override
        public RankListItemModel[] newArray(int size) {
            return new RankListItemModel[size];
        }
    };

    public String getRName() {
        return rName;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rName);
        dest.writeInt(type);
    }
}
