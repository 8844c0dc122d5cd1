/*
 * Describes a template by id, name, icon link and image count, and moves it through Android
 * parcels. The write method and the Parcel constructor use one shared order of three strings and
 * an int, and CREATOR builds objects and arrays back from a parcel.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateBean implements Parcelable {

    private String iconUrl;
    /**
     * A primitive, so a new bean reports zero images until setImgNum runs.
     */
    private int imgNum;
    private String templateId;
    private String templateName;

    public TemplateBean() {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getImgNum() {
        return imgNum;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, string, int, string. Because the int sits between strings, a
        // one-sided change to either method would read string data as imgNum or the reverse.
        dest.writeString(this.templateId);
        dest.writeString(this.templateName);
        dest.writeInt(this.imgNum);
        dest.writeString(this.iconUrl);
    }

    /**
     * Mirrors writeToParcel step for step. Each typed read takes the next value in the parcel, so
     * this order is the whole format.
     */
    protected TemplateBean(Parcel in) {
        this.templateId = in.readString();
        this.templateName = in.readString();
        this.imgNum = in.readInt();
        this.iconUrl = in.readString();
    }

    public static final Creator<TemplateBean> CREATOR = new Creator<TemplateBean>() {
        @Override
        public TemplateBean createFromParcel(Parcel source) {
            return new TemplateBean(source);
        }

        @Override
        public TemplateBean[] newArray(int size) {
            return new TemplateBean[size];
        }
    };
}
