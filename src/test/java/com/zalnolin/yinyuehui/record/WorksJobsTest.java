/*
 * Tests the works screen, MyProductListActivity. Its ViewPager holds pages of server works and, on
 * the owner's screen, a page of local recordings. It also tests uploading a local song through
 * MyProductAddActivity. Local recordings are seeded by saveRecording, which writes a WAV, stores a
 * RecordModel and registers the file with ShadowMediaPlayer. Server works come from TestBackend's
 * store, which is reset before each test with u1 logged in. Helpers open the screen, switch pages,
 * find a page's ListView by its fragment and build rows from the adapters. deleteRow walks the
 * whole edit, delete, check and confirm sequence.
 */
package com.zalnolin.yinyuehui.record;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.TestMediaStore;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.MyProductAddActivity;
import com.zalnolin.yinyuehui.activity.MyProductListActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.fragment.ZpFrament;
import com.zalnolin.yinyuehui.fragment.ZpRecordFrament;
import com.zalnolin.yinyuehui.model.db.RecordModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static com.zalnolin.yinyuehui.record.RecordJobsTest.click;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.clickDialog;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.clickDialogText;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.recordDir;
import static com.zalnolin.yinyuehui.TestBackend.text;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.writeTake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RW7–RW12: my recordings, works of mine and of others, uploading a local song. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {

    /**
     * Reads the recordings table back. It is built on the Robolectric application so it sees what
     * the screens wrote.
     */
    private RecordDao dao;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.login("u1");
        dao = new RecordDao(RuntimeEnvironment.getApplication());
    }

    /**
     * The id doubles as the file name under recordDir. The time is a fixed timestamp string, so
     * every seeded recording shares it.
     */
    private RecordModel saveRecording(String id, String name) throws Exception {
        writeTake(id, 1);
        RecordModel m = new RecordModel();
        m.setRecordId(id);
        m.setRecordName(name);
        m.setTime("20240501100000");
        m.setSavePath(recordDir() + id);
        dao.saveRecord(m);
        // Gives ShadowMediaPlayer a MediaInfo for this path with a 1000 ms duration and no
        // preparation delay, so the playback dialog has media it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getSavePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return m;
    }

    /**
     * Passes type, name and userId as extras. It idles the main looper once so posted setup work
     * runs. Server-loaded rows can still arrive later, which is why tests wait with idleUntil.
     */
    private static MyProductListActivity openWorks(int type, String name, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProductListActivity.class)
                .putExtra("type", type).putExtra("name", name).putExtra("userId", userId);
        MyProductListActivity a = Robolectric.buildActivity(MyProductListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void showPage(MyProductListActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the page's fragment: works of the type (1, 2) or, for 3, my recordings. */
    private static ListView list(MyProductListActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // 3 is not a fragment argument; it selects the recordings fragment. For 1 and 2, the
            // ZpFrament whose "type" argument equals it is chosen. Before a page has been shown
            // its fragment may be missing, and then the AssertionError below is thrown.
            boolean match = type == 3 ? f instanceof ZpRecordFrament
                    : f instanceof ZpFrament && f.getArguments().getInt("type") == type;
            if (match) return f.getView().findViewById(R.id.lv_catalog);
        }
        throw new AssertionError("no page of type " + type);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh view on each call with no convertView, so what it shows reflects the
        // adapter's data at that moment.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowTitle(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.titleTv)).getText().toString();
    }

    /** 编辑 → 删除 → check row i → 删除 → confirm. */
    private static void deleteRow(MyProductListActivity a, ListView list, int i) {
        click(a, R.id.tv_right);
        clickDialogText("删除");
        // In delete mode the right button first shows the cancel text. Checking a row turns it
        // into the delete text, and the check below expects that.
        assertEquals("取消", text(a, R.id.tv_right));
        // The row checkbox is visible only in delete mode.
        CheckBox box = row(list, i).findViewById(R.id.img_down);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // Lets the header update from the check before its text is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除", text(a, R.id.tv_right));
        click(a, R.id.tv_right);
        assertEquals("是否确定删除?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_content)).getText());
        clickDialog(R.id.tv_confirm);
    }

    @Test
    public void rw7_playMyRecording_streamsItAtFullVolume() throws Exception {
        saveRecording("r7.wav", "第七首");
        // Type 1 with u1 as userId opens the owner's screen. For the owner, page 2 holds the
        // recordings.
        MyProductListActivity a = openWorks(1, null, "u1");
        showPage(a, 2);
        ListView list = list(a, 3);
        assertEquals(1, list.getAdapter().getCount());
        // The playback dialog opens from the row's content area, not from an item click on the
        // list.
        row(list, 0).findViewById(R.id.content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("第七首", ((TextView) d.findViewById(R.id.tv_record_name)).getText().toString());
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Opening the dialog must have raised the music stream to its maximum volume.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        ImageView play = d.findViewById(R.id.img_play);
        // Each click toggles the play icon, and the drawable's source resource shows which state
        // it is in.
        play.performClick();
        assertEquals(R.mipmap.icon_recor_pause_continue, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.icon_record_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.tv_close_dialog).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void rw7_recordingSavedElsewhere_showsOnReturn() throws Exception {
        saveRecording("r1.wav", "第一首");
        ActivityController<MyProductListActivity> c = Robolectric.buildActivity(MyProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProductListActivity.class).putExtra("type", 1).putExtra("userId", "u1")).setup();
        showPage(c.get(), 2);
        assertEquals(1, list(c.get(), 3).getAdapter().getCount());
        // The screen is stopped while a second recording is saved elsewhere. After restart and
        // resume the page must have reloaded from the DAO, so the count goes from 1 to 2.
        c.pause().stop();
        saveRecording("r2.wav", "第二首");
        c.restart().resume();
        assertEquals(2, list(c.get(), 3).getAdapter().getCount());
    }

    @Test
    public void rw8_renameRecording_keepsIdAndPath_emptyNameRefused() throws Exception {
        saveRecording("r8.wav", "旧名字");
        MyProductListActivity a = openWorks(1, null, "u1");
        showPage(a, 2);
        ListView list = list(a, 3);
        row(list, 0).findViewById(R.id.btnModify).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_record_name);
        assertEquals("旧名字", name.getText().toString());
        // An empty name is refused with a toast. The stored row keeps its old name, as checked
        // right after.
        name.setText("");
        clickDialog(R.id.tv_confirm);
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        assertEquals("旧名字", dao.getUserRecords().get(0).getRecordName());
        name.setText("新名字");
        clickDialog(R.id.tv_confirm);
        List<RecordModel> all = dao.getUserRecords();
        assertEquals(1, all.size());
        assertEquals("新名字", all.get(0).getRecordName());
        // Renaming changes only the name; the id and the save path stay as saveRecording set them.
        assertEquals(recordDir() + "r8.wav", all.get(0).getSavePath());
        // A freshly built row shows the new name, so the adapter's data was updated too.
        assertEquals("新名字", ((TextView) row(list, 0).findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void rw9_deleteRecording_removesTheCheckedOne_evenAfterTheScreenIsRecreated() throws Exception {
        saveRecording("r9.wav", "要删的");
        ActivityController<MyProductListActivity> c = Robolectric.buildActivity(MyProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProductListActivity.class).putExtra("type", 1).putExtra("userId", "u1")).setup();
        showPage(c.get(), 2);
        // recreate() replaces the activity instance. The first page is shown, then the recordings
        // page, so the new fragments exist before the delete.
        MyProductListActivity a = c.recreate().get();
        showPage(a, 1);
        showPage(a, 2);
        ListView list = list(a, 3);
        deleteRow(a, list, 0);
        assertTrue(dao.getUserRecords().isEmpty());
        // Both the DAO and a freshly looked-up list must be empty after the delete.
        assertEquals(0, list(a, 3).getAdapter().getCount());
    }

    @Test
    public void rw10_worksOfMineAndOfSomeoneElse() {
        // Type 1 is the owner's view. It gets the owner title and an edit button on the right, and
        // its originals page holds u1's two seeded works.
        MyProductListActivity mine = openWorks(1, null, "u1");
        assertEquals("我的作品", text(mine, R.id.tv_title));
        ListView originals = list(mine, 1);
        TestBackend.idleUntil(() -> originals.getAdapter().getCount() == 2);
        assertEquals("小夜曲", rowTitle(originals, 0));
        assertEquals("编辑", text(mine, R.id.tv_right));

        // Type 2 with a name titles the screen with that name. Its pager has only two pages, with
        // no recordings page.
        MyProductListActivity other = openWorks(2, "阿梅", "u2");
        assertEquals("阿梅的作品", text(other, R.id.tv_title));
        assertEquals(2, ((ViewPager) other.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView theirs = list(other, 1);
        TestBackend.idleUntil(() -> theirs.getAdapter().getCount() == 1);
        assertEquals("南方的风", rowTitle(theirs, 0));
        showPage(other, 1);
        ListView covers = list(other, 2);
        TestBackend.idleUntil(() -> covers.getAdapter().getCount() == 1);
        assertEquals("月亮代表我的心（翻唱）", rowTitle(covers, 0));
        // Tapping another user's work starts MusicInfoActivity with that work's id, here m2.
        row(theirs, 0).performClick();
        Intent info = shadowOf(other).getNextStartedActivity();
        assertEquals(MusicInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("m2", info.getStringExtra("musicId"));
    }

    @Test
    public void rw10_nextPageAfterAFailedLoadMore() {
        // Adds MAX_LIMIT more type-1 works owned by u1, so the first page is full. With the two
        // seeded works the total is MAX_LIMIT + 2. For example, a limit of 10 would show 10 rows
        // and then 12.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", "x" + i);
            m.addProperty("name", "作品" + i);
            m.addProperty("type", 1);
            m.addProperty("owner", "u1");
            TestBackend.store().rows("music").add(m);
        }
        ListView list = list(openWorks(1, null, "u1"), 1);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT);
        // TestBackend.retryFailedPage is given the list and the count it must reach in the end:
        // the full first page plus the two rows of the next page.
        TestBackend.retryFailedPage(list, () -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT + 2);
    }

    @Test
    public void rw11_deleteMyWork_sendsDeleteAndRefreshes() {
        MyProductListActivity a = openWorks(1, null, "u1");
        ListView originals = list(a, 1);
        TestBackend.idleUntil(() -> originals.getAdapter().getCount() == 2);
        // Row 0 is m1. Only that work may leave the store, while m3 stays.
        deleteRow(a, originals, 0);
        TestBackend.idleUntil(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(TestBackend.store().find("music", "m1"));
        assertNotNull(TestBackend.store().find("music", "m3"));
        // The page reloads from the server after the delete, dropping from 2 rows to 1.
        TestBackend.idleUntil(() -> list(a, 1).getAdapter().getCount() == 1);
    }

    @Test
    public void rw11_deleteActsOnTheCheckedPageAndOnlyOnWhatIsCheckedNow() {
        MyProductListActivity a = openWorks(1, null, "u1");
        ListView originals = list(a, 1);
        TestBackend.idleUntil(() -> originals.getAdapter().getCount() == 2);
        // m1 checked, then the dialog cancelled
        click(a, R.id.tv_right);
        clickDialogText("删除");
        // m1 is checked here, but the cancelled confirm below must leave it untouched. The later
        // delete then acts only on the row checked in the second round.
        row(originals, 0).findViewById(R.id.img_down).performClick();
        click(a, R.id.tv_right);
        clickDialog(R.id.tv_cancle);
        // m3 checked, the covers page shown, then 删除 confirmed there
        click(a, R.id.tv_right);
        clickDialogText("删除");
        row(originals, 1).findViewById(R.id.img_down).performClick();
        // Showing the covers page before confirming checks that the delete still targets the
        // originals page, where the check was made.
        showPage(a, 1);
        click(a, R.id.tv_right);
        clickDialog(R.id.tv_confirm);
        TestBackend.idleUntil(() -> list(a, 1).getAdapter().getCount() == 1);
        assertNull(TestBackend.store().find("music", "m3"));
        assertNotNull(TestBackend.store().find("music", "m1"));
    }

    @Test
    public void rw12_uploadLocalSongAsWork_checksThenAdds() throws Exception {
        writeTake("mine.wav", 1);
        // Registers the WAV with the test media store under a title and an artist. The upload
        // dialog lists it as "title - artist".
        TestMediaStore.install(recordDir() + "mine.wav", "我的歌", "小林");
        MyProductListActivity list = openWorks(1, null, "u1");
        click(list, R.id.tv_right);
        clickDialogText("上传作品");
        ListView songs = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items);
        assertEquals("我的歌 - 小林", songs.getAdapter().getItem(0));
        // Picking the song starts MyProductAddActivity with the song's file path.
        shadowOf(songs).performItemClick(0);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(MyProductAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(recordDir() + "mine.wav", add.getStringExtra("filePath"));

        MyProductAddActivity a = Robolectric.buildActivity(MyProductAddActivity.class, add).setup().get();
        // The form is checked in a fixed order: name, then category, then music type. Each missing
        // field stops the submit with its own toast before the next check is reached.
        click(a, R.id.tvLogin);
        assertEquals("请填写作品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etUserSign)).setText("我的原创");
        ((EditText) a.findViewById(R.id.etmusicinfo)).setText("自己写的");
        click(a, R.id.tvLogin);
        assertEquals("请选择音乐分类编号", ShadowToast.getTextOfLatestToast());
        click(a, R.id.layout_flbh);
        // The category list comes from the backend, so the test waits until its dialog is showing
        // with the list in place.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items) != null
                && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_items)).performItemClick(0);
        assertEquals("流行", text(a, R.id.tvtype));
        click(a, R.id.tvLogin);
        assertEquals("请选择音乐类型", ShadowToast.getTextOfLatestToast());
        click(a, R.id.layout_music_type);
        clickDialogText("原创");
        assertEquals("原创", text(a, R.id.tvmusictype));
        click(a, R.id.tvLogin);
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<com.google.gson.JsonObject> added = TestBackend.store().where("music",
                m -> m.get("name").getAsString().equals("我的原创"));
        assertEquals(1, added.size());
        assertEquals("u1", added.get(0).get("owner").getAsString());
        // The first category row maps to style st1. The new work is stored with owner u1, type 1
        // and an uploaded path under "files/".
        assertEquals("st1", added.get(0).get("style").getAsString());
        assertEquals(1, added.get(0).get("type").getAsInt());
        assertTrue(added.get(0).get("path").getAsString().startsWith("files/"));
        // Back on the works screen, the originals page grows from the two seeded works to 3.
        TestBackend.idleUntil(() -> list(list, 1).getAdapter().getCount() == 3);
    }
}
