/*
 * Lists the user's DIY works with their name and creation time. A tap on a row opens its detail
 * page, and the delete button removes the work on the server. Opening passes showUrl and name to
 * DiyListDetailActivity. Deleting posts the user id and showId to user/diy/delete on
 * ApiUrls.OTHER_URL and hands the adapter's statefulLayout to the request. Both callbacks call
 * that layout, so setStatefulLayout must be called before any delete is tapped.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.DiyListDetailActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.DiyShowBean;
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

public class DiyShowListAdapter extends CommonAdapter<DiyShowBean> {
    protected StatefulLayout statefulLayout;

    public DiyShowListAdapter(Context context, List<DiyShowBean> models) {
        super(context, R.layout.item_diy_info_new, models);
    }

    //删除diy
    private void deleteDiy(DiyShowBean show) {
        // The body holds two keys. The user id is read from MusicApp shared data under
        // AppConfig.KEY_USER_ID on each call.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("showId", show.getShowId());
        // TypeToken<Void> tells NetClient no result data is parsed, so onSuccess receives null for
        // it. The statefulLayout and true are passed as the request's last two arguments.
        new NetClient<Void>(ApiUrls.OTHER_URL)
                .sendReq("user/diy/delete", new TypeToken<Void>() {
                }.getType(), params, new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void o, String message) {
                        // The row leaves mDatas only after the server reports success. On failure it
                        // stays and the server message is shown as a toast.
                        statefulLayout.showContent();
                        mDatas.remove(show);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseResBody result) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(result.getMsg()));
                    }
                }, statefulLayout, true);
    }

    @Override
    protected void convert(ViewHolder holder, final DiyShowBean item, int position) {
        holder.setText(R.id.tvMusicName, StringUtil.getValue(item.getName()));
        holder.setText(R.id.tvCount, StringUtil.getValue(item.getCreateTime()));
        //查看详情
        holder.setOnClickListener(R.id.content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is the context CommonAdapter keeps from the constructor.
                Intent intent = new Intent(mContext, DiyListDetailActivity.class);
                intent.putExtra("url", item.getShowUrl());
                intent.putExtra("name", item.getName());
                mContext.startActivity(intent);
            }
        });
        //删除作品
        holder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no confirmation step; a tap sends the delete request at once.
                deleteDiy(item);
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
