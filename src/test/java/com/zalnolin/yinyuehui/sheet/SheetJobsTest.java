/*
 * Tests song sheets. It covers browsing them by category on Home's music tab, viewing and
 * collecting one, and listing one's own sheets or another user's. It also covers creating,
 * renaming and deleting sheets and removing a song from one. Each test resets the backend, keeps
 * the returned Store for direct checks on rows, and logs in u1. The static helpers row, count,
 * tapInDialog and find are not private. tapInDialog walks the latest dialog's view tree for a
 * TextView with exactly the given text. openSheet and openMine wait for the screen's first server
 * load: openSheet until the star gets a tag, openMine until the grid has rows.
 */
package com.zalnolin.yinyuehui.sheet;

import static com.zalnolin.yinyuehui.TestBackend.text;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.MySongListActivity;
import com.zalnolin.yinyuehui.activity.MySongListAddActivity;
import com.zalnolin.yinyuehui.activity.MySongListModifyActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric. The TemporaryFolder rule gives each test a new directory, which the
 * cover-upload test uses for its image.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The backend Store returned by reset. Tests add rows to it before opening screens and read
     * rows from it afterwards.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    public static View row(AdapterView<?> list, int position) {
        // Builds the view for a position with no convertView, so a click on it goes through the
        // listeners set in the adapter's getView.
        return list.getAdapter().getView(position, null, list);
    }

    public static int count(AdapterView<?> list) {
        // Returns 0 while no adapter is set yet, so idleUntil conditions can be polled before a
        // screen attaches one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps the view showing exactly this text in the latest dialog (action sheets, share boards). */
    public static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Searching from the decor view covers the dialog's whole window, including its title and
        // buttons.
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    /**
     * Depth-first search that checks a view before its children. The first match in child order
     * wins. Text is compared through toString(), so styled text matches on its characters alone. A
     * view that neither matches nor has children gives null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private SongListActivity openSheet(String id, int musicNum) {
        Intent i = new Intent().putExtra("musicSheetId", id).putExtra("musicSheetName", "歌单")
                .putExtra("musicCover", "files/cover.png").putExtra("musicNum", musicNum);
        SongListActivity a = Robolectric.buildActivity(SongListActivity.class, i).setup().get();
        AdapterView<?> list = a.findViewById(R.id.lv_songlist);
        // The star's tag is set once the sheet has loaded; ss2 shows 0 for not collected and 1 for
        // collected. Waiting on it means the list is filled too.
        TestBackend.idleUntil(() -> a.findViewById(R.id.img_icon_sc).getTag() != null);
        return a;
    }

    private MySongListActivity openMine(int type, String userId, String name) {
        Intent i = new Intent().putExtra("type", type).putExtra("userId", userId).putExtra("name", name);
        MySongListActivity a = Robolectric.buildActivity(MySongListActivity.class, i).setup().get();
        AdapterView<?> grid = a.findViewById(R.id.lv_video);
        // Waits for the grid's first rows, so callers can index rows at once.
        TestBackend.idleUntil(() -> count(grid) > 0);
        return a;
    }

    @Test
    public void ss1_browseSheetsByCategoryOnMusicTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        // Switches Home to its second title tab, where the category and sheet grids live.
        home.findViewById(R.id.tvTitleTab2).performClick();
        AdapterView<?> types = home.findViewById(R.id.musicTypeGv);
        AdapterView<?> sheets = home.findViewById(R.id.musicListGv);
        // Four category cells and three sheets must arrive. The first cell is the catch-all
        // category and starts selected.
        TestBackend.idleUntil(() -> count(types) == 4 && count(sheets) == 3);
        assertEquals("全部分类", ((TextView) row(types, 0).findViewById(R.id.tvTypeRecommend)).getText().toString());
        assertTrue(row(types, 0).findViewById(R.id.tvTypeRecommend).isSelected());
        assertEquals("3首", ((TextView) row(sheets, 0).findViewById(R.id.tvMusicNum)).getText().toString());
        // The choose button reveals the category block, and picking a category hides it again and
        // renames the header.
        home.findViewById(R.id.ivChoose).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTypeBlock).getVisibility());
        row(types, 2).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rlTypeBlock).getVisibility());
        assertEquals("轻音乐", ((TextView) home.findViewById(R.id.tvTypeName)).getText().toString());
        // After picking the category at cell 2, the sheet grid reloads to that category's single
        // sheet, s2. Its musicNum of 2 is passed on when it is opened.
        TestBackend.idleUntil(() -> count(sheets) == 1);
        row(sheets, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s2", open.getStringExtra("musicSheetId"));
        assertEquals(2, open.getIntExtra("musicNum", 0));
    }

    @Test
    public void ss1_failedPullRefreshClosesTheHeader() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", 0)).setup().get();
        home.findViewById(R.id.tvTitleTab2).performClick();
        TestBackend.idleUntil(() -> count(home.findViewById(R.id.musicListGv)) == 3);
        ViewGroup ptr = home.findViewById(R.id.home_frame2);
        View content = home.findViewById(R.id.home_frame_content);
        TestBackend.offline();
        try {
            long t = SystemClock.uptimeMillis();
            // A drag is synthesized on the pull-to-refresh frame at x=50: down at y=10, moves to
            // 200 and 600, then up at 600, all sharing timestamp t. The content must move down
            // while pulled.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                    {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
            }
            assertTrue(content.getTranslationY() > 0);
            TestBackend.idleUntil(() -> "系统异常".equals(toast()));
        } finally {
            // The backend is put back online even if an assertion fails, so later steps run
            // online.
            TestBackend.online();
        }
        // Once the offline refresh has failed and shown its toast, the header must close,
        // returning the content to zero translation.
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    @Test
    public void ss2_viewSheetWithCountAndCollectIt() {
        SongListActivity a = openSheet("s1", 3);
        AdapterView<?> list = a.findViewById(R.id.lv_songlist);
        assertEquals("华语精选", text(a, R.id.tv_title));
        assertEquals("（共3首）", text(a, R.id.tv_song_counts));
        // Footer views are subtracted so only song rows are counted.
        assertEquals(3, count(list) - ((android.widget.ListView) list).getFooterViewsCount());
        View star = a.findViewById(R.id.img_icon_sc);
        // The star's tag is 0 before collecting. The click must turn it to 1 and add exactly one
        // collect row with type 4 for s1.
        assertEquals(0, star.getTag());
        star.performClick();
        TestBackend.idleUntil(() -> Integer.valueOf(1).equals(star.getTag()));
        assertEquals(1, store.count("collects", c -> "s1".equals(c.get("objId").getAsString())
                && c.get("type").getAsInt() == 4));
    }

    @Test
    public void ss2_sheetLoadsEveryPageAndRetriesAFailedOne() {
        // 12 songs; the banner opens a sheet without musicNum, so pages of 10
        com.google.gson.JsonArray songs = store.find("sheets", "s1").getAsJsonArray("music");
        // Nine copies of m1 with the id removed are added, so the store gives each a new id. With
        // s1's three songs that makes 12.
        for (int i = 0; i < 9; i++) {
            JsonObject m = store.find("music", "m1").deepCopy();
            m.remove("id");
            songs.add(store.add("music", m));
        }
        SongListActivity a = Robolectric.buildActivity(SongListActivity.class,
                new Intent().putExtra("musicSheetId", "s1")).setup().get();
        android.widget.ListView list = a.findViewById(R.id.lv_songlist);
        // The first page holds 10 of the 12 songs, while the header already shows the full count
        // of 12.
        TestBackend.idleUntil(() -> count(list) - list.getFooterViewsCount() == 10);
        assertEquals("（共12首）", text(a, R.id.tv_song_counts));
        // TestBackend.retryFailedPage must end with all 12 songs listed.
        TestBackend.retryFailedPage(list, () -> count(list) - list.getFooterViewsCount() == 12);
    }

    @Test
    public void ss2_sheetThatFailedToLoadOffersNoStar() {
        // The backend is offline from before the screen is built, so the very first load fails.
        TestBackend.offline();
        try {
            SongListActivity a = Robolectric.buildActivity(SongListActivity.class,
                    new Intent().putExtra("musicSheetId", "s1")).setup().get();
            TestBackend.idleUntil(() -> toast() != null);
            // With no sheet loaded, the collect star is not shown.
            assertFalse(a.findViewById(R.id.img_icon_sc).isShown());
        } finally {
            TestBackend.online();
        }
    }

    @Test
    public void ss3_mySheetsWithAddTileAndOthersSheets() {
        MySongListActivity mine = openMine(1, "u1", null);
        AdapterView<?> grid = mine.findViewById(R.id.lv_video);
        assertEquals("我的歌单", text(mine, R.id.tv_title));
        // u1 owns s1 and s4, then the fixed "+" tile.
        assertEquals(3, count(grid));
        assertEquals("华语精选", ((TextView) row(grid, 0).findViewById(R.id.tvMusicName)).getText().toString());
        View tile = row(grid, 2);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.add_view).getVisibility());
        tile.performClick();
        assertEquals(MySongListAddActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // the tile's view, scrolled on to a sheet, shows its name
        TextView name = grid.getAdapter().getView(1, tile, grid).findViewById(R.id.tvMusicName);
        assertEquals(View.VISIBLE, name.getVisibility());
        // Row 1 is u1's second sheet, s4. Opening it starts SongListActivity with that id.
        row(grid, 1).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s4", open.getStringExtra("musicSheetId"));

        MySongListActivity other = openMine(2, "u2", "阿梅");
        // For another user the title is built from the passed name, and the grid starts with u2's
        // sheet.
        assertEquals("阿梅的歌单", text(other, R.id.tv_title));
        assertEquals("轻音乐时光", ((TextView) row((AdapterView<?>) other.findViewById(R.id.lv_video), 0)
                .findViewById(R.id.tvMusicName)).getText().toString());
    }

    @Test
    public void ss3_pagingRetriesAFailedPage_andComingBackShowsNoSheetTwice() {
        // These 20 sheets join u1's s1 and s4, making 22. The first page shows 21 rows with the
        // "+" tile, and 23 after the retried page.
        for (int i = 0; i < 20; i++) {
            JsonObject sheet = new JsonObject();
            sheet.addProperty("name", "歌单" + i);
            sheet.addProperty("owner", "u1");
            sheet.add("music", new com.google.gson.JsonArray());
            store.add("sheets", sheet);
        }
        org.robolectric.android.controller.ActivityController<MySongListActivity> c = Robolectric.buildActivity(
                MySongListActivity.class, new Intent().putExtra("type", 1).putExtra("userId", "u1")).setup();
        AbsListView grid = c.get().findViewById(R.id.lv_video);
        // 22 sheets: a full first page and the "+" tile, then two more
        TestBackend.idleUntil(() -> count(grid) == 21);
        TestBackend.retryFailedPage(grid, () -> count(grid) == 23);
        // After pause and resume the grid goes back to 21 rows, not 43. The reload replaces the
        // list instead of adding to it.
        c.pause().resume();
        TestBackend.idleUntil(() -> count(grid) == 21);
    }

    @Test
    public void ss3_editMenuModesAndNewSheet() {
        MySongListActivity a = openMine(1, "u1", null);
        AdapterView<?> grid = a.findViewById(R.id.lv_video);
        a.findViewById(R.id.tv_right).performClick();
        // Delete mode changes the right button to the done text and shows each row's delete icon.
        // Pressing the button again leaves the mode and hides the icons.
        tapInDialog("删除");
        assertEquals("完成", text(a, R.id.tv_right));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.img_del_gd).getVisibility());
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("编辑", text(a, R.id.tv_right));
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.img_del_gd).getVisibility());
        a.findViewById(R.id.tv_right).performClick();
        // Modify mode shows each row's modify icon. Pressing the right button again leaves the
        // mode without a second action sheet.
        tapInDialog("修改");
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.img_del_modify).getVisibility());
        a.findViewById(R.id.tv_right).performClick();
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.img_del_modify).getVisibility());
        a.findViewById(R.id.tv_right).performClick();
        // The third action sheet entry opens the new-sheet screen directly.
        tapInDialog("新建歌单");
        assertEquals(MySongListAddActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ss4_createSheetWithPickedCover() throws Exception {
        MySongListAddActivity a = Robolectric.buildActivity(MySongListAddActivity.class).setup().get();
        a.findViewById(R.id.tvUserSign).performClick();
        // Choosing the album entry starts ImgSelActivity. Its result is fed back below as the
        // "result" string list, holding a PNG written to the temporary folder.
        tapInDialog("从相册选择");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ImgSelActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(TestBackend.png(tmp));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // The cover preview becomes visible only after the picked image has been handled, so the
        // test waits before submitting.
        TestBackend.idleUntil(() -> a.findViewById(R.id.ivPic).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.etUserSign)).setText("夜跑");
        a.findViewById(R.id.tv_right).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("创建成功", toast());
        JsonObject sh = store.rows("sheets").get(0);
        assertEquals("夜跑", sh.get("name").getAsString());
        assertEquals("u1", sh.get("owner").getAsString());
        // The submitted cover must have been uploaded, so its path starts with "files/upload/".
        assertTrue(sh.get("cover").getAsString().startsWith("files/upload/"));
    }

    @Test
    public void ss4_createWithoutCoverAndServerRefusals() {
        MySongListAddActivity a = Robolectric.buildActivity(MySongListAddActivity.class).setup().get();
        // No name check in the app: the server's refusal shows and the screen stays.
        a.findViewById(R.id.tv_right).performClick();
        // The empty submit reaches the server, and its refusal arrives as a toast.
        TestBackend.idleUntil(() -> "歌单名称不能为空".equals(toast()));
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.etUserSign)).setText("无封面");
        a.findViewById(R.id.tv_right).performClick();
        TestBackend.idleUntil(a::isFinishing);
        // With no cover picked, the new sheet gets the path "files/cover.png".
        assertEquals("files/cover.png", store.rows("sheets").get(0).get("cover").getAsString());
    }

    @Test
    public void ss5_renameSheetKeepsCover() {
        MySongListActivity list = openMine(1, "u1", null);
        AdapterView<?> grid = list.findViewById(R.id.lv_video);
        list.findViewById(R.id.tv_right).performClick();
        tapInDialog("修改");
        // In modify mode, tapping a row's modify icon starts MySongListModifyActivity for that
        // sheet, s1.
        row(grid, 0).findViewById(R.id.img_del_modify).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(MySongListModifyActivity.class.getName(), edit.getComponent().getClassName());
        MySongListModifyActivity a = Robolectric.buildActivity(MySongListModifyActivity.class, edit).setup().get();
        EditText name = a.findViewById(R.id.etUserSign);
        assertEquals("华语精选", name.getText().toString());
        name.setText("华语新歌");
        a.findViewById(R.id.tv_right).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("修改成功", toast());
        JsonObject s1 = store.find("sheets", "s1");
        assertEquals("华语新歌", s1.get("name").getAsString());
        // Only the name changes; the cover stays "files/cover.png".
        assertEquals("files/cover.png", s1.get("cover").getAsString());
    }

    @Test
    public void ss6_deleteSheetFromEditMode() {
        MySongListActivity a = openMine(1, "u1", null);
        AdapterView<?> grid = a.findViewById(R.id.lv_video);
        a.findViewById(R.id.tv_right).performClick();
        tapInDialog("删除");
        // Tapping the delete icon in delete mode removes the sheet, with no confirm dialog in
        // between. The grid drops from 3 to 2 rows: s4 and the tile.
        row(grid, 0).findViewById(R.id.img_del_gd).performClick();
        TestBackend.idleUntil(() -> count(grid) == 2);
        assertEquals("删除成功", toast());
        assertEquals(null, store.find("sheets", "s1"));
    }

    @Test
    public void ss7_removeSongFromSheet() {
        SongListActivity a = openSheet("s1", 3);
        android.widget.ListView list = a.findViewById(R.id.lv_songlist);
        // The row's delete button removes m1 from s1. The list goes from 3 songs to 2, and m1 must
        // be gone from the sheet's music array in the store.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        TestBackend.idleUntil(() -> count(list) - list.getFooterViewsCount() == 2);
        assertFalse(store.find("sheets", "s1").getAsJsonArray("music").toString().contains("m1"));
    }
}
