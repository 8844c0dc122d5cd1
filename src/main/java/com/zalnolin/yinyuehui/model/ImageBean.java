package com.zalnolin.yinyuehui.model;

/**
 * A cell of the picture grid: a picture url, or (by its type) the "add picture" cell.
 */
public class ImageBean {
    private String url;
    private int type;

    public ImageBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
