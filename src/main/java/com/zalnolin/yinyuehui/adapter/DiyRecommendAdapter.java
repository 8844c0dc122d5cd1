/*
 * Shows recommended DIY items as a list of music names, one per row. It reuses the item_diy_info
 * row, hiding the count text and the next icon so only the name remains. No click handling is set.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.model.DiyRecommendBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

/**
 * Describe:diy推荐
 */
public class DiyRecommendAdapter extends CommonAdapter<DiyRecommendBean> {
    protected StatefulLayout statefulLayout;

    public DiyRecommendAdapter(Context context, List<DiyRecommendBean> models) {
        super(context, R.layout.item_diy_info, models);
    }

    @Override
    protected void convert(ViewHolder holder, DiyRecommendBean item, int position) {
        holder.setText(R.id.tvMusicName, StringUtil.getValue(item.getMusicName()));
        // Both views are hidden on every bind, so a recycled row never shows them.
        holder.setVisible(R.id.tvCount, false);
        holder.setVisible(R.id.icon_diy_next, false);
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
