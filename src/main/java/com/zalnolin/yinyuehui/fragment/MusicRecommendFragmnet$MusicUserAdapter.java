package com.zalnolin.yinyuehui.fragment;

import android.content.Context;

import com.bumptech.glide.Glide;
import b.m.a.a.a_2;
import b.m.a.a.c_2;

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
class MusicRecommendFragmnet$MusicUserAdapter extends a_2<MusicUser>
    {
        final MusicRecommendFragmnet$MusicUserCallback callback;

        public MusicRecommendFragmnet$MusicUserAdapter(MusicRecommendFragmnet$MusicUserCallback musicrecommendfragmnet$musicusercallback, Context context, int i, List list)
        {
            super(context, i, list);
            callback = musicrecommendfragmnet$musicusercallback;
        }

        protected void b(c_2 viewholder, final MusicUser item, int position)
        {
            CircleImageView civUserHeader = (CircleImageView)viewholder.e(R.id.ivUserHead);
            viewholder.x(R.id.tv_musicer_name, StringUtil.getValue(item.getMusicUserName()));
            Glide.with(MusicApp.getInstance())//
                    .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                    .placeholder(R.color.gray_e7)//
                    .into(civUserHeader);
            // Every bind attaches a new listener that captures the item for this position.
            viewholder.b().setOnClickListener(new MusicRecommendFragmnet$MusicUserClickListener(this, item));
        }
    }
