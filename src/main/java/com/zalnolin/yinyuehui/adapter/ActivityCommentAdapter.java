package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.ActivityComment;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import b.m.a.a.a_2;
import b.m.a.a.c_2;

/**
 * Display-only adapter over ActivityComment: avatar, name, time and content, with no click
 * handlers.
 */
public class ActivityCommentAdapter extends a_2<ActivityComment> {

    private Context context;
    protected StatefulLayout statefulLayout;

    public ActivityCommentAdapter(Context context, List<ActivityComment> datas) {
        super(context, R.layout.item_comment, datas);
        this.context = context;
    }

    @Override
    protected void b(c_2 holder, final ActivityComment item, int pos) {

        com.bumptech.glide.Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getCommentUserHeadImg()))
                .into(((ImageView) holder.e(R.id.img_user_icon)));
        // Every text field goes through StringUtil.getValue before display, like the other
        // adapters in this package.
        holder.x(R.id.tv_user_name, StringUtil.getValue(item.getCommentUserName()));
        holder.x(R.id.tv_quanzi_time, StringUtil.getValue(item.getCommentTime()));
        holder.x(R.id.tv_quanzi_title, StringUtil.getValue(item.getCommentContent()));

    }


    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
