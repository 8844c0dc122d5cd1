/*
 * Runs the settings screen: it shows the app version and cache size, clears the cache, opens the
 * about, feedback and help screens, shares an app-store link, and sets a sleep timer. The three
 * timer tables are filled in initViews. The picker and setSleepTimer read from them. The switch
 * listener either opens the picker or cancels the timer. The timer on/off flag is stored in shared
 * data under KEY_IS_CLOSED and read back in initData to restore the switch. bindTitlebarClicks
 * attaches the switch listener, so timeSwitch must already be assigned by initData when it runs.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.util.DataCleanManager;
import com.zalnolin.yinyuehui.util.SystemManagerUtl;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.ShSwitchView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    private TextView versionView;
    private ShSwitchView timeSwitch;
    private TextView cacheSizeView;

    /**
     * The three timer tables are kept in step. timerLabels gives the picker's row order,
     * timerMinutes maps a label to minutes, and minutesToLabel maps a minute count written as a
     * string back to its label for the confirmation toast.
     */
    private ArrayList<String> timerLabels = new ArrayList<>();
    private Map<String, Integer> timerMinutes = new HashMap<>();
    private Map<String, String> minutesToLabel = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        initTimerOptions();
    }

    @Override
    public void initData() {
        setTitle("设置");
        versionView = findViewById(R.id.tv_version);
        timeSwitch = findViewById(R.id.ivTimeSwitch);
        cacheSizeView = findViewById(R.id.tv_cache_data);

        refreshCacheSize();
        // The flag defaults to false when the key was never stored, so the switch starts off.
        boolean isClosed = MusicApp.getSharedData().getBoolean(AppConfig.KEY_IS_CLOSED, false);
        timeSwitch.setOn(isClosed);
        versionView.setText("V" + SystemManagerUtl.getVersionName());
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        findViewById(R.id.rlShare).setOnClickListener(this);
        findViewById(R.id.rlHelp).setOnClickListener(this);
        findViewById(R.id.rlAdvice).setOnClickListener(this);
        findViewById(R.id.rlAbout).setOnClickListener(this);
        findViewById(R.id.rlClearCache).setOnClickListener(this);
        findViewById(R.id.tv_version).setOnClickListener(this);
        // This dereferences timeSwitch, which is null until initData has run.
        timeSwitch.setOnSwitchStateChangedListener(new ShSwitchView.OnSwitchStateChangedListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                // Turning the switch on only opens the picker. The flag is saved as true later,
                // once an option is chosen.
                if (on) {
                    showTimerPicker();
                } else {
                    // Turning the switch off clears the flag and passes 0 minutes, which starts a
                    // 0 ms quit timer and shows the cancel toast.
                    MusicApp.getSharedData().putBoolean(AppConfig.KEY_IS_CLOSED, false);
                    setSleepTimer(SettingActivity.this, 0);
                }
            }
        });
    }

    /**
     * 在指定颜色的背景上绘制图片
     *
     * @param color  背景颜色
     * @param bitmap 原图
     * @return 带背景色的图片
     */
    public Bitmap tintBitmap(int color, Bitmap bitmap) {
        Paint p = new Paint();
        p.setColor(color);
        // The result has the same width, height and pixel config as the source, so the source can
        // be drawn at 0,0 without scaling.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        // The solid rectangle covers the whole bitmap first, so any transparent pixels of the
        // source show the background color once it is drawn on top.
        canvas.drawRect(0, 0, bitmap.getWidth(),
                bitmap.getHeight(), p);
        canvas.drawBitmap(bitmap, 0f, 0f, p);
        return resultBitmap;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlAbout: {
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rlAdvice: {
                Intent intent = new Intent(this, SuggestActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rlClearCache: {
                // The loading state is shown before clearAllCache and replaced as soon as it
                // returns. The size is then read again so the label shows the new total.
                statefulLayout.showLoading("清除中");
                DataCleanManager.clearAllCache(this);
                statefulLayout.showContent();
                refreshCacheSize();
            }
            break;
            case R.id.rlHelp: {
                Intent intent = new Intent(this, MsgListActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
            break;
            case R.id.rlShare: {
                //share
                new ShareAction(SettingActivity.this)
                        .withText("分享平台")
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform,
                                          SHARE_MEDIA shareMedia) {
                                // The board only reports which platform was picked. The icon is
                                // loaded as a bitmap with the application context, and the share
                                // starts in onResourceReady. If the image never arrives, nothing
                                // is shared.
                                Glide.with(MusicApp.getInstance())
                                        .load(R.mipmap.setting_share_icon)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource,
                                                                        com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                                // The shared item is a web link to the app-store
                                                // URL. Its thumbnail is the icon placed on a white
                                                // background by tintBitmap. The second ShareAction
                                                // goes straight to the chosen platform and reports
                                                // through shareListener.
                                                com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(ApiUrls.APP_STORE_URL);
                                                web.setTitle("音乐汇");
                                                web.setDescription("好音乐，好故事，好生活！");
                                                web.setThumb(new UMImage(SettingActivity.this,
                                                        tintBitmap(MusicApp.getInstance().getColor(R.color.white), resource)));
                                                new ShareAction(SettingActivity.this)
                                                        .withMedia(web)
                                                        .setPlatform(shareMedia)
                                                        .setCallback(shareListener)
                                                        .share();


                                            }
                                        });
                            }
                        }).open();
            }
            break;
            default: {

            }
            break;
        }
    }

    /**
     * Reports each share outcome as a toast that names the platform. Toasts use the application
     * context, and onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            lib.util.log.Logger.logTagged("plat", "platform" + platform);
            Toast.makeText(MusicApp.getInstance(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error may come without a Throwable, so its message is logged only when one is
            // present.
            if (t != null) {
                lib.util.log.Logger.logTagged("throw", "throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    private void showTimerPicker() {
        // The listener runs only when an option is confirmed. It starts the timer first and then
        // stores the flag as true.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String value = timerLabels.get(options1);
                // options1 indexes timerLabels, so row 3 gives "1小时", and the map turns that into
                // 60 minutes.
                int minutes = timerMinutes.get(value);
                setSleepTimer(SettingActivity.this, minutes);
                MusicApp.getSharedData().putBoolean(AppConfig.KEY_IS_CLOSED, true);
            }
        })
                .setTitleText("定时关闭音乐选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();
        // A single column built from the labels, in the order initTimerOptions added them.
        pvOptions.setPicker(timerLabels);
        pvOptions.show();
    }

    /**
     * Each option is registered three times so it can be shown, turned into minutes and turned
     * back into a label. For example, 90 minutes is stored as "1.5小时"→90 and "90"→"1.5小时".
     */
    private void initTimerOptions() {
        timerLabels.add("10分钟");
        timerMinutes.put("10分钟", 10);
        minutesToLabel.put("10", "10分钟");
        timerLabels.add("20分钟");
        timerMinutes.put("20分钟", 20);
        minutesToLabel.put("20", "20分钟");
        timerLabels.add("30分钟");
        timerMinutes.put("30分钟", 30);
        minutesToLabel.put("30", "30分钟");
        timerLabels.add("1小时");
        timerMinutes.put("1小时", 60);
        minutesToLabel.put("60", "1小时");
        timerLabels.add("1.5小时");
        timerMinutes.put("1.5小时", 90);
        minutesToLabel.put("90", "1.5小时");
        timerLabels.add("2小时");
        timerMinutes.put("2小时", 120);
        minutesToLabel.put("120", "2小时");
        timerLabels.add("3小时");
        timerMinutes.put("3小时", 180);
        minutesToLabel.put("180", "3小时");
    }

    private void refreshCacheSize() {
        // If computing the size throws, the stack trace is printed and the label keeps its
        // previous text.
        try {
            cacheSizeView.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSleepTimer(Context context, int minutes) {
        // The play service is reached through this activity, so any other context is ignored.
        if (!(context instanceof SettingActivity)) {
            return;
        }
        ((SettingActivity) context).getPlayService().startQuitTimer(minutes * 60 * 1000);
        if (minutes > 0) {
            // The label is found by the minute count as a string, so 120 gives "2小时" in the
            // timer_set text.
            ToastUtils.show(context.getString(R.string.timer_set, minutesToLabel.get(String.valueOf(minutes))));
        } else {
            ToastUtils.show(R.string.timer_cancel);
        }
    }
}
