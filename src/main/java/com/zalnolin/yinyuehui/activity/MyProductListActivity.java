/*
 * Shows a user's productions in a tabbed pager and runs an edit, delete and upload flow from the
 * title bar's right-hand text. initData reads the intent extras type, name and userId. It builds
 * two ZpFrament pages with types 1 and 2, and for type 1 it also builds a ZpRecordFrament page and
 * sets the "编辑" text. That right-hand text is the flow's state: onRightClick branches on "编辑",
 * "取消" or "删除", and onEventMsg rewrites it as rows are checked, noting the page in selectedPage
 * and gathering ZpModel rows in selectedItems. Confirming the dialog deletes a RecordModel through
 * RecordDao on page 2, or sends one production/delete request per gathered row on pages 0 and 1.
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
import com.zalnolin.yinyuehui.widget.MusicUploadDialog;
import com.zalnolin.yinyuehui.widget.PagerSlidingTabStrip;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.actionsheet.dialog.ActionSheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyProductListActivity extends BaseActivity {

    private PagerAdapter adapter;
    /**
     * Pages 0, 1 and 2 of the pager in that order; recordFragment stays null unless type is 1, in
     * which case there are only two pages.
     */
    private ZpFrament originalFragment = null;
    private ZpFrament coverFragment = null;
    private ZpRecordFrament recordFragment = null;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * Index of the page on screen, kept current by onPageSelected; the edit-mode toggles use it to
     * pick a fragment.
     */
    private int currentPage = 0;

    /** The page whose rows were last checked: the delete dialog acts on it. */
    private int selectedPage = 0;

    /**
     * 1 marks the viewer's own works: it adds the recordings page, the "编辑" entry point and isSelf
     * true in every page's arguments; the default is 1 when the extra is absent.
     */
    private int type;
    private String name;
    private String userId;
    /**
     * Only the latest record reported by a EVENTBUSMSG_DEL_RECORD message is kept, overwritten by
     * each message whether it checks or unchecks.
     */
    private RecordModel selectedRecord;
    private ZpModel selectedZp;
    private ConfirmDialog confirmDialog;
    /**
     * ZpModel rows checked on page 0 or 1; List.remove matches by equals, so an unchecked row must
     * compare equal to the one added.
     */
    private List<ZpModel> selectedItems = new ArrayList<>();


    /**
     * Posts one production/delete call to USER_URL carrying userId and productionId; the body type
     * is Void, so only the server message is shown, as a toast, on success or failure.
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
                        // The list asked for with the delete may answer before it: ask again now.
                        (selectedPage == 1 ? coverFragment : originalFragment).refreshData();
                    }

                    @Override
                    public void onFailure(BaseResBody res) {
                        statefulLayout.showContent();

                        ToastUtils.show(StringUtil.getValue(res.getMsg()));
                    }
                }, statefulLayout, true);
    }

    /**
     * Builds the non-cancelable confirm dialog and keeps it in confirmDialog so both click
     * listeners can dismiss it; every branch keys on selectedPage, the page where rows were
     * checked, not on the page now shown.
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
                        // Cancel drops the whole selection and takes that page out of edit mode,
                        // so a later delete starts with an empty list.
                        selectedItems.clear();

                        if (selectedPage == 2) {
                            recordFragment.setEditMode(false);
                        }

                        if (selectedPage == 1) {
                            coverFragment.setEditMode(false);
                        }

                        if (selectedPage == 0) {
                            originalFragment.setEditMode(false);
                        }

                        titlebar.setRightText("编辑");

                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                        // The recordings page removes the single selectedRecord from the local
                        // database and reloads the list; no network call is made.
                        if (selectedPage == 2) {
                            RecordDao recordDao = new RecordDao(MusicApp.getInstance());
                            recordDao.deleteRecord(selectedRecord);
                            recordFragment.refreshList();
                        }

                        if (selectedPage == 1) {
                            // One request per row, sent back to back without waiting: with three
                            // rows checked, three requests go out and each success triggers its
                            // own refresh of the page.
                            for (int i = 0 ; i < selectedItems.size(); i++) {
                                deleteProduction(selectedItems.get(i).getProductionId());
                            }
                            // This refresh runs at once, before any reply; the success callback
                            // asks again once the server has answered.
                            coverFragment.refreshData();
                            titlebar.setRightText("编辑");
                        }

                        if (selectedPage == 0) {
                            for (int i = 0 ; i < selectedItems.size(); i++) {
                                deleteProduction(selectedItems.get(i).getProductionId());
                            }
                            originalFragment.refreshData();
                            titlebar.setRightText("编辑");
                        }
                        // deleteProduction has already read each id, so clearing here does not
                        // affect requests still in flight.
                        selectedItems.clear();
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

        // run() is called directly, so the MediaStore query executes on the calling thread before
        // initViews returns.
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

        // The title names the owner only for type 2 with a non-empty name; for example name "A"
        // gives "A的作品".
        if (2 == type && !TextUtils.isEmpty(name)) {
            setTitle(name + "的作品");
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Titles must line up with the fragments list by index; the third title is added under the
        // same type check as recordFragment.
        titles.add("原创");
        titles.add("翻唱");
        if (1 == type) {
            titles.add("我的录音");
        }


        // Each page's arguments carry its list type (1, 2 or 3), the userId whose works it loads,
        // and isSelf true only when type is 1.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("userId", userId);
        if (1 == type) {
            bundle.putBoolean("isSelf", true);
        } else {
            bundle.putBoolean("isSelf", false);
        }
        // After a recreation the pager shows the pages it restored, so the fields point at those.
        originalFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 0, new ZpFrament());
        originalFragment.setArguments(bundle);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        bundle1.putString("userId", userId);
        if (1 == type) {
            bundle1.putBoolean("isSelf", true);
        } else {
            bundle1.putBoolean("isSelf", false);
        }
        coverFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 1, new ZpFrament());
        coverFragment.setArguments(bundle1);

        fragments.add(originalFragment);
        fragments.add(coverFragment);


        // Only type 1 gets the third page and the "编辑" text that opens the action sheet in
        // onRightClick.
        if (1 == type) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", 3);
            bundle2.putString("userId", userId);
            recordFragment = PagerAdapter.restoredOr(getSupportFragmentManager(), viewPager, 2, new ZpRecordFrament());
            recordFragment.setArguments(bundle2);
            fragments.add(recordFragment);
            titlebar.setRightText("编辑");
        }

        adapter = new PagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        tabs.setShouldExpand(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Carries the edit state across a swipe: "取消" puts the newly shown page into edit
                // mode and "编辑" takes it out. With "删除" neither branch runs, so pages keep their
                // modes and selectedPage still names the page with checked rows.
                if (titlebar.rightTextView.getText().toString().equals("取消")) {
                    // Position 2 exists only when type is 1, so recordFragment is set whenever
                    // this branch runs.
                    if (currentPage == 2) {
                        recordFragment.setEditMode(true);
                    }

                    if (currentPage == 1) {
                        coverFragment.setEditMode(true);
                    }

                    if (currentPage == 0) {
                        originalFragment.setEditMode(true);
                    }
                } else if ("编辑".equals(titlebar.rightTextView.getText().toString())) {
                    if (currentPage == 2) {
                        recordFragment.setEditMode(false);
                    }

                    if (currentPage == 1) {
                        coverFragment.setEditMode(false);
                    }

                    if (currentPage == 0) {
                        originalFragment.setEditMode(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // The right-hand text works as a three-state switch: "编辑" opens the action sheet, "取消"
        // leaves edit mode, "删除" asks for confirmation.
        if (titlebar.rightTextView.getText().toString().equals("编辑")) {

            new ActionSheetDialog(this)
                    .builder()
                    .setTitle("")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Choosing delete shows "取消" and lets the current page's rows be
                            // checked; each check then arrives as an EventBus message in
                            // onEventMsg.
                            titlebar.setRightText("取消");

                            if (currentPage == 2) {
                                recordFragment.setEditMode(true);
                            }

                            if (currentPage == 1) {
                                coverFragment.setEditMode(true);
                            }

                            if (currentPage == 0) {
                                originalFragment.setEditMode(true);
                            }
                        }
                    })
                    .addSheetItem("上传作品", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The upload dialog receives localMusic as filled by initViews; if the
                            // MediaStore query returned null, that list is empty.
                            MusicUploadDialog musicUploadDialog = new MusicUploadDialog(MyProductListActivity.this, localMusic, statefulLayout);
                            musicUploadDialog.show();
                        }
                    })
                    .show();
        } else if (titlebar.rightTextView.getText().toString().equals("取消")) {

            // Leaving edit mode only touches the page on screen; any other page keeps whatever
            // mode it had.
            titlebar.setRightText("编辑");

            if (currentPage == 2) {
                recordFragment.setEditMode(false);
            }

            if (currentPage == 1) {
                coverFragment.setEditMode(false);
            }

            if (currentPage == 0) {
                originalFragment.setEditMode(false);
            }


        } else if (titlebar.rightTextView.getText().toString().equals("删除")) {
            showDeleteConfirmDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so onEventMsg gets row-check messages
        // only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread; the two message codes
     * are handled by independent checks.
     */
    @Subscribe
    public void onEventMsg(EventBusMsg eventBusMsg) {


        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DEL_RECORD) {

            // A record check shows "删除" and an uncheck shows "取消"; no count is kept, so one record
            // at a time is the unit of deletion.
            selectedRecord = eventBusMsg.getBd().getParcelable("item");
            boolean isChecked = eventBusMsg.getBd().getBoolean("isChecked", false);

            if (isChecked == true) {
                // Noting the page at check time lets the confirm dialog act on it even after the
                // user swipes elsewhere.
                selectedPage = currentPage;
                titlebar.setRightText("删除");
            } else {
                titlebar.setRightText("取消");
            }
        }

        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DEL_RECORD_MUSIC) {

            selectedZp = eventBusMsg.getBd().getParcelable("item");
            boolean isChecked = eventBusMsg.getBd().getBoolean("isChecked", false);

            // Checking A then B gives two items and "删除"; unchecking A leaves one and still "删除";
            // unchecking B empties the list and the text returns to "取消".
            if (isChecked == true) {
                selectedItems.add(selectedZp);
                selectedPage = currentPage;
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
     * Clears musicList, then fills it with external audio ordered by TITLE_KEY; if the query
     * returns null the list is left empty.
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

            // IS_MUSIC is read for every row, but on Flyme every row is kept whatever its value.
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
            // An empty artist, or one holding "unknown" in any case such as "<unknown>", becomes
            // the R.string.unknown text.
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
            // The numeric row id becomes a string id, for example 42 gives "42".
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
