/*
 * Binds each ProgramModel to a row that shows its name and image; tapping a row opens
 * RadioInfoActivity with that program's id and image URL. The StatefulLayout field is only stored
 * and returned here, for callers that need it.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.ProgramModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class ProgramAdapter extends CommonAdapter<ProgramModel> {
    protected StatefulLayout statefulLayout;

    public ProgramAdapter(Context context, List<ProgramModel> data) {
        super(context, R.layout.item_sheet_music_ytws, data);
    }

    @Override
    protected void convert(ViewHolder holder, final ProgramModel model, int positon) {
        holder.setText(R.id.tvMusicName, StringUtil.getValue(model.getPgName()));
        ImageView ivPic = holder.getView(R.id.ivPic);
        // The image path is resolved through StringUtil.getPicRealUrl, and the app logo shows as a
        // placeholder until the download finishes or if it never does.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(model.getImgUrl()))
                .placeholder(R.mipmap.logo)
                .into(ivPic);
        // The listener is rebound on each convert because rows are recycled, so the captured model
        // matches the row's current data.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RadioInfoActivity.class);
                intent.putExtra("pgId", model.getPgId());
                // The key is spelled "imagUrl" exactly, and the receiving activity must use the
                // same string.
                intent.putExtra("imagUrl", model.getImgUrl());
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

}
