/*
 * Only the author's name and avatar, the text and the time can be read from outside; commentId and
 * commentUserId have no getters here.
 */
package com.zalnolin.yinyuehui.model;

/**
 * A comment row of a dynamic.
 */
public class Comment {
    private String commentId;
    private String commentUserId;
    private String commentUserName;
    private String commentUserHeadImg;
    private String commentContent;
    private String commentTime;

    public String getCommentUserName() {
        return commentUserName;
    }

    public String getCommentUserHeadImg() {
        return commentUserHeadImg;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }
}
