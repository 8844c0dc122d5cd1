/*
 * Bundles an activity's image URL, description and id with its list of ActivityComment objects so
 * the whole set can cross a Parcel. The list is nested by writing each element through its own
 * writeToParcel and rebuilding it with ActivityComment.CREATOR.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActivityResult implements Parcelable {

    private String actImgUrl;
    private String actDesc;
    private String actId;
    private List<ActivityComment> commentList;

    public ActivityResult(){}
    public String getActDesc() {
        return actDesc;
    }

    public String getActId() {
        return actId;
    }

    public String getActImgUrl() {
        return actImgUrl;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's list.
     */
    public List<ActivityComment> getCommentList() {
        return commentList;
    }

    public void setActDesc(String actDesc) {
        this.actDesc = actDesc;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setActImgUrl(String actImgUrl) {
        this.actImgUrl = actImgUrl;
    }

    public void setCommentList(List<ActivityComment> commentList) {
        this.commentList = commentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actImgUrl);
        dest.writeString(this.actDesc);
        dest.writeString(this.actId);
        // writeTypedList writes the element count and then each element; a null list is recorded
        // as such and comes back null rather than empty.
        dest.writeTypedList(this.commentList);
    }

    protected ActivityResult(Parcel in) {
        this.actImgUrl = in.readString();
        this.actDesc = in.readString();
        this.actId = in.readString();
        // Must stay the last read to match writeToParcel, and it needs ActivityComment.CREATOR to
        // turn each element back into an ActivityComment.
        this.commentList = in.createTypedArrayList(ActivityComment.CREATOR);
    }

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel source) {
            return new ActivityResult(source);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };
}
