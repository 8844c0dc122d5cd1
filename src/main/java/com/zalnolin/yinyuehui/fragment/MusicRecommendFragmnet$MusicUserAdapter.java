package com.zalnolin.yinyuehui.fragment;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.MusicUser;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * Binds each recommended singer's name and avatar into item_sheet_musicer. It keeps the callback
 * so row click listeners can reach the fragment through callback.fragment.
 */
class MusicRecommendFragmnet$MusicUserAdapter extends CommonAdapter<MusicUser>
    {
        final MusicRecommendFragmnet$MusicUserCallback callback;

        public MusicRecommendFragmnet$MusicUserAdapter(MusicRecommendFragmnet$MusicUserCallback musicrecommendfragmnet$musicusercallback, Context context, int i, List list)
        {
            super(context, i, list);
            callback = musicrecommendfragmnet$musicusercallback;
        }

        protected void convert(ViewHolder viewholder, final MusicUser item, int position)
        {
            CircleImageView civUserHeader = (CircleImageView)viewholder.getView(R.id.ivUserHead);
            viewholder.setText(R.id.tv_musicer_name, StringUtil.getValue(item.getMusicUserName()));
            Glide.with(MusicApp.getInstance())//
                    .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                    .placeholder(R.color.gray_e7)//
                    .into(civUserHeader);
            // Every bind attaches a new listener that captures the item for this position.
            viewholder.getConvertView().setOnClickListener(new MusicRecommendFragmnet$MusicUserClickListener(this, item));
        }
    }
