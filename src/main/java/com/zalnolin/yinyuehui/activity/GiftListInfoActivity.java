/*
 * Shows one gift's details and lets the user choose a quantity and exchange it. onAfterViews reads
 * giftId and giftName from the launching intent and loads gift/info. The response fills the views,
 * stores the gift and its per-unit cost, and resets the count to 1. The minus and plus buttons
 * keep the count between 1 and the gift's stock and recompute the total cost. Exchange sends the
 * count to gift/exchange and, on success, opens GiftListInfoAddrActivity with the returned id.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.GiftBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼品详情
 */
public class GiftListInfoActivity extends BaseActivity {
    /**
     * Its text is the only record of the chosen quantity, read by both buttons and by the exchange
     * request.
     */
    private TextView numView;
    private String giftId, giftName;
    /**
     * Per-unit cost from gift/info, which stays 0 until that response arrives.
     */
    private int giftDou;
    /**
     * Null until gift/info succeeds, and the plus button does nothing while it is null.
     */
    private GiftBean gift;

    /**
     * 礼品兑换
     *
     * @param isShowLoading
     */
    private void exchangeGift(boolean isShowLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("giftId", giftId);
        // The quantity is sent as the shown text, e.g. "3".
        params.put("giftCount", numView.getText().toString());

        NetClient netClient = new NetClient(ApiUrls.OTHER_URL);
        // The response is parsed as a String, which is forwarded as userGiftId.
        netClient.sendReq("gift/exchange", new TypeToken<String>() {}.getType(), params, new NetCallBack<String>() {
            @Override
            public void onSuccess(String res, String msg) {
                statefulLayout.showContent();
                Intent intent = new Intent(GiftListInfoActivity.this, GiftListInfoAddrActivity.class);
                // This screen is not finished, so it stays underneath the address screen.
                intent.putExtra("userGiftId", res);
                startActivity(intent);
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, statefulLayout, isShowLoading);
    }


    /**
     * 礼品详情
     *
     * @param isShowLoading
     */
    private void loadGiftInfo(boolean isShowLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("giftId", giftId);
        // Shows the loading view up front; the same flag is also passed on to sendReq.
        if(isShowLoading) {
            statefulLayout.showLoading();
        }

        NetClient netClient = new NetClient(ApiUrls.OTHER_URL);
        netClient.sendReq("gift/info", new TypeToken<GiftBean>() {}.getType(), params, new NetCallBack<GiftBean>() {
            @Override
            public void onSuccess(GiftBean res, String msg) {
                // Glide gets the application context, so the load is not tied to this activity's
                // lifecycle.
                Glide.with(MusicApp.getInstance())
                        .load(StringUtil.getPicRealUrl(res.getGiftImg()))
                        .into((ImageView) findViewById(R.id.img_gift_info));
                statefulLayout.showContent();
                gift = res;
                // Cached so the count buttons can compute totals without reading the bean.
                giftDou = res.getGiftDou();
                ((TextView)findViewById(R.id.tv_hld)).setText("所需" + StringUtil.getValue(res.getGiftDou()) + "乐豆");
                ((TextView)findViewById(R.id.tv_gift_name)).setText(StringUtil.getValue(res.getGiftName()));
                ((TextView)findViewById(R.id.tv_gift_value)).setText("¥"+StringUtil.getValue(res.getGiftValue()));
                ((TextView)findViewById(R.id.tv_gift_kucun)).setText("库存" + StringUtil.getValue(res.getGiftLeft()) + "件");
                // Reset to 1 so the count matches the cost just shown, which is for a single item.
                numView.setText("1");
                ((TextView)findViewById(R.id.tv_gift_desc)).setText(StringUtil.getValue(res.getGiftDesc()));
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, statefulLayout, isShowLoading);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // All three views below route their clicks to onClick in this class.
        numView = (TextView) findViewById(R.id.tv_gift_numcount);
        findViewById(R.id.img_num_desc).setOnClickListener(this);
        findViewById(R.id.img_num_add).setOnClickListener(this);
        findViewById(R.id.tv_duihuan).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gift_info;
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // Must be set before loadGiftInfo, which puts giftId into its request.
        giftId = getIntent().getStringExtra("giftId");
        giftName = getIntent().getStringExtra("giftName");
        setTitle(StringUtil.getValue(giftName));
        loadGiftInfo(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_num_desc:
                // Going below 1 is blocked by comparing the text with "1".
                if("1".equals(numView.getText().toString()))
                {
                    ToastUtils.show("礼品数量不能小于1");
                    return;
                }
                // For example, count 3 with giftDou 50 becomes 2, and the cost label shows 100.
                int count = Integer.valueOf(numView.getText().toString()) - 1;
                numView.setText(count+"");
                ((TextView)findViewById(R.id.tv_hld)).setText("所需" + count * giftDou + "乐豆");
                break;
            case R.id.img_num_add:
                // The stock is unknown until gift/info loads, so the increment is refused until
                // then.
                if(gift==null)
                {
                    return;
                }
                int countAdd =  Integer.valueOf(numView.getText().toString()) + 1;
                // For example, with stock 5 a count of 5 would become 6 and is refused with a
                // toast, while a count of 4 goes to 5.
                if(countAdd > gift.getGiftLeft())
                {
                    ToastUtils.show("不能大于库存数量");
                    return;
                }
                numView.setText(countAdd+"");
                ((TextView)findViewById(R.id.tv_hld)).setText("所需" + countAdd * giftDou + "乐豆");
                break;
            case R.id.tv_duihuan:
                // Sends the currently shown count, with the loading view.
                exchangeGift(true);
                break;
            default:
                break;
        }
    }
}
