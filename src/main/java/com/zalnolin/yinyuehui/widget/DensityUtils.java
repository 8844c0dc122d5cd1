package com.zalnolin.yinyuehui.widget;

import android.content.Context;

/**
 * dp and sp to pixels for the given context's screen.
 */
public class DensityUtils {

    public static float dp2px(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float sp2px(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
