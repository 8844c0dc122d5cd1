/*
 * Turns each song of a playlist into one list row and wires that row's controls: a menu button
 * that opens or closes an action panel, plus download, collect or uncollect, add to another
 * playlist, open the song's detail screen, share, and delete from this playlist. Which row shows
 * its panel is held in each model's click flag. Every toggle clears the other rows' flags and
 * redraws the whole list. The add and delete requests use stateLayout, and delete also sends
 * musicSheetId, but only the setters assign these, so both should be set before those buttons are
 * tapped.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicModel;
import com.zalnolin.yinyuehui.model.MusicSheet;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述信息：歌单歌曲列表
 */
public class MusicListAdapter extends CommonAdapter<MusicModel> {
  /**
   * Used to start activities and for the VIP check and playlist dialog; the share button casts it
   * to Activity, so sharing throws ClassCastException unless the adapter was built with an
   * Activity.
   */
  private Context context;
  /**
   * The same list reference handed to the superclass, walked by the menu toggle to close other
   * rows' panels.
   */
  private List<MusicModel> musics;
  protected StatefulLayout stateLayout;
  /**
   * Picks the row image: 1 loads the item's imgUrl, 2 loads musicCover, and any other value loads
   * musicCover but hides the image view.
   */
  private int coverType;
  /**
   * Sent as the playlist to delete from; stays null until setMusicSheetId is called.
   */
  private String musicSheetId;

  /**
   * Shared by every row's share action; each outcome only shows a short toast naming the platform,
   * and an error also logs the throwable's message when one is given.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override public void onStart(SHARE_MEDIA share_media) {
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

  public MusicListAdapter(Context context, List<MusicModel> musics, int coverType) {
    super(context, R.layout.item_song_list_orimal, musics);
    this.context = context;
    this.musics = musics;
    this.coverType = coverType;
  }

  @Override
  protected void convert(ViewHolder helper, MusicModel item, int position) {

    helper.setText(R.id.titleTv, StringUtil.getValue(item.getMusicName()));
    // TextUtils.isEmpty treats null and "" alike, so a missing creator hides the label instead of
    // leaving it blank.
    if (TextUtils.isEmpty(item.getCreator())) {
      helper.setVisible(R.id.titleUserName, false);
    } else {
      helper.setVisible(R.id.titleUserName, true);
      helper.setText(R.id.titleUserName, StringUtil.getValue(item.getCreator()));
    }
    // The tag set here, 1 for collected and 0 otherwise, is what the collect click handler reads;
    // it is rewritten from the model on every bind, so a recycled row never keeps another song's
    // state.
    if (item.getIsCollect() == 1) {
      helper.setText(R.id.tv_sc, "取消收藏");
      helper.getView(R.id.tv_sc).setTag(1);
      Drawable drawableSc = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_sc_active);
      // setCompoundDrawables needs explicit bounds, so the icon is sized to its own minimum width
      // and height before it is placed above the text.
      drawableSc.setBounds(0, 0, drawableSc.getMinimumWidth(), drawableSc.getMinimumHeight());
      ((TextView)helper.getView(R.id.tv_sc)).setCompoundDrawables(null, drawableSc, null, null);
    } else {
      helper.setText(R.id.tv_sc, "收藏");
      helper.getView(R.id.tv_sc).setTag(0);
      Drawable drawableSc = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_star_list);
      drawableSc.setBounds(0, 0, drawableSc.getMinimumWidth(), drawableSc.getMinimumHeight());
      ((TextView)helper.getView(R.id.tv_sc)).setCompoundDrawables(null, drawableSc, null, null);
    }

    if (item.isClick()) {
      helper.setVisible(R.id.layout_clicked_info, true);
    } else {
      helper.setVisible(R.id.layout_clicked_info, false);
    }
    helper.setOnClickListener(R.id.menuIv, new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips this song and closes every song with a different id: with rows A, B and C and B
        // open, tapping A opens A and closes B, and tapping A again leaves none open. Songs that
        // share A's id keep their flags.
        item.setClick(!item.isClick());
        for (MusicModel mu : musics) {
          if (!mu.getMusicId().equals(item.getMusicId())) {
            mu.setClick(false);
          }
        }
        notifyDataSetChanged();
      }
    });

    helper.setOnClickListener(R.id.tv_xz, new View.OnClickListener() {
      @Override public void onClick(View v) {

        //判断是否VIP

        if (item.getIsVip() == 1) {
          InterfaceUtil.isVipCallBack = new InterfaceUtil.isVipCallBack() {
            @Override public void isVipCallBack(int resultCode, String message) {
              if (resultCode == 1) {
                FileDownLoadUtil.download(item.getMusicPath(), item.getMusicId(), item.getMusicName(),
                    item.getMusicId(), item.getMusicCover(), item.getIsCollect(), item.getLrcPath());
              }
            }
          };
          InterfaceUtil.isVip(stateLayout, context);
          return;
        }

        // The song id fills both the second and the fourth argument of the download call.
        FileDownLoadUtil.download(item.getMusicPath(), item.getMusicId(), item.getMusicName(),
            item.getMusicId(), item.getMusicCover(), item.getIsCollect(), item.getLrcPath());
      }
    });

    final TextView collectText = helper.getView(R.id.tv_sc);
    collectText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Decides by the tag written in convert rather than by the model, passes the label itself
        // on to InterfaceUtil, and sends 1 as the type argument.
        if (1 == (int) collectText.getTag()) {
          //取消收藏
          InterfaceUtil.collectCancle(stateLayout, item.getMusicId(), 1, collectText, true);
        } else { //0 未收藏
          InterfaceUtil.collectCreate(stateLayout, item.getMusicId(), 1, collectText, true);
        }
      }
    });

    helper.getView(R.id.tv_tj).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showMusicSheetDialog(true, v, item.getMusicId());
      }
    });
    helper.getView(R.id.layout_leftcontent).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        //点击跳转播放歌曲详情
        Intent intent = new Intent(context, MusicInfoActivity.class);
        intent.putExtra("musicId", item.getMusicId());
        intent.putExtra("imgUrl", item.getImgUrl());
        context.startActivity(intent);
      }
    });
    //显示图片
    RoundImageView iv = helper.getView(R.id.img_song_bg);

    // Glide is bound to the application instance, and the grey colour fills the view both while
    // loading and on failure.
    if (coverType == 1) {
      Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getImgUrl()))
          .error(R.color.gray_e7)
          .placeholder(R.color.gray_e7)
          .into(iv);
      helper.setVisible(R.id.img_song_bg, true);
    } else if (coverType == 2) {
      Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getMusicCover()))
          .error(R.color.gray_e7)
          .placeholder(R.color.gray_e7)
          .into(iv);
      helper.setVisible(R.id.img_song_bg, true);
    } else {
      Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getMusicCover()))
          .error(R.color.gray_e7)
          .placeholder(R.color.gray_e7)
          .into(iv);
      helper.setVisible(R.id.img_song_bg, false);
    }

    helper.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        deleteMusic(item);
      }
    });

    helper.setOnClickListener(R.id.tv_fx, new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new ShareAction((Activity)context)
            .withText("分享平台")
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
            .setShareboardclickCallback(new ShareBoardlistener() {
              @Override
              public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                // The shared link is the song's file path, with the song name as both title and
                // description and the app logo as thumbnail.
                UMWeb web = new UMWeb(item.getMusicPath());
                web.setTitle(item.getMusicName());//标题
                web.setDescription(item.getMusicName());//描述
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
   * Asks the server to remove one song from musicSheetId for the signed-in user; the single id
   * goes in a list under musicList.
   */
  private void deleteMusic(final MusicModel musicModel) {

    Map<String, Object> params = new HashMap<>();
    params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
    params.put("musicSheetId", musicSheetId);

    List<String> list = new ArrayList<>();
    list.add(musicModel.getMusicId());

    params.put("musicList", list);

    // 从歌单删除歌曲
    new NetClient<Void>(ApiUrls.USER_URL).sendReq("musicsheet/music/delete",
        new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {
          @Override public void onSuccess(Void body, String msg) {

            stateLayout.showContent();

            // The row is removed from the adapter's data only after the server accepts the delete,
            // matching by MusicModel.equals, and the list is redrawn at once.
            mDatas.remove(musicModel);
            notifyDataSetChanged();
          }

          // On failure the list is left unchanged and the server's message, passed through
          // StringUtil.getValue, is shown.
          @Override public void onFailure(BaseResBody baseModel) {

            stateLayout.showContent();
            ToastUtils.show(StringUtil.getValue(baseModel.getMsg()));
          }
        }, stateLayout, true);
  }

  /**
   * 向歌单添加音乐
   */
  private void showMusicSheetDialog(boolean isDialog, View v, String musicId) {

    // Requests the first page of the user's playlists, with AppConfig.MAX_LIMIT as the page size
    // and type 1.
    Map<String, Object> params = new HashMap<>();
    params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
    params.put("pageNum", 1);
    params.put("pageSize", AppConfig.MAX_LIMIT);
    params.put("type", 1);

    // Disabling the tapped view blocks repeat requests from repeated taps; it is enabled again
    // when the dialog is dismissed or when the request fails.
    v.setClickable(false);
    v.setEnabled(false);

    // 点击获取歌单
    new NetClient<List<MusicSheet>>(ApiUrls.USER_URL).sendReq("my/musicsheet",
        new TypeToken<List<MusicSheet>>() {
        }.getType(), params, new NetCallBack<List<MusicSheet>>() {
          @Override public void onSuccess(List<MusicSheet> models, String result) {

            stateLayout.showContent();
            // The dialog receives the playlists, the state layout and the song id, and carries out
            // the adding itself.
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

  public void setStateLayout(StatefulLayout stateLayout) {
    this.stateLayout = stateLayout;
  }

  public String getMusicSheetId() {
    return musicSheetId;
  }

  public void setMusicSheetId(String musicSheetId) {
    this.musicSheetId = musicSheetId;
  }
}
