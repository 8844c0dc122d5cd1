/*
 * Loads a Glide image into a TextView's background instead of an image slot. The placeholder is
 * set when loading starts, and the loaded drawable replaces it when ready.
 */
package com.zalnolin.yinyuehui.widget;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide target that puts the loaded picture behind a TextView's text.
 */
public class TextViewTarget extends ViewTarget<TextView, GlideDrawable> {

    public TextViewTarget(TextView view) {
        super(view);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setBackgroundDrawable(placeholder);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // The animation argument is ignored and the drawable is set at once; the text still draws
        // on top of it.
        view.setBackgroundDrawable(resource);
    }
}
