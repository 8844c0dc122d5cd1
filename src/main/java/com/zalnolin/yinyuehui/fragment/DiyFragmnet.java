package com.zalnolin.yinyuehui.fragment;

import com.zalnolin.yinyuehui.base.BaseFragment;
import com.wanlian.yinyuehui.R;

/**
 * Only sets the title. It loads no data and attaches no listeners.
 */
public class DiyFragmnet extends BaseFragment {
    @Override
    public void initViews() {
        setTitle("录歌");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAfterViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_diy;
    }

    @Override
    public void initListeners() {

    }
}
