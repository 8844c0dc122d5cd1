/*
 * Robolectric tests for posts ("dynamics"): publishing with text and picked images, the user's own
 * post list, the comment page, likes, deletion, the full-size image pager, and the Find tab's two
 * feeds inside HomeActivity. Each test starts from a fresh Store returned by TestBackend.reset,
 * with u1 logged in. It drives real activities through clicks and waits on TestBackend.idleUntil
 * for the asynchronous result. It then checks both the views and the rows the Store holds. The
 * counts imply the seed data: u1 owns one post, d1, shown with one like and one comment; the
 * circle feed shows two rows and the square feed three.
 */
package com.zalnolin.yinyuehui.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.CommentListActivity;
import com.zalnolin.yinyuehui.activity.DongtaiPublicActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.ImagePagerActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.activity.MyDynamicListActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.fragment.ImageDetailFragment;

import backend.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FindJobsTest {

    /**
     * Holds the PNG files that png writes; JUnit creates the folder before each test and deletes
     * it afterwards, so names such as a.png can be reused from test to test but not twice within
     * one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced in setUp for every test; assertions read its tables (dynamics, likes, comments)
     * directly to confirm what the app sent to the server.
     */
    private Store store;

    @Before
    public void setUp() {
        // Fresh data per test, then u1 logged in; tests that need no session call
        // TestBackend.logout themselves before opening any screen.
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    /**
     * Writes a real 4×4 ARGB PNG at quality 100 into the temporary folder and returns its path, so
     * the picker result points at files that exist on disk.
     */
    private String png(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Taps the title bar's right-hand action, which on the publish screen submits the post.
     */
    private static void clickRight(Activity a) {
        a.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void f3_postDynamicWithTextAndPickedImages() throws Exception {
        DongtaiPublicActivity a = Robolectric.buildActivity(DongtaiPublicActivity.class).setup().get();
        a.findViewById(R.id.img_add_pic).performClick();
        // Tapping the add-picture tile must start the image selector; its intent is kept so the
        // result can be delivered against it.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ImgSelActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png("a.png"));
        picked.add(png("b.png"));
        // Hands back the two paths under the extra key result as a successful pick.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        GridView grid = a.findViewById(R.id.gv_img);
        // Two picked images give an adapter count of three, so the grid holds one cell beyond the
        // pictures; waiting on that count waits for the picks to be processed.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
        // The test expects the second entry of the pager's image list to already be a server
        // upload URL, not the local path that was picked.
        assertTrue(full.getStringArrayListExtra("image_urls").get(1).startsWith(TestBackend.SERVER + "files/upload/"));
        ((EditText) a.findViewById(R.id.et_add_content)).setText("新歌上线");
        clickRight(a);
        // Submission ends with the activity finishing; the first dynamics row must then carry the
        // typed text, the poster u1 and both images.
        TestBackend.idleUntil(a::isFinishing);
        JsonObject d = store.rows("dynamics").get(0);
        assertEquals("新歌上线", d.get("content").getAsString());
        assertEquals("u1", d.get("userId").getAsString());
        assertEquals(2, d.getAsJsonArray("imgs").size());
    }

    @Test
    public void f3_emptyPostIsRefused() {
        DongtaiPublicActivity a = Robolectric.buildActivity(DongtaiPublicActivity.class).setup().get();
        int before = store.rows("dynamics").size();
        clickRight(a);
        // With neither text nor pictures the submit is refused by toast, and the dynamics table
        // keeps the size recorded before the click.
        assertEquals("请选择照片或者填写文字！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.rows("dynamics").size());
    }

    /** My dynamics screen with its rows laid out; returns the first row. */
    private View myFirstRow() {
        MyDynamicListActivity a = Robolectric.buildActivity(MyDynamicListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_musicerlist);
        // Waits until exactly one row is laid out, matching u1's single seeded post; getChildAt
        // needs the row to be a child view, not just an adapter item.
        TestBackend.idleUntil(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void f8_myDynamics_listsOwnPosts() {
        View row = myFirstRow();
        // The seeded post's title, its one like and its one comment.
        assertEquals("排练中", text(row, R.id.tv_quanzi_title));
        assertEquals("1", text(row, R.id.tv_hand_num));
        assertEquals("1", text(row, R.id.tv_talk_num));
    }

    @Test
    public void f4_likeAndUnlikeInMyDynamicsRow() {
        View row = myFirstRow();
        TextView hand = row.findViewById(R.id.tv_hand_num);
        // Each tap toggles u1's like: the counter moves 1 → 2 → 1 and the likes table gains and
        // then loses u1's row.
        hand.performClick();
        TestBackend.idleUntil(() -> "2".equals(hand.getText().toString()));
        assertEquals(1, store.count("likes", l -> l.get("userId").getAsString().equals("u1")));
        hand.performClick();
        TestBackend.idleUntil(() -> "1".equals(hand.getText().toString()));
        assertEquals(0, store.count("likes", l -> l.get("userId").getAsString().equals("u1")));
    }

    @Test
    public void f7_deleteMyDynamic() {
        View row = myFirstRow();
        // The list is taken from the row's parent before the delete click; afterwards the adapter
        // must be empty and d1 gone from the store.
        ListView list = (ListView) row.getParent();
        row.findViewById(R.id.tv_quanzi_del).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(null, store.find("dynamics", "d1"));
    }

    @Test
    public void f8_f5_aFailedNextPageLoadsOnTheNextScroll() {
        // Adds MAX_LIMIT posts by u1 and MAX_LIMIT comments on d1; with the seed's one post and
        // one comment each list holds 21 rows, and the checks expect 20 on the first page and the
        // last row only after TestBackend.retryFailedPage.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("userId", "u1");
            d.addProperty("content", "动态" + i);
            store.add("dynamics", d);
            JsonObject cm = new JsonObject();
            cm.addProperty("kind", "dynamic");
            cm.addProperty("objId", "d1");
            cm.addProperty("userId", "u2");
            cm.addProperty("content", "评论" + i);
            store.add("comments", cm);
        }
        MyDynamicListActivity a = Robolectric.buildActivity(MyDynamicListActivity.class).setup().get();
        ListView mine = a.findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> mine.getAdapter().getCount() == 20);
        TestBackend.retryFailedPage(mine, () -> mine.getAdapter().getCount() == 21);
        // new rows come first: the last row is the seed's d1
        mine.getAdapter().getView(20, null, mine).findViewById(R.id.tv_talk_num).performClick();
        // The intent recorded from the comment-count tap is reused to build the comment page, so
        // it opens with the extras the row sent.
        CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView comments = c.findViewById(R.id.lv_commentList);
        TestBackend.idleUntil(() -> comments.getAdapter().getCount() == 20);
        TestBackend.retryFailedPage(comments, () -> comments.getAdapter().getCount() == 21);
    }

    /** Opens the comment page of my first dynamic from its row, as the comment count does. */
    private CommentListActivity openComments() {
        View row = myFirstRow();
        row.findViewById(R.id.tv_talk_num).performClick();
        // The row's context is the list activity, which is where the started intent is recorded.
        Intent next = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class, next).setup().get();
        ListView list = c.findViewById(R.id.lv_commentList);
        // The comment page counts as ready once its single seeded comment is listed.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        return c;
    }

    @Test
    public void f5_commentList_showsPostAndItsComments() {
        CommentListActivity c = openComments();
        // The comment page header repeats the post title; the first list item only has to render
        // to non-empty text.
        assertEquals("排练中", ((TextView) c.findViewById(R.id.tv_quanzi_title)).getText().toString());
        ListView list = c.findViewById(R.id.lv_commentList);
        assertTrue(list.getAdapter().getItem(0).toString().length() > 0);
    }

    @Test
    public void f6_commentOnDynamic_andEmptyIsRefused() {
        CommentListActivity c = openComments();
        // An empty send is refused by toast; a real send must grow the list to two, set the header
        // count to 2 and clear the input.
        c.findViewById(R.id.tv_send_comment).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.et_comment)).setText("好久不见");
        c.findViewById(R.id.tv_send_comment).performClick();
        ListView list = c.findViewById(R.id.lv_commentList);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("2", ((TextView) c.findViewById(R.id.tv_talk_num)).getText().toString());
        assertEquals("", ((EditText) c.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void f4_likeAndUnlikeInCommentHeader() {
        CommentListActivity c = openComments();
        TextView hand = c.findViewById(R.id.tv_hand_num);
        hand.performClick();
        TestBackend.idleUntil(() -> "2".equals(hand.getText().toString()));
        hand.performClick();
        TestBackend.idleUntil(() -> "1".equals(hand.getText().toString()));
        // A like followed by an unlike leaves d1 with only its seeded like, so the count of likes
        // on d1 is back to one.
        assertEquals(1, store.count("likes", l -> l.get("dyId").getAsString().equals("d1")));
    }

    @Test
    public void f9_rowImagesOpenFullSize() {
        View row = myFirstRow();
        ViewGroup grid = row.findViewById(R.id.layout_nine_grid);
        // The seeded post's image grid must lay out its two pictures before the second is tapped.
        TestBackend.idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent next = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        // Index 1 of image_urls is the tapped picture; the pager opens on it, so getCurrentItem is
        // 1 and the 1-based indicator reads 2/2.
        assertEquals(TestBackend.SERVER + "files/head.png", next.getStringArrayListExtra("image_urls").get(1));
        ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        assertEquals("2/2", ((TextView) p.findViewById(R.id.tv_image_indicator)).getText().toString());
        ViewPager pager = p.findViewById(R.id.image_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(p.getSupportFragmentManager().getFragments().get(0) instanceof ImageDetailFragment);
    }

    @Test
    public void f9_imageThatFailsToLoadStopsTheSpinner() {
        ArrayList<String> urls = new ArrayList<>();
        // A path the test server is expected not to serve; the test passes once the loading
        // spinner is GONE, so a failed load must hide it just as a success does.
        urls.add(TestBackend.SERVER + "files/none.png");
        ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent().putStringArrayListExtra("image_urls", urls)).setup().get();
        TestBackend.idleUntil(() -> p.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void f1_f2_nextPageAfterAFailedLoadMore() {
        // Rows go straight into the table with explicit ids x0, x1 and so on, without store.add;
        // each feed must first show exactly MAX_LIMIT data rows and more only after the failed
        // page is retried.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", "x" + i);
            d.addProperty("userId", "u1");
            d.addProperty("content", "动态" + i);
            store.rows("dynamics").add(d);
        }
        HomeActivity home = findTab();
        // Both feeds live in the same HomeActivity, so one instance serves the circle list and
        // then the square list.
        for (int id : new int[]{R.id.lv_quanzi, R.id.lv_gc}) {
            ListView list = home.findViewById(id);
            TestBackend.idleUntil(() -> rows(list) == AppConfig.MAX_LIMIT);
            TestBackend.retryFailedPage(list, () -> rows(list) > AppConfig.MAX_LIMIT);
        }
    }

    /** Home on the Find tab (3), as the app opens it. */
    private static HomeActivity findTab() {
        // The value 3 in the index extra selects the Find tab; a logged-out login request carries
        // the same value back.
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", 3)).setup().get();
    }

    /**
     * Waits for both that many data rows in the adapter and that many laid-out children, so
     * callers can use getChildAt up to rows − 1 without getting null.
     */
    private static ListView waitRows(Activity a, int listId, int rows) {
        ListView list = a.findViewById(listId);
        TestBackend.idleUntil(() -> rows(list) == rows && list.getChildCount() >= rows);
        return list;
    }

    /** A tab title of the Find page (its header row holds the two tabs and the edit icon). */
    private static TextView findTabTitle(HomeActivity home, int id) {
        // Searching from the edit icon's parent limits the lookup to the Find header row.
        return ((View) home.findViewById(R.id.img_edit).getParent()).findViewById(id);
    }

    /** Data rows of a list, without the load-more footer. */
    private static int rows(ListView list) {
        // Example: getCount 21 with no header and one footer gives 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void f1_circleFeed_loggedOutShowsLoginPanel() {
        TestBackend.logout();
        HomeActivity home = findTab();
        // Runs posted main-thread work so the login panel's visibility is settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is looked up from the root view, not from inside the pull-to-refresh layout.
        View panel = home.findViewById(R.id.ptr_quanzi).getRootView().findViewById(R.id.layout_no_login);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, rows(home.findViewById(R.id.lv_quanzi)));
        home.findViewById(R.id.tvToLogin).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen receives tab index 3 from the Find page.
        assertEquals(3, next.getIntExtra("index", 0));
        // after a login the feed loads
        TestBackend.login("u1");
        // The backend session is set before the login message is posted; the circle feed must then
        // fill with its two seeded rows.
        EventBusFatory.loginMsg(true);
        waitRows(home, R.id.lv_quanzi, 2);
    }

    @Test
    public void f1_circleFeed_loggedInShowsOwnAndFollowedPosts() {
        HomeActivity home = findTab();
        TextView circle = findTabTitle(home, R.id.tvTitleTab1);
        assertEquals("圈子", circle.getText().toString());
        // The circle tab is selected by default; row 0 hides the delete button and row 1 shows it,
        // matching who posted each.
        assertTrue(circle.isSelected());
        ListView list = waitRows(home, R.id.lv_quanzi, 2);
        assertEquals("新歌《南方的风》发布啦", text(list.getChildAt(0), R.id.tv_quanzi_title));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_quanzi_del).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_quanzi_del).getVisibility());
    }

    @Test
    public void f2_squareFeed_showsAllPosts() {
        HomeActivity home = findTab();
        TextView square = findTabTitle(home, R.id.tvTitleTab2);
        assertEquals("广场", square.getText().toString());
        // Switching to the square tab must mark it selected; the feed holds all three seeded
        // posts.
        square.performClick();
        assertTrue(square.isSelected());
        ListView list = waitRows(home, R.id.lv_gc, 3);
        assertEquals("今晚的节目聊聊老歌", text(list.getChildAt(0), R.id.tv_quanzi_title));
    }

    @Test
    public void f3_postFromFindHeader_reloadsBothFeeds() {
        HomeActivity home = findTab();
        waitRows(home, R.id.lv_quanzi, 2);
        waitRows(home, R.id.lv_gc, 3);
        // The edit icon opens the publish page, and a text-only post is enough; after it finishes
        // both feeds must reload with one more row each, 2 → 3 and 3 → 4.
        home.findViewById(R.id.img_edit).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        DongtaiPublicActivity a = Robolectric.buildActivity(DongtaiPublicActivity.class, next).setup().get();
        ((EditText) a.findViewById(R.id.et_add_content)).setText("只有文字");
        clickRight(a);
        waitRows(home, R.id.lv_quanzi, 3);
        waitRows(home, R.id.lv_gc, 4);
        assertTrue(a.isFinishing());
    }

    @Test
    public void f3_postNeedsLogin() {
        TestBackend.logout();
        HomeActivity home = findTab();
        // Logged out, the edit icon goes to login instead of the publish page.
        home.findViewById(R.id.img_edit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void f4_likeInFeedRow_andF7_deleteOwnFromFeed() {
        ListView list = waitRows(findTab(), R.id.lv_gc, 3);
        // Row 1 of the square feed is d2: one tap must show 1 and tag the view with 1, and must
        // store one like for d2.
        TextView hand = list.getChildAt(1).findViewById(R.id.tv_hand_num);
        hand.performClick();
        TestBackend.idleUntil(() -> "1".equals(hand.getText().toString()) && Integer.valueOf(1).equals(hand.getTag()));
        assertEquals(1, store.count("likes", l -> l.get("dyId").getAsString().equals("d2")));
        // Row 2 is d1, u1's own post; deleting it leaves two rows and removes d1 from the store.
        list.getChildAt(2).findViewById(R.id.tv_quanzi_del).performClick();
        TestBackend.idleUntil(() -> rows(list) == 2);
        assertEquals(null, store.find("dynamics", "d1"));
    }
}
