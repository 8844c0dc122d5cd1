/*
 * Carries one feed post as a Parcelable: author, text, counters, an optional music sheet or track
 * reference, and images. writeToParcel writes all 22 fields in declaration order, using
 * writeString for strings, writeInt for the five ints and writeStringList for imgList. The
 * protected Parcel constructor, invoked through CREATOR, reads them back with the matching calls
 * in the same order. Because most fields are strings, an ordering slip on one side would not
 * throw; it would move values into the wrong fields.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Dynamicinfo implements Parcelable {

    private String dyId;
    /**
     * Primitive int, so it is 0 when unset; it is parceled with writeInt right after dyId.
     */
    private int type;
    private String pushTime;
    private String userId;
    private String userName;
    private String headImg;
    /**
     * isAgree, commentNum and clickAgreeNum are ints written back to back; a missing readInt in
     * the constructor would shift every later read.
     */
    private int isAgree;
    private int commentNum;
    private int clickAgreeNum;
    private String dyContent;
    private String musicSheetId;
    private String musicSheetName;
    private String musicId;
    private String musicName;
    private String musicDesc;
    /**
     * Five single-image slots kept separately from imgList; each is parceled on its own as a
     * string, so a post can hold values in both forms.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    /**
     * Stored and returned by reference: getImgList hands out this same list.
     */
    private List<String> imgList;
    /**
     * The last field in the parcel, read with readInt after the string list.
     */
    private int isOwn;

    public Dynamicinfo(){}

    public int getClickAgreeNum() {
        return clickAgreeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getDyContent() {
        return dyContent;
    }

    public String getDyId() {
        return dyId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getImg5() {
        return img5;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public int getIsAgree() {
        return isAgree;
    }

    public int getIsOwn() {
        return isOwn;
    }

    public String getMusicDesc() {
        return musicDesc;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicSheetId() {
        return musicSheetId;
    }

    public String getMusicSheetName() {
        return musicSheetName;
    }

    public String getPushTime() {
        return pushTime;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setClickAgreeNum(int clickAgreeNum) {
        this.clickAgreeNum = clickAgreeNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDyContent(String dyContent) {
        this.dyContent = dyContent;
    }

    public void setDyId(String dyId) {
        this.dyId = dyId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public void setImg5(String img5) {
        this.img5 = img5;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public void setIsAgree(int isAgree) {
        this.isAgree = isAgree;
    }

    public void setIsOwn(int isOwn) {
        this.isOwn = isOwn;
    }

    public void setMusicDesc(String musicDesc) {
        this.musicDesc = musicDesc;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicSheetId(String musicSheetId) {
        this.musicSheetId = musicSheetId;
    }

    public void setMusicSheetName(String musicSheetName) {
        this.musicSheetName = musicSheetName;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dyId);
        dest.writeInt(this.type);
        dest.writeString(this.pushTime);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.headImg);
        dest.writeInt(this.isAgree);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.clickAgreeNum);
        dest.writeString(this.dyContent);
        dest.writeString(this.musicSheetId);
        dest.writeString(this.musicSheetName);
        dest.writeString(this.musicId);
        dest.writeString(this.musicName);
        dest.writeString(this.musicDesc);
        dest.writeString(this.img1);
        dest.writeString(this.img2);
        dest.writeString(this.img3);
        dest.writeString(this.img4);
        dest.writeString(this.img5);
        // writeStringList records the list length first, and a null list is marked so that
        // createStringArrayList yields null instead of an empty list.
        dest.writeStringList(this.imgList);
        dest.writeInt(this.isOwn);
    }

    /**
     * Mirrors writeToParcel field by field; the reads for type, isAgree, commentNum, clickAgreeNum
     * and isOwn must stay at the same positions as their writeInt calls.
     */
    protected Dynamicinfo(Parcel in) {
        this.dyId = in.readString();
        this.type = in.readInt();
        this.pushTime = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.headImg = in.readString();
        this.isAgree = in.readInt();
        this.commentNum = in.readInt();
        this.clickAgreeNum = in.readInt();
        this.dyContent = in.readString();
        this.musicSheetId = in.readString();
        this.musicSheetName = in.readString();
        this.musicId = in.readString();
        this.musicName = in.readString();
        this.musicDesc = in.readString();
        this.img1 = in.readString();
        this.img2 = in.readString();
        this.img3 = in.readString();
        this.img4 = in.readString();
        this.img5 = in.readString();
        // createStringArrayList builds a new ArrayList from the parcel, so the rebuilt object does
        // not share a list with the one that was written.
        this.imgList = in.createStringArrayList();
        this.isOwn = in.readInt();
    }

    /**
     * Android finds this static field to rebuild instances; newArray returns an array with every
     * slot null.
     */
    public static final Creator<Dynamicinfo> CREATOR = new Creator<Dynamicinfo>() {
        @Override
        public Dynamicinfo createFromParcel(Parcel source) {
            return new Dynamicinfo(source);
        }

        @Override
        public Dynamicinfo[] newArray(int size) {
            return new Dynamicinfo[size];
        }
    };
}
