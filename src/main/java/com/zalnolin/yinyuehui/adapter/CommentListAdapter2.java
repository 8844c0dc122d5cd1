/*
 * Binds each MusicComment to a recycled item_comment row and wires one tap. Each row shows the
 * commenter's avatar through Glide, plus the name, time and text. A tap on the avatar opens
 * MusicerInfoActivity for that commenter. The statefulLayout field is only stored and returned,
 * and no code in this adapter reads it.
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
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.MusicComment;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 评论列表适配器
 */

public class CommentListAdapter2 extends CommonAdapter<MusicComment> {
    /**
     * Kept so that the avatar's click listener can build the profile Intent and start it.
     */
    private Context context;
    protected StatefulLayout statefulLayout;


    public CommentListAdapter2(Context context, List<MusicComment> data) {
        super(context, R.layout.item_comment, data);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final MusicComment comment, int position) {

        // The head image path goes through StringUtil.getPicRealUrl before Glide loads it into
        // this row's own ImageView. A recycled row therefore shows the current commenter's
        // picture.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(comment.getCommentUserHeadImg())).into((ImageView) viewHolder.getView(R.id.img_user_icon));
        viewHolder.setText(R.id.tv_user_name, StringUtil.getValue(comment.getCommentUserName()));
        viewHolder.setText(R.id.tv_quanzi_time, StringUtil.getValue(comment.getCommentTime()));
        viewHolder.setText(R.id.tv_quanzi_title, StringUtil.getValue(comment.getCommentContent()));
        // The time text is still filled in, but every bind hides its view.
        viewHolder.setVisible(R.id.tv_quanzi_time, false);

        viewHolder.setOnClickListener(R.id.img_user_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MusicerInfoActivity.class);
                // The extras use the keys musicUserId and musicUserName. MusicerListAdapter and
                // UserListAdapter send the same keys to MusicerInfoActivity.
                intent.putExtra("musicUserId", comment.getCommentUserId());
                intent.putExtra("musicUserName", comment.getCommentUserName());
                context.startActivity(intent);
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
