/*
 * Binds UserModel entries to item_fs_list rows showing an avatar and user name. Tapping a row
 * opens MusicerInfoActivity for that user. The statefulLayout field is only stored and returned.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.UserModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 用户列表适配器
 */

public class UserListAdapter extends CommonAdapter<UserModel> {
    /**
     * Used by the row listener to start MusicerInfoActivity.
     */
    private Context context;
    protected StatefulLayout statefulLayout;


    public UserListAdapter(Context context, List<UserModel> data) {
        super(context, R.layout.item_fs_list, data);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final UserModel user, int position) {
        CircleImageView ivUserHead = viewHolder.getView(R.id.ivUserHead);
        // A null or empty path, both empty to TextUtils.isEmpty, shows the placeholder instead of
        // what the recycled row showed.
        if (!TextUtils.isEmpty(user.getHeadImg())) {
            // The same btn_gf_home image serves as the placeholder while the avatar loads.
            Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(user.getHeadImg())).placeholder(R.mipmap.btn_gf_home).into(ivUserHead);
        } else {
            // Glide.clear cancels any load still pending on this view from the row's previous
            // user, so a late result cannot replace the placeholder.
            Glide.clear(ivUserHead);
            ivUserHead.setImageResource(R.mipmap.btn_gf_home);
        }
        viewHolder.setText(R.id.titleTv, StringUtil.getValue(user.getUserName()));
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicerInfoActivity.class);
                // The user's getUserId value is sent under musicUserId, the same key that
                // MusicerListAdapter and CommentListAdapter2 use for this activity.
                intent.putExtra("musicUserId", user.getUserId());
                intent.putExtra("musicUserName", user.getUserName());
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
