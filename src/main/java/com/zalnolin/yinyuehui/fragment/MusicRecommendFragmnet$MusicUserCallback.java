package com.zalnolin.yinyuehui.fragment;

import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicUser;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * Handles getRecommendMusicUser. Each success replaces the singer grid's adapter, writing the
 * fragment's package-private fields directly.
 */
class MusicRecommendFragmnet$MusicUserCallback implements NetCallBack<List<MusicUser>>
    {
        final MusicRecommendFragmnet fragment;

        public MusicRecommendFragmnet$MusicUserCallback(MusicRecommendFragmnet musicrecommendfragmnet)
        {
            fragment = musicrecommendfragmnet;
        }

        public void onFailure(BaseResBody basebody)
        {
            fragment.statefulLayout.showContent();
            ToastUtils.show(StringUtil.getValue(basebody.getMsg()));
        }

        public void onSuccess(List<MusicUser> list, String s)
        {
            fragment.statefulLayout.showContent();
            fragment.musicUserGrid.setAdapter(new MusicRecommendFragmnet$MusicUserAdapter(this, fragment.getActivity(), R.layout.item_sheet_musicer, list));
        }
    }
