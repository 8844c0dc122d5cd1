/*
 * Holds a user's profile fields and counters and moves them between Android components as a
 * Parcelable. Most counters are boxed Integers so a missing value can stay null. writeToParcel and
 * the Parcel constructor share one fixed field order, and CREATOR uses that constructor to rebuild
 * objects and arrays.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    private String userName;
    /**
     * Boxed so that null can stand for an unknown value. Callers that unbox it must check for null
     * first.
     */
    private Integer sex;
    private String cityName;
    private String headImg;
    private String remark;
    private Integer followNum;
    private Integer beFollowNum;
    private Integer yueDouNum;
    private String backGroundUrl;
    private String backGrouondImgId;
    private Integer hasNewMsg;
    private Integer isSign;
    private Integer dynamicCount;
    private String sexDesc;
    /**
     * Primitive, unlike the other flags, so it reads as zero when never set.
     */
    private int isVip;

    public String getUserName() {
        return userName;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Derives the text from sex, not from the sexDesc field. The null check runs before sex == 0
     * unboxes the value, so a null sex can't throw. For example, sex 0 gives the first literal,
     * while sex 1 or null gives the second.
     */
    public String getSexDesc(){
        return sex != null && sex == 0 ? "\u5973" : "\u7537";
    }

    public String getCityName() {
        return cityName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getRemark() {
        return remark;
    }


    public Integer getHasNewMsg() {
        return hasNewMsg;
    }

    public Integer getIsSign() {
        return isSign;
    }

    public Integer getDynamicCount() {
        return dynamicCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setHasNewMsg(Integer hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    public void setIsSign(Integer isSign) {
        this.isSign = isSign;
    }

    public void setDynamicCount(Integer dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public Integer getBeFollowNum() {
        return beFollowNum;
    }

    public Integer getYueDouNum() {
        return yueDouNum;
    }

    public String getBackGroundUrl() {
        return backGroundUrl;
    }

    public String getBackGrouondImgId() {
        return backGrouondImgId;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public void setBeFollowNum(Integer beFollowNum) {
        this.beFollowNum = beFollowNum;
    }

    public void setYueDouNum(Integer yueDouNum) {
        this.yueDouNum = yueDouNum;
    }

    public void setBackGroundUrl(String backGroundUrl) {
        this.backGroundUrl = backGroundUrl;
    }

    public void setBackGrouondImgId(String backGrouondImgId) {
        this.backGrouondImgId = backGrouondImgId;
    }

    public void setSexDesc(String sexDesc) {
        this.sexDesc = sexDesc;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public User() {
    }

    /**
     * Builds a readable dump of the fields for logging. Null fields print as the word null and
     * don't throw.
     */
    @Override
    public String toString() {
        return "User{" +
                "userName='" + userName + '\'' +
                ", sex=" + sex +
                ", cityName='" + cityName + '\'' +
                ", headImg='" + headImg + '\'' +
                ", remark='" + remark + '\'' +
                ", followNum=" + followNum +
                ", beFollowNum=" + beFollowNum +
                ", yueDouNum=" + yueDouNum +
                ", backGroundUrl='" + backGroundUrl + '\'' +
                ", backGrouondImgId='" + backGrouondImgId + '\'' +
                ", hasNewMsg=" + hasNewMsg +
                ", isSign=" + isSign +
                ", dynamicCount=" + dynamicCount +
                ", sexDesc='" + sexDesc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and boxed Integers are mixed in a fixed order that User(Parcel) repeats.
        // writeValue stores a type tag before each Integer, so a null counter comes back as null
        // instead of zero.
        dest.writeString(this.userName);
        dest.writeValue(this.sex);
        dest.writeString(this.cityName);
        dest.writeString(this.headImg);
        dest.writeString(this.remark);
        dest.writeValue(this.followNum);
        dest.writeValue(this.beFollowNum);
        dest.writeValue(this.yueDouNum);
        dest.writeString(this.backGroundUrl);
        dest.writeString(this.backGrouondImgId);
        dest.writeValue(this.hasNewMsg);
        dest.writeValue(this.isSign);
        dest.writeValue(this.dynamicCount);
    }

    protected User(Parcel in) {
        this.userName = in.readString();
        // readValue returns the Integer or null, matching the writeValue call. The class loader is
        // only needed to resolve the value's type, and the cast matches the declared field type.
        this.sex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cityName = in.readString();
        this.headImg = in.readString();
        this.remark = in.readString();
        this.followNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.beFollowNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.yueDouNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.backGroundUrl = in.readString();
        this.backGrouondImgId = in.readString();
        this.hasNewMsg = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isSign = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dynamicCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The platform calls createFromParcel for each parcelled User and newArray when it rebuilds a
     * typed array.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
