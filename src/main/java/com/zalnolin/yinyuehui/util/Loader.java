package com.zalnolin.yinyuehui.util;

import android.support.annotation.DrawableRes;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.yzs.imageshowpickerview.b_2;

public class Loader extends b_2 {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    @Override
    public void displayImage(Context context, @DrawableRes Integer path, ImageView imageView) {
        imageView.setImageResource(path);
    }
}
