/*
 * Wraps a list of ProgramModel entries together with a cover image URL as one Parcelable result.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramResultModel implements Parcelable {
    private List<ProgramModel> pgList;
    private String pgCover;

    public ProgramResultModel() {
    }

    public String getPgCover() {
        return pgCover;
    }

    public List<ProgramModel> getPgList() {
        return pgList;
    }

    public void setPgCover(String pgCover) {
        this.pgCover = pgCover;
    }

    public void setPgList(List<ProgramModel> pgList) {
        this.pgList = pgList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The list goes first through writeTypedList, which uses each ProgramModel's own
     * writeToParcel, and the cover string follows. The constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.pgList);
        dest.writeString(this.pgCover);
    }

    protected ProgramResultModel(Parcel in) {
        // ProgramModel.CREATOR rebuilds each element, and createTypedArrayList returns them in a
        // new ArrayList.
        this.pgList = in.createTypedArrayList(ProgramModel.CREATOR);
        this.pgCover = in.readString();
    }

    public static final Creator<ProgramResultModel> CREATOR = new Creator<ProgramResultModel>() {
        @Override
        public ProgramResultModel createFromParcel(Parcel source) {
            return new ProgramResultModel(source);
        }

        @Override
        public ProgramResultModel[] newArray(int size) {
            return new ProgramResultModel[size];
        }
    };
}
