/*
 * Stores one recording as a row of the ORMLite table "record" and as a Parcelable for handing it
 * between screens. recordId is the primary key. The Parcel constructor and writeToParcel carry the
 * four strings in the same order, and CREATOR turns a Parcel back into a model.
 */
package com.zalnolin.yinyuehui.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local recording: its file name (the id), the name the user gave, the file path and the time.
 */
@DatabaseTable(tableName = "record")
public class RecordModel implements Parcelable {

    /**
     * Primary key; saving another model with the same id targets this row.
     */
    @DatabaseField(id = true)
    private String recordId;
    @DatabaseField
    private String recordName;
    @DatabaseField
    private String savePath;
    @DatabaseField
    private String time;

    /**
     * Needed by ORMLite, which creates rows with this constructor before setting the fields.
     */
    public RecordModel() {
    }

    /**
     * Reads recordId, recordName, savePath and time in the order writeToParcel writes them; the
     * two methods must change together.
     */
    protected RecordModel(Parcel in) {
        recordId = in.readString();
        recordName = in.readString();
        savePath = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordId);
        dest.writeString(recordName);
        dest.writeString(savePath);
        dest.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild models, and arrays of them, from a Parcel.
     */
    public static final Creator<RecordModel> CREATOR = new Creator<RecordModel>() {
        @Override
        public RecordModel createFromParcel(Parcel in) {
            return new RecordModel(in);
        }

        @Override
        public RecordModel[] newArray(int size) {
            return new RecordModel[size];
        }
    };

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
