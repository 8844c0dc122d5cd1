/*
 * Binds activity rows with an image, time, name and status badge, and routes taps. The whole row
 * and the detail label both ask the server for the activity's link and then open
 * ActivityListActivity. The menu icon and the comments label open ActivityListCommentActivity with
 * the row's bean under "item". The detail request calls "getTopicAct" on ApiUrls.ACTIVITY_URL with
 * the activity id. The returned "linkUrl" gets the activity id and the stored user id appended.
 * Every row's request shares statefulLayout for its loading and content states.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.ActivityListActivity;
import com.zalnolin.yinyuehui.activity.ActivityListCommentActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.ActivityBean;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class ActivityListAdapter extends CommonAdapter<ActivityBean> {

    private Context context;
    protected StatefulLayout statefulLayout;

    public ActivityListAdapter(Context context, List<ActivityBean> datas) {
        super(context, R.layout.item_activity, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, final ActivityBean item, int pos) {

        com.bumptech.glide.Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getActImg()))
                .into(((ImageView) holder.getView(R.id.img_activity_icon)));

        holder.setText(R.id.tv_activity_time, StringUtil.getValue(item.getActTime()));
        holder.setText(R.id.tv_activity_name, StringUtil.getValue(item.getActName()));

        // Tapping anywhere on the row outside the views that get their own listeners below
        // requests the detail link, just as the detail label does.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityDetail(true, item.getActId(), item);
            }
        });

        // The menu icon and the comments label below open the same comment screen with the same
        // bean extra.
        holder.setOnClickListener(R.id.menuIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动评论
                Intent intent = new Intent(context, ActivityListCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.tv_activity_comments, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动评论
                Intent intent = new Intent(context, ActivityListCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.tv_activity_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动详情
                openActivityDetail(true, item.getActId(), item);
            }
        });


        // Status 1, and any value other than 2 or 3, hides the badge. Status 2 shows the started
        // image and 3 the ended image. Every branch sets visibility, so a reused row view never
        // keeps the previous item's badge.
        int status = item.getActStatus();
        if (status == 1) {
            holder.getView(R.id.img_status).setVisibility(View.GONE);

        } else if (status == 2) {
            //已开始
            holder.setImageResource(R.id.img_status, R.mipmap.status_begin);
            holder.getView(R.id.img_status).setVisibility(View.VISIBLE);

        } else if (status == 3) {
            //已结束
            holder.setImageResource(R.id.img_status, R.mipmap.status_end);
            holder.getView(R.id.img_status).setVisibility(View.VISIBLE);

        } else {
            holder.getView(R.id.img_status).setVisibility(View.GONE);

        }

    }


    /**
     * 请求服务器。获取该活动的url，再跳转显示
     *
     * @param showLoading true:显示loading
     * @param actId       活动id
     */
    private void openActivityDetail(boolean showLoading, final String actId, final ActivityBean activity) {
        // Both callbacks call showContent() on statefulLayout, and the same layout is passed to NetClient.
        // setStatefulLayout must therefore run before the first tap.
        Map<String, Object> req = new HashMap<>();
        // The server identifies the activity only by this id; the bean itself is not sent.
        req.put("actId", actId);
        // The anonymous TypeToken subclass carries the generic type Map<String, Object> at
        // runtime, which a plain class literal cannot express, so the reply is parsed into a map.
        new NetClient<Map<String, Object>>(ApiUrls.ACTIVITY_URL).sendReq("getTopicAct", new TypeToken<Map<String, Object>>() {
        }.getType(), req, new NetCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response, String msg) {
                statefulLayout.showContent();
                // Example: with linkUrl "L", actId "7" and stored user id "u1", url becomes
                // "L?activityId=7&userId=u1". A missing linkUrl enters the string as "null"
                // through concatenation.
                String url = response.get("linkUrl") + "?activityId=" + actId
                        + "&userId=" + MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);

                Intent intent = new Intent(context, ActivityListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("item", activity);
                intent.putExtras(bundle);
                // The full link and the bare user id go as separate extras, next to the parcelled
                // bean.
                intent.putExtra("url", url);
                intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                context.startActivity(intent);


            }

            @Override
            public void onFailure(BaseResBody res) {
                // On failure the layout also returns to content, and the message from the server's
                // reply is shown through getValue as a toast.
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(res.getMsg()));
            }
        }, statefulLayout, showLoading);
    }


    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
