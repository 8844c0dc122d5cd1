/*
 * Shows the user's own profile page and switches between a logged-out and a logged-in layout
 * depending on whether a user id is stored in the app's shared data. When an id is present, it
 * sends a "my" request to the user API and binds the reply: name, sex icon, city, bio, avatar, a
 * blurred avatar background, four counters, the sign-in label and the VIP badge. That load runs
 * after view setup, on pull-to-refresh, on every visibility-hint change, after the profile editor
 * returns and on login events from EventBus. Clicks open the matching list, login or settings
 * screens. Logging out clears the stored id and tells the linked find fragment to refresh its
 * children.
 */
package com.zalnolin.yinyuehui.fragment;

import android.support.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.zalnolin.yinyuehui.activity.CollectListActivity;
import com.zalnolin.yinyuehui.activity.DiyListActivity;
import com.zalnolin.yinyuehui.activity.GiftListActivity;
import com.zalnolin.yinyuehui.activity.LeDouListActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.MsgListActivity;
import com.zalnolin.yinyuehui.activity.MyBzListActivity;
import com.zalnolin.yinyuehui.activity.MyDownLoadActivity;
import com.zalnolin.yinyuehui.activity.MyDynamicListActivity;
import com.zalnolin.yinyuehui.activity.MyFsActivity;
import com.zalnolin.yinyuehui.activity.MyProductListActivity;
import com.zalnolin.yinyuehui.activity.MySongListActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.RegisterActivity;
import com.zalnolin.yinyuehui.activity.SettingActivity;
import com.zalnolin.yinyuehui.activity.UserInfoEditActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.User;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.wanlian.yinyuehui.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class MeFragmnet extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity saved in onAttach; most click handlers build their intents from it, while the
     * player, DIY and bean-list cases use getActivity() instead.
     */
    private Activity activity;

    private PtrFrameLayout refreshLayout;

    /**
     * Content view handed to PtrDefaultHandler so it can decide whether a pull gesture may start.
     */
    private View scrollView;

    private ImageView vipIcon;

    private ImageView mediaView;

    private TextView followCountView;
    private TextView fansCountView;
    private TextView yueDouCountView;
    private TextView dynamicCountView;

    private ImageView backgroundView;

    /**
     * Set from outside through setFindFragment; the logout case calls refreshChildFragments on it,
     * so it must be set before the exit button can be clicked.
     */
    private FindFragmnet findFragment;

    /**
     * Shown when no user id is stored; toggleLoginLayout keeps this or loginLayout visible and
     * sets the other to GONE.
     */
    private View noLoginLayout;

    private View loginLayout;

    private TextView userNameView;

    private TextView cityView;
    private TextView tipView;

    /**
     * Head image path from the last bindUserInfo, kept so that toggling the bio can reload the
     * blurred background without another request.
     */
    private String headImgUrl;

    /**
     * Full bio text; tipView holds the same text ellipsized, and the two bio click cases swap
     * which of them is visible.
     */
    private TextView tipAllView;

    private TextView signText;

    private CircleImageView headView;

    private RelativeLayout userInfoLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }


    @Override
    public void initData() {
        setTitlebarVisible(false);
    }

    @Override
    public void initViews() {
        // If the root view is not available yet, every lookup is skipped and the fields stay null;
        // checkLoginLayout below then does nothing.
        if (getView() != null) {
            refreshLayout = (PtrFrameLayout) getView().findViewById(R.id.ptr_me);

            followCountView = (TextView) getView().findViewById(R.id.tvGZ);
            fansCountView = (TextView) getView().findViewById(R.id.tvFS);
            yueDouCountView = (TextView) getView().findViewById(R.id.tvLD);
            dynamicCountView = (TextView) getView().findViewById(R.id.tvDT);


            scrollView = getView().findViewById(R.id.scoll_me);
            vipIcon = (ImageView) getView().findViewById(R.id.img_icon_vip);
            mediaView = (ImageView) getView().findViewById(R.id.img_me_media);
            backgroundView = (ImageView) getView().findViewById(R.id.ivBackground);

            userInfoLayout = (RelativeLayout) getView().findViewById(R.id.rlUserInfo);

            noLoginLayout = getView().findViewById(R.id.layout_no_login);
            loginLayout = getView().findViewById(R.id.layout_login);
            userNameView = (TextView) getView().findViewById(R.id.tvUserName);
            cityView = (TextView) getView().findViewById(R.id.tvUserCity);
            tipView = (TextView) getView().findViewById(R.id.tvUserTip);
            tipAllView = (TextView) getView().findViewById(R.id.tvUserTipAll);

            headView = (CircleImageView) getView().findViewById(R.id.ivUserHead);

            signText = (TextView) getView().findViewById(R.id.ivSign);
            //默认的下拉刷新Header
            final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
            refreshLayout.addPtrUIHandler(header);
            refreshLayout.setPtrHandler(new PtrHandler() {

                // A pull is allowed only while the scroll view is at its top, as checked by
                // PtrDefaultHandler; with no root view or no scroll view the pull is refused.
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    if (getView() == null) {
                        return false;
                    }
                    if (MeFragmnet.this.scrollView != null) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, MeFragmnet.this.scrollView, header);
                    }
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Pull-to-refresh reuses the normal profile load, and its success and failure
                    // callbacks both call refreshComplete to retract the header.
                    MeFragmnet.this.loadUserInfo();
                }
            });
            // Horizontal drags are not treated as a pull, so sideways swipes are left to other
            // views.
            refreshLayout.disableWhenHorizontalMove(true);
        }
        // Runs even when the root view was missing, because checkLoginLayout guards against the
        // layouts still being null.
        checkLoginLayout();
    }

    /**
     * Toggles only after both login layouts have been found, so before initViews binds them this
     * does nothing.
     */
    private void checkLoginLayout() {
        if (loginLayout != null && noLoginLayout != null) {
            toggleLoginLayout();
        }
    }

    @Override
    public void onAfterViews() {
        // First profile load after view setup; later loads come from pull-to-refresh, visibility
        // changes, the editor result and login events.
        loadUserInfo();
    }

    @Override
    public void initListeners() {
        // Relies on initViews having assigned headView and mediaView, since those two are used
        // directly below instead of being looked up.
        if (getView() != null) {
            getView().findViewById(R.id.rlGift).setOnClickListener(this);
            getView().findViewById(R.id.tvToLogin).setOnClickListener(this);
            getView().findViewById(R.id.tvToRegister).setOnClickListener(this);
            getView().findViewById(R.id.ivSign).setOnClickListener(this);
            getView().findViewById(R.id.tvExit).setOnClickListener(this);
            getView().findViewById(R.id.rlCollect).setOnClickListener(this);
            getView().findViewById(R.id.img_me_msg).setOnClickListener(this);//消息
            getView().findViewById(R.id.rlOrder).setOnClickListener(this);
            getView().findViewById(R.id.rlAccompaniment).setOnClickListener(this);
            getView().findViewById(R.id.rlWorks).setOnClickListener(this);
            getView().findViewById(R.id.rlSetting).setOnClickListener(this);

            getView().findViewById(R.id.layout_fs).setOnClickListener(this);
            getView().findViewById(R.id.layout_gz).setOnClickListener(this);
            getView().findViewById(R.id.layout_dt).setOnClickListener(this);
            getView().findViewById(R.id.rlDownload).setOnClickListener(this);

            getView().findViewById(R.id.tvUserTip).setOnClickListener(this);
            getView().findViewById(R.id.tvUserTipAll).setOnClickListener(this);

            getView().findViewById(R.id.rlDiyShow).setOnClickListener(this);
            getView().findViewById(R.id.layout_ledou).setOnClickListener(this);

            headView.setOnClickListener(this);
            mediaView.setOnClickListener(this);

        }
    }


    /**
     * Keyed on the stored user id. With no id it only shows the logged-out layout and sends no
     * request. Otherwise it shows the logged-in layout first and then fetches fresh data.
     */
    private void loadUserInfo() {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            toggleLoginLayout();
            return;
        }
        toggleLoginLayout();

        // The request carries only the user id under "userId", is sent as the "my" action on the
        // user API, and its reply is parsed into a User.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient<User> netClient = new NetClient<>(ApiUrls.USER_URL);
        netClient.sendReq("my", User.class, params, new NetCallBack<User>() {
            @Override
            public void onSuccess(User item, String msg) {
                // Both outcomes restore the content view and end any running pull-to-refresh, so
                // the header closes after either reply.
                MeFragmnet.this.statefulLayout.showContent();
                refreshLayout.refreshComplete();
                // A successful reply without a body leaves the previously bound values on screen.
                if (item == null) {
                    return;
                }
                bindUserInfo(item);
            }

            @Override
            public void onFailure(BaseResBody body) {
                MeFragmnet.this.statefulLayout.showContent();
                refreshLayout.refreshComplete();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, this.statefulLayout, false);
    }

    private void bindUserInfo(User item) {
        userNameView.setText(item.getUserName());
        // Caches the name in shared data under KEY_USER_NAME, alongside the stored user id.
        MusicApp.getSharedData().putString(AppConfig.KEY_USER_NAME,item.getUserName());
        setSexIcon(item.getSex());
        cityView.setText("城市：" + item.getCityName());
        tipView.setText("简介：" + item.getRemark());
        tipAllView.setText("简介：" + item.getRemark());
        // Stored even when empty; the bio click cases check it before reloading the background.
        headImgUrl = item.getHeadImg();
        // The avatar and the blurred background both come from the same head image path and are
        // each skipped when it is empty; the placeholder shows until the avatar arrives.
        if (!TextUtils.isEmpty(item.getHeadImg())) {
            Glide.with(MusicApp.getInstance())
                    .load(StringUtil.getPicRealUrl(item.getHeadImg()))
                    .placeholder(R.mipmap.btn_gf_home)
                    .into(headView);
        }
        if (!TextUtils.isEmpty(item.getHeadImg())) {
            loadBackground(item.getHeadImg());
        }
        followCountView.setText(StringUtil.getValue(item.getFollowNum()));
        fansCountView.setText(StringUtil.getValue(item.getBeFollowNum()));
        yueDouCountView.setText(StringUtil.getValue(item.getYueDouNum()));
        dynamicCountView.setText(StringUtil.getValue(item.getDynamicCount()));
        // The unsigned label appears only for a sign flag of exactly 0; a null flag, like any
        // non-zero value, shows the signed label.
        if (item.getIsSign() != null && item.getIsSign() == 0 && getView() != null) {
            signText.setText("签到");
        } else {
            signText.setText("已签到");
        }
        // The VIP badge is shown for a flag of 1 and set to GONE for any other value, so it takes
        // no space in the layout.
        if (item.getIsVip() == 1) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the head image blurred as the background of the user info area.
     */
    private void loadBackground(String url) {
        // Blurs with radius 25 after downsampling by 10, then center-crops. The result becomes the
        // background drawable of userInfoLayout, not the content of an ImageView, which is why a
        // SimpleTarget receives it.
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(url))
                .bitmapTransform(new BlurTransformation(getActivity(), 25, 10), new com.bumptech.glide.load.resource.bitmap.CenterCrop(getActivity()))
                .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        userInfoLayout.setBackground(resource);
                    }
                });
    }

    /**
     * The male icon is used only for sex 1; null and every other value fall back to the female
     * icon.
     */
    private void setSexIcon(Integer sex) {
        Drawable drawable = null;
        if (sex != null && 1 == sex) {
            drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_man);
        } else {
            drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_girl);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would have no size and would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // Places the icon to the right of the user name; the left, top and bottom slots stay
        // empty.
        userNameView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        // Each case maps one clicked view id to its action; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.img_me_media: {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                // Opens the player without starting playback by passing autoPlay as false.
                intent.putExtra("autoPlay", false);
                startActivity(intent);
                break;
            }
            case R.id.rlGift: {//我的礼物
                Intent intent = new Intent(activity, GiftListActivity.class);
                // The gift, login and register screens all receive the same index extra of 4.
                intent.putExtra("index", 4);
                startActivity(intent);
                break;
            }
            case R.id.tvToLogin://跳转到登录
            {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("index", 4);
                startActivity(intent);
                break;
            }
            case R.id.tvToRegister: {//跳转到注册页面
                Intent intent = new Intent(activity, RegisterActivity.class);
                intent.putExtra("index", 4);
                startActivity(intent);

                break;
            }
            case R.id.ivSign: {
                // Sign-in goes through InterfaceUtil, which is handed the state layout,
                // yueDouCountView and signText.
                InterfaceUtil.signIn(this.statefulLayout, yueDouCountView,signText);
                break;
            }
            case R.id.tvExit: {
                // Logout runs in this order: clear the stored id, post a login message with false,
                // switch to the logged-out layout, then refresh the find fragment's children.
                MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, "");
                EventBusFatory.loginMsg(false);
                toggleLoginLayout();
                findFragment.refreshChildFragments();
                break;
            }
            case R.id.ivUserHead:
            {
                // Request code 666 is matched in onActivityResult, which reloads the profile for
                // any result code, including a cancel.
                startActivityForResult(new Intent(activity, UserInfoEditActivity.class),666);
                break;
            }
            case R.id.rlCollect:{
                startActivity(new Intent(activity, CollectListActivity.class));
                break;
            }
            case R.id.img_me_msg:{
                // Messages need a stored user id; without one a toast is shown and the method
                // returns before starting any screen.
                if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                    ToastUtils.show("请登录后在查看消息");
                    return;
                }
                Intent intent = new Intent(activity, MsgListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.rlOrder:{
                Intent intent = new Intent(activity, MySongListActivity.class);
                intent.putExtra("type", 1);
                // The song list and works screens both get type 1 plus the stored user id.
                intent.putExtra("userId",MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                startActivity(intent);
                break;
            }
            case R.id.rlAccompaniment:{
                startActivity(new Intent(activity, MyBzListActivity.class));
                break;
            }
            case R.id.rlWorks:
            {
                Intent intent = new Intent(activity, MyProductListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId",MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                startActivity(intent);
                break;
            }
            case R.id.rlSetting:{
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            }
            case R.id.layout_fs:{
                Intent intent = new Intent(activity, MyFsActivity.class);
                // Fans and follows share MyFsActivity: the fans row sends type 2 and the follow
                // row sends type 1, each with the stored user id.
                intent.putExtra("type", 2);
                intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                startActivity(intent);
                break;
            }
            case R.id.layout_gz:{
                Intent intent = new Intent(activity, MyFsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                startActivity(intent);
                break;
            }
            case R.id.layout_dt:{
                Intent intent = new Intent(activity, MyDynamicListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rlDownload:{
                Intent intent = new Intent(activity, MyDownLoadActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.tvUserTip: {
                // The bio shows either the short ellipsized view or the full one. Tapping the
                // short one expands it, and the else branch restores the short one with end
                // ellipsis.
                if (tipView.getVisibility() == View.VISIBLE) {
                    tipView.setVisibility(View.GONE);
                    tipAllView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setEllipsize(TextUtils.TruncateAt.END);
                    tipView.setVisibility(View.VISIBLE);
                    tipAllView.setVisibility(View.GONE);
                }
                // After the swap, the blurred background is loaded again from the cached head
                // image path, but only if a non-empty path was bound.
                if (!TextUtils.isEmpty(headImgUrl)) {
                    loadBackground(headImgUrl);
                }

                break;
            }
            case R.id.tvUserTipAll: {
                // Mirror of the tvUserTip case, decided by the full view's visibility instead.
                if (tipAllView.getVisibility() == View.VISIBLE) {
                    tipView.setVisibility(View.VISIBLE);
                    tipAllView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.GONE);
                    tipAllView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(headImgUrl)) {
                    loadBackground(headImgUrl);
                }
                break;
            }
            case R.id.rlDiyShow:{
                startActivity(new Intent(getActivity(), DiyListActivity.class));
                break;
            }
            case R.id.layout_ledou:{
                startActivity(new Intent(getActivity(), LeDouListActivity.class));
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so login events are received across that whole span
        // and not only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (666 == requestCode){
            loadUserInfo();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-reads the stored user id on pause and resume so the shown layout follows an id
        // changed by other screens.
        toggleLoginLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleLoginLayout();
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        // Only login messages are handled. Each one triggers a full reload, and the layout is
        // toggled again when the message carries a non-null getBd value.
        if (msg.getMsgCode() == EventBusFatory.EventBusMsg_LOGIN) {
            loadUserInfo();
            if (msg.getBd() != null) {
                toggleLoginLayout();
            }
        }
    }

    public FindFragmnet getFindFragment() {
        return findFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility-hint change, whether showing or hiding, triggers a load, so switching to
        // or away from this page refetches the profile.
        loadUserInfo();
    }

    public void setFindFragment(FindFragmnet findFragment) {
        this.findFragment = findFragment;
    }

    private void toggleLoginLayout() {
        // An empty user id counts as logged out, which is exactly what the logout case stores.
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
            if (noLoginLayout != null && loginLayout != null) {
                noLoginLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }
        } else {
            if (noLoginLayout != null && loginLayout != null) {
                noLoginLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
