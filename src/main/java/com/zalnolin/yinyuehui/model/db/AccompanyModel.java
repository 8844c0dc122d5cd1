/*
 * Describes one accompaniment both as a row of the ORMLite table "accompany" and as a Parcelable
 * that screens and services pass between them. accId is the primary key, so saving a second model
 * with the same id targets the same row. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR rebuilds models from that stream.
 */
package com.zalnolin.yinyuehui.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An accompaniment (backing track). From the server: accId, accName, accPath, lrcPath, acTime.
 * The client sets type (1 with material, 2 without), and for the local table status ("1"
 * downloading, "2" downloaded) and time.
 */
@DatabaseTable(tableName = "accompany")
public class AccompanyModel implements Parcelable {

    /**
     * Primary key of the table; ORMLite looks rows up and updates them by this value.
     */
    @DatabaseField(id = true)
    private String accId;
    @DatabaseField
    private String accName;
    @DatabaseField
    private String accPath;
    @DatabaseField
    private String lrcPath;
    @DatabaseField
    private String acTime;
    @DatabaseField
    private int type;
    @DatabaseField
    private String status;
    @DatabaseField
    private String time;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the annotated
     * fields.
     */
    public AccompanyModel() {
    }

    /**
     * Reads the eight values in the same order writeToParcel writes them: five strings, the int
     * type, then status and time. Changing either method without the other shifts every later
     * field.
     */
    protected AccompanyModel(Parcel in) {
        accId = in.readString();
        accName = in.readString();
        accPath = in.readString();
        lrcPath = in.readString();
        acTime = in.readString();
        type = in.readInt();
        status = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accId);
        dest.writeString(accName);
        dest.writeString(accPath);
        dest.writeString(lrcPath);
        dest.writeString(acTime);
        dest.writeInt(type);
        dest.writeString(status);
        dest.writeString(time);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: the platform uses this object to rebuild models, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<AccompanyModel> CREATOR = new Creator<AccompanyModel>() {
        @Override
        public AccompanyModel createFromParcel(Parcel in) {
            return new AccompanyModel(in);
        }

        @Override
        public AccompanyModel[] newArray(int size) {
            return new AccompanyModel[size];
        }
    };

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccPath() {
        return accPath;
    }

    public void setAccPath(String accPath) {
        this.accPath = accPath;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public String getAcTime() {
        return acTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "AccompanyModel{accId=" + accId + ", accName=" + accName + ", accPath=" + accPath
                + ", lrcPath=" + lrcPath + ", type=" + type + ", status=" + status + "}";
    }
}
