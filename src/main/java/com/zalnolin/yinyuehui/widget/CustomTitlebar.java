package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;

/**
 * Title bar of every screen: a back button on the left, the title in the middle, and on the
 * right a text button, an icon button and a second icon. Taps on the left and right buttons go
 * to the OnTitleBarClickListener with the tapped view.
 */
public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

    public interface OnTitleBarClickListener {
        void onTitleBarClick(View v);
    }

    private final ImageView leftImageView;
    private final TextView leftTextView;
    private final TextView titleTextView;
    public final TextView rightTextView;
    private final ImageView rightImageView;
    private final ImageView rightSecondImageView;
    private OnTitleBarClickListener listener;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_custom_titlebar, this, true);
        leftImageView = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightImageView = (ImageView) findViewById(R.id.iv_right);
        rightSecondImageView = (ImageView) findViewById(R.id.iv_right_second);
        leftImageView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTitleBarClick(v);
        }
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setBarColor(int color) {
        setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        titleTextView.setTextColor(color);
        leftTextView.setTextColor(color);
        rightTextView.setTextColor(color);
    }

    /**
     * Shows the right text button in place of the right icon.
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
    }

    /**
     * Shows the right icon button in place of the right text.
     */
    public void setRightIcon(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    /**
     * An icon left of the right button, with its own click listener.
     */
    public void setRightSecondImage(int resId) {
        rightSecondImageView.setImageResource(resId);
        rightSecondImageView.setVisibility(VISIBLE);
    }

    public void setRightSecondClickListener(View.OnClickListener l) {
        rightSecondImageView.setOnClickListener(l);
    }
}
