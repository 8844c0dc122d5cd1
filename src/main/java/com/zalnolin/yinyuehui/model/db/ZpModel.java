/*
 * Carries one production's id, name and music path, plus a type the client sets, as a Parcelable
 * so it can travel in an Intent or Bundle. The class has no ORMLite annotations, so it maps to no
 * table. The Parcel constructor reads the fields in the order writeToParcel writes them, and
 * CREATOR rebuilds the object.
 */
package com.zalnolin.yinyuehui.model.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A work (production) of the user: id, name and music path; the client sets type.
 */
public class ZpModel implements Parcelable {

    private String productionId;
    private String productionName;
    private String musicPath;
    private int type;

    public ZpModel() {
    }

    /**
     * Reads three strings and then the int type, the order writeToParcel uses; a mismatch would
     * shift every value.
     */
    protected ZpModel(Parcel in) {
        productionId = in.readString();
        productionName = in.readString();
        musicPath = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productionId);
        dest.writeString(productionName);
        dest.writeString(musicPath);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZpModel> CREATOR = new Creator<ZpModel>() {
        @Override
        public ZpModel createFromParcel(Parcel in) {
            return new ZpModel(in);
        }

        @Override
        public ZpModel[] newArray(int size) {
            return new ZpModel[size];
        }
    };

    public String getProductionId() {
        return productionId;
    }

    public String getProductionName() {
        return productionName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setType(int type) {
        this.type = type;
    }
}
