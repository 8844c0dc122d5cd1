/*
 * Base fragment that inflates a shared frame with a title bar and StatefulLayout and puts the
 * subclass layout inside it. The title bar starts hidden and appears only through setTitle or
 * setTitlebarVisible. Once the view exists, the hooks run in this order: initViews, initData,
 * initListeners, then onAfterViews. Note that this order puts views before data, the reverse of
 * BaseActivity.
 */
package com.zalnolin.yinyuehui.base;

import android.support.annotation.Nullable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.widget.CustomTitlebar;
import com.wanlian.yinyuehui.R;

public abstract class BaseFragment extends Fragment implements
        CustomTitlebar.OnTitleBarClickListener, View.OnClickListener {

    protected CustomTitlebar titlebar;
    public StatefulLayout statefulLayout;

    /**
     * 用于子类重写左右两边按钮点击事件
     *
     * @param v
     */
    @Override
    public void onTitleBarClick(View v) {
        // Unlike BaseActivity, a left click does not close anything by default; it only calls
        // onLeftClick.
        int i = v.getId();
        if (i == R.id.iv_left || i == R.id.tv_left) {
            onLeftClick();
        } else if (i == R.id.iv_right || i == R.id.tv_right) {
            onRightClick();

        }
    }

    protected void onLeftClick() {
        // overridden by fragment
    }

    protected void onRightClick() {
        // overridden by fragment
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        // The title bar exists only after onCreateView, so calls made earlier are ignored.
        if (titlebar == null) {
            return;
        }
        titlebar.setVisibility(View.VISIBLE);
        titlebar.setTitle(title);
    }

    /**
     * 设置标题栏的显示隐藏
     *
     * @param isVisible
     */
    protected void setTitlebarVisible(boolean isVisible) {
        if (titlebar == null) {
            return;
        }
        if (isVisible) {
            titlebar.setVisibility(View.VISIBLE);
        } else {
            titlebar.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewgroup = inflater.inflate(R.layout.fragment_base, container, false);
        titlebar = (CustomTitlebar) viewgroup.findViewById(R.id.title_fragment);
        statefulLayout = (StatefulLayout) viewgroup.findViewById(R.id.statefulFragment);

        // The content is inflated with no parent, then handed to the StatefulLayout to hold.
        View contentView = inflater.inflate(getLayoutId(), null);
        statefulLayout.setContent(contentView);
        statefulLayout.showContent();
        titlebar.setBarColor(getResources().getColor(R.color.theme));
        titlebar.setTextColor(getResources().getColor(R.color.white));
        titlebar.setOnTitleBarClickListener(this);

        // Hidden by default, so a fragment shows a bar only when it asks for one.
        setTitlebarVisible(false);
        return viewgroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so titlebar, statefulLayout and the content view are all ready
        // for the subclass hooks.
        initViews();
        initData();
        initListeners();

        onAfterViews();
    }

    public void onAfterViews() {

    }

    /**
     * 加载布局文件
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化控件
     */
    public abstract void initViews();


    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    @Override
    public void onClick(View v) {

    }

}
