/*
 * Holds one user's id, name and head-image address, readable through getters only; nothing in this
 * class sets the fields.
 */
package com.zalnolin.yinyuehui.model;

/**
 * A fan or followed user row.
 */
public class UserModel {
    private String userId;
    private String userName;
    private String headImg;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }
}
