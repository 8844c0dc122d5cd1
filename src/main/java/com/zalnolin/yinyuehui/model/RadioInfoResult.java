/*
 * Carries one radio item (name, stream URL, play count, collect value, VIP value, creator, cover
 * image and its MusicComment entries) as a Parcelable. writeToParcel sends six of the eight
 * fields. isVip and creator are not written, so after a parcel round trip isVip is 0 and creator
 * is null.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RadioInfoResult implements Parcelable {
    private String radioName;
    private String radioUrl;
    private Integer playNum;
    private Integer isCollect;
    private int isVip;
    private String creator;
    private String coverImg;
    /**
     * This list is parcelled with writeTypedList, so MusicComment must be Parcelable with a
     * CREATOR, which the constructor passes to createTypedArrayList.
     */
    private List<MusicComment> commentList;

    public RadioInfoResult() {
    }

    public List<MusicComment> getCommentList() {
        return commentList;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreator() {
        return creator;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public int getIsVip() {
        return isVip;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setCommentList(List<MusicComment> commentList) {
        this.commentList = commentList;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is name, URL, play count, collect value, cover, then comments. The boxed Integers
     * use writeValue, so a null count or collect value stays null. A field added here must be read
     * at the same point in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.radioName);
        dest.writeString(this.radioUrl);
        dest.writeValue(this.playNum);
        dest.writeValue(this.isCollect);
        dest.writeString(this.coverImg);
        dest.writeTypedList(this.commentList);
    }

    protected RadioInfoResult(Parcel in) {
        this.radioName = in.readString();
        this.radioUrl = in.readString();
        this.playNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        this.coverImg = in.readString();
        // The comment list is read last because writeToParcel wrote it last, and each element is
        // rebuilt through MusicComment.CREATOR.
        this.commentList = in.createTypedArrayList(MusicComment.CREATOR);
    }

    public static final Creator<RadioInfoResult> CREATOR = new Creator<RadioInfoResult>() {
        @Override
        public RadioInfoResult createFromParcel(Parcel source) {
            return new RadioInfoResult(source);
        }

        @Override
        public RadioInfoResult[] newArray(int size) {
            return new RadioInfoResult[size];
        }
    };
}
