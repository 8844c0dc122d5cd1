/*
 * Binds feed posts into rows with an avatar, author, time, comment and like counts, optional text,
 * a nine-grid of images, and a delete link shown only on the user's own posts. A tap on the avatar
 * opens the author's profile. A tap on the comment count opens CommentListActivity with the post
 * as a Parcelable. A tap on the like count calls InterfaceUtil to like or unlike, choosing between
 * them by a tag written during binding. Deletes and like calls use the statefulLayout given
 * through setStatefulLayout.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.CommentListActivity;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.MusicNineGridLayout;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class DynamicListAdapter extends CommonAdapter<Dynamicinfo> {
    protected StatefulLayout statefulLayout;
    private Context context;

    public DynamicListAdapter(Context context, List<Dynamicinfo> models) {
        super(context, R.layout.item_find_quanzi, models);
        this.context=context;
    }

    //删除动态
    private void deleteDynamic(boolean showLoading, Dynamicinfo dynamicinfo) {
        // Sends the logged-in user id and the post's dyId. showLoading goes to sendReq unchanged, and row
        // binding always passes true.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("dyId", dynamicinfo.getDyId());
        // The request goes to ApiUrls.FIND_URL at dynamic/delete. TypeToken<Void> means no result
        // data is parsed.
        new NetClient<Void>(ApiUrls.FIND_URL)
                .sendReq("dynamic/delete", new TypeToken<Void>() {
                }.getType(), params, new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void o, String message) {
                        // The post leaves mDatas only after the server confirms. On failure it stays
                        // and the server message is shown. statefulLayout must be set before this
                        // runs.
                        statefulLayout.showContent();
                        mDatas.remove(dynamicinfo);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseResBody result) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(result.getMsg()));
                    }
                }, statefulLayout, showLoading);
    }

    @Override
    protected void convert(ViewHolder holder, final Dynamicinfo item, int position) {
        // Glide is given the application instance, so the avatar load is tied to the app's
        // lifetime. The path is resolved through StringUtil.getPicRealUrl.
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(item.getHeadImg()))
                .into(((ImageView) holder.getView(R.id.img_user_icon)));
        holder.setText(R.id.tv_user_name, StringUtil.getValue(item.getUserName()));
        holder.setText(R.id.tv_quanzi_time, StringUtil.getValue(item.getPushTime()));
        holder.setText(R.id.tv_talk_num, StringUtil.getValue(item.getCommentNum()));
        holder.setText(R.id.tv_hand_num, StringUtil.getValue(item.getClickAgreeNum()));
        // Null or empty text hides the title view instead of leaving a blank line, and the text is
        // only set when the view is shown.
        if (TextUtils.isEmpty(item.getDyContent())) {
            holder.setVisible(R.id.tv_quanzi_title, false);
        } else {
            holder.setVisible(R.id.tv_quanzi_title, true);
            holder.setText(R.id.tv_quanzi_title, StringUtil.getValue(item.getDyContent()));
        }
        // isOwn must be exactly 1 to show the delete link; any other value hides it.
        if (item.getIsOwn() == 1) {
            holder.setVisible(R.id.tv_quanzi_del, true);
        } else {
            holder.setVisible(R.id.tv_quanzi_del, false);
        }
        holder.setOnClickListener(R.id.tv_quanzi_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as showLoading. There is no confirmation before the request goes
                // out.
                deleteDynamic(true, item);
            }
        });
        // The tag stores 1 for liked and 0 for not liked, next to the yellow or plain hand icon.
        // Both branches set it, so the int cast in the click handler finds an Integer on any bound
        // row.
        if (item.getIsAgree() == 1) {
            InterfaceUtil.setIcon(holder.getView(R.id.tv_hand_num), R.mipmap.icon_hand_yeellow);
            //点赞
           holder.getView(R.id.tv_hand_num).setTag(1);
        } else {
            InterfaceUtil.setIcon(holder.getView(R.id.tv_hand_num), R.mipmap.icon_hand);
            //未点赞
            holder.getView(R.id.tv_hand_num).setTag(0);
        }
        MusicNineGridLayout layout = holder.getView(R.id.layout_nine_grid);
        layout.setDynamicInfo(item);
        // The grid gets spacing 5 and setWrapRows(false), and receives the whole item as well as
        // its image list.
        layout.setWrapRows(false);
        layout.setSpacing(5);
        layout.setImageUrls(item.getImgList());
        holder.setOnClickListener(R.id.tv_hand_num, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a post bound with getIsAgree() == 1 has tag 1, so a tap calls
                // InterfaceUtil.cancel with its dyId, the count TextView and statefulLayout. A
                // post bound with 0 calls clickAgree with the same arguments.
                if ((int) v.getTag() == 1) {
                    //取消点赞
                    InterfaceUtil.cancel(item.getDyId(), (TextView) v, statefulLayout);
                } else {
                    InterfaceUtil.clickAgree(item.getDyId(), (TextView) v, statefulLayout);
                }
            }
        });
        holder.setOnClickListener(R.id.tv_talk_num, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Dynamicinfo goes as a Parcelable under "item", so the comment screen
                // receives the post object, not only its id.
                Intent intent = new Intent(context, CommentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.setOnClickListener(R.id.img_user_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到个人信息
                Intent intent = new Intent(context, MusicerInfoActivity.class);
                // The author's id and name go under musicUserId and musicUserName.
                intent.putExtra("musicUserId",item.getUserId() );
                intent.putExtra("musicUserName", item.getUserName());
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
