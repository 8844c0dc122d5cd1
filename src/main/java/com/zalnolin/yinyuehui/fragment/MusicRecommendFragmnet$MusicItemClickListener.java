package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;

import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.model.MusicModel;

/**
 * Opens the music detail page for one original music item, passing its id and cover URL. Unlike
 * the singer listener, it starts the activity from the adapter's o rather than from the fragment.
 */
class MusicRecommendFragmnet$MusicItemClickListener implements View.OnClickListener
    {
        final MusicRecommendFragmnet$MusicAdapter adapter;
        final MusicModel val$music;

        MusicRecommendFragmnet$MusicItemClickListener(MusicRecommendFragmnet$MusicAdapter musicrecommendfragmnet$musicadapter, MusicModel musicmodel)
        {
            adapter = musicrecommendfragmnet$musicadapter;
            val$music = musicmodel;
        }

        public void onClick(View view)
        {
            // 跳转到音乐详情
            Intent intent = new Intent(adapter.mContext, MusicInfoActivity.class);
            intent.putExtra("musicId", val$music.getMusicId());
            intent.putExtra("imgUrl", val$music.getImgUrl());
            adapter.mContext.startActivity(intent);
        }
    }
