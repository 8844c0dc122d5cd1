/*
 * Feeds images to the image picker view: string paths load through Glide, and drawable resource
 * ids are set directly on the ImageView.
 */
package com.zalnolin.yinyuehui.util;

import android.support.annotation.DrawableRes;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.yzs.imageshowpickerview.ImageLoader;

public class Loader extends ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    @Override
    public void displayImage(Context context, @DrawableRes Integer path, ImageView imageView) {
        imageView.setImageResource(path);
    }
}
