/*
 * A pull-to-refresh test screen. A pull is allowed only while the person-info layout exists and is
 * scrolled to its top. A refresh waits 1.5 seconds, changes the text and then completes the
 * refresh.
 */
package com.zalnolin.yinyuehui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class TestActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshFrame;
    private TextView testText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("测试下拉刷新");
        refreshFrame = findViewById(R.id.person_frame);
        testText = findViewById(R.id.tv_test);
        initRefreshHandler();
    }



    private void initRefreshHandler() {
        refreshFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The view is looked up on every check, and if it is absent pulling is turned off.
                View personInfoView = findViewById(R.id.layout_person_info);
                if (personInfoView!=null){

                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, personInfoView, header);
                }else {
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The Handler is bound to the looper of the thread that creates it, so the delayed
                // update runs on that thread after 1500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        testText.setText("下拉刷新后数据变化了哈哈哈");
                        stopRefresh();
                    }
                },1500);

            }
        });
    }
    /**
     * refreshComplete is called only when the frame was found.
     */
    private void stopRefresh() {
        if (refreshFrame != null) {
            refreshFrame.refreshComplete();
        }
    }
}
