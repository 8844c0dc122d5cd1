/*
 * Lists musicians in item_musicer_list rows and lets the user follow or unfollow each one from the
 * img_like view. A row tap opens MusicerInfoActivity with the musician's id and name. An img_like
 * tap reads the tag that convert wrote from getIsFocus. It calls cancelFollowUser when the tag is
 * 1 and followUser otherwise. Both requests go to OTHER_URL with the signed-in user's id and the
 * musician's id. On success, each updates the model, the tag and the icon together, so the three
 * stay in step. statefulLayout must be set before a follow tap, because both callbacks call
 * showContent on it.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicUser;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐人列表
 */

public class MusicerListAdapter extends CommonAdapter<MusicUser> {
    /**
     * Used by the row listener to start MusicerInfoActivity.
     */
    private Context context;
    /**
     * Shown as content in all four network callbacks and passed to NetClient; it is null until
     * setStatefulLayout is called.
     */
    protected StatefulLayout statefulLayout;


    public MusicerListAdapter(Context context, List<MusicUser> data) {
        super(context, R.layout.item_musicer_list, data);
        this.context = context;
    }

    /**
     * Sends user/follow for the signed-in user, whose id is read from shared data. Only on success
     * are the musician marked followed, the like view's tag set to 1 and the liked icon shown; a
     * failure leaves all as they were, so the next tap tries the follow again.
     */
    private void followUser(final boolean showLoading, final MusicUser musicUser, final ImageView likeView, final ViewHolder viewHolder) {
        Map<String, Object> params = new HashMap<>();
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        params.put("userId", userId);
        params.put("otherUserId", musicUser.getMusicUserId());
        // The response type is Void, so only the server message is used, and it is shown as a
        // toast.
        new NetClient<Void>(ApiUrls.OTHER_URL).sendReq("user/follow", new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {

            @Override
            public void onSuccess(Void bean, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                musicUser.setIsFocus(1);
                // The next tap reads this tag. For example, a musician with isFocus 0 shows
                // image_unlike with tag 0. A tap calls followUser, and on success isFocus becomes
                // 1, the tag 1 and the icon image_like. A later tap then goes to cancelFollowUser.
                likeView.setTag(1);
                viewHolder.setImageResource(R.id.img_like, R.mipmap.image_like);
            }

            @Override
            public void onFailure(BaseResBody bean) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(bean.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    /**
     * Mirror of followUser against user/follow/cancel; only on success are the musician marked
     * unfollowed, the tag set back to 0 and the unliked icon shown.
     */
    private void cancelFollowUser(final boolean showLoading, final MusicUser musicUser, final ImageView likeView, final ViewHolder viewHolder) {
        Map<String, Object> params = new HashMap<>();
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        params.put("userId", userId);
        params.put("otherUserId", musicUser.getMusicUserId());
        // Same parameters as followUser; only the endpoint and the values written on success
        // differ.
        new NetClient<Void>(ApiUrls.OTHER_URL).sendReq("user/follow/cancel", new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {

            @Override
            public void onSuccess(Void bean, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                // Writing 0 to the model as well as the tag means a later bind of this row shows
                // the unfollowed state.
                musicUser.setIsFocus(0);
                likeView.setTag(0);
                viewHolder.setImageResource(R.id.img_like, R.mipmap.image_unlike);
            }

            @Override
            public void onFailure(BaseResBody bean) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(bean.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    @Override
    protected void convert(final ViewHolder viewHolder, final MusicUser musicUser, int position) {

        viewHolder.setText(R.id.tv_user_name, StringUtil.getValue(musicUser.getMusicUserName()));
        viewHolder.setText(R.id.tv_quanzi_title, StringUtil.getValue(musicUser.getRemark()));
        CircleImageView mImgHead = viewHolder.getView(R.id.img_user_icon);
        // The gray color shows while the avatar loads, which hides the previous musician's picture
        // on a recycled row.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(musicUser.getImgUrl())).placeholder(R.color.gray_e7).into(mImgHead);
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicerInfoActivity.class);
                intent.putExtra("musicUserId", musicUser.getMusicUserId());
                intent.putExtra("musicUserName", musicUser.getMusicUserName());
                context.startActivity(intent);
            }
        });


        // Both branches set the icon and the tag, so a recycled row never keeps another musician's
        // follow state. Any getIsFocus value other than 1 counts as not followed.
        if (musicUser.getIsFocus() == 1) {
            //已关注
            viewHolder.setImageResource(R.id.img_like, R.mipmap.image_like);
            viewHolder.getView(R.id.img_like).setTag(1);
        } else {
            viewHolder.setImageResource(R.id.img_like, R.mipmap.image_unlike);
            viewHolder.getView(R.id.img_like).setTag(0);
        }

        // A follow change updates musicUser too, so binding this row again keeps the new state.
        viewHolder.setOnClickListener(R.id.img_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注与取消关注
                int focus = (int) v.getTag();
                // The tag is always an Integer 1 or 0 written above, so the cast to int reads it
                // back.
                if (focus == 1) {
                    //已关注，再点击，变成取消关注
                    cancelFollowUser(true, musicUser, viewHolder.getView(R.id.img_like), viewHolder);
                } else {
                    // The listener passes the row's ViewHolder and its img_like view, so the
                    // success callback can update this row's icon and tag.
                    followUser(true, musicUser, viewHolder.getView(R.id.img_like), viewHolder);
                }
            }
        });
    }


    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
