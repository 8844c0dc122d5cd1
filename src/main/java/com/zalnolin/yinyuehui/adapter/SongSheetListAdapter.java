/*
 * Shows song sheets in item_sheet_music_gd rows. A sheet whose id equals the string "-1" is an add
 * entry that opens MySongListAddActivity instead of a real sheet. Real sheets show their name and
 * cover. Their delete and modify buttons appear according to the sheet's own isShowDel and
 * isShowModify flags. A row tap opens SongListActivity, and the modify button opens
 * MySongListModifyActivity; both receive the sheet's id, name and cover. Delete goes through
 * deleteSheet, which needs statefulLayout set first because its callbacks call showContent.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MySongListAddActivity;
import com.zalnolin.yinyuehui.activity.MySongListModifyActivity;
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

/**
 * 歌单
 */

public class SongSheetListAdapter extends CommonAdapter<MusicSheet> {


    /**
     * Passed to NetClient and shown as content in both delete callbacks; it is null until
     * setStatefulLayout is called.
     */
    protected StatefulLayout statefulLayout;


    public SongSheetListAdapter(Context context, List<MusicSheet> data) {
        // No context field is kept. Every listener uses the base class's mContext.
        super(context, R.layout.item_sheet_music_gd, data);
    }

    /**
     * Deletes the sheet on the server. Only on success is musicSheet removed from mDatas, the list
     * refreshed and the server message shown; on failure the list is unchanged.
     */
    private void deleteSheet(final MusicSheet musicSheet, final boolean showLoading) {

        // The request carries the signed-in user's id and the sheet's musicSheetId, sent to
        // musicsheet/delete under USER_URL.
        Map<String, Object> params = new HashMap<>();
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        params.put("userId", userId);
        params.put("musicSheetId", musicSheet.getMusicSheetId());
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("musicsheet/delete", new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {

            @Override
            public void onSuccess(Void bean, String msg) {
                statefulLayout.showContent();
                // remove(Object) drops the first element equal to musicSheet, and
                // notifyDataSetChanged redraws the grid before the toast appears.
                mDatas.remove(musicSheet);
                notifyDataSetChanged();
                ToastUtils.show(StringUtil.getValue(msg));
            }

            @Override
            public void onFailure(BaseResBody bean) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(bean.getMsg()));
            }
        }, statefulLayout, showLoading);

    }


    @Override
    protected void convert(ViewHolder viewHolder, final MusicSheet musicSheet, int position) {
        // Calling equals on the literal makes a null sheet id fall into the real-sheet branch
        // instead of throwing.
        if ("-1".equals(musicSheet.getMusicSheetId())) {
            //添加歌单
            viewHolder.setBackgroundRes(R.id.img_del_modify, R.mipmap.icon_add_pic);
            // Both branches pass a flag for tvMusicName, img_del_gd, img_del_modify and add_view, so
            // a row that switches between the add entry and a real sheet ends up with the flags of
            // its current kind.
            viewHolder.setVisible(R.id.tvMusicName, false);
            viewHolder.setVisible(R.id.img_del_gd, false);
            viewHolder.setVisible(R.id.img_del_modify, false);
            viewHolder.setVisible(R.id.ivPic, true);
            viewHolder.setVisible(R.id.add_view, true);
            // The row listener is replaced on every bind in both branches, so a recycled row
            // always opens the target for its current kind.
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //添加歌单
                    Intent intent = new Intent(mContext, MySongListAddActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // A sheet with both flags false shows only its cover and name and can still be opened
            // by a row tap.
            viewHolder.setVisible(R.id.img_del_gd, musicSheet.isShowDel());
            viewHolder.setVisible(R.id.img_del_modify, musicSheet.isShowModify());
            viewHolder.setVisible(R.id.add_view, false);
            viewHolder.setVisible(R.id.tvMusicName, true);
            viewHolder.setText(R.id.tvMusicName, StringUtil.getValue(musicSheet.getMusicSheetName()));
            ImageView ivPic = viewHolder.getView(R.id.ivPic);
            // DiskCacheStrategy.ALL keeps both the source image and the resized image on disk.
            // dontAnimate swaps a recycled row's cover in without a crossfade.
            Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(musicSheet.getMusicCover()))
                    .placeholder(R.color.gray_e7)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(ivPic);
            // showLoading is true here, and the sheet stays in the list unless the server reports
            // success.
            viewHolder.setOnClickListener(R.id.img_del_gd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除
                    deleteSheet(musicSheet, true);
                }
            });
            viewHolder.setOnClickListener(R.id.img_del_modify, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //修改
                    Intent intent = new Intent(mContext, MySongListModifyActivity.class);
                    // The same three extras go to the modify screen and to the detail screen
                    // below.
                    intent.putExtra("musicSheetId", musicSheet.getMusicSheetId());
                    intent.putExtra("musicSheetName", musicSheet.getMusicSheetName());
                    intent.putExtra("musicCover", musicSheet.getMusicCover());
                    mContext.startActivity(intent);
                }
            });
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看歌单详情
                    Intent intent = new Intent(mContext, SongListActivity.class);
                    intent.putExtra("musicSheetId", musicSheet.getMusicSheetId());
                    intent.putExtra("musicSheetName", musicSheet.getMusicSheetName());
                    intent.putExtra("musicCover", musicSheet.getMusicCover());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
