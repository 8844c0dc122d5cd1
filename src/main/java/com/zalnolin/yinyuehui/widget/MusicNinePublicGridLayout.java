package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picture grid of the publish screen, whose pictures are files on the device.
 */
public class MusicNinePublicGridLayout extends MusicNineGridLayout {

    public MusicNinePublicGridLayout(Context context) {
        super(context);
    }

    public MusicNinePublicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String realUrl(String url) {
        return url;
    }
}
