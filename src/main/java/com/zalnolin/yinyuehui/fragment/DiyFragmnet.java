package com.zalnolin.yinyuehui.fragment;

import android.view.View;

import com.zalnolin.yinyuehui.activity.RecordActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.wanlian.yinyuehui.R;

/**
 * Sets the title and loads no data. Its 录歌 control starts the recorder as RecordActivity does.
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
        getView().findViewById(R.id.ivRecordMusic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RecordActivity.record(getActivity());
    }
}
