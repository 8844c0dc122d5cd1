/*
 * Robolectric tests that run the app's screens against the test backend's store, which is reset
 * before each test, for user u1. They cover collecting and uncollecting from four screens, recent
 * plays and play history, the collection tabs with their paging, and the sleep timer in settings.
 * setUp fills the fields that the helpers share. history writes the local music table that the
 * screens read, collected checks what the store recorded, and collectTwice, pick and find drive
 * views and dialogs. Order matters in setUp: the store is reset and the user logged in before home
 * is launched.
 */
package com.zalnolin.yinyuehui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.CollectListActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.PlayListActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.RecentPlayActivity;
import com.zalnolin.yinyuehui.activity.SettingActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import backend.Store;

/** M7 in its other places, M15 recent plays, M16 play history, M17 collections, X5 the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * The backend's data. Tests add collect rows to it and read it back to see what the screens
     * sent.
     */
    private Store store;
    private MusicDao musicDao;
    /**
     * Launched once per test; settings() navigates from it.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The reset comes first so every test starts from the same store. The login sets u1, the
        // user that collected() and obj() hard-code.
        store = TestBackend.reset();
        TestBackend.login("u1");
        // ShadowMediaPlayer can only play sources registered this way: 5000 is the duration in
        // milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.SERVER + "files/song.wav"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        home = TestBackend.launch(0);
        // Same local database that history() writes and the recent-play and history screens read.
        musicDao = new MusicDao(RuntimeEnvironment.getApplication());
        PlayerJobsTest.forgetImages();
    }

    /**
     * Copies each store record into the local music table as if it had been played. The id must
     * exist in the store with name, path, cover and lrc fields, or get(...) yields null and the
     * chained call fails. In m16, history("m1", "m3") shows m1 at row 0.
     */
    private void history(String... ids) {
        for (String id : ids) {
            JsonObject m = store.find("music", id);
            Music music = new Music();
            music.setMusicId(id);
            music.setTitle(m.get("name").getAsString());
            music.setPath(TestBackend.SERVER + m.get("path").getAsString());
            music.setCoverPath(TestBackend.SERVER + m.get("cover").getAsString());
            music.setLrcPath(TestBackend.SERVER + m.get("lrc").getAsString());
            // Type 1 is the same type number the collects use for songs in these tests, as
            // collected("m1", 1) shows.
            music.setIsCollect(0);
            music.setMusicType(1);
            musicDao.saveMusic(music);
        }
    }

    /**
     * True when the store holds a collect row for u1 with this objId and type. The tests use type
     * 1 for songs, 2 for radio programs, 3 for videos and 4 for sheets.
     */
    private boolean collected(String objId, int type) {
        return store.first("collects", c -> c.get("userId").getAsString().equals("u1")
                && c.get("objId").getAsString().equals(objId) && c.get("type").getAsInt() == type) != null;
    }

    /**
     * Matches only the latest toast, so a newer toast hides the one being waited for.
     */
    private static void toastIs(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call takes the next intent from the shadow's queue of started activities. Two calls
     * return two different starts, and the call fails with a NullPointerException if nothing was
     * started.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the view twice: the first collects, the second cancels; the store follows each answer. */
    private void collectTwice(View star, String objId, int type) {
        star.performClick();
        // The view's tag holds the collected flag as an Integer. A null tag or one of another type
        // fails the check, so the wait ends only when the store and the tag agree.
        TestBackend.idleUntil(() -> collected(objId, type) && Integer.valueOf(1).equals(star.getTag()));
        star.performClick();
        TestBackend.idleUntil(() -> !collected(objId, type) && Integer.valueOf(0).equals(star.getTag()));
    }

    @Test
    public void m7_collectOnRadioVideoSheetAndPlayerHeart() {
        Activity radio = Robolectric.buildActivity(RadioInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RadioInfoActivity.class).putExtra("pgId", "p1")).setup().get();
        // Waits until the screen has set its tag from the loaded state, so the first tap starts
        // from that state.
        TestBackend.idleUntil(() -> radio.findViewById(R.id.img_dz).getTag() != null);
        collectTwice(radio.findViewById(R.id.img_dz), "p1", 2);

        Activity video = Robolectric.buildActivity(VideoInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class).putExtra("videoId", "v1")).setup().get();
        TestBackend.idleUntil(() -> video.findViewById(R.id.img_sc).getTag() != null);
        collectTwice(video.findViewById(R.id.img_sc), "v1", 3);

        Activity sheet = Robolectric.buildActivity(SongListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongListActivity.class).putExtra("musicSheetId", "s3")).setup().get();
        TestBackend.idleUntil(() -> sheet.findViewById(R.id.img_icon_sc).getTag() != null);
        collectTwice(sheet.findViewById(R.id.img_icon_sc), "s3", 4);
        // The last toast after both taps is the one from cancelling.
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        Activity player = Robolectric.buildActivity(PlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("musicId", "m3")
                        .putExtra("name", "晨光").putExtra("musicUrl", TestBackend.SERVER + "files/song.wav")).setup().get();
        // Cleared so the null check below proves that neither tap on the player's heart shows a
        // toast.
        ShadowToast.reset();
        collectTwice(player.findViewById(R.id.img_dz), "m3", 1);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m15_recentPlaysShowCountAndMySheets() {
        history("m1", "m2");
        Activity player = Robolectric.buildActivity(PlayActivity.class).setup().get();
        player.findViewById(R.id.ivMenu).performClick();
        assertEquals(RecentPlayActivity.class.getName(), started(player));

        Activity a = Robolectric.buildActivity(RecentPlayActivity.class).setup().get();
        // The count of local history rows, which history() just set to two.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_play_num)).getText().toString());
        ListView sheets = a.findViewById(R.id.lv_list);
        // The adapter's count includes header views, so they are subtracted to count only the
        // sheets.
        TestBackend.idleUntil(() -> sheets.getAdapter().getCount() - sheets.getHeaderViewsCount() == 2);
        // The first row after the headers is sheet s1; a click on that row opens SongListActivity.
        sheets.getAdapter().getView(sheets.getHeaderViewsCount(), null, sheets).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("musicSheetId"));
        a.findViewById(R.id.layout_recent_play).performClick();
        assertEquals(PlayListActivity.class.getName(), started(a));
    }

    @Test
    public void m15_loggedOutShowsNoSheets() {
        TestBackend.logout();
        Activity a = Robolectric.buildActivity(RecentPlayActivity.class).setup().get();
        ListView sheets = a.findViewById(R.id.lv_list);
        // Gives pending loads a second of main-looper time, so an empty list means no sheets were
        // loaded, not that loading hadn't finished yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, sheets.getAdapter().getCount() - sheets.getHeaderViewsCount());
        assertEquals("0", ((TextView) a.findViewById(R.id.tv_play_num)).getText().toString());
    }

    @Test
    public void m16_historyRowActions() {
        history("m1", "m3");
        Activity a = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_musicerlist);
        assertEquals(2, list.getAdapter().getCount());

        // This same row view is reused for every action below, down to the delete.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.menuIv).performClick();
        // A fresh view for position 0 shows the expanded area, so the expanded state is kept by
        // the adapter, not only by the old row view.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.layout_clicked_info).getVisibility());

        row.findViewById(R.id.tv_sc).performClick();
        toastIs("收藏成功");
        assertTrue(collected("m1", 1));

        row.findViewById(R.id.tv_tj).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheets = ShadowDialog.getLatestDialog();
        ListView sheetList = sheets.findViewById(R.id.list_song_type);
        // Row 1 of the dialog's sheet list is the sheet the song is added to.
        sheetList.getAdapter().getView(1, null, sheetList).performClick();
        toastIs("添加成功");

        row.findViewById(R.id.tv_xz).performClick();
        DownLoadDao downloads = new DownLoadDao(RuntimeEnvironment.getApplication());
        // A queued download stores the server URL; finished rows hold a local path instead (see
        // PlayerJobsTest).
        assertEquals(TestBackend.SERVER + "files/song.wav", downloads.findById("m1").getUrl());

        row.findViewById(R.id.tv_fx).performClick();
        // Picks the third share target; under the test runtime the share fails and a failure toast
        // follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        toastIs("QQ 分享失败啦");

        row.findViewById(R.id.content).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("m1", info.getStringExtra("musicId"));

        row.findViewById(R.id.btnDelete).performClick();
        // The delete removes the row from both the adapter and the local table, leaving m3.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("m3", musicDao.getAllMusic().get(0).getMusicId());
        assertEquals(1, musicDao.getAllMusic().size());
    }

    @Test
    public void m17_fourCollectionTabsOpenTheirScreens() {
        // Only types 2 to 4 are added here, so the song tab's single row must come from the reset
        // store.
        store.add("collects", obj("p1", 2));
        store.add("collects", obj("v1", 3));
        store.add("collects", obj("s2", 4));
        CollectListActivity a = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        String[] names = {"南方的风", "夜听", "现场", "轻音乐时光"};
        Class<?>[] screens = {MusicInfoActivity.class, RadioInfoActivity.class, VideoInfoActivity.class, SongListActivity.class};
        // Type n is page n − 1, and names and screens are indexed the same way. For example, type
        // 3 is page 2, shows the video title and opens VideoInfoActivity.
        for (int type = 1; type <= 4; type++) {
            pager.setCurrentItem(type - 1);
            // Runs pending work so the page's fragment has a view before tabList looks for it;
            // tabList throws if none has one.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = PlayerJobsTest.tabList(a, type);
            TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(names[type - 1], ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
            row.performClick();
            assertEquals(screens[type - 1].getName(), started(a));
        }
    }

    @Test
    public void m17_nextPageAfterAFailedLoadMore() {
        // The loop runs from 0 to MAX_LIMIT inclusive, adding MAX_LIMIT + 1 rows. With a limit of
        // 20 that is 21 rows: a full first page plus one row for the next page.
        for (int i = 0; i <= AppConfig.MAX_LIMIT; i++) {
            store.add("collects", obj("m1", 1));
        }
        CollectListActivity a = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView list = PlayerJobsTest.tabList(a, 1);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT);
        // Passes only once the row beyond the first page is listed, after a load-more attempt has
        // failed.
        TestBackend.retryFailedPage(list, () -> list.getAdapter().getCount() > AppConfig.MAX_LIMIT);
    }

    /**
     * Builds a collect row with exactly the fields collected() reads.
     */
    private static JsonObject obj(String objId, int type) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", "u1");
        c.addProperty("objId", objId);
        c.addProperty("type", type);
        return c;
    }

    private static void pick(Dialog picker, int row) {
        // Searches the dialog's window tree for the first ListView and passes the row as both
        // position and id. It then taps the TextView whose text is "确定". If either is missing,
        // find returns null and the call fails.
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
        list.performItemClick(null, row, row);
        find(picker.getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // text is compared only after a cast to TextView, so a non-null text needs T to be
        // TextView or a subclass.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        // ListViews are not searched into, so adapter rows are skipped; children are searched
        // depth-first, in order, and the first match wins.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Home → 我的 → 设置. */
    private SettingActivity settings() {
        home.findViewById(R.id.tv_tab_me).performClick();
        home.findViewById(R.id.rlSetting).performClick();
        // Builds the settings screen from the intent the settings row started on home.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void x5_sleepTimerStopsPlaybackAndClosesScreensWhenDue() {
        SettingActivity a = settings();
        a.findViewById(R.id.ivTimeSwitch).performClick();
        // Row 0 sets the delay named in the toast. The looper then advances 9 minutes (not yet
        // due) and 2 more (11 in total), which brackets a 10-minute timer.
        pick(ShadowDialog.getLatestDialog(), 0);
        assertEquals("10分钟后停止播放", ShadowToast.getTextOfLatestToast());
        // The default of false makes a missing key fail the check instead of passing by default.
        assertTrue(MusicApp.getSharedData().getBoolean(AppConfig.KEY_IS_CLOSED, false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(a.isFinishing());
    }

    @Test
    public void x5_switchingOffCancelsTheTimer() {
        SettingActivity a = settings();
        a.findViewById(R.id.ivTimeSwitch).performClick();
        pick(ShadowDialog.getLatestDialog(), 4);
        assertEquals("1.5小时后停止播放", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ivTimeSwitch).performClick();
        assertEquals("定时停止播放已取消", ShadowToast.getTextOfLatestToast());
        // The default of true here plays the same role: only a stored false passes.
        assertFalse(MusicApp.getSharedData().getBoolean(AppConfig.KEY_IS_CLOSED, true));
        // Two hours is past the 1.5-hour delay, so a timer still running would have finished the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertFalse(a.isFinishing());
    }
}
