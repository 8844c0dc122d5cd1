/*
 * Holds one message entry: an id and a name as strings, an int type, and a string pair hId and
 * hTitle, each exposed through accessors. writeToParcel flattens the five fields in declaration
 * order. The protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgModel implements Parcelable {
    private String msgId;
    private String msgName;
    private int type;
    private String hId;
    private String hTitle;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgName() {
        return msgName;
    }

    public int getType() {
        return type;
    }

    /**
     * The getter and setter names follow the field names hId and hTitle literally, lower-case h
     * included.
     */
    public String gethId() {
        return hId;
    }

    public String gethTitle() {
        return hTitle;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void sethId(String hId) {
        this.hId = hId;
    }

    public void sethTitle(String hTitle) {
        this.hTitle = hTitle;
    }

    /**
     * Leaves the strings null and type at 0 until the setters run.
     */
    public MsgModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        dest.writeString(this.msgName);
        // type is a primitive int, so it has no null state; it is third in the wire order, between
        // the two leading strings and hId.
        dest.writeInt(this.type);
        dest.writeString(this.hId);
        dest.writeString(this.hTitle);
    }

    /**
     * The five reads must keep the write order: string, string, int, string, string. Reordering
     * only one side shifts every later field.
     */
    protected MsgModel(Parcel in) {
        this.msgId = in.readString();
        this.msgName = in.readString();
        this.type = in.readInt();
        this.hId = in.readString();
        this.hTitle = in.readString();
    }

    public static final Parcelable.Creator<MsgModel> CREATOR = new Parcelable.Creator<MsgModel>() {
        @Override
        public MsgModel createFromParcel(Parcel source) {
            return new MsgModel(source);
        }

        @Override
        public MsgModel[] newArray(int size) {
            return new MsgModel[size];
        }
    };
}
