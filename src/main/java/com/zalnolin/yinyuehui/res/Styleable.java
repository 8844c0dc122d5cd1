package com.zalnolin.yinyuehui.res;

import com.wanlian.yinyuehui.R;

/**
 * Attribute sets of the app's own views. The position of each attribute is the index its view
 * reads from the TypedArray.
 */
public class Styleable {

    /**
     * 0 duration, 1 highlight colour, 2 line gap, 3 empty text, 4 normal colour, 5 padding,
     * 6 text size.
     */
    public static final int[] LrcView = {
            R.attr.lrcDuration, R.attr.lrcHighlightColor, R.attr.lrcLineGap, R.attr.lrcEmptyText,
            R.attr.lrcNormalColor, R.attr.lrcPadding, R.attr.lrcTextSize
    };

    /**
     * 0 spacing between the cells.
     */
    public static final int[] IMAGE_GRID_LAYOUT = {R.attr.gridSpacing};
}
