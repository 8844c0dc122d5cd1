/*
 * Binds each GiftBean to an item_gift_info row and opens GiftListInfoActivity with the gift's id
 * and name when the row is tapped. The row shows the gift's name, a fixed label followed by its
 * dou amount, and its picture. The statefulLayout field is only stored and returned.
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
import com.zalnolin.yinyuehui.activity.GiftListInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.GiftBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 礼物列表
 */

public class GiftListAdapter extends CommonAdapter<GiftBean> {

    /**
     * Nothing in this adapter reads it; it exists only for the getter and setter.
     */
    protected StatefulLayout statefulLayout;

    public GiftListAdapter(Context context, List<GiftBean> data) {
        // No context field is kept. The row listener uses the base class's mContext, which the
        // CommonAdapter constructor sets.
        super(context, R.layout.item_gift_info, data);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final GiftBean gift, int position) {
        viewHolder.setText(R.id.tvMusicName, StringUtil.getValue(gift.getGiftName()));
        viewHolder.setText(R.id.tvCount, "乐豆数：" + StringUtil.getValue(gift.getGiftDou()));
        ImageView ivPic = viewHolder.getView(R.id.ivPic);

        // R.mipmap.logo fills the ImageView while the picture loads, so a recycled row does not
        // show the previous gift meanwhile.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(gift.getGiftImg()))
                .placeholder(R.mipmap.logo)
                .into(ivPic);
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //礼物详情
                Intent intent = new Intent(mContext, GiftListInfoActivity.class);
                // The id and name go to the detail screen as extras giftId and giftName.
                intent.putExtra("giftId", gift.getGiftId());
                intent.putExtra("giftName", gift.getGiftName());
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
