/*
 * A centered horizontal row of dot images marking the current page. addIndicators appends the
 * dots, and selectIndicator later swaps their drawables so only the child at one position shows
 * the selected image. Both methods work on the layout's children, so selection depends on the
 * order in which dots were added.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.wanlian.yinyuehui.R;

public class IndicatorLayout extends LinearLayout{

    public IndicatorLayout(Context context) {
        this(context,null);
    }
    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setOrientation(HORIZONTAL);//水平
        setGravity(Gravity.CENTER);//布局居中
    }

    /**
     * A count of zero or less adds nothing. Each dot gets 3dp of padding on its left and right, so
     * neighbouring dots sit 6dp apart.
     */
    public void addIndicators(int count){
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(param);
            int padd = ScreenUtils.dp2px(3f);//dp转成Px
            imageView.setPadding(padd,0,padd,0);
            // Only the first dot of each call starts out selected.
            imageView.setImageResource(i == 0 ? R.drawable.ic_play_page_indicator_selected : R.drawable.ic_play_page_indicator_unselected);
            addView(imageView);
        }
    }

    public void selectIndicator(int position){
        int childCount = getChildCount();//获得孩子的个数
        for (int i = 0; i < childCount; i++) {
            // The cast assumes every child is an ImageView, which holds while children come only
            // from addIndicators.
            ImageView childAt = (ImageView) getChildAt(i);
            // A position outside 0..childCount-1 matches no child and leaves every dot unselected.
            if (i == position){
                childAt.setImageResource(R.drawable.ic_play_page_indicator_selected);
            } else {
                childAt.setImageResource(R.drawable.ic_play_page_indicator_unselected);
            }
        }
    }

}
