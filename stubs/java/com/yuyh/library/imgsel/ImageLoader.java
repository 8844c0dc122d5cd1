// Stand-in for the imgsel image selector's ImageLoader: the caller's way to show one picture in the picker.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
