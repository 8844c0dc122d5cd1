/*
 * Placeholder BaseFragment that returns 0 as its layout id and leaves every init hook empty.
 */
package com.zalnolin.yinyuehui.fragment;

import com.zalnolin.yinyuehui.base.BaseFragment;

public class BackingTrackFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
