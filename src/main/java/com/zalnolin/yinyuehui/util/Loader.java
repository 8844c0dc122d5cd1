package com.zalnolin.yinyuehui.util;

import a.a.a.o;

import android.content.Context;
import android.widget.ImageView;

import b.d.a.l;

import com.yzs.imageshowpickerview.b_2;

public class Loader extends b_2 {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        l.K(context).v(path).D(imageView);
    }

    @Override
    public void displayImage(Context context, @o Integer path, ImageView imageView) {
        imageView.setImageResource(path);
    }
}
