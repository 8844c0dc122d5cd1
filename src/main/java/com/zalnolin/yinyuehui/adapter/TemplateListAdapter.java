/*
 * Binds each TemplateBean to an item_gift_info row for a list view. The row shows the template
 * name and icon and hides the count, and tapping it opens DiyListDetailAddActivity with the
 * template's image number. The StatefulLayout is only stored and handed back through its getter.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.DiyListDetailAddActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.TemplateBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

public class TemplateListAdapter extends CommonAdapter<TemplateBean> {

    public TemplateListAdapter(Context context, List<TemplateBean> list) {
        super(context, R.layout.item_gift_info, list);

    }


    protected StatefulLayout statefulLayout;



    /**
     * Runs for every row the list shows. Because row views are recycled, the click listener is set
     * again each time so that it captures the bean for this position, not a bean from an earlier
     * use of the view.
     */
    @Override
    protected void convert(ViewHolder holder, TemplateBean bean, int position) {
        holder.setText(R.id.tvMusicName, StringUtil.getValue(bean.getTemplateName()));
        holder.setVisible(R.id.tvCount, false);
        ImageView ivPic = holder.getView(R.id.ivPic);
        // Glide is given the application instance rather than the row's context, so the load is
        // not tied to an activity's lifecycle; the logo is shown until the image arrives.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(bean.getIconUrl())).placeholder(R.mipmap.logo).into(ivPic);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DiyListDetailAddActivity.class);
                // The receiving screen reads the "imgNum" extra to know which template was picked.
                intent.putExtra("imgNum",bean.getImgNum());
                mContext.startActivity(intent);
            }
        });
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
