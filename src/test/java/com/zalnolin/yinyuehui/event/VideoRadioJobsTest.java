/*
 * Robolectric tests for the radio program grid, the radio screen and the video screens against a
 * reset store with u1 logged in. They cover paging, play and pause with a play counter, a
 * member-only gate, sharing, collecting, comments, and how the screens behave when their info
 * never loads. Results are read from views, toasts and dialogs, the store, shared preferences, and
 * the PlayService held by AppState. Helpers wait for each screen's info to load, seen as its
 * play-count label being filled, before tests act on it.
 */
package com.zalnolin.yinyuehui.event;

import com.google.gson.JsonObject;
import static com.zalnolin.yinyuehui.TestBackend.text;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.RecommendProgramListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.activity.VideoListActivity;
import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.service.PlayService;
import com.zalnolin.yinyuehui.sheet.SheetJobsTest;

import backend.Store;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1600dp-tall screen lays out at least three grid cells as children; tests that need scrolling
 * override it with a shorter screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoRadioJobsTest {

    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    /**
     * Reads child i, so the index matches the data position only while the grid is scrolled to its
     * top.
     */
    private static String cellName(AbsListView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tvMusicName)).getText().toString();
    }

    private static void comment(Activity a, String content) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(content);
        a.findViewById(R.id.tv_send_comment).performClick();
    }

    /**
     * Counts stored comments of one kind, such as "radio" or "video", on one object id.
     */
    private int comments(String kind, String objId) {
        return store.count("comments", c -> c.get("kind").getAsString().equals(kind) && c.get("objId").getAsString().equals(objId));
    }

    /**
     * Reads the stored play counter of row id in table; it throws if the row does not exist.
     */
    private int plays(String table, String id) {
        return store.find(table, id).get("play").getAsInt();
    }

    @Test
    public void v1_programGrid_opensRadioAndPlayer() {
        // Built without an intent.
        RecommendProgramListActivity a = Robolectric.buildActivity(RecommendProgramListActivity.class).setup().get();
        AbsListView grid = a.findViewById(R.id.lv_video);
        TestBackend.idleUntil(() -> grid.getChildCount() >= 3);
        assertEquals("夜听", cellName(grid, 0));
        // The second cell is program p2, and its id travels in the pgId extra.
        grid.getChildAt(1).performClick();
        Intent radio = shadowOf(a).getNextStartedActivity();
        assertEquals(RadioInfoActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("p2", radio.getStringExtra("pgId"));
        // The right header button opens the player screen.
        a.findViewById(R.id.iv_right).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h470dp") // a grid taller than the screen
    public void v1_nextPageAppendsInPlaceAndAFailedOneIsRetried() {
        // Three programs are seeded, so 18 copies of p1 make 21: a full page of 20 and one row on
        // the second page.
        for (int i = 0; i < 18; i++) {
            JsonObject p = store.find("programs", "p1").deepCopy();
            p.remove("id");
            store.add("programs", p);
        }
        RecommendProgramListActivity a = Robolectric.buildActivity(RecommendProgramListActivity.class).setup().get();
        AbsListView grid = a.findViewById(R.id.lv_video);
        // Counts the grid's rows with the helper from SheetJobsTest.
        TestBackend.idleUntil(() -> SheetJobsTest.count(grid) == 20);
        TestBackend.retryFailedPage(grid, () -> SheetJobsTest.count(grid) == 21);
        // Lets pending scroll work on the main looper run for 100 ms before the position is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A first visible position past 0 shows the grid kept its place after appending instead of
        // jumping back to the top.
        assertTrue(grid.getFirstVisiblePosition() > 0);
    }

    /** From a fresh launch, the radio screen after its info has loaded. */
    private RadioInfoActivity radio(String pgId) {
        // Launches the app first so the play service is in place before the radio screen needs it.
        TestBackend.launch(0);
        // The program's audio url gets a 60 s media info so ShadowMediaPlayer can prepare it; an
        // unregistered source would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.SERVER + "files/song.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        RadioInfoActivity a = Robolectric.buildActivity(RadioInfoActivity.class,
                new Intent().putExtra("pgId", pgId).putExtra("imagUrl", "files/cover.png")).setup().get();
        // The play-count label is filled only once the program info has loaded.
        TestBackend.idleUntil(() -> text(a, R.id.tv_play_num).startsWith("播放次数:"));
        return a;
    }

    @Test
    public void v2_radio_savedAsType2_playsPausesAndCountsFirstPlay() {
        RadioInfoActivity a = radio("p1");
        assertEquals("夜听", text(a, R.id.tv_title));
        assertEquals("播放次数:300", text(a, R.id.tv_play_num));
        List<Music> saved = new MusicDao(a).getAllMusic();
        // Opening the radio saves p1 in the local music table with type 2.
        assertTrue(saved.stream().anyMatch(m -> "p1".equals(m.getMusicId()) && m.getMusicType() == 2));
        PlayService service = AppState.getPlayService();
        a.findViewById(R.id.img_play).performClick();
        // The first play raises the count from 300 to 301, both on screen and in the store.
        TestBackend.idleUntil(() -> service.isPlaying() && text(a, R.id.tv_play_num).equals("播放次数:301"));
        // 301 in the store shows the increment was saved, not only displayed.
        assertEquals(301, plays("programs", "p1"));
        assertEquals("p1", TestBackend.prefs().getString(AppConfig.KEY_RADIO_ID, ""));
        a.findViewById(R.id.img_play).performClick();
        // A second tap pauses playback instead of stopping it.
        assertTrue(service.isPausing());
        // Pausing clears the stored radio id to an empty string; the default "x" would be returned
        // only if the key were missing.
        assertEquals("", TestBackend.prefs().getString(AppConfig.KEY_RADIO_ID, "x"));
        a.findViewById(R.id.img_play).performClick();
        TestBackend.idleUntil(service::isPlaying);
        // Resuming after a pause does not count as a first play, so the count stays at 301.
        assertEquals(301, plays("programs", "p1"));
        service.onError(null, 1, 0); // the service stops on its own: the next tap plays again
        a.findViewById(R.id.img_play).performClick();
        // Playing again after the stop stores p1 as the current radio once more.
        assertEquals("p1", TestBackend.prefs().getString(AppConfig.KEY_RADIO_ID, ""));
        TestBackend.idleUntil(service::isPlaying);
    }

    @Test
    public void v2_v5_radioAndVideoWaitForTheirInfo() {
        // With the server unreachable, the info never loads; online() in finally restores it even
        // if an assertion fails.
        TestBackend.offline();
        try {
            RadioInfoActivity r = Robolectric.buildActivity(RadioInfoActivity.class, new Intent().putExtra("pgId", "p1")).setup().get();
            // The failed info load reports a toast.
            TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the info failed
            r.findViewById(R.id.img_play).performClick();
            r.findViewById(R.id.img_dz).performClick();
            r.findViewById(R.id.img_share).performClick();
            // Taps play, like and share, then picks the first share target, all with no info
            // loaded.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Clearing the toast lets the next wait see the video screen's own failure toast.
            ShadowToast.reset();
            VideoInfoActivity v = Robolectric.buildActivity(VideoInfoActivity.class, new Intent().putExtra("videoId", "v1")).setup().get();
            TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            v.findViewById(R.id.img_sc).performClick();
            // Neither screen crashed or closed while its info was missing.
            assertFalse(r.isFinishing() || v.isFinishing());
        } finally {
            TestBackend.online();
        }
    }

    @Test
    public void v2_memberRadio_gatedUntilPaid() {
        // p2 is member-only and u1 is not a member at first.
        RadioInfoActivity a = radio("p2");
        PlayService service = AppState.getPlayService();
        a.findViewById(R.id.img_play).performClick();
        // The tap shows the member gate dialog instead of playing.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(service.isPlaying() || service.isPreparing());
        // A gated tap leaves the count at 150.
        assertEquals(150, plays("programs", "p2"));
        ShadowDialog.getLatestDialog().dismiss();
        // Making u1 a member in the store lets the next tap through.
        store.find("users", "u1").addProperty("vip", 1);
        a.findViewById(R.id.img_play).performClick();
        // Paid playback starts and counts once: 150 becomes 151.
        TestBackend.idleUntil(() -> service.isPlaying() && plays("programs", "p2") == 151);
    }

    @Test
    public void m10_radioShareReachesThePlatform() {
        RadioInfoActivity a = radio("p1");
        a.findViewById(R.id.img_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Waits for the exact failure toast the share of the first target reports.
        TestBackend.idleUntil(() -> "WEIXIN 分享失败啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void v3_commentOnRadio_andEmptyIsRefused() {
        RadioInfoActivity a = radio("p1");
        comment(a, "");
        // An empty comment is refused locally.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        comment(a, "好节目");
        ListView list = a.findViewById(R.id.lv_musicinfo);
        // The list counts data rows only, without header or footer views.
        TestBackend.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The radio's comment was stored with kind "radio" on p1.
        assertEquals(1, comments("radio", "p1"));
        assertEquals("", text(a, R.id.et_comment));
    }

    @Test
    public void v4_videoList_hotAndNewestTabs() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The first two fragments are the hot and newest tabs.
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        AbsListView hot = tabs.get(0).getView().findViewById(R.id.lv_video);
        AbsListView newest = tabs.get(1).getView().findViewById(R.id.lv_video);
        // Both tabs load on their own; each must lay out at least three cells.
        TestBackend.idleUntil(() -> hot.getChildCount() >= 3 && newest.getChildCount() >= 3);
        assertEquals("现场", cellName(hot, 0));
        assertEquals("排练花絮", cellName(newest, 0));
        a.findViewById(R.id.coverBtn).performClick();
        // Tapping the cover button toggles its selected state.
        assertTrue(a.findViewById(R.id.coverBtn).isSelected());
        newest.getChildAt(0).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        // The first newest cell is video v2, passed in the videoId extra.
        assertEquals("v2", video.getStringExtra("videoId"));
    }

    @Test
    @Config(qualifiers = "h600dp") // the first page does not fit
    public void v4_nextPageAfterAFailedLoadMoreKeepsThePlace() {
        // MAX_LIMIT extra videos with explicit ids are added straight to the table.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", "x" + i);
            v.addProperty("name", "视频" + i);
            // Added directly to the row list, so the id set above is kept as given.
            store.rows("videos").add(v);
        }
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        AbsListView hot = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_video);
        // The first page holds MAX_LIMIT rows.
        TestBackend.idleUntil(() -> hot.getCount() == AppConfig.MAX_LIMIT);
        // The seeded videos make up the second page: 3 more after the retry.
        TestBackend.retryFailedPage(hot, () -> hot.getCount() == AppConfig.MAX_LIMIT + 3);
        // The grid stays scrolled past the top after the retried page is appended.
        assertTrue(hot.getFirstVisiblePosition() > 0);
    }

    private static VideoInfoActivity video(String videoId) {
        VideoInfoActivity a = Robolectric.buildActivity(VideoInfoActivity.class,
                new Intent().putExtra("videoId", videoId).putExtra("imgUrl", "files/cover.png")).setup().get();
        // Waits until the video info has loaded, seen as a filled play-count label.
        TestBackend.idleUntil(() -> text(a, R.id.tv_play_num).startsWith("播放次数:"));
        return a;
    }

    @Test
    public void v5_watchVideo_playCollectShare() {
        VideoInfoActivity a = video("v1");
        assertEquals("现场", text(a, R.id.tv_title));
        JCVideoPlayerStandard player = a.findViewById(R.id.video_view);
        player.performClick();
        // A hidden thumbnail shows playback started.
        assertEquals(View.GONE, player.thumbImageView.getVisibility());
        View collect = a.findViewById(R.id.img_sc);
        collect.performClick();
        // The collect button's tag is 1 once the video is collected and 0 once it is removed.
        TestBackend.idleUntil(() -> Integer.valueOf(1).equals(collect.getTag()));
        assertEquals(1, store.count("collects", c -> c.get("objId").getAsString().equals("v1")));
        collect.performClick();
        TestBackend.idleUntil(() -> Integer.valueOf(0).equals(collect.getTag()));
        // A second tap removes the collect row from the store.
        assertEquals(0, store.count("collects", c -> c.get("objId").getAsString().equals("v1")));
        a.findViewById(R.id.img_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        // String.valueOf turns a missing toast into "null" so the check does not throw while
        // waiting.
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("分享失败啦"));
    }

    @Test
    public void v5_memberVideo_gatedWhenNotPaid() {
        VideoInfoActivity a = video("v2");
        // For a member-only video the gate opens by itself, without tapping play.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog gate = ShadowDialog.getLatestDialog();
        // The gate's tip text starts with the member-only message.
        assertTrue(((TextView) gate.findViewById(R.id.tv_tips)).getText().toString().startsWith("该内容仅限会员"));
        JCVideoPlayerStandard player = a.findViewById(R.id.video_view);
        player.performClick();
        // The player does not start while unpaid, so the thumbnail stays visible.
        assertEquals(View.VISIBLE, player.thumbImageView.getVisibility());
    }

    @Test
    public void v6_commentOnVideo_andEmptyIsRefused() {
        VideoInfoActivity a = video("v1");
        comment(a, "");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        comment(a, "精彩");
        ListView list = a.findViewById(R.id.lv_musicinfo);
        TestBackend.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The video's comment was stored with kind "video" on v1.
        assertEquals(1, comments("video", "v1"));
    }
}
