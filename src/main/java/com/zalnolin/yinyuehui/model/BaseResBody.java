package com.zalnolin.yinyuehui.model;

import com.google.gson.JsonElement;

/**
 * Answer envelope of every request: code 0 is success, msg the server's message and data the
 * payload, parsed again into the type the caller asks for.
 */
public class BaseResBody {
    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JsonElement getData() {
        return data;
    }
}
