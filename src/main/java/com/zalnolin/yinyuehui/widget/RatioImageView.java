/*
 * Makes an ImageView square by measuring it with the width spec in both directions, so whatever
 * width the parent allows also becomes the height.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square ImageView: its height follows its width.
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: with an EXACTLY 100px width the view also comes out 100px
        // tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
