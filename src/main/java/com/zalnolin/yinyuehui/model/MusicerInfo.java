/*
 * Holds a musician profile: name, sex, city, avatar and background images, remark, several
 * counters, a follow value and a list of Dynamicinfo entries, and carries it across Android
 * components as a Parcelable. Sex and the counters are boxed Integers so a missing value can stay
 * null, which is why they go through writeValue/readValue instead of writeInt. writeToParcel and
 * the Parcel constructor must keep the same twelve-field order, with the list last.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MusicerInfo implements Parcelable {

    private String userName;
    private Integer sex;
    private String cityName;
    private String headImg;
    private String remark;
    private Integer followNum;
    private Integer beFollowNum;
    private Integer musicNum;
    private Integer isFollow;
    private Integer musicListNum;
    private String backGroundUrl;
    /**
     * This list is parcelled with writeTypedList, so Dynamicinfo must expose a CREATOR, which the
     * Parcel constructor passes to createTypedArrayList.
     */
    private List<Dynamicinfo> dynamicList;

    public MusicerInfo() {
    }

    public String getBackGroundUrl() {
        return backGroundUrl;
    }

    public Integer getBeFollowNum() {
        return beFollowNum;
    }

    public String getCityName() {
        return cityName;
    }

    public List<Dynamicinfo> getDynamicList() {
        return dynamicList;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Integer getIsFollow() {
        return isFollow;
    }

    public Integer getMusicListNum() {
        return musicListNum;
    }

    public Integer getMusicNum() {
        return musicNum;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getSex() {
        return sex;
    }

    public String getUserName() {
        return userName;
    }

    public void setBackGroundUrl(String backGroundUrl) {
        this.backGroundUrl = backGroundUrl;
    }

    public void setBeFollowNum(Integer beFollowNum) {
        this.beFollowNum = beFollowNum;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDynamicList(List<Dynamicinfo> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIsFollow(Integer isFollow) {
        this.isFollow = isFollow;
    }

    public void setMusicListNum(Integer musicListNum) {
        this.musicListNum = musicListNum;
    }

    public void setMusicNum(Integer musicNum) {
        this.musicNum = musicNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings use writeString and Integers use writeValue, which records a type tag and so keeps
     * null apart from 0. Moving any line here without the same change in the constructor makes
     * every later field read the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeValue(this.sex);
        dest.writeString(this.cityName);
        dest.writeString(this.headImg);
        dest.writeString(this.remark);
        dest.writeValue(this.followNum);
        dest.writeValue(this.beFollowNum);
        dest.writeValue(this.musicNum);
        dest.writeValue(this.isFollow);
        dest.writeValue(this.musicListNum);
        dest.writeString(this.backGroundUrl);
        dest.writeTypedList(this.dynamicList);
    }

    protected MusicerInfo(Parcel in) {
        this.userName = in.readString();
        // The cast is needed because readValue returns Object. Integer's class loader resolves the
        // boxed value that writeValue wrote.
        this.sex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cityName = in.readString();
        this.headImg = in.readString();
        this.remark = in.readString();
        this.followNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.beFollowNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isFollow = (Integer) in.readValue(Integer.class.getClassLoader());
        this.musicListNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.backGroundUrl = in.readString();
        // Rebuilds the list through Dynamicinfo.CREATOR into a new ArrayList.
        this.dynamicList = in.createTypedArrayList(Dynamicinfo.CREATOR);
    }

    /**
     * Android uses this entry point to rebuild MusicerInfo from a parcel or to allocate typed
     * arrays of it.
     */
    public static final Creator<MusicerInfo> CREATOR = new Creator<MusicerInfo>() {
        @Override
        public MusicerInfo createFromParcel(Parcel source) {
            return new MusicerInfo(source);
        }

        @Override
        public MusicerInfo[] newArray(int size) {
            return new MusicerInfo[size];
        }
    };
}
