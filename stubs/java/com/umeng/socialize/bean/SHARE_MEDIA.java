// Stand-in for the umeng share SDK's SHARE_MEDIA: the platforms the app offers on its share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ空间"), SINA("微博"), WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** The name shown on the share board. */
    public String getLabel() {
        return label;
    }
}
