/*
 * Robolectric tests of the browsing screens, each started with u1 logged in against a freshly
 * reset TestBackend store: original and catalog lists, musician list and page, follows and fans,
 * rank boards, and search with its history. A typical test starts an activity, waits with loaded
 * until the list adapter holds an exact row count, builds rows through getView, clicks views and
 * checks the next started intent with assertOpens. Follow and collect actions are checked both on
 * screen and by querying the store's "follows" and "collects" rows. Paging tests grow the store
 * past one page and pass the list to TestBackend.retryFailedPage with the count expected after the
 * retry.
 */
package com.zalnolin.yinyuehui.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.CatalogListActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerListActivity;
import com.zalnolin.yinyuehui.activity.MyFsActivity;
import com.zalnolin.yinyuehui.activity.MyProductListActivity;
import com.zalnolin.yinyuehui.activity.MySongListActivity;
import com.zalnolin.yinyuehui.activity.OriginalMusicListActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.RankListActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.activity.SearchResultActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.StyleModel;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.zalnolin.yinyuehui.TestBackend.retryFailedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * The store the tests seed and query; set anew in every setUp.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent with(Class<?> c) {
        // An explicit intent naming c in the Robolectric application.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Waits for an exact count, so a list that goes past rows never matches; a null adapter counts
     * as not loaded yet.
     */
    private static ListView loaded(Activity a, int listId, int rows) {
        ListView list = a.findViewById(listId);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int pos) {
        // Passing a null convertView builds a fresh row each call, so two calls for the same
        // position return different views and nothing carries over between them.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Activity a, Class<?> c, String key, String value) {
        // A null intent, meaning nothing was started, fails here with a NullPointerException.
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    private boolean follows(String uid, String other) {
        // Direction matters: this asks whether uid follows other, not the reverse.
        return store.first("follows", f -> f.get("userId").getAsString().equals(uid)
                && f.get("otherId").getAsString().equals(other)) != null;
    }

    @Test
    public void m1_originalMusicList_showsAllOriginalsAndOpensASong() {
        OriginalMusicListActivity a = start(OriginalMusicListActivity.class,
                with(OriginalMusicListActivity.class).putExtra("title", "原创精选"));
        assertEquals("原创精选", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // The seeded store has 4 originals, with m1 first.
        ListView list = loaded(a, R.id.lv_songlist, 4);
        View first = row(list, 0);
        assertEquals("小夜曲", text(first, R.id.titleTv));
        first.findViewById(R.id.layout_leftcontent).performClick();
        assertOpens(a, MusicInfoActivity.class, "musicId", "m1");
    }

    @Test
    public void m2_catalogList_showsStyleOriginalsThenCovers() {
        // Style st1 has 2 originals in the seed data, listed 小夜曲 then 晨光.
        StyleModel style = new StyleModel();
        style.setStyleId("st1");
        style.setStyleName("流行");
        style.setImgUrl("files/cover.png");
        CatalogListActivity a = start(CatalogListActivity.class, with(CatalogListActivity.class).putExtra("item", style));
        assertEquals("流行", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ListView originals = loaded(a, R.id.lv_catalog, 2);
        assertEquals("小夜曲", text(row(originals, 0), R.id.titleTv));
        assertEquals("晨光", text(row(originals, 1), R.id.titleTv));
        // The covers list lives in another fragment; findCovers returns null until it has its one
        // row, which keeps idleUntil waiting.
        a.findViewById(R.id.coverBtn).performClick();
        assertTrue(a.findViewById(R.id.coverBtn).isSelected());
        TestBackend.idleUntil(() -> findCovers(a) != null);
        assertEquals("月亮代表我的心（翻唱）", text(row(findCovers(a), 0), R.id.titleTv));
    }

    @Test
    public void m2_nextPageAfterAFailedLoadMore() {
        // MAX_LIMIT new st1 originals plus the 2 seeded ones give MAX_LIMIT + 2 rows: a full first
        // page, then 2 more that retryFailedPage must bring after the failed attempt.
        for (int i = 0; i < AppConfig.MAX_LIMIT; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", "x" + i);
            m.addProperty("name", "新歌" + i);
            m.addProperty("type", 1);
            m.addProperty("style", "st1");
            store.rows("music").add(m);
        }
        StyleModel style = new StyleModel();
        style.setStyleId("st1");
        CatalogListActivity a = start(CatalogListActivity.class, with(CatalogListActivity.class).putExtra("item", style));
        ListView list = loaded(a, R.id.lv_catalog, AppConfig.MAX_LIMIT);
        retryFailedPage(list, () -> list.getAdapter().getCount() == AppConfig.MAX_LIMIT + 2);
    }

    private static ListView findCovers(CatalogListActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The fragment is picked by its "type" argument of 2; a fragment without a view yet is
            // skipped.
            if (f.getView() != null && f.getArguments().getInt("type") == 2) {
                ListView l = f.getView().findViewById(R.id.lv_catalog);
                return l.getAdapter().getCount() == 1 ? l : null;
            }
        }
        return null;
    }

    @Test
    public void m18_musicerList_showsRecommendedMusiciansWithFollowState() {
        MusicerListActivity a = start(MusicerListActivity.class, with(MusicerListActivity.class));
        // The img_like tag holds the follow state as an Integer: u2 in row 1 is followed by u1
        // (1), u3 in row 2 is not (0).
        ListView list = loaded(a, R.id.lv_musicerlist, 4);
        View u2 = row(list, 1);
        assertEquals("阿梅", text(u2, R.id.tv_user_name));
        assertEquals(1, u2.findViewById(R.id.img_like).getTag());
        assertEquals(0, row(list, 2).findViewById(R.id.img_like).getTag());
        u2.performClick();
        assertOpens(a, MusicerInfoActivity.class, "musicUserId", "u2");
    }

    @Test
    public void m19_followAndUnfollow_fromListHeartAndMusicianPage() {
        MusicerListActivity a = start(MusicerListActivity.class, with(MusicerListActivity.class));
        ListView list = loaded(a, R.id.lv_musicerlist, 4);
        View u3 = row(list, 2);
        u3.findViewById(R.id.img_like).performClick();
        TestBackend.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("u1", "u3"));
        assertEquals(1, u3.findViewById(R.id.img_like).getTag());
        // Rebinding row 2 into its own view acts like recycling, so the tag stays 1 only if the
        // follow is kept in the adapter's data and not just on the view.
        list.getAdapter().getView(2, u3, list); // scrolled away and back
        assertEquals(1, u3.findViewById(R.id.img_like).getTag());
        u3.findViewById(R.id.img_like).performClick();
        TestBackend.idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!follows("u1", "u3"));

        // After the unfollow above, the page must first show "关注" for the same pair.
        MusicerInfoActivity info = start(MusicerInfoActivity.class,
                with(MusicerInfoActivity.class).putExtra("musicUserId", "u3").putExtra("musicUserName", "老周"));
        TextView button = info.findViewById(R.id.tv_gz);
        TestBackend.idleUntil(() -> "关注".contentEquals(button.getText()));
        button.performClick();
        TestBackend.idleUntil(() -> "取消关注".contentEquals(button.getText()));
        assertTrue(follows("u1", "u3"));
        // a later list shows the new state
        ListView again = loaded(start(MusicerListActivity.class, with(MusicerListActivity.class)), R.id.lv_musicerlist, 4);
        assertEquals(1, row(again, 2).findViewById(R.id.img_like).getTag());
        button.performClick();
        TestBackend.idleUntil(() -> "关注".contentEquals(button.getText()));
        assertTrue(!follows("u1", "u3"));
    }

    private void addMusicians(int n) {
        for (int i = 0; i < n; i++) {
            com.google.gson.JsonObject u = new com.google.gson.JsonObject();
            u.addProperty("name", "新人" + i);
            u.addProperty("rec", 1);
            store.rows("users").add(u);
        }
    }

    @Test
    public void m18_paging_appendsTheNextPageOnlyAfterAFullOne() throws Exception {
        // 22 extra recommended users plus the 4 seeded make 26: a full page of 20, then a short
        // page of 6.
        addMusicians(22);
        MusicerListActivity a = start(MusicerListActivity.class, with(MusicerListActivity.class));
        ListView list = loaded(a, R.id.lv_musicerlist, 20);
        // Selecting the last row is the scroll that asks for the next page.
        list.setSelection(19);
        loaded(a, R.id.lv_musicerlist, 26);
        addMusicians(30); // a third page would now have rows, but the short second page ended paging
        list.setSelection(25);
        // Real time passes and the looper idles once, so a third page request, if one were made,
        // would have been answered before the count is read.
        Thread.sleep(500);
        TestBackend.idleUntil(() -> true);
        assertEquals(26, list.getAdapter().getCount());
    }

    private void copies(String table, String id, int n) {
        for (int i = 0; i < n; i++) {
            // A deep copy without its id is stored as a new row under whatever id store.add gives
            // it.
            com.google.gson.JsonObject row = store.find(table, id).deepCopy();
            row.remove("id");
            store.add(table, row);
        }
    }

    @Test
    public void m1_m18_m20_r2_aFailedNextPageLoadsOnTheNextScroll() throws Exception {
        // 17 copies, 20 dynamics and 17 musicians each bring their list to 21 rows, one past a
        // 20-row first page; rank board 1 also counts the m1 copies.
        copies("music", "m1", 17);
        copies("dynamics", "d2", 20);
        addMusicians(17);
        ListView originals = loaded(start(OriginalMusicListActivity.class, with(OriginalMusicListActivity.class)), R.id.lv_songlist, 20);
        retryFailedPage(originals, () -> originals.getAdapter().getCount() == 21);
        ListView ranks = loaded(start(RankListActivity.class, with(RankListActivity.class).putExtra("type", 1)), R.id.lv_ranklist, 20);
        retryFailedPage(ranks, () -> ranks.getAdapter().getCount() == 21);
        ListView users = loaded(start(MusicerListActivity.class, with(MusicerListActivity.class)), R.id.lv_musicerlist, 20);
        retryFailedPage(users, () -> users.getAdapter().getCount() == 21);
        // user/info brings all 21 dynamics, the first page 20, in either order; the retry adds one
        MusicerInfoActivity info = start(MusicerInfoActivity.class, with(MusicerInfoActivity.class).putExtra("musicUserId", "u2"));
        ListView dynamics = info.findViewById(R.id.lv_musicerlist);
        // A tag on tv_gz marks the user info as answered; together with 20 or more dynamics, both
        // loads have begun to show.
        TestBackend.idleUntil(() -> info.findViewById(R.id.tv_gz).getTag() != null && dynamics.getAdapter().getCount() >= 20);
        Thread.sleep(500);
        TestBackend.idleUntil(() -> true);
        // shown is taken after both answers have landed, whichever came last, so the retry must
        // add exactly one row to it.
        int shown = dynamics.getAdapter().getCount();
        retryFailedPage(dynamics, () -> dynamics.getAdapter().getCount() == shown + 1);
    }

    @Test
    public void m19_m20_failures_showTheServerMessage() {
        // An unknown user id shows the server's message as a toast.
        start(MusicerInfoActivity.class, with(MusicerInfoActivity.class).putExtra("musicUserId", "nobody"));
        TestBackend.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        // u1 opens their own page; following yourself fails with the server message and the button
        // keeps "关注".
        MusicerInfoActivity self = start(MusicerInfoActivity.class,
                with(MusicerInfoActivity.class).putExtra("musicUserId", "u1").putExtra("musicUserName", "小林"));
        TextView button = self.findViewById(R.id.tv_gz);
        TestBackend.idleUntil(() -> button.getTag() != null);
        button.performClick();
        TestBackend.idleUntil(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", button.getText().toString());
    }

    @Test
    public void m20_musicianPage_showsCountsAndOpensItsLinks() {
        MusicerInfoActivity a = start(MusicerInfoActivity.class,
                with(MusicerInfoActivity.class).putExtra("musicUserId", "u2").putExtra("musicUserName", "阿梅"));
        TextView button = a.findViewById(R.id.tv_gz);
        TestBackend.idleUntil(() -> button.getTag() != null);
        assertEquals("阿梅", ((TextView) a.findViewById(R.id.tv_misicuser_name)).getText().toString());
        assertEquals("取消关注", button.getText().toString());
        // u2 has one fan, u1, who follows u2.
        assertEquals("1", ((TextView) a.findViewById(R.id.tvFS)).getText().toString());
        ListView dynamics = loaded(a, R.id.lv_musicerlist, 1);
        assertEquals("新歌《南方的风》发布啦", text(row(dynamics, 0), R.id.tv_quanzi_title));
        a.findViewById(R.id.layout_gz).performClick();
        Intent gz = next(a);
        assertEquals(MyFsActivity.class.getName(), gz.getComponent().getClassName());
        // layout_gz opens MyFsActivity with type 1 and layout_fs with type 2, both for userId u2.
        assertEquals(1, gz.getIntExtra("type", 0));
        assertEquals("u2", gz.getStringExtra("userId"));
        a.findViewById(R.id.layout_fs).performClick();
        assertEquals(2, next(a).getIntExtra("type", 0));
        a.findViewById(R.id.layout_zp).performClick();
        assertOpens(a, MyProductListActivity.class, "userId", "u2");
        a.findViewById(R.id.layout_gq).performClick();
        assertOpens(a, MySongListActivity.class, "userId", "u2");
    }

    @Test
    public void m21_followsAndFans_listUsersAndOpenTheirPage() {
        // An empty head for u3 leaves one of u1's two fans without an image.
        store.find("users", "u3").addProperty("head", "");
        MyFsActivity fans = start(MyFsActivity.class, with(MyFsActivity.class)
                .putExtra("type", 2).putExtra("userId", "u1").putExtra("userName", "小林"));
        assertEquals("小林的粉丝", ((TextView) fans.findViewById(R.id.tv_title)).getText().toString());
        ListView list = loaded(fans, R.id.lv_ranklist, 2);
        View first = row(list, 0);
        first.performClick();
        Intent i = next(fans);
        assertEquals(MusicerInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(text(first, R.id.titleTv), i.getStringExtra("musicUserName"));
        // a fan without a head image, in the row view of one with it, shows the placeholder
        int bare = "老周".equals(text(first, R.id.titleTv)) ? 0 : 1;
        View withHead = row(list, 1 - bare);
        ImageView head = withHead.findViewById(R.id.ivUserHead);
        // The loaded avatar must first replace the placeholder bitmap in the row with a head
        // image, so the rebinding below has something to undo.
        TestBackend.idleUntil(() -> !(head.getDrawable() instanceof BitmapDrawable));
        list.getAdapter().getView(bare, withHead, list);
        // Binding the fan without a head into that view must set btn_gf_home again, not keep the
        // image already loaded there.
        assertEquals(R.mipmap.btn_gf_home, shadowOf(head.getDrawable()).getCreatedFromResId());

        // Without a userName extra the type-1 title reads "我的关注"; u1 follows only 阿梅.
        MyFsActivity mine = start(MyFsActivity.class, with(MyFsActivity.class).putExtra("type", 1).putExtra("userId", "u1"));
        assertEquals("我的关注", ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("阿梅", text(row(loaded(mine, R.id.lv_ranklist, 1), 0), R.id.titleTv));
    }

    @Test
    public void m21_followsLoadTheNextPageOnScroll_evenAfterAFailure() {
        // 20 new users, each followed by u1, plus the seeded follow of u2 give 21: a full page and
        // one more.
        for (int i = 0; i < 20; i++) {
            com.google.gson.JsonObject u = new com.google.gson.JsonObject();
            u.addProperty("name", "新人" + i);
            com.google.gson.JsonObject f = new com.google.gson.JsonObject();
            f.addProperty("userId", "u1");
            f.addProperty("otherId", store.add("users", u));
            store.rows("follows").add(f);
        }
        MyFsActivity mine = start(MyFsActivity.class, with(MyFsActivity.class).putExtra("type", 1).putExtra("userId", "u1"));
        ListView follows = loaded(mine, R.id.lv_ranklist, 20);
        retryFailedPage(follows, () -> follows.getAdapter().getCount() == 21);
    }

    /** The top row's 更多, then 收藏 and 取消收藏: the label and the server's collects follow each answer. */
    private void collectTwice(ListView list, String objId, int type) {
        // menuIv opens the top row's menu; the next line builds a new row.
        row(list, 0).findViewById(R.id.menuIv).performClick();
        TextView label = row(list, 0).findViewById(R.id.tv_sc);
        // Passes on a freshly built row only if the open menu is kept per position by the adapter,
        // not in the clicked view.
        assertEquals(View.VISIBLE, ((View) label.getParent()).getVisibility());
        label.performClick();
        // Each wait needs both the label and the store count, so a label that changes without a
        // stored collect never passes.
        TestBackend.idleUntil(() -> "取消收藏".equals(label.getText().toString()) && collects(objId, type) == 1);
        label.performClick();
        TestBackend.idleUntil(() -> "收藏".equals(label.getText().toString()) && collects(objId, type) == 0);
    }

    private int collects(String objId, int type) {
        return store.count("collects", c -> c.get("objId").getAsString().equals(objId) && c.get("type").getAsInt() == type);
    }

    @Test
    public void r2_rankList_showsEachBoardByPlaysAndOpensByType() {
        RankListActivity a = start(RankListActivity.class, with(RankListActivity.class).putExtra("type", 1).putExtra("coverUrl", "files/cover.png"));
        ListView list = loaded(a, R.id.lv_ranklist, 4);
        assertEquals("原创榜", ((TextView) a.findViewById(R.id.tv_rank_title)).getText().toString());
        // Board 1 counts all 4 originals in its header.
        assertEquals("（共4首）", ((TextView) a.findViewById(R.id.tv_song_counts)).getText().toString());
        View top = row(list, 0);
        // Titles carry their rank as a "1." prefix.
        assertEquals("1.小夜曲", text(top, R.id.titleTv));
        top.findViewById(R.id.layout_left).performClick();
        assertOpens(a, MusicInfoActivity.class, "musicId", "m1");
        collectTwice(list, "m1", 1);

        // Each row: the board's type extra, its title, the screen its top item opens, that
        // intent's key and item id, and the collect type, where 0 skips collectTwice.
        Object[][] boards = {{2, "节目榜", RadioInfoActivity.class, "pgId", "p1", 2},
                {3, "视频播放榜", VideoInfoActivity.class, "videoId", "v1", 0},
                {4, "翻唱榜", MusicInfoActivity.class, "musicId", "m5", 1}};
        for (Object[] b : boards) {
            RankListActivity r = start(RankListActivity.class, with(RankListActivity.class).putExtra("type", (int) b[0]));
            // Boards 2 to 4 each have 3 rows.
            ListView l = loaded(r, R.id.lv_ranklist, 3);
            assertEquals(b[1], ((TextView) r.findViewById(R.id.tv_rank_title)).getText().toString());
            row(l, 0).findViewById(R.id.layout_left).performClick();
            assertOpens(r, (Class<?>) b[2], (String) b[3], (String) b[4]);
            if ((int) b[5] != 0) {
                collectTwice(l, (String) b[4], (int) b[5]);
            }
        }
    }

    private static void enter(SearchActivity a, String text) {
        EditText et = a.findViewById(R.id.et_search);
        // Focus is set on the view and also in the shadow, so getCurrentFocus on the activity
        // returns the field when Enter arrives.
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et);
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void r3_search_opensResultsAndEachTypeItsScreen() {
        SearchActivity s = start(SearchActivity.class, with(SearchActivity.class));
        // A query of only spaces starts nothing.
        enter(s, "  ");
        assertNull(next(s));
        enter(s, "夜");
        Intent go = next(s);
        assertEquals(SearchResultActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("夜", go.getStringExtra("searchContent"));

        SearchResultActivity r = start(SearchResultActivity.class, go);
        ListView list = loaded(r, R.id.lv_search, 2);
        assertEquals("小夜曲", text(row(list, 0), R.id.tvMusicName));
        assertEquals("类型：节目", text(row(list, 1), R.id.tvMusicNameType));
        row(list, 0).performClick();
        assertOpens(r, MusicInfoActivity.class, "musicId", "m1");
        row(list, 1).performClick();
        assertOpens(r, RadioInfoActivity.class, "pgId", "p1");

        // Each query matches one row of a different kind: query, screen it opens, extra key,
        // expected id.
        Object[][] kinds = {{"现场", VideoInfoActivity.class, "videoId", "v1"},
                {"阿梅", MusicerInfoActivity.class, "musicUserId", "u2"},
                {"童年", MusicInfoActivity.class, "musicId", "m6"}};
        for (Object[] k : kinds) {
            SearchResultActivity one = start(SearchResultActivity.class, with(SearchResultActivity.class).putExtra("searchContent", (String) k[0]));
            row(loaded(one, R.id.lv_search, 1), 0).performClick();
            assertOpens(one, (Class<?>) k[1], (String) k[2], (String) k[3]);
        }
    }

    @Test
    public void r4_searchHistory_showsUpToSevenTagsAndClears() {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Eight searches then 词3 again: history holds 7 tags with the newest first, 词3 at 0 and 词8
        // at 1, so a repeat moves to the front rather than adding a second 词3.
        for (int i = 1; i <= 8; i++) {
            enter(s, "词" + i);
        }
        enter(s, "词3");
        SearchActivity again = start(SearchActivity.class, with(SearchActivity.class));
        com.zhy.view.flowlayout.TagFlowLayout tags = again.findViewById(R.id.tag_cloud_view);
        assertEquals(7, tags.getChildCount());
        assertEquals("词3", text(tags.getChildAt(0), R.id.tv_info));
        tags.getChildAt(1).performClick();
        assertOpens(again, SearchResultActivity.class, "searchContent", "词8");
        again.findViewById(R.id.iv_search_clean_hist).performClick();
        assertEquals(0, tags.getChildCount());
        // A new SearchActivity also shows no tags, so clearing reaches the stored history and not
        // just the screen.
        assertEquals(0, Robolectric.buildActivity(SearchActivity.class).setup().get()
                .<com.zhy.view.flowlayout.TagFlowLayout>findViewById(R.id.tag_cloud_view).getChildCount());
    }
}
