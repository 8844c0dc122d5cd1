/*
 * Holds four rank categories, each an image string and a list of RankListItemModel entries, and
 * passes them across Android components as a Parcelable. getResult turns the four image and list
 * pairs into a list of RankMainClientModel in a fixed order. writeToParcel and the Parcel
 * constructor share a second order, writing each list before its image. Unlike the typed-list
 * parcelables beside it, the lists use writeList/readList, so elements go through writeValue and
 * are resolved with RankListItemModel's class loader.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RankModel implements Parcelable {
    private String coverImg;
    private List<RankListItemModel> coverList;
    private String originalImg;//原创图片
    private List<RankListItemModel> originalList;//原创歌单
    private String programImg;//节目图片
    private List<RankListItemModel> programList;//节目歌单
    private String videoImg;//视频图片
    private List<RankListItemModel> videoList;//视频歌单

    public RankModel() {
    }

    public String getCoverImg() {
        return coverImg;
    }

    public List<RankListItemModel> getCoverList() {
        return coverList;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public List<RankListItemModel> getOriginalList() {
        return originalList;
    }

    public String getProgramImg() {
        return programImg;
    }

    public List<RankListItemModel> getProgramList() {
        return programList;
    }

    /**
     * Builds a new list on each call with exactly four entries: original, program, video, and then
     * the cover pair last, even though the cover fields are declared first. Each entry holds this
     * object's list references rather than copies, so changing an entry's list changes it here
     * too. A null image or list is passed through as null.
     */
    public List<RankMainClientModel> getResult() {
        List<RankMainClientModel> list = new ArrayList<>();
        RankMainClientModel model = new RankMainClientModel();
        model.setCoverUrl(originalImg);
        model.setRankList(originalList);
        list.add(model);
        model = new RankMainClientModel();
        model.setCoverUrl(programImg);
        model.setRankList(programList);
        list.add(model);
        model = new RankMainClientModel();
        model.setCoverUrl(videoImg);
        model.setRankList(videoList);
        list.add(model);
        model = new RankMainClientModel();
        model.setCoverUrl(coverImg);
        model.setRankList(coverList);
        list.add(model);

        return list;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public List<RankListItemModel> getVideoList() {
        return videoList;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCoverList(List<RankListItemModel> coverList) {
        this.coverList = coverList;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public void setOriginalList(List<RankListItemModel> originalList) {
        this.originalList = originalList;
    }

    public void setProgramImg(String programImg) {
        this.programImg = programImg;
    }

    public void setProgramList(List<RankListItemModel> programList) {
        this.programList = programList;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public void setVideoList(List<RankListItemModel> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each category is written as its list and then its image string, in the order original,
     * program, video, cover. The constructor repeats this order exactly, so moving one line here
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.originalList);
        dest.writeString(this.originalImg);
        dest.writeList(this.programList);
        dest.writeString(this.programImg);
        dest.writeList(this.videoList);
        dest.writeString(this.videoImg);
        dest.writeList(this.coverList);
        dest.writeString(this.coverImg);
    }

    protected RankModel(Parcel in) {
        // readList fills an existing list, so each list is created empty first and then populated
        // with elements decoded through RankListItemModel's class loader.
        this.originalList = new ArrayList<RankListItemModel>();
        in.readList(this.originalList, RankListItemModel.class.getClassLoader());
        this.originalImg = in.readString();
        this.programList = new ArrayList<RankListItemModel>();
        in.readList(this.programList, RankListItemModel.class.getClassLoader());
        this.programImg = in.readString();
        this.videoList = new ArrayList<RankListItemModel>();
        in.readList(this.videoList, RankListItemModel.class.getClassLoader());
        this.videoImg = in.readString();
        this.coverList = new ArrayList<RankListItemModel>();
        in.readList(this.coverList, RankListItemModel.class.getClassLoader());
        this.coverImg = in.readString();
    }

    public static final Creator<RankModel> CREATOR = new Creator<RankModel>() {
        @Override
        public RankModel createFromParcel(Parcel source) {
            return new RankModel(source);
        }

        @Override
        public RankModel[] newArray(int size) {
            return new RankModel[size];
        }
    };
}
