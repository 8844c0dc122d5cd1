/*
 * Binds each Dynamicinfo post to an item_my_dynamic row and wires its taps. Each row shows the
 * author, time, comment and like counts, text, and a nine-grid of images. Tapping the like count
 * toggles a like through InterfaceUtil, picking cancel or clickAgree from the tag that convert
 * stored on that view. Tapping the comment count opens CommentListActivity with the post as a
 * Parcelable, and the delete button calls deleteDynamic. The StatefulLayout set through
 * setStatefulLayout goes to InterfaceUtil and to both delete callbacks, so it must be set before
 * any of those taps.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.CommentListActivity;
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

/**
 * 动态列表适配器
 */

public class DynamicListAdapter2 extends CommonAdapter<Dynamicinfo> {
    /**
     * Used to start CommentListActivity from the comment-count listener.
     */
    private Context context;
    /**
     * Passed to NetClient and InterfaceUtil, and shown as content in both delete callbacks. It
     * stays null until setStatefulLayout is called.
     */
    protected StatefulLayout statefulLayout;

    public DynamicListAdapter2(Context context, List<Dynamicinfo> data) {
        super(context, R.layout.item_my_dynamic, data);
        this.context = context;
    }

    /**
     * Deletes the dynamic on the server. Only on success is dynamicInfo removed from mDatas and
     * notifyDataSetChanged called; on failure the row stays and the server message is shown.
     */
    private void deleteDynamic(final boolean showLoading, final Dynamicinfo dynamicInfo) {
        // The request carries the signed-in user's id from shared data and the post's dyId, sent
        // to dynamic/delete under FIND_URL.
        Map<String, Object> params = new HashMap<>();
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        params.put("userId", userId);
        params.put("dyId", dynamicInfo.getDyId());
        // The response type is Void, so onSuccess gets no body, only a message, and this callback
        // does not display it.
        new NetClient<Void>(ApiUrls.FIND_URL).sendReq("dynamic/delete", new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {

            @Override
            public void onSuccess(Void bean, String msg) {
                statefulLayout.showContent();
                // remove(Object) drops the first element equal to dynamicInfo, and
                // notifyDataSetChanged then redraws the list without that row.
                mDatas.remove(dynamicInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResBody bean) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(bean.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final Dynamicinfo dynamicInfo, int position) {
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(dynamicInfo.getHeadImg())).into((ImageView) viewHolder.getView(R.id.img_user_icon));
        viewHolder.setText(R.id.tv_user_name, StringUtil.getValue(dynamicInfo.getUserName()));
        viewHolder.setText(R.id.tv_quanzi_time, StringUtil.getValue(dynamicInfo.getPushTime()));
        viewHolder.setText(R.id.tv_talk_num, StringUtil.getValue(dynamicInfo.getCommentNum()));
        viewHolder.setText(R.id.tv_hand_num, StringUtil.getValue(dynamicInfo.getClickAgreeNum()));
        viewHolder.setText(R.id.tv_quanzi_title, StringUtil.getValue(dynamicInfo.getDyContent()));

        // The tag is 1 for liked and 0 otherwise, and the like listener reads it to choose cancel
        // or clickAgree. Both branches set the icon and the tag, so a recycled row never keeps the
        // previous post's like state. Any getIsAgree value other than 1 counts as not liked.
        if (dynamicInfo.getIsAgree() == 1) {
            //已点赞
            InterfaceUtil.setIcon(viewHolder.getView(R.id.tv_hand_num), R.mipmap.icon_hand_yeellow);
            viewHolder.getView(R.id.tv_hand_num).setTag(1);

        } else {
            InterfaceUtil.setIcon(viewHolder.getView(R.id.tv_hand_num), R.mipmap.icon_hand);
            viewHolder.getView(R.id.tv_hand_num).setTag(0);
        }
        // The grid gets the post itself and its image list. It also gets wrap rows off and 5.0F
        // spacing on every bind.
        MusicNineGridLayout imageGroup = viewHolder.getView(R.id.layout_nine_grid);
        imageGroup.setDynamicInfo(dynamicInfo);
        imageGroup.setWrapRows(false);
        imageGroup.setSpacing(5.0F);
        imageGroup.setImageUrls(dynamicInfo.getImgList());
        viewHolder.setOnClickListener(R.id.tv_hand_num, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点赞与取消点赞
                int hand = (int) v.getTag();
                // convert always sets the tag before this listener exists, so the cast reads 1 or
                // 0. After a tap, the TextView and its tag are handed to InterfaceUtil together
                // with the post id.
                if (hand == 1) {
                    //已点赞，再点击就取消点赞
                    InterfaceUtil.cancel(dynamicInfo.getDyId(), (TextView) v, statefulLayout);
                } else {
                    InterfaceUtil.clickAgree(dynamicInfo.getDyId(), (TextView) v, statefulLayout);
                }
            }
        });
        viewHolder.setOnClickListener(R.id.tv_talk_num, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击评论,评论列表，并可以评论回复
                Intent intent = new Intent(context, CommentListActivity.class);
                // The whole Dynamicinfo travels under the key item, so CommentListActivity
                // receives the post's fields directly in its Intent.
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", dynamicInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // showLoading is true here, and the row leaves the list only after the server accepts the
        // delete.
        viewHolder.setOnClickListener(R.id.tv_quanzi_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除动态
                deleteDynamic(true, dynamicInfo);
            }
        });
        // An empty listener makes taps on the row body do nothing, while the like, comment and
        // delete views keep their own listeners.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击条目不做处理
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
