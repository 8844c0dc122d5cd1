/*
 * Renders ranking rows for songs, radio programs or videos, numbering each row from 1 and wiring
 * download, collect, add-to-playlist, share and detail navigation. The list type given to the
 * constructor fixes which controls appear and which collect type is sent. Each record's own type
 * decides which detail screen opens. A record's click flag drives its action panel, and toggling
 * one closes the others. stateLayout is assigned only through its setter and is used by every
 * request callback.
 */
package com.zalnolin.yinyuehui.adapter;

import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.abslistview.CommonAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.model.RecordModel;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.AddToSongSheetDialog;
import com.zalnolin.yinyuehui.widget.RoundImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述信息：歌曲、电台、视频排行榜列表
 */
public class RecordRankAdapter extends CommonAdapter<RecordModel> {
  /**
   * Used to start detail screens; the share button casts it to Activity, so sharing needs the
   * adapter to be built with an Activity.
   */
  private Context context;
  /**
   * Same reference the superclass holds; the menu toggle walks it to close other rows' panels.
   */
  private List<RecordModel> records;
  protected StatefulLayout stateLayout; //当前界面的全屏空白布局

  /**
   * Also sent as the collect type by the icon, which shows only in list type 3; cancelling there
   * sends -2.
   */
  private int listType;

  /**
   * Sent by the 收藏 label: programs (2) and videos (3) as such; every other board lists songs (1).
   */
  private int collectType;

  /**
   * Every row shares this listener; each outcome only shows a toast naming the platform, and an
   * error also logs the throwable's message when it is non-null.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA platform) {
      //分享开始的回调
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
      lib.util.log.Logger.logTagged("plat", "platform" + platform);
      Toast.makeText(MusicApp.getInstance(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      Toast.makeText(MusicApp.getInstance(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
      if (t != null) {
        lib.util.log.Logger.logTagged("throw", "throw:" + t.getMessage());
      }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
      Toast.makeText(MusicApp.getInstance(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
    }
  };

  public RecordRankAdapter(Context context, List<RecordModel> recordList, int type) {
    super(context, R.layout.item_rank_list, recordList);
    this.context = context;
    this.records = recordList;
    this.listType = type;
    // Worked values: type 2 gives 2, type 3 gives 3, and type 1 or 4 gives 1.
    this.collectType = (type == 2 || type == 3) ? type : 1;
  }

  @Override
  protected void convert(ViewHolder helper, RecordModel item, int position) {
    // position is zero-based, so the first row is titled "1." followed by the record's name.
    int realPos = position + 1;
    helper.setText(R.id.titleTv, realPos + "." + StringUtil.getValue(item.getrName()));
    if (item.isClick()) {
      helper.setVisible(R.id.layout_clicked_info, true);
    } else {
      helper.setVisible(R.id.layout_clicked_info, false);
    }
    // Type 3 boards show the collect icon in place of the menu button, so their rows have no
    // button for opening the action panel.
    if (3 == listType) {
      helper.setVisible(R.id.menuIvSZ, true);
      helper.setVisible(R.id.menuIv, false);
    } else {
      helper.setVisible(R.id.menuIvSZ, false);
      helper.setVisible(R.id.menuIv, true);
    }
    final ImageView collectIcion = helper.getView(R.id.menuIvSZ);
    // The icon's tag mirrors the model, 1 for collected and 0 otherwise, and is rewritten on every
    // bind, so its click handler sees the state of the record now shown.
    if (item.getIsCollect() == 1) {
      collectIcion.setImageResource(R.mipmap.icon_sc_active);
      collectIcion.setTag(1);
    } else {
      collectIcion.setTag(0);
      collectIcion.setImageResource(R.mipmap.btn_collect_me);
    }
    collectIcion.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (1 == (int) collectIcion.getTag()) {
          //取消收藏
          if (listType == 3) {
            InterfaceUtil.collectCancle(stateLayout, item.getrId(), -2, collectIcion, true);
          } else {
            InterfaceUtil.collectCancle(stateLayout, item.getrId(), listType, collectIcion, true);
          }
        } else { //0 未收藏
          // Collecting from the icon sends listType itself, not collectType.
          InterfaceUtil.collectCreate(stateLayout, item.getrId(), listType, collectIcion, true);
        }
      }
    });

    // Program boards (type 2) hide the add-to-playlist and download buttons, though their click
    // listeners are still attached below.
    if (listType == 2) {
      helper.setVisible(R.id.tv_tj, false);
      helper.setVisible(R.id.tv_xz, false);
    } else {
      helper.setVisible(R.id.tv_tj, true);
      helper.setVisible(R.id.tv_xz, true);
    }
    helper.setOnClickListener(R.id.tv_xz, new View.OnClickListener() {
      @Override public void onClick(View v) {

        //判断是否VIP

        if (item.getIsVip() == 1) {
          // VIP records download only when the VIP check reports result code 1; the callback sits
          // in one static slot on InterfaceUtil, so the last row to ask replaces any earlier one.
          InterfaceUtil.isVipCallBack = new InterfaceUtil.isVipCallBack() {
            @Override public void isVipCallBack(int resultCode, String message) {
              if (resultCode == 1) {
                FileDownLoadUtil.download(item.getMusicPath(), item.getrId(), item.getrName(),
                    item.getrId(), item.getMusicCover(), item.getIsCollect(), item.getLrcPath());
              }
            }
          };
          InterfaceUtil.isVip(stateLayout, context);
          return;
        }

        // The record id fills both id positions of the download call.
        FileDownLoadUtil.download(item.getMusicPath(), item.getrId(), item.getrName(), item.getrId(),
            item.getMusicCover(), item.getIsCollect(), item.getLrcPath());
      }
    });

    helper.setText(R.id.titleTvUser, StringUtil.getValue(item.getCreator()));
    if (item.getIsCollect() == 1) {
      helper.setText(R.id.tv_sc, "取消收藏");
      // Same 1/0 tag scheme as the icon, here applied to the text label, whose click handler reads
      // it.
      helper.getView(R.id.tv_sc).setTag(1);
      Drawable drawableSc = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_sc_active);
      drawableSc.setBounds(0, 0, drawableSc.getMinimumWidth(), drawableSc.getMinimumHeight());
      ((TextView)helper.getView(R.id.tv_sc)).setCompoundDrawables(null, drawableSc, null, null);
    } else {
      helper.setText(R.id.tv_sc, "收藏");
      helper.getView(R.id.tv_sc).setTag(0);
      Drawable drawableSc = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_star_list);
      drawableSc.setBounds(0, 0, drawableSc.getMinimumWidth(), drawableSc.getMinimumHeight());
      ((TextView)helper.getView(R.id.tv_sc)).setCompoundDrawables(null, drawableSc, null, null);
    }
    helper.setOnClickListener(R.id.menuIv, new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips this record and closes all records with a different rId: with rows A and B and B
        // open, tapping A opens A and closes B.
        item.setClick(!item.isClick());
        for (RecordModel mu : records) {
          if (!mu.getrId().equals(item.getrId())) {
            mu.setClick(false);
          }
        }
        notifyDataSetChanged();
      }
    });
    final TextView collectText = helper.getView(R.id.tv_sc);
    RoundImageView ivuserLogo = helper.getView(R.id.ivUserHead);
    // The cover string is loaded as given, through StringUtil.getValue rather than getPicRealUrl,
    // with a grey placeholder and no error image.
    Glide.with(MusicApp.getInstance()).load(StringUtil.getValue(item.getMusicCover()))
        .placeholder(R.color.gray_e7)
        .into(ivuserLogo);

    helper.getView(R.id.tv_tj).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showMusicSheetDialog(true, v, item.getrId());
      }
    });

    //点击收藏和取消收藏
    collectText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Cancelling from a type 3 board sends -2, as the icon does; otherwise both actions send
        // collectType, so a type 4 board sends 1.
        if (1 == (int) collectText.getTag()) {
          //取消收藏
          if (listType == 3) {
            InterfaceUtil.collectCancle(stateLayout, item.getrId(), -2, collectText, true);
          } else {
            InterfaceUtil.collectCancle(stateLayout, item.getrId(), collectType, collectText, true);
          }
        } else { //0 未收藏
          InterfaceUtil.collectCreate(stateLayout, item.getrId(), collectType, collectText, true);
        }
      }
    });

    helper.getView(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // Routes by the record's own type, not listType: 1 and 4 both open the song detail screen,
        // 2 opens the radio screen with only the id, 3 opens the video screen with the id and
        // cover, and any other value does nothing.
        if (1 == item.getType()) {
          //点击跳转播放歌曲详情
          Intent intent = new Intent(context, MusicInfoActivity.class);
          intent.putExtra("musicId", item.getrId());
          intent.putExtra("imgUrl", item.getMusicCover());
          context.startActivity(intent);
        } else if (2 == item.getType()) {
          //跳转电台详情
          Intent i = new Intent(context, RadioInfoActivity.class);
          i.putExtra("pgId", item.getrId());
          context.startActivity(i);
        } else if (3 == item.getType()) {
          //跳转视频详情
          Intent i = new Intent(context, VideoInfoActivity.class);
          i.putExtra("videoId", item.getrId());
          i.putExtra("imgUrl", item.getMusicCover());
          context.startActivity(i);
        } else if (4 == item.getType()) {
          //跳转播放MV详情
          Intent intent = new Intent(context, MusicInfoActivity.class);
          intent.putExtra("musicId", item.getrId());
          intent.putExtra("imgUrl", item.getMusicCover());
          context.startActivity(intent);
        }
      }
    });

    helper.setOnClickListener(R.id.tv_fx, new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Opens a share board of five platforms; the share content is built only after the user
        // picks one.
        new ShareAction((Activity)context)
            .withText("分享平台")
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
            .setShareboardclickCallback(new ShareBoardlistener() {
              @Override
              public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                // The shared link is the record's cover string, with the name as both title and
                // description and the app logo as thumbnail.
                UMWeb web = new UMWeb(item.getMusicCover());
                web.setTitle(item.getrName());//标题
                web.setDescription(item.getrName());//描述
                web.setThumb(new UMImage((Activity)context, R.mipmap.logo));//缩略图
                new ShareAction((Activity)context).withMedia(web)
                    .setPlatform(platform)//传入平台
                    .setCallback(shareListener)//回调监听器
                    .share();
              }
            }).open();
      }
    });
  }


  /**
   * 向歌单添加音乐
   */
  private void showMusicSheetDialog(boolean isDialog, View v, String musicId) {

    // Fetches page 1 of the signed-in user's playlists, with page size AppConfig.MAX_LIMIT and
    // type 1.
    Map<String, Object> params = new HashMap<>();
    params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
    params.put("pageNum", 1);
    params.put("pageSize", AppConfig.MAX_LIMIT);
    params.put("type", 1);

    // The tapped view stays disabled until the dialog is dismissed or the request fails, which
    // blocks duplicate requests from repeated taps.
    v.setClickable(false);
    v.setEnabled(false);

    // 点击获取歌单
    new NetClient<List<MusicSheet>>(ApiUrls.USER_URL).sendReq("my/musicsheet",
        new TypeToken<List<MusicSheet>>() {
        }.getType(), params, new NetCallBack<List<MusicSheet>>() {
          @Override public void onSuccess(List<MusicSheet> models, String result) {

            stateLayout.showContent();
            // The dialog gets the sheets, the state layout and the record id passed in as musicId,
            // and it carries out the adding itself.
            Dialog dialog = new AddToSongSheetDialog(context, models, stateLayout, musicId);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override public void onDismiss(DialogInterface dialog) {
                v.setClickable(true);
                v.setEnabled(true);
              }
            });
            dialog.show();
          }

          @Override public void onFailure(BaseResBody baseModel) {

            // On failure the view is enabled again at once and the server's message is shown as a
            // toast.
            stateLayout.showContent();
            v.setClickable(true);
            v.setEnabled(true);

            ToastUtils.show(StringUtil.getValue(baseModel.getMsg()));
          }
        }, stateLayout, isDialog);
  }

  public StatefulLayout getStateLayout() {
    return stateLayout;
  }

  /**
   * Should be called before any network action is tapped, since every callback calls showContent
   * on this layout.
   */
  public void setStateLayout(StatefulLayout stateLayout) {
    this.stateLayout = stateLayout;
  }
}
