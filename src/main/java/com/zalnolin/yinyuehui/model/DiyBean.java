package com.zalnolin.yinyuehui.model;

/**
 * One DIY entry: a picture url and its text.
 */
public class DiyBean {
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
