/*
 * Pairs a Bundle payload with an integer code as one message object; it is not Parcelable and
 * keeps the Bundle reference it is given.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Bundle;

public class EventBusMsg {

    Bundle bd;
    int msgCode;

    public EventBusMsg(Bundle bd, int msgCode) {
        this.bd = bd;
        this.msgCode = msgCode;
    }

    public Bundle getBd() {
        return bd;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setBd(Bundle bd) {
        this.bd = bd;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }
}
