package com.zalnolin.yinyuehui.fragment;

import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicResultModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.wanlian.yinyuehui.R;

/**
 * Handles getOriginalMusic. Each success puts getMusicList() into originalMusicGrid through a new
 * MusicAdapter, replacing the previous one.
 */
class MusicRecommendFragmnet$MusicResultCallback implements NetCallBack<MusicResultModel>
    {
        final MusicRecommendFragmnet fragment;

        public MusicRecommendFragmnet$MusicResultCallback(MusicRecommendFragmnet musicrecommendfragmnet)
        {
            fragment = musicrecommendfragmnet;
        }

        public void onFailure(BaseResBody basebody)
        {
            fragment.statefulLayout.showContent();
            ToastUtils.show(StringUtil.getValue(basebody.getMsg()));
        }

        public void onSuccess(MusicResultModel musicresultmodel, String s)
        {
            fragment.statefulLayout.showContent();
            fragment.originalMusicGrid.setAdapter(new MusicRecommendFragmnet$MusicAdapter(this, fragment.getActivity(), R.layout.item_sheet_music, musicresultmodel.getMusicList()));
        }
    }
