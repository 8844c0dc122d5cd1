package com.zalnolin.yinyuehui.fragment;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.MusicModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.widget.RoundTransformation;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * Binds original music items into item_sheet_music, the same row layout and image settings the
 * music sheet grid uses.
 */
class MusicRecommendFragmnet$MusicAdapter extends CommonAdapter<MusicModel>
    {
        final MusicRecommendFragmnet$MusicResultCallback callback;

        public MusicRecommendFragmnet$MusicAdapter(MusicRecommendFragmnet$MusicResultCallback musicrecommendfragmnet$musicresultcallback, Context context, int i, List list)
        {
            super(context, i, list);
            callback = musicrecommendfragmnet$musicresultcallback;
        }

        protected void convert(ViewHolder viewholder, final MusicModel item, int i)
        {
            viewholder.setText(R.id.tvMusicName, StringUtil.getValue(item.getMusicName()));
            ImageView ivPic = (ImageView)viewholder.getView(R.id.ivPic);
            Glide.with(MusicApp.getInstance())//
                    .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                    .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation
                            (MusicApp.getInstance()))//
                    .placeholder(R.color.gray_e7)//
                    .error(R.color.gray_e7)//
                    .override(600, 600)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)//
                    .dontAnimate()
                    .into(ivPic);
            // Every bind attaches a new listener holding that position's item.
            viewholder.getConvertView().setOnClickListener(new MusicRecommendFragmnet$MusicItemClickListener(this, item));
        }
    }
