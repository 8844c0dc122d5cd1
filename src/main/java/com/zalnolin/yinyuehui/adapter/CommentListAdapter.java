/*
 * Fills one row per Comment: the commenter's avatar, loaded by Glide from the resolved picture
 * url, then the name, time and text. No click listeners are set.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.Comment;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

/**
 * Describe:评论列表
 */
public class CommentListAdapter extends CommonAdapter<Comment> {
    protected StatefulLayout statefulLayout;
    private Context context;

    public CommentListAdapter(Context context, List<Comment> list) {
        super(context, R.layout.item_comment, list);
        this.context=context;
    }

    @Override
    protected void convert(ViewHolder holder, Comment item, int position) {
        // Glide is given the application instance rather than the row's context, so the load is
        // tied to the app's lifetime, not the screen's. The stored head image path first goes
        // through StringUtil.getPicRealUrl.
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(item.getCommentUserHeadImg()))
                .into(((ImageView) holder.getView(R.id.img_user_icon)));
        // Each text passes through StringUtil.getValue before it is shown.
        holder.setText(R.id.tv_user_name, StringUtil.getValue(item.getCommentUserName()));
        holder.setText(R.id.tv_quanzi_time, StringUtil.getValue(item.getCommentTime()));
        holder.setText(R.id.tv_quanzi_title, StringUtil.getValue(item.getCommentContent()));

    }
    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
