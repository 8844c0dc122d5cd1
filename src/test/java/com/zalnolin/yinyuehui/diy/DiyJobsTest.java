/*
 * Robolectric tests that drive the show-making screens end to end: listing, paging, opening and
 * deleting shows, picking a template, filling the multi-picture form, and choosing music from
 * recommendations or from the user's own tabs. Before each test the store is reset and u1 is
 * logged in. Tests then seed rows where they need them and launch screens through start, which
 * records every controller so tearDown can destroy it. Each screen is followed by starting the
 * next one from the intent it fired, and list contents are read through rows once
 * TestBackend.idleUntil has seen the expected count.
 */
package com.zalnolin.yinyuehui.diy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.DiyLisTemplateAddActivity;
import com.zalnolin.yinyuehui.activity.DiyListActivity;
import com.zalnolin.yinyuehui.activity.DiyListDetailActivity;
import com.zalnolin.yinyuehui.activity.DiyListDetailAddActivity;
import com.zalnolin.yinyuehui.activity.DiyListDetailAddReccomendActivity;
import com.zalnolin.yinyuehui.activity.DiyMeActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.DiyBean;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.widget.RecordPlayDialog;
import com.zalnolin.yinyuehui.widget.AddDiyLayout;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zalnolin.yinyuehui.TestBackend.retryFailedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiyJobsTest {

    /**
     * Gives each test its own directory for the picture, song and recording files it creates;
     * JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Store store;
    /**
     * Filled only by start, in launch order, so tearDown can destroy every activity a test opened,
     * including ones the test left running.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Kept so tests can seed rows before a screen loads and later check what the screens wrote
        // back.
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    @After
    public void tearDown() {
        // Destroys every recorded activity, including ones already finished by the code under
        // test.
        for (ActivityController<?> c : started) {
            try {
                // A failure here is swallowed so the remaining controllers still get destroyed and
                // the test's own outcome is not replaced by a teardown error.
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent is allowed; Robolectric then builds the activity with a default one, which
        // the tests use for screens opened without extras.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        // setup() takes the activity through create, start and resume before it is returned, so
        // views exist and first loads have been requested.
        return c.setup().get();
    }

    private static ListAdapter rows(AbsListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, and that wrapper counts them as positions; unwrapping makes getCount and index i
        // refer to data entries only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a fresh view for entry i with no convertView, so it works whether or not the row is
     * laid out on screen; clicking views in it runs whatever listeners the adapter bound to that
     * entry.
     */
    private static View row(AbsListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    /**
     * Throws ClassCastException if id is not a TextView and NullPointerException if v has no such
     * child.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Seeds one show owned by u1 with a single picture item and empty music, the shape the list
     * and detail screens read.
     */
    private String addShow(String name) {
        JsonObject item = new JsonObject();
        item.addProperty("url", "files/cover.png");
        item.addProperty("content", "第一张");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject show = new JsonObject();
        show.addProperty("userId", "u1");
        show.addProperty("name", name);
        show.add("items", items);
        show.addProperty("music", "");
        show.addProperty("time", "2024-05-01 10:00:00");
        // Returns the id the store assigned; d2 uses it to check the detail page url.
        return store.add("diyShows", show);
    }

    /** Taps the picture of the row and picks a picture in the picker; waits for its upload. */
    private void pickPicture(DiyListDetailAddActivity a, AbsListView list, int i) throws Exception {
        ((AddDiyLayout) row(list, i).findViewById(R.id.layout_add_diy)).getPicView().performClick();
        // Consumes the intent the picture tap started, so a later getNextStartedActivity call sees
        // only newer intents.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(TestBackend.png(tmp));
        // Feeds the picker's reply back as if the user chose one PNG: RESULT_OK with the path
        // under the "result" string-list extra.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // The picture is uploaded asynchronously, and entry i's DiyBean url stays null until it
        // finishes; later steps and the save depend on that url.
        TestBackend.idleUntil(() -> ((DiyBean) rows(list).getItem(i)).getUrl() != null);
    }

    @Test
    public void d1_listsMyShows() {
        addShow("毕业季");
        // Started with no intent, like the entry screen of the feature.
        DiyListActivity a = start(DiyListActivity.class, null);
        AbsListView list = a.findViewById(R.id.lv_musicerlist);
        // The list loads asynchronously; assertions on row 0 before this would see an empty
        // adapter.
        TestBackend.idleUntil(() -> rows(list).getCount() == 1);
        assertEquals("毕业季", text(row(list, 0), R.id.tvMusicName));
    }

    /** 21 rows in pages of 20: the first page, then row 21 after a failed scroll and one more. */
    private static void pagesOnScroll(AbsListView list) {
        // Waits for exactly 20 rows before any scroll, so the first page is known to be complete
        // and no second page has loaded yet.
        TestBackend.idleUntil(() -> rows(list).getCount() == 20);
        // The 21st row is only expected after the retry, so reaching this count proves the second
        // page was fetched after its first attempt failed.
        retryFailedPage(list, () -> rows(list).getCount() == 21);
    }

    @Test
    public void d1_d4_d6_listsPageOnScrollAndRetryAFailedPage() {
        // 21 shows make two pages of 20: a full first page and one row on the second.
        for (int i = 0; i < 21; i++) {
            addShow("秀" + i);
        }
        // The reset store already holds 3 templates and 3 recommended songs (d4 and d6 count
        // them), so 18 copies bring each table to 21 rows, matching the 20 + 1 that pagesOnScroll
        // expects.
        for (int i = 0; i < 18; i++) {
            for (String table : new String[] {"templates", "diyMusic"}) {
                JsonObject row = store.rows(table).get(0).deepCopy();
                // The id is removed so store.add gives each copy its own id instead of duplicating
                // the first row's.
                row.remove("id");
                store.add(table, row);
            }
        }
        // All three screens are expected to page the same way: 20 rows first, then the retried
        // second page.
        pagesOnScroll(start(DiyListActivity.class, null).findViewById(R.id.lv_musicerlist));
        pagesOnScroll(start(DiyLisTemplateAddActivity.class, null).findViewById(R.id.lv_video));
        pagesOnScroll(start(DiyListDetailAddReccomendActivity.class, null).findViewById(R.id.lv_musicerlist));
    }

    @Test
    public void d2_rowOpensTheShowPage() {
        String id = addShow("毕业季");
        DiyListActivity a = start(DiyListActivity.class, null);
        AbsListView list = a.findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> rows(list).getCount() == 1);
        // The tap is on the row's content view rather than the whole row; that is the view that
        // opens the show.
        row(list, 0).findViewById(R.id.content).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Starting the detail screen from the exact intent the list fired checks that the title
        // and show id travel in its extras.
        DiyListDetailActivity d = start(DiyListDetailActivity.class, next);
        assertEquals("毕业季", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page url is built from the server base plus the id addShow returned, e.g. SERVER +
        // "other/diy/show?showId=" + id.
        assertEquals(TestBackend.SERVER + "other/diy/show?showId=" + id, url);

        // With only a url and no title extra, the title falls back to the fixed text asserted
        // next.
        DiyListDetailActivity untitled = start(DiyListDetailActivity.class, new Intent().putExtra("url", url));
        assertEquals("音悦汇", ((TextView) untitled.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void d3_deleteRemovesTheShow() {
        addShow("毕业季");
        DiyListActivity a = start(DiyListActivity.class, null);
        AbsListView list = a.findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> rows(list).getCount() == 1);
        // Delete is a button inside the row; the list is expected to drop the row once the server
        // call returns, not before.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        TestBackend.idleUntil(() -> rows(list).getCount() == 0);
        // Confirms the row left the store as well, not only the adapter.
        assertTrue(store.rows("diyShows").isEmpty());
    }

    @Test
    public void d4_templateOpensTheFormWithItsPictureCount() {
        DiyListActivity list = start(DiyListActivity.class, null);
        // The header's right-hand button is what opens the template grid.
        list.findViewById(R.id.iv_right).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        DiyLisTemplateAddActivity a = start(DiyLisTemplateAddActivity.class, next);
        AbsListView grid = a.findViewById(R.id.lv_video);
        // Three templates are seeded by the reset, so the grid shows exactly 3 cells.
        TestBackend.idleUntil(() -> rows(grid).getCount() == 3);
        assertEquals("三图", text(row(grid, 1), R.id.tvMusicName));
        // Tapping the second template (the three-picture one named above) must pass its picture
        // count on to the form.
        row(grid, 1).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(DiyListDetailAddActivity.class.getName(), form.getComponent().getClassName());
        // Default 0 means the assertion also fails when the extra is missing altogether.
        assertEquals(3, form.getIntExtra("imgNum", 0));
    }

    @Test
    public void d5_createShowWithPicturesAndCaptions() throws Exception {
        // The show list and template grid are opened first so the test can check that saving
        // refreshes the former and finishes the latter.
        DiyListActivity shows = start(DiyListActivity.class, null);
        DiyLisTemplateAddActivity templates = start(DiyLisTemplateAddActivity.class, null);
        // imgNum 2 caps the form at two picture rows.
        DiyListDetailAddActivity a = start(DiyListDetailAddActivity.class, new Intent().putExtra("imgNum", 2));
        AbsListView list = a.findViewById(R.id.lv_add_diy);
        // The form starts with one row; a picture must be in place before another row can be
        // added.
        pickPicture(a, list, 0);
        View first = row(list, 0);
        EditText caption = ((AddDiyLayout) first.findViewById(R.id.layout_add_diy)).getContentEditText();
        caption.setText("第一张");
        // Adding a row succeeds here because row 0 already has a picture; d5_formChecksAndRowLimit
        // shows the refusal otherwise.
        a.findViewById(R.id.tvAdd).performClick();
        // One starting row plus one added gives 2.
        assertEquals(2, rows(list).getCount());
        // The new row needs its own picture, otherwise the save below would be refused.
        pickPicture(a, list, 1);
        // the first row's view, scrolled on to the second entry, shows and takes that entry's caption
        rows(list).getView(1, first, list);
        // The rebound view must show entry 1's empty caption, not the text left over from entry 0.
        assertEquals("", caption.getText().toString());
        // Typing into the reused EditText must now update entry 1 only; the saved items below
        // prove entry 0 kept its own caption.
        caption.setText("第二张");
        ((EditText) a.findViewById(R.id.etMusicProductName)).setText("毕业季");
        // The right header button saves the show.
        a.findViewById(R.id.tv_right).performClick();
        // The save is asynchronous; the form finishes only after the server accepts it.
        TestBackend.idleUntil(a::isFinishing);
        JsonObject show = store.rows("diyShows").get(0);
        assertEquals("毕业季", show.get("name").getAsString());
        JsonArray items = show.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("第一张", items.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("第二张", items.get(1).getAsJsonObject().get("content").getAsString());
        // Uploaded pictures are stored under a "files/" path, so this proves the second upload's
        // result reached the saved item.
        assertTrue(items.get(1).getAsJsonObject().get("url").getAsString().startsWith("files/"));
        // Saving also closes the template grid that led to the form.
        assertTrue(templates.isFinishing());
        AbsListView showList = shows.findViewById(R.id.lv_musicerlist);
        // The already open show list reloads and shows the new show without being restarted.
        TestBackend.idleUntil(() -> rows(showList).getCount() == 1);
    }

    @Test
    public void d5_formChecksAndRowLimit() throws Exception {
        DiyListDetailAddActivity a = start(DiyListDetailAddActivity.class, new Intent().putExtra("imgNum", 2));
        AbsListView list = a.findViewById(R.id.lv_add_diy);
        // Checks run in a fixed order: the name is checked first, so an empty form reports the
        // missing name, not the missing picture.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写作品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etMusicProductName)).setText("毕业季");
        a.findViewById(R.id.tv_right).performClick();
        // With a name but no uploaded picture, the save is refused with the picture toast.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // Clearing the toast state makes the next assertion prove that the add button raised the
        // toast itself, not that it was left from the save.
        ShadowToast.reset();
        a.findViewById(R.id.tvAdd).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // The refused add leaves the single starting row.
        assertEquals(1, rows(list).getCount());

        // Fills both rows so that a third add hits the imgNum limit of 2.
        pickPicture(a, list, 0);
        a.findViewById(R.id.tvAdd).performClick();
        pickPicture(a, list, 1);
        a.findViewById(R.id.tvAdd).performClick();
        // The limit message carries the imgNum value, here 2.
        assertEquals("最多只能上传2张图片", ShadowToast.getTextOfLatestToast());
        ((AddDiyLayout) row(list, 1).findViewById(R.id.layout_add_diy)).getDeleteView().performClick();
        // Deleting the second row takes the count back from 2 to 1.
        assertEquals(1, rows(list).getCount());
        // None of the refused saves or row edits wrote a show, and the form stays open.
        assertTrue(store.rows("diyShows").isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void d6_recommendedMusicGoesIntoTheShow() throws Exception {
        // Opened without imgNum; the recommended-music flow does not depend on it.
        DiyListDetailAddActivity a = start(DiyListDetailAddActivity.class, null);
        // Tapping the music area opens the recommendation list; its intent is started next as a
        // real screen.
        a.findViewById(R.id.layout_add_music).performClick();
        DiyListDetailAddReccomendActivity r = start(DiyListDetailAddReccomendActivity.class,
                shadowOf(a).getNextStartedActivity());
        AbsListView list = r.findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> rows(list).getCount() == 3);
        assertEquals("温柔", text(row(list, 1), R.id.tvMusicName));
        // Position 1 is the second of the 3 seeded songs, the one named just above.
        list.performItemClick(null, 1, 0);
        assertTrue(r.isFinishing());
        // The pick closes the recommendation screen and the form shows the song's name.
        assertEquals("温柔", text(a.getWindow().getDecorView(), R.id.tvMusicNameRight));

        AbsListView rowsList = a.findViewById(R.id.lv_add_diy);
        pickPicture(a, rowsList, 0);
        ((EditText) a.findViewById(R.id.etMusicProductName)).setText("有歌");
        a.findViewById(R.id.tv_right).performClick();
        TestBackend.idleUntil(a::isFinishing);
        // The saved show stores the picked song's file path, not its display name.
        assertEquals("files/song.wav", store.rows("diyShows").get(0).get("music").getAsString());
    }

    /**
     * Switches the pager to page index and returns that page's list, failing with AssertionError
     * if no attached fragment matches.
     */
    private static AbsListView tab(DiyMeActivity me, int index) {
        ((ViewPager) me.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Pager pages are created lazily, so it waits until the fragment manager holds more than
        // index fragments.
        TestBackend.idleUntil(() -> me.getSupportFragmentManager().getFragments().size() > index);
        // Fragments are matched by identity with the adapter's item at index, which requires
        // getItem to return the instance the pager attached; a fragment without a view is skipped.
        for (Fragment f : me.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f == ((com.zalnolin.yinyuehui.adapter.PagerAdapter)
                    ((ViewPager) me.findViewById(R.id.viewpager)).getAdapter()).getItem(index)) {
                return f.getView().findViewById(R.id.lv_catalog);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    @Test
    public void d7_myCollectionsAndWorksPickTheMusic() {
        DiyListDetailAddActivity a = start(DiyListDetailAddActivity.class, null);
        a.findViewById(R.id.layout_add_music).performClick();
        DiyListDetailAddReccomendActivity r = start(DiyListDetailAddReccomendActivity.class,
                shadowOf(a).getNextStartedActivity());
        // The right header button on the recommendation screen opens the user's own tabs.
        r.findViewById(R.id.tv_right).performClick();
        // Started from the recommendation screen's intent so a pick can close both screens.
        DiyMeActivity me = start(DiyMeActivity.class, shadowOf(r).getNextStartedActivity());
        AbsListView collects = tab(me, 0);
        TestBackend.idleUntil(() -> rows(collects).getCount() == 1);
        // Tab 0 holds the user's collections, one seeded row; tapping it picks that song.
        row(collects, 0).performClick();
        assertTrue(me.isFinishing());
        assertTrue(r.isFinishing());
        // The picked name reaches the form that started the whole chain.
        assertEquals("南方的风", text(a.getWindow().getDecorView(), R.id.tvMusicNameRight));

        // A second tabs screen opened with no intent still hands its pick to the open form.
        DiyMeActivity me2 = start(DiyMeActivity.class, null);
        // Tab 2 lists the user's works, two seeded rows.
        AbsListView works = tab(me2, 2);
        TestBackend.idleUntil(() -> rows(works).getCount() == 2);
        row(works, 0).performClick();
        assertTrue(me2.isFinishing());
        // The form shows the same title the first works row displays.
        assertEquals(text(row(works, 0), R.id.titleTv), text(a.getWindow().getDecorView(), R.id.tvMusicNameRight));
    }

    @Test
    public void d7_downloadsAndRecordingsPlayInsteadOfPicking() throws Exception {
        DownLoadModel song = new DownLoadModel();
        song.setDowoLoadId("m2");
        song.setName("南方的风");
        // A real temp file gives the download a path that exists on disk.
        song.setUrl(tmp.newFile("m2.mp3").getPath());
        // Saved with type 2, the type this download tab lists.
        song.setType(2);
        new DownLoadDao(RuntimeEnvironment.getApplication()).save(song);
        RecordModel take = new RecordModel();
        take.setRecordId("r1");
        take.setRecordName("第一次录音");
        take.setSavePath(tmp.newFile("r1.wav").getPath());
        take.setTime("2024-05-01 10:00:00");
        new RecordDao(RuntimeEnvironment.getApplication()).saveRecord(take);
        // Registers the recording's path with a 1000 ms duration; ShadowMediaPlayer cannot prepare
        // a source it has no media info for, so the play dialog could not load the file without
        // this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getSavePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        DiyMeActivity me = start(DiyMeActivity.class, null);
        AbsListView downloads = tab(me, 1);
        // Asserted at once without idleUntil: the downloads tab shows the saved row as soon as it
        // is selected.
        assertEquals(1, rows(downloads).getCount());
        row(downloads, 0).performClick();
        // A download opens the player screen instead of being picked as the show's music.
        assertEquals(PlayActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        AbsListView recordings = tab(me, 3);
        TestBackend.idleUntil(() -> rows(recordings).getCount() == 1);
        // Tab 3 lists recordings; clicking item 0 through the AbsListView fires its item-click
        // listener.
        recordings.performItemClick(null, 0, 0);
        // A recording plays in a dialog, and the tabs screen stays open because nothing was
        // picked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecordPlayDialog);
        assertFalse(me.isFinishing());
    }
}
