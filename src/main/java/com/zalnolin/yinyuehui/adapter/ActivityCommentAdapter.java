/*
 * Fills each comment row with the commenter's avatar, name, time and text. The avatar path is
 * turned into a full address by StringUtil.getPicRealUrl and loaded with Glide, and every text
 * goes through StringUtil.getValue before it is shown.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.ActivityComment;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class ActivityCommentAdapter extends CommonAdapter<ActivityComment> {

    private Context context;
    protected StatefulLayout statefulLayout;

    public ActivityCommentAdapter(Context context, List<ActivityComment> datas) {
        super(context, R.layout.item_comment, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, final ActivityComment item, int pos) {

        // Glide is bound to the application instance rather than the row's context, so the image
        // load follows the application's lifecycle, not an activity's.
        com.bumptech.glide.Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getCommentUserHeadImg()))
                .into(((ImageView) holder.getView(R.id.img_user_icon)));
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
