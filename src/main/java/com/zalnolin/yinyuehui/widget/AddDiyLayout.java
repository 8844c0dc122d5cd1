/*
 * Builds in code a vertical layout: a row with a square picture slot and a delete icon, above a
 * full-width text field. It attaches no listeners; the owning screen takes the three views from
 * the getters to handle picking, deleting and reading the text, and calls loadImage to show an
 * uploaded picture.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

/**
 * One DIY entry being written: a picture to pick, a delete button and the text.
 */
public class AddDiyLayout extends LinearLayout {

    private final ImageView picView;
    private final ImageView deleteView;
    private final EditText contentEditText;

    public AddDiyLayout(Context context) {
        this(context, null);
    }

    public AddDiyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 96 dp in pixels, the side of the picture slot; at density 2.0 that is 192 px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.TOP);
        picView = new ImageView(context);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The add icon shows until the caller loads a picture into the slot.
        picView.setImageResource(R.mipmap.icon_add_pic);
        row.addView(picView, new LayoutParams(size, size));
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.mipmap.icon_del);
        row.addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentEditText = new EditText(context);
        contentEditText.setHint("说点什么吧");
        addView(contentEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getPicView() {
        return picView;
    }

    public ImageView getDeleteView() {
        return deleteView;
    }

    public EditText getContentEditText() {
        return contentEditText;
    }

    /**
     * Loads an uploaded picture path into imageView.
     */
    public void loadImage(ImageView imageView, String url) {
        // StringUtil.getPicRealUrl turns the stored path into the address Glide loads; the grey
        // placeholder shows until the picture arrives, and centerCrop fills the view.
        Glide.with(getContext()).load(StringUtil.getPicRealUrl(url)).placeholder(R.color.gray_e7)
                .centerCrop().into(imageView);
    }
}
