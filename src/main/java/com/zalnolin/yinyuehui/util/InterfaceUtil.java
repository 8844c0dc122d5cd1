/*
 * Runs the app's shared server actions as static methods: liking a post, collecting, logging in,
 * counting plays, rewarding, checking membership and signing in. Each one builds a parameter map,
 * sends it through NetClient and updates the views it was given inside the callback. Every request
 * except login reads the current user id from MusicApp's shared data, so they depend on login
 * having stored it. Every failure callback restores the StatefulLayout content and toasts the
 * server message. The membership check runs from isVip into showBackDialog and then, if the
 * message carries a phone number, into showMakePhoneDialog.
 */
package com.zalnolin.yinyuehui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 一些接口跳转到统一调用
 */
public class InterfaceUtil {
    /**
     * Kept static so the anonymous click listeners built with each dialog can reach and dismiss
     * it; each new dialog replaces the previous reference.
     */
    static ConfirmDialog dialogBack;
    static ConfirmDialog makePhone;
    /**
     * A single shared listener slot: setIsVipCallBack overwrites any earlier listener, and isVip
     * notifies only whichever one was set last.
     */
    public static isVipCallBack isVipCallBack;

    public static void setIsVipCallBack(isVipCallBack isVipCallBack) {
        InterfaceUtil.isVipCallBack = isVipCallBack;
    }

    public isVipCallBack getIsVipCallBack() {
        return isVipCallBack;
    }

    //点赞
    public static void clickAgree(String dyId, TextView mView, StatefulLayout stateful) {
        // On success the server's count replaces the text and the left icon turns to the yellow
        // hand; tag 1 records the liked state, which cancel sets back to 0.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("dyId", dyId);
        new NetClient<Integer>(ApiUrls.FIND_URL).sendReq("dynamic/clickAgree", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                stateful.showContent();
                mView.setText(StringUtil.getValue(integer));
                setIcon(mView, R.mipmap.icon_hand_yeellow);
                mView.setTag(1);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }

    //取消点赞
    public static void cancel(String dyId, TextView mView, StatefulLayout stateful) {
        // Mirrors clickAgree against the cancel endpoint, restoring the plain hand icon and tag 0
        // with the count the server returns.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("dyId", dyId);
        new NetClient<Integer>(ApiUrls.FIND_URL).sendReq("dynamic/clickAgree/cancel", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                stateful.showContent();
                mView.setText(StringUtil.getValue(integer));
                setIcon(mView, R.mipmap.icon_hand);
                mView.setTag(0);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }

    /**
     * 收藏
     *
     * @param type 收藏类型：-1 为心动（按类型 1 提交），1 可用于 ImageView 或 TextView，2、3、4 用于 ImageView，TextView 各类型都按 1 的样式显示
     */
    public static void collectCreate(StatefulLayout stateful, String objId, int type, View tv, boolean showProgress) {
        // The request sends the mapped type, but onSuccess keeps the caller's original type to
        // pick the icon. For example, type -1 on an ImageView is submitted as 1, shows no toast
        // and ends on the red heart icon.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("objId", objId);
        map.put("type", type);
        // Overwrites the type put just above, so the server never receives -1.
        if (-1 == type) {
            map.put("type", 1);
        }

        new NetClient<Void>(ApiUrls.OTHER_URL).sendReq("collect/create", Void.class, map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid, String msg) {
                // The heart variant stays silent; every other type toasts the server message.
                if (-1 != type) {
                    ToastUtils.show(StringUtil.getValue(msg));
                }
                stateful.showContent();
                // The TextView test comes before any type test, so a TextView always gets the
                // "取消收藏" text and top icon, whatever type was passed. A type 1 view that is
                // neither ImageView nor TextView is left unchanged.
                if (1 == type || tv instanceof TextView) {
                    if (tv instanceof ImageView) {
                        ((ImageView) tv).setImageResource(R.mipmap.icon_sc_active);
                        // The tag is set twice in a row; a view keeps one tag per setTag call, so
                        // it is left holding 1.
                        tv.setTag(R.mipmap.icon_sc_active);
                        tv.setTag(1);
                    } else if (tv instanceof TextView) {
                        ((TextView) tv).setText("取消收藏");
                        tv.setTag(1);
                        Drawable drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_sc_active);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ((TextView) tv).setCompoundDrawables(null, drawable, null, null);
                    }
                } else if (3 == type || 2 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_sc_active);
                    // Types 2, 3, 4 and -1 cast straight to ImageView, so passing any other
                    // non-TextView view there throws ClassCastException.
                    tv.setTag(R.mipmap.icon_sc_active);
                    tv.setTag(1);
                } else if (4 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_sc_active);
                    tv.setTag(1);
                } else if (-1 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_heart_red_active);
                    tv.setTag(1);
                }

            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, showProgress);
    }

    /**
     * 取消收藏
     *
     * @param type 收藏类型：-1 为心动（按类型 1 提交），-2 按类型 3 提交，1 可用于 ImageView 或 TextView，2、3、4 用于 ImageView，TextView 各类型都按 1 的样式显示
     */
    public static void collectCancle(StatefulLayout stateful, String objId, int type, View tv, boolean showProgress) {
        // Works like collectCreate but in reverse, with one extra mapping. For example, type -2 is
        // submitted as 3 but keeps -2 locally, so success shows the btn_collect_me icon rather
        // than the star used for a real type 3.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("objId", objId);
        map.put("type", type);
        if (-1 == type) {
            map.put("type", 1);
        }
        if (-2 == type) {
            map.put("type", 3);
        }
        new NetClient<Void>(ApiUrls.OTHER_URL).sendReq("collect/cancel", Void.class, map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid, String msg) {
                if (-1 != type) {
                    ToastUtils.show(StringUtil.getValue(msg));
                }
                stateful.showContent();
                if (1 == type || tv instanceof TextView) {
                    if (tv instanceof ImageView) {
                        ((ImageView) tv).setImageResource(R.mipmap.icon_star_list);
                        tv.setTag(R.mipmap.icon_star_list);
                        tv.setTag(0);
                    } else if (tv instanceof TextView) {
                        ((TextView) tv).setText("收藏");
                        tv.setTag(0);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // its minimum size first; without bounds the icon would have no size.
                        Drawable drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_star_list);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ((TextView) tv).setCompoundDrawables(null, drawable, null, null);
                    }
                } else if (3 == type || 2 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_star_list);
                    tv.setTag(R.mipmap.icon_star_list);
                    tv.setTag(0);
                } else if (4 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_star_list);
                    tv.setTag(0);
                } else if (-1 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.icon_heart);
                    tv.setTag(0);
                } else if (-2 == type) {
                    ((ImageView) tv).setImageResource(R.mipmap.btn_collect_me);
                    tv.setTag(0);
                }
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, showProgress);
    }

    /**
     * Puts the icon on the left of a TextView, sized to the drawable's minimum width and height.
     * The view must be a TextView or the cast throws.
     */
    public static void setIcon(View mView, int mipmapId) {
        Drawable drawable = MusicApp.getInstance().getResources().getDrawable(mipmapId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mView).setCompoundDrawables(drawable, null, null, null);
    }

    //登陆
    public static void login(Activity mActivity, StatefulLayout stateful, String phone, String password,int from) {
        // Sends the phone and a hashed password, with no stored user id. On success the returned
        // user id and the phone go into shared data, a login event is posted, and HomeActivity
        // opens with from as its "index" extra.
        Map map = new HashMap<>();
        map.put("phone", phone);
        // The hash covers the phone and the password joined together. For example, phone "123"
        // with password "abc" sends the MD5 of "123abc", so the same password gives different
        // values for different phones.
        map.put("password", MD5Utils.getMd5Value(phone + password));
        new NetClient<String>(ApiUrls.USER_URL).sendReq("login", String.class, map, new NetCallBack<String>() {
            @Override
            public void onSuccess(String userId, String msg) {
                stateful.showContent();
                MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, userId);
                MusicApp.getSharedData().putString(AppConfig.KEY_USER_PHONE, phone);
                EventBusFatory.loginMsg(true);
                Intent i = new Intent(mActivity, HomeActivity.class);
                i.putExtra("index",from);
                mActivity.startActivity(i);
                // Finishing the calling activity removes it from the back stack, so Back from
                // HomeActivity does not return to it.
                mActivity.finish();

            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }

    /**
     * Reports one play of objId under the given type and shows the updated total the server
     * returns. Unlike most calls here, it passes false as the final flag, the same flag
     * collectCreate exposes as showProgress.
     */
    public static void playNum(String objId, int type, StatefulLayout stateful, TextView tvPlay) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("objId", objId);
        map.put("type", type);
        new NetClient<Integer>(ApiUrls.OTHER_URL).sendReq("play/count/update", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                stateful.showContent();
                tvPlay.setText("播放次数:" + integer);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, false);
    }

    public static void dasan(StatefulLayout stateful, Context mActivity,
                             int type, String recordId, String dou) {
        // Accepts one to nine digits after trimming. Empty, signed or decimal input is rejected
        // with a toast before any request, and a null dou throws on trim.
        if (!dou.trim().matches("\\d{1,9}")) {
            ToastUtils.show("请输入要打赏的乐豆");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("type", type);
        map.put("recordId", recordId);
        // Nine digits at most means at most 999,999,999, which is below Integer.MAX_VALUE, so
        // valueOf cannot overflow here.
        map.put("dou", Integer.valueOf(dou.trim()));
        new NetClient<Void>(ApiUrls.OTHER_URL).sendReq("music/reward", Void.class, map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid, String msg) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }

    /**
     * Receives the raw membership value and the server message from isVip.
     */
    public interface isVipCallBack {
        void isVipCallBack(int isVip, String msg);
    }

    public static void isVip(StatefulLayout stateful, Context mActivity) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        new NetClient<Integer>(ApiUrls.USER_URL).sendReq("isVip", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                // The listener hears every successful result. Only a value of 0 also opens the
                // notice dialog with the server's message.
                if (isVipCallBack != null) {
                    isVipCallBack.isVipCallBack(integer, msg);
                }
                if (integer == 0) {
                    showBackDialog(msg, mActivity);
                }
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }

    public static void showBackDialog(String msg, Context mActivity) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mActivity);
        // Only the first "@" splits the message. For example, "text@123" shows "text" as the tip
        // and keeps "123" for the phone dialog. Without an "@", both buttons just dismiss.
        int i = msg.indexOf("@");
        if (-1 == i) {//没找到
            dialogBack = builder.cancelable(false).view(R.layout.dialog_confirm_tips_new)
                    .heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
                    .text(msg, R.id.tv_tips)
                    .addViewOnclick(R.id.tv_confirm_new, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBack.dismiss();
                        }
                    }).addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBack.dismiss();
                        }
                    })
                    .build();
            dialogBack.show();
        } else {
            String sub = msg.substring(0, i);
            String phone = msg.substring(i + 1);
            dialogBack = builder.cancelable(false).view(R.layout.dialog_confirm_tips_new)
                    .heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
                    .text(sub, R.id.tv_tips)
                    .addViewOnclick(R.id.tv_confirm_new, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBack.dismiss();
                            // The call prompt is built only after the notice is dismissed, so the
                            // two dialogs are never shown together.
                            showMakePhoneDialog(phone, mActivity);
                        }
                    }).addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBack.dismiss();
                        }
                    })
                    .build();
            dialogBack.show();
        }
    }


    public static void showMakePhoneDialog(String phone, Context mActivity) {
        // Relabels the two buttons of the shared confirm layout as cancel and call. The number
        // itself is the tip text.
        makePhone = new ConfirmDialog.Builder(mActivity).cancelable(false).view(R.layout.dialog_confirm_tips_new)
                .heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
                .text(phone, R.id.tv_tips)
                .text("取消", R.id.tv_confirm_new)
                .text("拨打", R.id.tv_confirm)
                .addViewOnclick(R.id.tv_confirm_new, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        makePhone.dismiss();
                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        makePhone.dismiss();
                        // ACTION_CALL dials at once instead of opening the dialer, and Android
                        // allows it only when the app holds the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        mActivity.startActivity(intent);
                    }
                })
                .build();
        makePhone.show();
    }

    public static void signIn(StatefulLayout stateful, TextView tvCoin, TextView tvSign) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // On success the returned integer becomes the coin display and the sign button text
        // changes to "已签到", after the server message is toasted.
        new NetClient<Integer>(ApiUrls.USER_URL).sendReq("signIn", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                ToastUtils.show(StringUtil.getValue(msg));
                tvCoin.setText(StringUtil.getValue(integer));
                stateful.showContent();
                tvSign.setText("已签到");
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                stateful.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, stateful, true);
    }
}
