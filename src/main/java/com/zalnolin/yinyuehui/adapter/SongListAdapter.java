/*
 * Renders each Music as a row with a hidden action panel for delete, add to a song sheet,
 * download, favorite toggle, detail view and share. Only one panel is open at a time: each Music
 * carries a click flag that convert maps to the visibility of layout_clicked_info, and the menu
 * icon flips that flag for one song while clearing it on every other. Favorite state is stored as
 * a 1 or 0 tag on the tv_sc view during convert, and its click handler reads it back. Sharing
 * writes a web link into the shareMedia field and fires the share once the cover bitmap has
 * loaded. Adding to a sheet first fetches the user's sheets and then shows a dialog.
 */
package com.zalnolin.yinyuehui.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.AddToSongSheetDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class SongListAdapter extends CommonAdapter<Music> {
    /**
     * Set through setStatefulLayout. It is passed to InterfaceUtil for favorite calls and to
     * AddToSongSheetDialog, besides NetClient.
     */
    protected StatefulLayout statefulLayout;
    /**
     * Held as an Activity rather than a plain Context because ShareAction and the detail screen's
     * startActivity both take it.
     */
    private BaseActivity activity;
    /**
     * One DAO per adapter, built on the application context and used only by the delete button.
     */
    private MusicDao musicDao = new MusicDao(MusicApp.getInstance());

    public SongListAdapter(BaseActivity activity, List<Music> data) {
        super(activity, R.layout.item_song_list, data);
        this.activity = activity;

    }

    @Override
    protected void convert(ViewHolder holder, final Music music, int position) {
        holder.setText(R.id.titleTv, StringUtil.getValue(music.getTitle()));

        holder.setVisible(R.id.titleUserName, false);
        // The delete works on the local database only. The row is dropped from the list only after
        // the DAO reports at least one deleted record, so a delete that matches nothing leaves the
        // row in place.
        holder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicDao.deleteMusic(music) >= 1) {
                    mDatas.remove(music);
                    notifyDataSetChanged();
                }
            }
        });

        // Both branches set visibility explicitly because row views are recycled; otherwise a
        // reused view could keep another song's open panel.
        if (music.isClick()) {
            holder.setVisible(R.id.layout_clicked_info, true);
        } else {
            holder.setVisible(R.id.layout_clicked_info, false);
        }

        // getIsCollect returns an Integer that may be null; null or any value other than 1 counts
        // as not collected. The tag written next to the label is what the click handler below uses
        // to decide between cancel and create.
        if (music.getIsCollect() != null && music.getIsCollect() == 1) {
            holder.setText(R.id.tv_sc, "取消收藏");
            holder.getView(R.id.tv_sc).setTag(1);
            Drawable image_drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_sc_active);
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
            // from the drawable's minimum size before it is placed above the text.
            image_drawable.setBounds(0, 0, image_drawable.getMinimumWidth(),
                    image_drawable.getMinimumHeight());
            ((TextView) holder.getView(R.id.tv_sc)).setCompoundDrawables(null, image_drawable, null, null);
        } else {
            holder.setText(R.id.tv_sc, "收藏");
            holder.getView(R.id.tv_sc).setTag(0);
            Drawable image_drawable = MusicApp.getInstance().getResources().getDrawable(R.mipmap.icon_star_list);
            image_drawable.setBounds(0, 0, image_drawable.getMinimumWidth(),
                    image_drawable.getMinimumHeight());
            ((TextView) holder.getView(R.id.tv_sc)).setCompoundDrawables(null, image_drawable, null, null);
        }
        holder.setOnClickListener(R.id.tv_tj, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks NetClient to show loading while the user's sheets are fetched.
                showAddToSheetDialog(true, v, music.getMusicId());
            }
        });

        holder.setOnClickListener(R.id.menuIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped song's flag is flipped and every other song's flag is cleared.
                // Example: with song A open, tapping B's menu sets B to true and A to false;
                // tapping B's menu again sets B to false and leaves all panels closed.
                music.setClick(!music.isClick());
                for (Music other : mDatas) {
                    if (!other.getMusicId().equals(music.getMusicId())) {
                        other.setClick(false);
                    }
                }
                notifyDataSetChanged();
            }
        });

        holder.setOnClickListener(R.id.tv_xz, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song's id fills both the second and the fourth argument of the download
                // call.
                FileDownLoadUtil.download(music.getPath(), music.getMusicId(), music.getTitle(), music.getMusicId(), music.getCoverPath(), music.getIsCollect(), music.getLrcPath());


            }
        });
        final TextView tvSc = holder.getView(R.id.tv_sc);
        tvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set to 1 or 0 in convert and is unboxed here. A 1 cancels the
                // favorite and anything else creates it, with type 1 and the TextView passed along
                // to InterfaceUtil.
                if (1 == (int) tvSc.getTag()) {
                    InterfaceUtil.collectCancle(statefulLayout, music.getMusicId(), 1, tvSc, true);
                } else {
                    InterfaceUtil.collectCreate(statefulLayout, music.getMusicId(), 1, tvSc, true);
                }

            }
        });
        holder.setOnClickListener(R.id.content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MusicInfoActivity.class);
                intent.putExtra("musicId", music.getMusicId());
                intent.putExtra("imgUrl", music.getCoverPath());
                activity.startActivity(intent);
            }
        });
        // The background cover is loaded from the resolved URL with no placeholder, unlike the
        // other adapters.
        ImageView imgBg = holder.getView(R.id.img_song_bg);
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(music.getCoverPath())).into(imgBg);
        holder.setOnClickListener(R.id.tv_fx, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a share board limited to five platforms. The actual share only starts from
                // the board's click callback, once the user has picked a platform.
                new ShareAction(activity).withText("分享平台")
                        .setDisplayList(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
                                com.umeng.socialize.bean.SHARE_MEDIA.QQ, com.umeng.socialize.bean.SHARE_MEDIA.QZONE, com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, final com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                // musicType 1 selects TYPE_PRIMARY and any other value selects
                                // TYPE_SECONDARY, then the id is appended as a query parameter;
                                // for example, a type 1 song with id 42 gives SHARE_URL +
                                // TYPE_PRIMARY + "&id=42".
                                if(music.getMusicType()==1){
                                    shareMedia = new com.umeng.socialize.media.UMWeb(ApiUrls.SHARE_URL + ApiUrls.TYPE_PRIMARY + "&id=" + music.getMusicId());
                                }else{
                                    shareMedia = new com.umeng.socialize.media.UMWeb(ApiUrls.SHARE_URL + ApiUrls.TYPE_SECONDARY + "&id=" + music.getMusicId());
                                }

                                shareMedia.setTitle(music.getTitle());
                                shareMedia.setDescription(music.getArtist());

                                // The cover is loaded here as a bitmap from the raw cover path,
                                // not through getPicRealUrl. Sharing happens only inside
                                // onResourceReady, so it begins after the thumbnail is available.
                                Glide.with(MusicApp.getInstance()).load(music.getCoverPath()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(activity, resource);
                                        // This reads the shareMedia field rather than a local
                                        // variable, so the value used is whatever the latest board
                                        // click wrote.
                                        shareMedia.setThumb(image);
                                        new ShareAction(activity).withMedia(shareMedia).setPlatform(platform).setCallback(shareListener).share();
                                    }
                                });
                            }
                        }).
                        open();
            }
        });
    }


    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }

    /**
     * Holds the link for the share in progress; it is written in the share board callback and read
     * when the cover bitmap arrives.
     */
    private com.umeng.socialize.media.UMWeb shareMedia;

    /**
     * One listener instance serves every share from this adapter and reports each outcome with a
     * toast naming the platform.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            lib.util.log.Logger.logTagged("plat","platform"+platform);
            Toast.makeText(MusicApp.getInstance(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error may be null, so its message is logged only when it is present.
            if(t!=null){
                lib.util.log.Logger.logTagged("throw","throw:"+t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Requests the first page of the user's type 1 sheets, up to AppConfig.MAX_LIMIT entries. The
     * tapped view stays disabled until the request fails or the resulting dialog is dismissed.
     */
    private void showAddToSheetDialog(boolean showLoading, final View v, final String musicId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", 1);
        params.put("pageSize", AppConfig.MAX_LIMIT);
        params.put("type", 1);
        // Disabling the view stops repeated taps from sending duplicate requests and opening
        // several dialogs.
        v.setClickable(false);
        v.setEnabled(false);
        new NetClient<List<MusicSheet>>(ApiUrls.USER_URL).sendReq("my/musicsheet", new TypeToken<List<MusicSheet>>() {
                }.getType(), params,
                new NetCallBack<List<MusicSheet>>() {
                    @Override
                    public void onSuccess(final List<MusicSheet> body, String msg) {
                        // Both callbacks call showContent() on statefulLayout, so it must be set before this
                        // method runs.
                        statefulLayout.showContent();
                        // The dialog receives the fetched sheet list, the shared StatefulLayout
                        // and the song id to add.
                        Dialog dialog = new AddToSongSheetDialog(activity, body, statefulLayout, musicId);
                        // Re-enabling is tied to dismissal, so the button stays off for as long as
                        // the dialog is open.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                v.setClickable(true);
                                v.setEnabled(true);
                            }
                        });

                        dialog.show();
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        // On failure no dialog is shown, so the view has to be re-enabled here
                        // directly.
                        v.setClickable(true);
                        v.setEnabled(true);
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, showLoading);
    }
}
