/*
 * Carries one comment on an activity as a Parcelable, covering the commenter and a second user
 * held in the beUser fields. writeToParcel writes ten fields in declaration order, and the
 * protected Parcel constructor, called through CREATOR, reads them back in that order. The two int
 * fields, type and isAgree, are primitives, so an unset value is 0 both before and after a round
 * trip. Strings written as null come back null.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityComment implements Parcelable {

    /**
     * Primitive int, so it defaults to 0 and cannot be null; writeInt and readInt carry it
     * unchanged.
     */
    private int type;
    private String commentId;
    private String userId;
    private String commentUserName;
    private String commentUserHeadImg;
    private String commentTime;
    private String commentContent;
    private String beUserId;
    private String beUserName;
    /**
     * Like type, an int carried with writeInt, so a comment built with the no-arg constructor and
     * never set reports 0.
     */
    private int isAgree;

    public ActivityComment(){}

    public String getBeUserId() {
        return beUserId;
    }

    public String getBeUserName() {
        return beUserName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentUserHeadImg() {
        return commentUserHeadImg;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public int getIsAgree() {
        return isAgree;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setBeUserId(String beUserId) {
        this.beUserId = beUserId;
    }

    public void setBeUserName(String beUserName) {
        this.beUserName = beUserName;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setCommentUserHeadImg(String commentUserHeadImg) {
        this.commentUserHeadImg = commentUserHeadImg;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public void setIsAgree(int isAgree) {
        this.isAgree = isAgree;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.commentId);
        dest.writeString(this.userId);
        dest.writeString(this.commentUserName);
        dest.writeString(this.commentUserHeadImg);
        dest.writeString(this.commentTime);
        dest.writeString(this.commentContent);
        dest.writeString(this.beUserId);
        dest.writeString(this.beUserName);
        dest.writeInt(this.isAgree);
    }

    /**
     * Reads with readInt where writeInt was used and with readString where writeString was used;
     * mixing these up would misalign every following field.
     */
    protected ActivityComment(Parcel in) {
        this.type = in.readInt();
        this.commentId = in.readString();
        this.userId = in.readString();
        this.commentUserName = in.readString();
        this.commentUserHeadImg = in.readString();
        this.commentTime = in.readString();
        this.commentContent = in.readString();
        this.beUserId = in.readString();
        this.beUserName = in.readString();
        this.isAgree = in.readInt();
    }

    /**
     * Android looks up this field to build instances, and ActivityResult passes it to
     * createTypedArrayList to rebuild its comment list.
     */
    public static final Creator<ActivityComment> CREATOR = new Creator<ActivityComment>() {
        @Override
        public ActivityComment createFromParcel(Parcel source) {
            return new ActivityComment(source);
        }

        @Override
        public ActivityComment[] newArray(int size) {
            return new ActivityComment[size];
        }
    };
}
