package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import b.m.a.a.a_2;
import b.m.a.a.c_2;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.DiyListDetailAddActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.TemplateBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * Lists TemplateBean items with the item_gift_info row layout. Tapping a row opens
 * DiyListDetailAddActivity for that template.
 */
public class TemplateListAdapter extends a_2<TemplateBean> {

    public TemplateListAdapter(Context context, List<TemplateBean> list) {
        super(context, R.layout.item_gift_info, list);

    }


    protected StatefulLayout statefulLayout;



    @Override
    protected void b(c_2 holder, TemplateBean bean, int position) {
        holder.x(R.id.tvMusicName, StringUtil.getValue(bean.getTemplateName()));
        holder.B(R.id.tvCount, false);
        ImageView ivPic = (ImageView) holder.e(R.id.ivPic);
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(bean.getIconUrl())).placeholder(R.mipmap.logo).into(ivPic);

        // A new listener is set on every bind and replaces the previous one, so a recycled row
        // always opens the bean it currently shows.
        holder.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(o,DiyListDetailAddActivity.class);
                // This key must match the name DiyListDetailAddActivity reads the image count
                // under.
                intent.putExtra("imgNum",bean.getImgNum());
                o.startActivity(intent);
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
