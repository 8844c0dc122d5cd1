package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;

import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.model.MusicUser;

/**
 * Opens the singer page for one row's singer, passing id and name. The Intent's context is the
 * adapter's o field, while the start goes through the owning fragment.
 */
class MusicRecommendFragmnet$MusicUserClickListener implements View.OnClickListener
    {
        final MusicRecommendFragmnet$MusicUserAdapter adapter;
        final MusicUser val$user;

        MusicRecommendFragmnet$MusicUserClickListener(MusicRecommendFragmnet$MusicUserAdapter musicrecommendfragmnet$musicuseradapter, MusicUser musicuser)
        {
            adapter = musicrecommendfragmnet$musicuseradapter;
            val$user = musicuser;
        }

        public void onClick(View view)
        {
            // 跳转到歌手信息
            Intent intent = new Intent(adapter.mContext, MusicerInfoActivity.class);
            intent.putExtra("musicUserId", val$user.getMusicUserId());
            intent.putExtra("musicUserName", val$user.getMusicUserName());
            adapter.callback.fragment.startActivity(intent);
        }
    }
