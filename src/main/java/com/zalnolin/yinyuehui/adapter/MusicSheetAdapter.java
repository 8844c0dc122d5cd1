/*
 * Binds each MusicSheet to a list row that shows its name and cover image; tapping the row opens
 * SongListActivity for that sheet. CommonAdapter inflates the item layout and calls convert once
 * per visible row, passing the model at that position. A StatefulLayout is held for network
 * requests. The private delete method posts the sheet id together with the stored user id, and on
 * success removes that sheet from the shared mDatas list and redraws the list.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class MusicSheetAdapter extends CommonAdapter<MusicSheet> {
    /**
     * Stays null until setStatefulLayout is called; deleteMusicSheet passes it to NetClient as the
     * view that shows loading.
     */
    protected StatefulLayout statefulLayout;

    public MusicSheetAdapter(Context context, List<MusicSheet> data) {
        super(context, R.layout.item_sheet_music_gd_new, data);
    }

    @Override
    protected void convert(ViewHolder holder, final MusicSheet model, int positon) {
        holder.setText(R.id.tvMusicName, StringUtil.getValue(model.getMusicSheetName()));
        ImageView ivPic = holder.getView(R.id.ivPic);
        // The stored cover path is first resolved through StringUtil.getPicRealUrl. The gray color
        // shows until the image arrives, and the application context means the load is not bound
        // to any activity's lifecycle.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(model.getMusicCover()))
                .placeholder(R.color.gray_e7)
                .into(ivPic);
        // The listener is set again on every convert because CommonAdapter recycles row views, so
        // the final model captured here is always the one this row currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SongListActivity.class);
                // The sheet's id, name and cover are passed under these key strings, so the
                // receiving activity has to read the same keys.
                intent.putExtra("musicSheetId", model.getMusicSheetId());
                intent.putExtra("musicSheetName", model.getMusicSheetName());
                intent.putExtra("musicCover", model.getMusicCover());
                mContext.startActivity(intent);
            }
        });
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }


    /**
     * Builds the request from the user id kept in the app's shared data and the sheet id.
     * showLoading and statefulLayout are forwarded to NetClient, which decides whether a loading
     * state is shown.
     */
    private void deleteMusicSheet(final MusicSheet sheet, boolean showLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicSheetId", sheet.getMusicSheetId());

        // The Void type token is used because the delete response carries no body worth parsing;
        // only its message string is shown.
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("musicsheet/delete", new TypeToken<Void>() {
                }.getType(), params,
                new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void body, String msg) {
                        // Both callbacks call showContent() on statefulLayout, so setStatefulLayout must run
                        // before any request is sent.
                        statefulLayout.showContent();
                        // The captured sheet object is removed from the adapter's own list, and
                        // the notify call then redraws the rows without another request.
                        mDatas.remove(sheet);
                        notifyDataSetChanged();
                        ToastUtils.show(StringUtil.getValue(msg));
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, showLoading);
    }

}
