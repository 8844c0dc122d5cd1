/*
 * Holds one comment on a track: a comment id, the id of the user being replied to and of the
 * author, the text, the author's name and avatar, a time string, and two nullable Integer fields,
 * isAgree and type. writeToParcel writes the seven strings first and then the two Integers with
 * writeValue. The Parcel constructor reads back in that order. MusicInfoResult keeps a list of
 * these and rebuilds it through this class's CREATOR.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicComment implements Parcelable {
    private String commentId;
    private String beCommentUserId;
    private String commentUserId;
    private String commentContent;
    private String commentUserName;
    private String commentUserHeadImg;
    private String commentTime;
    /**
     * Boxed Integer rather than int, so null can stand for unset; the parcel code keeps that null
     * through writeValue and readValue.
     */
    private Integer isAgree;
    private Integer type;

    public String getBeCommentUserId() {
        return beCommentUserId;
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

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public Integer getIsAgree() {
        return isAgree;
    }

    public Integer getType() {
        return type;
    }

    public void setBeCommentUserId(String beCommentUserId) {
        this.beCommentUserId = beCommentUserId;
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

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public void setIsAgree(Integer isAgree) {
        this.isAgree = isAgree;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public MusicComment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commentId);
        dest.writeString(this.beCommentUserId);
        dest.writeString(this.commentUserId);
        dest.writeString(this.commentContent);
        dest.writeString(this.commentUserName);
        dest.writeString(this.commentUserHeadImg);
        dest.writeString(this.commentTime);
        // writeValue writes a type tag before the value, so a null Integer survives. writeInt
        // would need unboxing and would throw on null.
        dest.writeValue(this.isAgree);
        dest.writeValue(this.type);
    }

    /**
     * Seven readString calls, then two readValue calls, mirroring the writes one for one.
     */
    protected MusicComment(Parcel in) {
        this.commentId = in.readString();
        this.beCommentUserId = in.readString();
        this.commentUserId = in.readString();
        this.commentContent = in.readString();
        this.commentUserName = in.readString();
        this.commentUserHeadImg = in.readString();
        this.commentTime = in.readString();
        // readValue returns an Integer or null according to the tag written above. The cast fails
        // if a different type sits at this position, for example after only one side is reordered.
        this.isAgree = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * MusicInfoResult passes this CREATOR to createTypedArrayList, so each comment in its list is
     * rebuilt through the constructor above.
     */
    public static final Parcelable.Creator<MusicComment> CREATOR = new Parcelable.Creator<MusicComment>() {
        @Override
        public MusicComment createFromParcel(Parcel source) {
            return new MusicComment(source);
        }

        @Override
        public MusicComment[] newArray(int size) {
            return new MusicComment[size];
        }
    };
}
