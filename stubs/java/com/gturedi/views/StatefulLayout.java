// Stand-in for gturedi's StatefulLayout: a layout that holds the screen's content view and swaps it for a loading view.
package com.gturedi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Offers only the content and a loading spinner with an optional message. Unlike gturedi's
 * StatefulLayout, it has no empty, error or offline states.
 */
public class StatefulLayout extends LinearLayout {
    private View content;
    private LinearLayout loadingView;
    private TextView loadingText;

    public StatefulLayout(Context context) {
        this(context, null);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Installs the content view, filling this layout. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (content != null) {
            content.setVisibility(VISIBLE);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    /** Hides the content and shows a spinner with the message (none when null or empty). */
    public void showLoading(String message) {
        if (loadingView == null) {
            loadingView = new LinearLayout(getContext());
            loadingView.setOrientation(VERTICAL);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.addView(new ProgressBar(getContext()));
            loadingText = new TextView(getContext());
            loadingText.setGravity(Gravity.CENTER);
            loadingView.addView(loadingText);
            addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        boolean hasMessage = message != null && !message.isEmpty();
        loadingText.setText(hasMessage ? message : "");
        loadingText.setVisibility(hasMessage ? VISIBLE : GONE);
        if (content != null) {
            content.setVisibility(GONE);
        }
        loadingView.setVisibility(VISIBLE);
    }
}
