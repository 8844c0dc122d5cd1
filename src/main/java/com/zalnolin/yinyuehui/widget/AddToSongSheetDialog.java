/*
 * Shows a bottom sheet that lists the user's song sheets so one song can be added to a chosen
 * sheet. The constructor styles the window and builds the list through initViews. Tapping a row
 * calls addSongToSheet with the dialog's musicId and that row's sheet id, which sends the request
 * and closes the dialog whether it succeeds or fails. A separate button closes the dialog and
 * opens MySongListAddActivity to create a new sheet.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MySongListAddActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.MultiItemTypeAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class AddToSongSheetDialog extends Dialog {
    private Context context;
    /**
     * The constructor replaces this with its argument, which may be null; initViews then skips the
     * list adapter.
     */
    private List<MusicSheet> songSheets = new ArrayList<>();
    private StatefulLayout statefulLayout;
    private String musicId;
    private View contentView;

    public AddToSongSheetDialog(Context context, List<MusicSheet> songSheets, StatefulLayout statefulLayout, String musicId) {
        super(context, R.style.PinDialog);
        this.context = context;
        this.songSheets = songSheets;
        this.musicId = musicId;
        this.statefulLayout = statefulLayout;

        // The window is pinned to the bottom and stretched to full width with wrap-content height,
        // and its decor padding is cleared so the sheet reaches the screen edges.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        LayoutInflater inflater = window.getLayoutInflater();
        // Inflated without a parent and wired up by initViews before it becomes the window
        // content.
        contentView = inflater.inflate(R.layout.song_dialog, null);
        initViews(contentView);
        window.setContentView(contentView);
    }

    /**
     * 将音乐加入指定歌单
     *
     * @param musicId
     * @param musicSheetId
     */
    private void addSongToSheet(final StatefulLayout statefulLayout, boolean closeAble, String musicId, String musicSheetId) {
        // The request body holds the logged-in user's id read from shared data, plus the song id
        // and sheet id passed in.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        paramMap.put("musicId", musicId);
        paramMap.put("musicSheetId", musicSheetId);
        NetClient<Void> netClient = new NetClient<>(ApiUrls.USER_URL);
        // Posts to list/music/add on the user API; the Void type token means no response payload
        // is read. The status layout and the closeAble flag go to the client as given.
        netClient.sendReq("list/music/add", new TypeToken<Void>() {
                }.getType(), paramMap, new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void data, String msg) {
                        // On success the status layout returns to its content state, the server
                        // message is toasted and the dialog closes.
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(msg));
                        dismiss();
                    }

                    @Override
                    public void onFailure(BaseResBody baseResModel) {
                        // Failure takes the same steps, but it closes the dialog before toasting
                        // the server's message.
                        statefulLayout.showContent();
                        dismiss();
                        ToastUtils.show(StringUtil.getValue(baseResModel.getMsg()));
                    }
                }, statefulLayout, closeAble
        );
    }


    private void initViews(View view) {
        ListView listView = (ListView) view.findViewById(R.id.list_song_type);
        // With a null list no adapter is set, but the create button below is still wired.
        if (songSheets != null) {
            final MultiItemTypeAdapter<MusicSheet> adapter = new CommonAdapter<MusicSheet>(context, R.layout.item_my_song, songSheets) {

                @Override
                protected void convert(ViewHolder holder, final MusicSheet sheet, int position) {
                    TextView nameText = holder.getView(R.id.tv_name);
                    nameText.setText(StringUtil.getValue(sheet.getMusicSheetName()));
                    ImageView iconImage = holder.getView(R.id.img_icon);
                    Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(sheet.getMusicCover())).placeholder(R.color.gray_de).into(iconImage);
                    // The listener is set again on every bind because row views are recycled, so
                    // each row always adds to the sheet it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addSongToSheet(statefulLayout, false, musicId, sheet.getMusicSheetId());
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
            // Sizes the list to four rows measured from the first row: a 60 px row gives a 240 px
            // list. Fewer sheets leave blank space and more sheets scroll. The step is skipped for
            // an empty list, so index 0 always exists here.
            if (songSheets.size()>0){
                View item0 = adapter.getView(0, null, listView);
                // UNSPECIFIED specs let the row report its natural height.
                item0.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, item0.getMeasuredHeight()*4);
                listView.setLayoutParams(layoutParams);
            }
        }

        TextView createSongText = (TextView) view.findViewById(R.id.tv_create_song);
        createSongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the picker before opening the activity that creates a new sheet, using
                // the context given to the constructor.
                dismiss();
                Intent intent = new Intent(context, MySongListAddActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
