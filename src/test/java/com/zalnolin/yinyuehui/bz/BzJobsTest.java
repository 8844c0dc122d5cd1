/*
 * Exercises the accompaniment screens under Robolectric against a backend reset per test and
 * logged in as u1. The tests cover the recommended and own tabs of MyBzListActivity, downloading,
 * deleting, searching, uploading, and picking an upload for the recorder. Every activity is
 * started through start, which records its controller so that tearDown can destroy it. List tabs
 * are located by their fragment's type argument, and rows are built straight from adapters. An
 * AccompanyDao over the application context checks what downloads saved, and downloaded seeds it
 * with finished records backed by temporary files. The yinyuehui.scan.dir property points lyric
 * scanning at a temporary folder and is cleared after each test.
 */
package com.zalnolin.yinyuehui.bz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.TestMediaStore;
import com.zalnolin.yinyuehui.activity.MyBzAddActivity;
import com.zalnolin.yinyuehui.activity.MyBzListActivity;
import com.zalnolin.yinyuehui.activity.MyUploadActivity;
import com.zalnolin.yinyuehui.activity.RecordMusicActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.activity.SearchResultActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.widget.SongSelectDialog;
import com.zalnolin.yinyuehui.widget.UploadBzDialog;

import backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BzJobsTest {

    /**
     * Gives each test fresh files for seeded tracks, lyric folders and cover images, and deletes
     * them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Store store;
    private AccompanyDao dao;
    /**
     * Controllers of every activity built through start, in start order; tearDown destroys each
     * one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
        dao = new AccompanyDao(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Destroyed screens leave the EventBus, so they don't hear the next test's events.
        for (ActivityController<?> c : started) {
            // An exception from one destroy is swallowed, so the remaining screens are still
            // destroyed and the property is still cleared.
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Cleared even when a test never set it, so a scan folder set by an upload test cannot
        // carry into the next test.
        System.clearProperty("yinyuehui.scan.dir");
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // The controller is registered before setup, so a screen whose setup throws is still
        // destroyed in tearDown.
        started.add(c);
        return c.setup().get();
    }

    private static ListView tab(MyBzListActivity a, int type) {
        // Tabs are matched by their fragment's int type argument rather than by position; these
        // tests use type 1 for the recommended list and type 2 for my list. Fragments without
        // arguments are skipped. The match must already have a view, so call this only after
        // setup.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == type) {
                return f.getView().findViewById(R.id.lv_catalog);
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    private static View row(ListView list, int i) {
        // The row is built detached from the adapter, so clicks on its children reach whatever
        // listeners the adapter attached, without any layout.
        return list.getAdapter().getView(i, null, list);
    }

    /** More than a page of accompaniments on the server, so a load-more on my tab would find rows to append. */
    private void fullPageOnServer() {
        // Ids run from x0 to x(MAX_LIMIT-1). bz1_nextPageAfterAFailedLoadMore then sets rec=1 on
        // every accs row, the seeded ones included, and expects MAX_LIMIT + 3 rows in the end.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject acc = new JsonObject();
            acc.addProperty("id", "x" + i);
            acc.addProperty("name", "伴奏" + i);
            store.rows("accs").add(acc);
        }
    }

    /** The list once the screen has had time to answer a load-more. */
    private static ListView settled(ListView list) throws InterruptedException {
        // The helper drains pending work, waits half a second for a delayed load-more to fire,
        // then drains again. A load-more slower than that would land after the list is checked.
        TestBackend.idleUntil(() -> true);
        Thread.sleep(500);
        TestBackend.idleUntil(() -> true);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private AccompanyModel downloaded(String accId, String name) throws Exception {
        AccompanyModel m = new AccompanyModel();
        m.setAccId(accId);
        m.setAccName(name);
        // tmp.newFile creates an empty file, so the record points at a real but zero-length track.
        m.setAccPath(tmp.newFile(accId + ".wav").getPath());
        // Status "2" is what the download tests read back once a download has completed, so this
        // record counts as already downloaded.
        m.setStatus("2");
        dao.save(m);
        return m;
    }

    private static void clickText(View root, String label) {
        // contentEquals compares the label against the CharSequence without converting it. Because
        // recursion visits every child, every matching view in the tree is clicked, not only the
        // first.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    @Test
    public void bz1_recommendedTabListsRecommendedAccompaniments() {
        MyBzListActivity a = start(MyBzListActivity.class, null);
        ListView list = tab(a, 1);
        // Only the two recommended rows are expected on type 1, polled until the count matches.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("小夜曲伴奏", text(row(list, 0), R.id.titleTv));
        assertEquals("童年伴奏", text(row(list, 1), R.id.titleTv));
    }

    @Test
    public void bz1_nextPageAfterAFailedLoadMore() {
        fullPageOnServer();
        store.rows("accs").forEach(acc -> acc.addProperty("rec", 1));
        ListView list = tab(start(MyBzListActivity.class, null), 1);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT);
        // retryFailedPage receives the list and the condition that must hold once the next page
        // finally arrives: all MAX_LIMIT + 3 rows.
        TestBackend.retryFailedPage(list, () -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT + 3);
    }

    @Test
    public void bz2_downloadIconSavesTrackAndLyricsLocally() {
        MyBzListActivity a = start(MyBzListActivity.class, null);
        ListView list = tab(a, 1);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.img_down).performClick();
        // Status is "1" right after the click, before the download ends. The poll then waits for a
        // .lrc path whose file exists, after which status must be "2" and the track must be
        // non-empty.
        assertEquals("1", dao.findByAccId("a1").get(0).getStatus());
        TestBackend.idleUntil(() -> dao.findByAccId("a1").get(0).getLrcPath().endsWith(".lrc")
                && new File(dao.findByAccId("a1").get(0).getLrcPath()).exists());
        AccompanyModel m = dao.findByAccId("a1").get(0);
        assertEquals("2", m.getStatus());
        assertTrue(new File(m.getAccPath()).length() > 0);
    }

    @Test
    public void bz3_myTabOpensTheRecorderWithTheTrack() throws Exception {
        downloaded("a1", "小夜曲伴奏");
        fullPageOnServer();
        MyBzListActivity a = start(MyBzListActivity.class, null);
        // One local record plus a full server page: after any load-more has had time to run, my
        // tab must still show exactly the one local row.
        ListView list = settled(tab(a, 2));
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.content).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordMusicActivity.class.getName(), next.getComponent().getClassName());
        // Services are bound before RecordMusicActivity starts, here and again in
        // bz7_pickMyUploadLoadsItIntoTheRecorder.
        TestBackend.bindServices();
        RecordMusicActivity r = start(RecordMusicActivity.class, next);
        // The recorder shows a prefix followed by the track name, which confirms the Intent
        // carried the chosen track.
        assertEquals("演唱:小夜曲伴奏", text(r.getWindow().getDecorView(), R.id.tv_record_name));
    }

    @Test
    public void bz4_deleteRemovesTheDownloadedTrack() throws Exception {
        downloaded("a1", "小夜曲伴奏");
        downloaded("a2", "童年伴奏");
        fullPageOnServer();
        MyBzListActivity a = start(MyBzListActivity.class, null);
        ListView list = settled(tab(a, 2));
        // Deleting row 0 of two must leave one row on screen and one record with status "2" in the
        // DAO.
        row(list, 0).findViewById(R.id.btnModify).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, dao.getAccompaniesByStatus("2").size());
    }

    private SearchResultActivity searchFor(String words, SearchActivity[] search) {
        // The search screen opens in record mode, and isRecord must be passed on to the result
        // screen.
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("isRecord", true));
        // search[0] hands the search activity back to the caller, since the method itself returns
        // the result activity.
        search[0] = s;
        EditText et = s.findViewById(R.id.et_search);
        et.setText(words);
        et.requestFocus();
        // Focus is set on both the view and the shadow before Enter is sent, so the key event
        // reaches et_search as the focused field.
        shadowOf(s).setCurrentFocus(et);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isRecord", false));
        SearchResultActivity r = start(SearchResultActivity.class, next);
        ListView list = r.findViewById(R.id.lv_search);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicking the first result starts either the download or the already-added path,
        // depending on the DAO.
        row(list, 0).performClick();
        return r;
    }

    @Test
    public void bz5_searchAndDownloadClosesSearchWithTheTrack() {
        SearchActivity[] s = new SearchActivity[1];
        SearchResultActivity r = searchFor("童年", s);
        // The result screen finishing marks a successful download. The search screen must then
        // finish with RESULT_OK and the downloaded model under resultItem.
        TestBackend.idleUntil(r::isFinishing);
        assertTrue(ShadowToast.showedToast("下载成功"));
        AccompanyModel m = dao.findByAccId("a2").get(0);
        assertEquals("2", m.getStatus());
        assertTrue(new File(m.getAccPath()).exists());
        assertTrue(new File(m.getLrcPath()).exists());
        ShadowActivity search = shadowOf(s[0]);
        assertTrue(s[0].isFinishing());
        assertEquals(Activity.RESULT_OK, search.getResultCode());
        AccompanyModel result = search.getResultIntent().getParcelableExtra("resultItem");
        assertEquals("a2", result.getAccId());
    }

    @Test
    public void bz5_alreadyAddedAndFailedDownloads() throws Exception {
        // With a2 already saved, the same search only toasts that the track is already in the
        // download list.
        downloaded("a2", "童年伴奏");
        searchFor("童年", new SearchActivity[1]);
        assertTrue(ShadowToast.showedToast("已经添加到下载列表"));

        // a3's path is changed to files/none.wav and the download is expected to fail. The result
        // screen must stay open, and the DAO must keep no record for a3.
        store.find("accs", "a3").addProperty("path", "files/none.wav");
        SearchResultActivity r = searchFor("后来", new SearchActivity[1]);
        TestBackend.idleUntil(() -> ShadowToast.showedToast("下载失败请重试"));
        assertFalse(r.isFinishing());
        assertTrue(dao.findByAccId("a3").isEmpty());
    }

    @Test
    public void bz6_uploadLocalSongWithCoverAndLyric() throws Exception {
        File song = tmp.newFile("晴天.wav");
        // The song gets four bytes, and a lyric with the same base name goes in a separate folder.
        // The scan property points lyric lookup at that folder, and TestMediaStore lists the song
        // for the upload dialog.
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        File lrcDir = tmp.newFolder("lrc");
        Files.write(new File(lrcDir, "晴天.lrc").toPath(), "[00:00.00]晴天".getBytes(StandardCharsets.UTF_8));
        System.setProperty("yinyuehui.scan.dir", lrcDir.getPath());
        TestMediaStore.install(song.getPath(), "晴天", "");

        MyBzListActivity a = start(MyBzListActivity.class, null);
        a.findViewById(R.id.iv_right).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick instanceof UploadBzDialog);
        ListView songs = pick.findViewById(R.id.lv);
        // A null view at position 0 selects the only listed song, and the next Intent must carry
        // its file path.
        songs.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(song.getPath(), next.getStringExtra("path"));

        MyBzAddActivity b = start(MyBzAddActivity.class, next);
        b.findViewById(R.id.tvUserSign).performClick();
        // clickText walks the dialog's view tree to click the option that has this label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent picker = shadowOf(b).getNextStartedActivity();
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(TestBackend.png(tmp));
        // The picker result is fed back as a result string list holding one PNG path, and ivPic
        // turns visible once the cover has been taken.
        shadowOf(b).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        TestBackend.idleUntil(() -> b.findViewById(R.id.ivPic).getVisibility() == View.VISIBLE);

        b.findViewById(R.id.layout_lrc).performClick();
        // The lyric dialog appears only after scanning, and item 0 is the lyric file from the scan
        // folder.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SongSelectDialog);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        assertEquals("晴天.lrc", text(b.getWindow().getDecorView(), R.id.tvUseraddLrcRight));

        ((EditText) b.findViewById(R.id.etUserSign)).setText("晴天伴奏");
        // Saving uploads everything and finishes the screen. The stored row is found by name and
        // must belong to u1, with cover, lyric and track all under files/upload/, and track and
        // lyric at different paths.
        b.findViewById(R.id.tv_right).performClick();
        TestBackend.idleUntil(b::isFinishing);
        JsonObject acc = store.first("accs", x -> "晴天伴奏".equals(x.get("name").getAsString()));
        assertEquals("u1", acc.get("owner").getAsString());
        assertTrue(acc.get("cover").getAsString().startsWith("files/upload/"));
        assertTrue(acc.get("lrc").getAsString().startsWith("files/upload/"));
        assertTrue(acc.get("path").getAsString().startsWith("files/upload/"));
        assertFalse(acc.get("path").equals(acc.get("lrc")));
    }

    @Test
    public void bz6_checksBeforeUpload() throws Exception {
        MyBzListActivity a = start(MyBzListActivity.class, null);
        a.findViewById(R.id.iv_right).performClick();
        // Without TestMediaStore.install, the upload button only toasts that the local library has
        // no songs.
        assertTrue(ShadowToast.showedToast("本地音乐库暂无歌曲"));

        File song = tmp.newFile("a.wav");
        MyBzAddActivity b = start(MyBzAddActivity.class,
                new Intent().putExtra("song", "a").putExtra("path", song.getPath()));
        // The row count is taken first, so the test can show that neither failed check uploaded
        // anything.
        int before = store.rows("accs").size();
        b.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowToast.showedToast("请输入伴奏名称"));
        // An empty scan folder makes the lyric button toast that no local lyrics exist, after the
        // save without a name has already toasted.
        System.setProperty("yinyuehui.scan.dir", tmp.newFolder("empty").getPath());
        b.findViewById(R.id.layout_lrc).performClick();
        TestBackend.idleUntil(() -> ShadowToast.showedToast("本地无歌词信息"));
        assertEquals(before, store.rows("accs").size());
    }

    @Test
    public void bz7_myUploadsLoadAFailedNextPageOnTheNextScroll() {
        // Using <= gives MAX_LIMIT + 1 uploads owned by u1: one full page plus one row for the
        // next page.
        for (int i = 0; i <= AppConfig.MAX_LIMIT; i++) {
            JsonObject acc = new JsonObject();
            acc.addProperty("name", "上传" + i);
            acc.addProperty("owner", "u1");
            store.add("accs", acc);
        }
        ListView list = start(MyUploadActivity.class, new Intent()).findViewById(R.id.lv_catalog);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT);
        TestBackend.retryFailedPage(list, () -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT + 1);
    }

    @Test
    public void bz7_pickMyUploadLoadsItIntoTheRecorder() {
        JsonObject mine = new JsonObject();
        mine.addProperty("name", "我的伴奏");
        mine.addProperty("owner", "u1");
        mine.addProperty("path", "files/song.wav");
        mine.addProperty("lrc", "files/song.lrc");
        mine.addProperty("rec", 0);
        // store.add returns the new row's id, which is later used to look up the downloaded record
        // in the DAO.
        String id = store.add("accs", mine);
        TestBackend.bindServices();
        RecordMusicActivity r = start(RecordMusicActivity.class, null);
        r.findViewById(R.id.tv_right).performClick();
        // The right button opens a chooser dialog. Its my-product option must start the upload
        // list for a result with request code 667.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_my_product).performClick();
        ShadowActivity.IntentForResult next = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(667, next.requestCode);

        MyUploadActivity m = start(MyUploadActivity.class, next.intent);
        ListView list = m.findViewById(R.id.lv_catalog);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Picking the row finishes the upload list at once. The recorder, still running in this
        // test, then toasts as the lyric and then the song download. The record under the new id
        // ends with status "2", and the recorder's title shows the upload's name.
        row(list, 0).performClick();
        assertTrue(m.isFinishing());
        TestBackend.idleUntil(() -> ShadowToast.showedToast("歌词下载成功"));
        assertEquals("2", dao.findByAccId(id).get(0).getStatus());
        assertTrue(ShadowToast.showedToast("歌曲下载成功"));
        assertEquals("演唱:我的伴奏", text(r.getWindow().getDecorView(), R.id.tv_record_name));
    }
}
