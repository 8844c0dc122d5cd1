/*
 * Carries a song list's cover link, title, type and three song strings as one value that standard
 * Java serialization can write, for example into a Bundle. Each field is a nullable String with a
 * plain getter and setter and no checks.
 */
package com.zalnolin.yinyuehui.model;

import java.io.Serializable;

public class SongListInfo implements Serializable{

    private String coverUrl;
    /**
     * The three song slots are separate fields rather than a list, so a fourth song needs its own
     * field, getter and setter.
     */
    private String music1;
    private String music2;
    private String music3;
    private String title;
    private String type;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getMusic1() {
        return music1;
    }

    public String getMusic2() {
        return music2;
    }

    public String getMusic3() {
        return music3;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setMusic1(String music1) {
        this.music1 = music1;
    }

    public void setMusic2(String music2) {
        this.music2 = music2;
    }

    public void setMusic3(String music3) {
        this.music3 = music3;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
