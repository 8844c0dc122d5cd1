/*
 * Shows the recordings page alone inside a pager, with the tab strip hidden. initData reads type
 * and userId and builds both ZpFrament pages and the ZpRecordFrament with their arguments, but
 * only the ZpRecordFrament goes into the pager. currentPage is fixed at 2, so the confirm dialog's
 * active branch deletes selectedRecord through RecordDao. onEventMsg switches the title bar's
 * right-hand text between "删除" and "取消" as rows are checked, and collects checked ZpModel rows in
 * selectedItems. initViews fills localMusic from MediaStore on the calling thread.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.PagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.fragment.ZpFrament;
import com.zalnolin.yinyuehui.fragment.ZpRecordFrament;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.model.db.ZpModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.SystemUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyProductRecordActivity extends BaseActivity {

    private PagerAdapter adapter;
    /**
     * Built with arguments in initData but never added to the pager; only the dialog branches for
     * pages 0 and 1 refer to them.
     */
    private ZpFrament originalFragment = null;
    private ZpFrament coverFragment = null;
    private ZpRecordFrament recordFragment = null;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * The pager holds only the recordings page, which the dialog's branches know as page 2.
     */
    private int currentPage = 2;

    /**
     * Defaults to 1 when the extra is absent; here it only decides the isSelf flag of the two
     * ZpFrament pages.
     */
    private int type;
    private String name;
    private String userId;
    /**
     * The latest record reported by a EVENTBUSMSG_DEL_RECORD message, replaced by each such
     * message whether it checks or unchecks.
     */
    private RecordModel selectedRecord;
    private ZpModel selectedZp;
    private ConfirmDialog confirmDialog;
    /**
     * ZpModel rows reported as checked; removal relies on ZpModel equals to find the row that was
     * added.
     */
    private List<ZpModel> selectedItems = new ArrayList<>();


    /**
     * Posts production/delete to USER_URL with userId and productionId; both outcomes restore the
     * content view and toast the server message, with no list refresh.
     */
    private void deleteProduction(String productionId) {

        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("productionId", productionId);

        new NetClient<Void>(ApiUrls.USER_URL).sendReq("production/delete",
                new TypeToken<Void>() {}.getType(),
                map, new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void res, String msg) {
                        statefulLayout.showContent();

                        ToastUtils.show(StringUtil.getValue(msg));
                    }

                    @Override
                    public void onFailure(BaseResBody res) {
                        statefulLayout.showContent();

                        ToastUtils.show(StringUtil.getValue(res.getMsg()));
                    }
                }, statefulLayout, true);
    }

    /**
     * Non-cancelable confirm dialog; confirmDialog is held in a field so the listeners can dismiss
     * it.
     */
    private void showDeleteConfirmDialog() {
        confirmDialog = new ConfirmDialog.Builder(this)
                .cancelable(false)
                .view(R.layout.dialog_confirm_save).heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .text("是否确定删除?", R.id.tv_tips_content)
                .addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                        // With currentPage at 2, cancel takes the recordings page out of edit mode
                        // and the text returns to "编辑".
                        if (currentPage == 2) {
                            recordFragment.setEditMode(false);
                        }

                        if (currentPage == 1) {
                            coverFragment.setEditMode(false);
                        }

                        if (currentPage == 0) {
                            originalFragment.setEditMode(false);
                        }

                        titlebar.setRightText("编辑");

                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                        // Removes only selectedRecord from the local database and reloads the
                        // recordings list; the right-hand text is left as it is.
                        if (currentPage == 2) {
                            RecordDao recordDao = new RecordDao(MusicApp.getInstance());
                            recordDao.deleteRecord(selectedRecord);
                            recordFragment.refreshList();
                        }

                        if (currentPage == 1) {
                            // One request per selected row, sent without waiting for replies; the
                            // refresh below runs before any of them answer.
                            for (int i = 0 ; i < selectedItems.size(); i++) {
                                deleteProduction(selectedItems.get(i).getProductionId());
                            }
                            coverFragment.refreshData();
                            titlebar.setRightText("编辑");
                        }

                        if (currentPage == 0) {
                            for (int i = 0 ; i < selectedItems.size(); i++) {
                                deleteProduction(selectedItems.get(i).getProductionId());
                            }
                            originalFragment.refreshData();
                            titlebar.setRightText("编辑");
                        }
                    }
                })
                .build();
        confirmDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    private PagerSlidingTabStrip tabs;

    private ViewPager viewPager;

    @Override
    public void initViews() {

        // run() is invoked directly, so loadLocalMusic executes synchronously on the calling
        // thread.
        new Runnable() {
            public void run() {
                loadLocalMusic(MusicApp.getInstance(), localMusic);
            }
        }.run();
    }

    @Override
    public void initData() {
        setTitle("我的作品");

        type = getIntent().getIntExtra("type", 1);
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // A single page needs no tabs; titles is never filled here, so the adapter gets an empty
        // title list.
        tabs.setVisibility(View.GONE);


        // Arguments mirror those of the list screen: list type, userId, and isSelf true only when
        // type is 1.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("userId", userId);
        if (1 == type) {
            bundle.putBoolean("isSelf", true);
        } else {
            bundle.putBoolean("isSelf", false);
        }
        // Plain construction rather than restoredOr, since this page never sits in the pager.
        originalFragment = new ZpFrament();
        originalFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        bundle1.putString("userId", userId);
        if (1 == type) {
            bundle1.putBoolean("isSelf", true);
        } else {
            bundle1.putBoolean("isSelf", false);
        }
        coverFragment = new ZpFrament();
        coverFragment.setArguments(bundle1);


        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 3);
        bundle2.putString("userId", userId);
        // After a recreation the pager shows the page it restored, so the field points at that.
        recordFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 0, new ZpRecordFrament());
        // Type 3 selects the recordings list; no isSelf flag is put in this bundle.
        recordFragment.setArguments(bundle2);
        // The only pager entry, at index 0, matching the index given to restoredOr above.
        fragments.add(recordFragment);

        adapter = new PagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy so check messages reach onEventMsg only while the
        // activity lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the posting thread since no thread mode is given; the two message
     * codes are checked independently.
     */
    @Subscribe
    public void onEventMsg(EventBusMsg eventBusMsg) {


        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DEL_RECORD) {

            selectedRecord = eventBusMsg.getBd().getParcelable("item");
            boolean isChecked = eventBusMsg.getBd().getBoolean("isChecked", false);

            // A check shows "删除" and an uncheck "取消"; only the latest record is held, so one
            // record is deleted at a time.
            if (isChecked == true) {
                titlebar.setRightText("删除");
            } else {
                titlebar.setRightText("取消");
            }
        }

        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DEL_RECORD_MUSIC) {

            selectedZp = eventBusMsg.getBd().getParcelable("item");
            boolean isChecked = eventBusMsg.getBd().getBoolean("isChecked", false);

            // Check A, check B: two items and "删除"; uncheck A: one item, still "删除"; uncheck B:
            // empty list and "取消".
            if (isChecked == true) {
                selectedItems.add(selectedZp);
                if (selectedItems.size() > 0) {
                    titlebar.setRightText("删除");
                }
            } else {
                selectedItems.remove(selectedZp);
                if (selectedItems.size() > 0) {
                    titlebar.setRightText("删除");
                } else {
                    titlebar.setRightText("取消");
                }
            }
        }
    }

    private List<Music> localMusic = new ArrayList<>();

    /**
     * Clears musicList and refills it from external audio sorted by TITLE_KEY; a null cursor
     * leaves it empty.
     */
    public void loadLocalMusic(Context context, List<Music> musicList) {
        // get music from MediaStore.Audio

        musicList.clear();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);

        if (cursor == null) {
            // query failed
            return;
        }

        while (cursor.moveToNext()) {

            // IS_MUSIC is read for every row, but on Flyme no row is skipped by it.
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
            // outside Flyme, skip entries not flagged as music
            boolean flymeOS = SystemUtils.isFlyme();
            if (!flymeOS) {
                if (isMusic == 0) {
                    continue;
                }
            }

            long itemId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));

            String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            String unknown = context.getString(R.string.unknown);
            // An empty artist, or one containing "unknown" in any letter case such as "<unknown>",
            // is shown as the R.string.unknown text.
            if (TextUtils.isEmpty(artist) || artist.toLowerCase().contains("unknown")) {
                artist = unknown;
            }


            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));

            Music music = new Music();
            // The numeric MediaStore id becomes the music id string, for example 42 gives "42".
            music.setMusicId(itemId + "");
            music.setType(Music.Type.LOCAL);
            music.setTitle(songTitle);
            music.setArtist(artist);
            music.setAlbum(album);
            music.setDuration(duration);
            music.setPath(url);
            music.setFileName(fileName);
            music.setFileSize(size);

            musicList.add(music);
        }
        cursor.close();
    }
}
