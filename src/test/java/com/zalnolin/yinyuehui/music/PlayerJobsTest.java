/*
 * Robolectric tests of the player screen on top of the play service, of play-all from three list
 * screens, of downloads, and of the downloads screen. setUp resets the backend, logs in u1,
 * registers the song file with the media shadow and launches home. It then takes the service from
 * AppState, where the last line of this paragraph's list notes it can also be cleared. queue fills
 * the local table and refreshes the service's list, player opens PlayActivity with a full intent,
 * and firstLine reads the lyrics view's private lines. tabList is shared with LibraryJobsTest, and
 * one test sets the service in AppState to null to model a player that shows before the service is
 * bound.
 */
package com.zalnolin.yinyuehui.music;

import static com.zalnolin.yinyuehui.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.MyDownLoadActivity;
import com.zalnolin.yinyuehui.activity.OriginalMusicListActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.RankListActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.e.PlayMode;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;
import com.zalnolin.yinyuehui.service.PlayService;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.widget.LrcLine;
import com.zalnolin.yinyuehui.widget.LrcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** M11–M14: the player over PlayService, 播放全部, downloads and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Every queued song and every player intent points at this one server file.
     */
    private static final String SONG = TestBackend.SERVER + "files/song.wav";
    private PlayService service;
    private MusicDao musicDao;

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.login("u1");
        playable(SONG);
        TestBackend.launch(0);
        // Read after the launch; the tests hold this instance while the screens act on it.
        service = AppState.getPlayService();
        musicDao = new MusicDao(RuntimeEnvironment.getApplication());
        forgetImages();
    }

    /** Glide outlives each test's application; its caches keep what an earlier test decoded or stored. */
    static void forgetImages() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        glide.clearMemory();
        // Glide's disk cache must be cleared off the main thread. The join keeps the step
        // synchronous so the test starts with empty caches, and an interrupt fails the test as an
        // AssertionError.
        Thread t = new Thread(glide::clearDiskCache);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void playable(String source) {
        // The media shadow can only open sources registered here: 5000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private void queue(String... ids) {
        for (String id : ids) {
            Music m = new Music();
            m.setMusicId(id);
            // The title comes from the store, while the path and lyrics URL are the same for all
            // songs.
            m.setTitle(TestBackend.store().find("music", id).get("name").getAsString());
            m.setPath(SONG);
            m.setLrcPath(TestBackend.SERVER + "files/song.lrc");
            m.setMusicType(1);
            musicDao.saveMusic(m);
        }
        // Lets the service pick up the rows just saved, so next and previous step through them in
        // the order they were saved.
        service.updateMusicList();
    }

    private static PlayActivity player(String musicId, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("name", name).putExtra("musicUrl", SONG).putExtra("imgUrl", TestBackend.SERVER + "files/cover.png")
                .putExtra("musicId", musicId).putExtra("isCollect", 0).putExtra("autoPlay", true)
                .putExtra("artist", "小林").putExtra("lrcPath", TestBackend.SERVER + "files/song.lrc");
        // autoPlay is true, so the screen starts playback of the song given in the intent.
        return Robolectric.buildActivity(PlayActivity.class, i).setup().get();
    }

    /** The text of the lyrics view's first line, null while it has none. */
    private static String firstLine(LrcView lrc) {
        // Read by reflection from the private field "lines", so renaming that field breaks this
        // helper.
        List<LrcLine> lines = ReflectionHelpers.getField(lrc, "lines");
        return lines.isEmpty() ? null : lines.get(0).getText();
    }

    @Test
    public void m11_playPauseNextPrevSeekAndLyrics() throws Exception {
        // 南方的风's lyrics are on the device already; 晨光's come from the server.
        File south = new File(FileDownLoadUtil.basePath + "南方的风.lrc");
        // The folder may not exist on a fresh runtime, and deleting 晨光.lrc forces that song's
        // lyrics to come from the server.
        south.getParentFile().mkdirs();
        new File(FileDownLoadUtil.basePath + "晨光.lrc").delete();
        // Written as GBK bytes, the encoding the lyrics reader is expected to handle.
        Files.write(south.toPath(), "[00:00.00]南方\n".getBytes("GBK"));
        // m2 sits in the middle of the queue, so next goes to m3 (晨光) and previous comes back to
        // m2.
        queue("m1", "m2", "m3");
        PlayActivity a = player("m2", "南方的风");
        LrcView lrc = a.findViewById(R.id.lrc_view_single);
        TestBackend.idleUntil(() -> service.isPlaying());
        // The play button is selected while playing and unselected while paused.
        assertTrue(a.findViewById(R.id.iv_play).isSelected());
        assertEquals("南方", firstLine(lrc));

        a.findViewById(R.id.iv_play).performClick();
        assertTrue(service.isPausing());
        assertFalse(a.findViewById(R.id.iv_play).isSelected());
        a.findViewById(R.id.iv_play).performClick();
        assertTrue(service.isPlaying());

        // next to 晨光: the old lines go and the hint shows while its lyrics download
        a.findViewById(R.id.iv_next).performClick();
        assertEquals("晨光", text(a, R.id.tv_title));
        assertFalse(lrc.hasLines());
        assertEquals("正在搜索歌词", ReflectionHelpers.getField(lrc, "emptyText"));
        // back before that download is done: when it is, 南方的风's lines stay
        a.findViewById(R.id.iv_prev).performClick();
        assertEquals("南方", firstLine(lrc));
        // Waits until the download for 晨光 has written its file, then runs whatever that completion
        // posted.
        TestBackend.idleUntil(() -> service.isPlaying() && new File(FileDownLoadUtil.basePath + "晨光.lrc").isFile());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("m2", service.getPlayingMusic().getMusicId());
        assertEquals("南方", firstLine(lrc));

        // 晨光 again: its own lyrics, now from the lyrics folder
        a.findViewById(R.id.iv_next).performClick();
        TestBackend.idleUntil(() -> service.isPlaying());
        assertEquals("m3", service.getPlayingMusic().getMusicId());
        // The server's song.lrc, now saved as 晨光.lrc, begins with this line.
        assertEquals("小夜曲", firstLine(lrc));
        // seeking moves the line
        SeekBar bar = a.findViewById(R.id.sb_progress);
        // The bar's maximum equals the registered duration of 5000 ms.
        assertEquals(5000, bar.getMax());
        bar.setProgress(150);
        // Called directly because setProgress alone does not run the seek. At 150 ms the current
        // line becomes index 1, the second line.
        a.onStopTrackingTouch(bar);
        assertEquals(1, (int) ReflectionHelpers.getField(lrc, "currentIndex"));
        assertEquals(150, bar.getProgress());
        // back to 南方的风 before the seek's scroll to the third line runs: its one line stays
        a.findViewById(R.id.iv_prev).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("南方", firstLine(lrc));

        // Tapping the cover switches to the lyrics, and tapping the lyrics switches back.
        a.findViewById(R.id.album_cover_view).performClick();
        assertEquals(View.VISIBLE, lrc.getVisibility());
        lrc.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.album_cover_view).getVisibility());
    }

    @Test
    public void m11_modeButtonCyclesThreeModesWithToasts() {
        PlayActivity a = player("m1", "小夜曲");
        // Set after the screen is built so the cycle starts from LOOP: each tap goes
        // LOOP→SHUFFLE→SINGLE→LOOP, and each step shows its own toast.
        Preferences.savePlayMode(PlayMode.LOOP.getValue());
        String[] toasts = {"随机播放", "单曲循环", "列表循环"};
        PlayMode[] modes = {PlayMode.SHUFFLE, PlayMode.SINGLE, PlayMode.LOOP};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.iv_mode).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], PlayMode.fromValue(Preferences.getPlayMode()));
        }
    }

    @Test
    public void m11_seekWhileStoppedResetsAndSingleModeRepeatsTheSong() {
        queue("m1", "m2");
        PlayActivity a = player("m1", "小夜曲");
        SeekBar bar = a.findViewById(R.id.sb_progress);
        Preferences.savePlayMode(PlayMode.SINGLE.getValue());
        TestBackend.idleUntil(() -> service.isPlaying());
        player("m1", "小夜曲"); // opened again on the playing song: it keeps playing
        assertTrue(service.isPlaying());
        // Six seconds is past the 5000 ms song, so it completes once. In SINGLE mode, m1 plays
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        TestBackend.idleUntil(() -> service.isPlaying());
        assertEquals("m1", service.getPlayingMusic().getMusicId());

        Preferences.savePlayMode(PlayMode.LOOP.getValue());
        // After switching to LOOP, the next completion moves on to m2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        TestBackend.idleUntil(() -> service.isPlaying());
        assertEquals("m2", service.getPlayingMusic().getMusicId());

        // The service's error callback, with no player passed. After it, a seek is refused and the
        // bar goes back to 0.
        service.onError(null, 1, 0);
        bar.setProgress(900);
        a.onStopTrackingTouch(bar);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void m11_seekBeforeTheServiceIsBound() {
        AppState.setPlayService(null); // a new process: the player shows before the service binds
        PlayActivity a = player("m1", "小夜曲");
        SeekBar bar = a.findViewById(R.id.sb_progress);
        bar.setProgress(900);
        a.onStopTrackingTouch(bar);
        // With no service, the seek is refused the same way.
        assertEquals(0, bar.getProgress());
    }

    private void playAllFrom(Activity list, int listId, String firstId, int rows, int saved) {
        ListView lv = list.findViewById(listId);
        TestBackend.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == rows);
        // Set to SINGLE first, so the check below proves that play-all switches the mode to LOOP.
        Preferences.savePlayMode(PlayMode.SINGLE.getValue());
        list.findViewById(R.id.layout_paly_all).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(firstId, next.getStringExtra("musicId"));
        assertTrue(next.getBooleanExtra("autoPlay", false));
        assertEquals(PlayMode.LOOP, PlayMode.fromValue(Preferences.getPlayMode()));
        // saved counts across the earlier calls in the same test, because the table isn't cleared
        // between calls: 4, then 6, then still 6.
        assertEquals(saved, musicDao.getAllMusic().size());
        assertEquals(saved, service.getMusicList().size());
    }

    @Test
    public void m12_playAllFromOriginalListSheetAndRank() {
        playAllFrom(Robolectric.buildActivity(OriginalMusicListActivity.class).setup().get(), R.id.lv_songlist, "m1", 4, 4);
        Intent sheet = new Intent(RuntimeEnvironment.getApplication(), SongListActivity.class)
                .putExtra("musicSheetId", "s3").putExtra("musicSheetName", "民谣小站").putExtra("musicNum", 3);
        playAllFrom(Robolectric.buildActivity(SongListActivity.class, sheet).setup().get(), R.id.lv_songlist, "m2", 3, 6);
        Intent rank = new Intent(RuntimeEnvironment.getApplication(), RankListActivity.class).putExtra("type", 1);
        playAllFrom(Robolectric.buildActivity(RankListActivity.class, rank).setup().get(), R.id.lv_ranklist, "m1", 4, 6);
    }

    @Test
    public void m13_m14_downloadFromPlayerListsTheSongAndPlaysTheFile() throws Exception {
        PlayActivity a = player("m1", "小夜曲");
        // The list screen is recreated (as on a configuration change) before the download ends.
        MyDownLoadActivity downloads = Robolectric.buildActivity(MyDownLoadActivity.class).setup().recreate().get();
        a.findViewById(R.id.ivDownload).performClick();
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        DownLoadDao dao = new DownLoadDao(RuntimeEnvironment.getApplication());
        // These tests treat type 2 as finished downloads and type 1 as queued ones.
        TestBackend.idleUntil(() -> dao.getDownloadsByType(2).size() == 1);
        DownLoadModel done = dao.getDownloadsByType(2).get(0);
        assertEquals("m1", done.getDowoLoadId());
        byte[] song = Files.readAllBytes(Paths.get("stubs/server/files/song.wav"));
        // A finished row's URL is a local path, whose bytes equal the server's stub file.
        assertTrue(java.util.Arrays.equals(song, Files.readAllBytes(Paths.get(done.getUrl()))));

        // 已下载 tab (the second page) lists it; a tap plays the downloaded file.
        ListView done2 = tabList(downloads, 2);
        // Tab 1 is the queued downloads, which are empty once the download is done.
        assertEquals(0, tabList(downloads, 1).getAdapter().getCount());
        TestBackend.idleUntil(() -> done2.getAdapter().getCount() == 1);
        // The downloaded path must also be registered before the player can open it.
        playable(done.getUrl());
        done2.getAdapter().getView(0, null, done2).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(done.getUrl(), play.getStringExtra("musicUrl"));

        a.findViewById(R.id.ivDownload).performClick();
        // A second tap is refused because the song is already listed.
        assertEquals("已经在下载列表中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m13_failedDownloadLeavesTheListAndNoPathIsRefused() {
        DownLoadDao dao = new DownLoadDao(RuntimeEnvironment.getApplication());
        FileDownLoadUtil.download("files/none.wav", "m9", "无", "m9", "", 0, "");
        // The row is queued immediately. After the failure toast, no row of either type remains.
        assertEquals(1, dao.getDownloadsByType(1).size());
        TestBackend.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dao.getDownloadsByType(1).size() + dao.getDownloadsByType(2).size());

        // An empty path is refused with a toast.
        FileDownLoadUtil.download("", "m1", "小夜曲", "m1", "", 0, "");
        assertEquals("暂无可下载的歌曲", ShadowToast.getTextOfLatestToast());
    }

    static ListView tabList(android.support.v4.app.FragmentActivity a, int type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments without arguments are skipped. getInt gives 0 when "type" is absent, and a
            // fragment whose view isn't created yet is also skipped.
            if (f.getArguments() != null && f.getArguments().getInt("type") == type && f.getView() != null) {
                return f.getView().findViewById(R.id.lv_catalog);
            }
        }
        throw new AssertionError("no tab of type " + type);
    }
}
