/*
 * Drives HomeActivity under Robolectric against a backend that setUp resets and logs in as u1. The
 * tests wait for the music tab's lists and banner to fill, then tap rows, section headers and
 * banner pages, and check the Intent that each tap starts. The helpers chain together: loaded
 * polls until a list's adapter has the expected row count, tapRow builds a row from that adapter
 * and clicks it, and next reads the last started Intent from the activity's shadow. Every helper
 * reads the home field, so openHome or a recreate must run first. Tests that edit store rows do so
 * before opening the screen, so the screen loads the edited data.
 */
package com.zalnolin.yinyuehui.browse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.recker.flybanner.FlyBanner;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.ActivityListActivity;
import com.zalnolin.yinyuehui.activity.CatalogListActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerListActivity;
import com.zalnolin.yinyuehui.activity.OriginalMusicListActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.RankListActivity;
import com.zalnolin.yinyuehui.activity.RecommendProgramListActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.activity.VideoListActivity;
import com.zalnolin.yinyuehui.activity.WebViewActivity;
import com.zalnolin.yinyuehui.model.Banner;
import com.zalnolin.yinyuehui.model.StyleModel;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S2, S3 and R1: the Music tab of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabTest {

    /**
     * Fresh backend data for each test; tests add or change its rows before HomeActivity is built.
     */
    private Store store;
    /**
     * Set by openHome or by a controller recreate, and read by every helper, so it must be
     * assigned before any of them runs.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Each test works as user u1. The banner test relies on this: it expects u1 in the topic
        // URL and as a musician id.
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    private void openHome() {
        // setup() takes the activity through create, start, resume and visible, so its pages
        // inflate and begin loading.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private AbsListView loaded(int id, int rows) {
        // The view is looked up inside the condition, so a list attached after the first poll is
        // still found. The wait ends only at an exact row count, not at any count above zero.
        TestBackend.idleUntil(() -> {
            AbsListView l = home.findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows;
        });
        return home.findViewById(id);
    }

    private Intent tapRow(int id, int rows, int pos) {
        AbsListView l = loaded(id, rows);
        // The row is built straight from the adapter instead of being found on screen, so this
        // works without a layout pass.
        l.getAdapter().getView(pos, null, l).performClick();
        return next();
    }

    private Intent tap(int id) {
        home.findViewById(id).performClick();
        return next();
    }

    private Intent next() {
        // getNextStartedActivity removes the Intent it returns, so each tap's Intent is read once.
        // It returns null when nothing was started, which the check on banner position 8 relies
        // on.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Intent i, Class<?> c, String key, String value) {
        // A null Intent fails here with a NullPointerException rather than an assertion message.
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void s2_recommendFeed_fillsEverySectionAndOpensItsScreens() {
        openHome();
        // Waiting for the four-row star grid first gives the section headers time to be filled
        // before their text is read.
        loaded(R.id.gvStar, 4);
        assertEquals("原创音乐", text(R.id.tvCreateText));
        assertEquals("乐听我说", text(R.id.tvProgramText));
        assertEquals("精彩视频", text(R.id.tvVideoText));
        // Row 1 of the style grid is tapped, so the second StyleModel is the one expected in the
        // item extra.
        Intent style = tapRow(R.id.recommendGv, 4, 1);
        assertEquals(CatalogListActivity.class.getName(), style.getComponent().getClassName());
        assertEquals("民谣", style.<StyleModel>getParcelableExtra("item").getStyleName());
        assertOpens(tapRow(R.id.originalMusicGv, 3, 0), MusicInfoActivity.class, "musicId", "m1");
        assertOpens(tapRow(R.id.gvMusicRecommend, 3, 0), SongListActivity.class, "musicSheetId", "s1");
        assertOpens(tapRow(R.id.gvProgram, 3, 0), RadioInfoActivity.class, "pgId", "p1");
        assertOpens(tapRow(R.id.gvVideo, 3, 0), VideoInfoActivity.class, "videoId", "v1");
        assertOpens(tapRow(R.id.gvStar, 4, 1), MusicerInfoActivity.class, "musicUserId", "u2");

        assertOpens(tap(R.id.layout_tv_origal), OriginalMusicListActivity.class, "title", "原创音乐");
        assertEquals(RecommendProgramListActivity.class.getName(), tap(R.id.layout_tv_ytws).getComponent().getClassName());
        assertEquals(VideoListActivity.class.getName(), tap(R.id.layout_tv_sp).getComponent().getClassName());
        assertEquals(MusicerListActivity.class.getName(), tap(R.id.layout_tv_musicer).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), tap(R.id.img_search).getComponent().getClassName());
        Intent player = tap(R.id.img_music_play);
        assertEquals(PlayActivity.class.getName(), player.getComponent().getClassName());
        // The default of true means this passes only if autoPlay is present and set to false.
        assertFalse(player.getBooleanExtra("autoPlay", true));
        // This header starts no activity; it switches the home pager to page 1 instead.
        home.findViewById(R.id.layout_tv_remend).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpagerHome)).getCurrentItem());
    }

    @Test
    public void s2_recreatedHome_comesBackAndItsMusicPagesStillAnswer() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The activity is recreated once, then again after clicking every tab, with the music tab
        // clicked last. The rebuilt screen must still load its star grid and answer the header
        // click.
        home = controller.recreate().get();
        for (int tab : new int[]{R.id.tv_tab_activity, R.id.tv_tab_diy, R.id.tv_tab_find, R.id.tv_tab_me, R.id.tv_tab_music}) {
            home.findViewById(tab).performClick();
        }
        home = controller.recreate().get();
        loaded(R.id.gvStar, 4);
        home.findViewById(R.id.layout_tv_remend).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpagerHome)).getCurrentItem());
        assertTrue(home.findViewById(R.id.et_test).hasFocus());
    }

    @Test
    public void s2_moduleSettings_hideSectionsSetRowsAndKeepDefaultTitles() {
        // Modules are edited by store position. Judging by the assertions below, index 0 is the
        // original-music section (renamed, rowNum 0), index 2 is the program section (rowNum 1,
        // empty name) and index 3 is the video section (rowNum 0).
        JsonObject[] m = store.rows("modules").toArray(new JsonObject[0]);
        m[0].addProperty("moudleName", "新歌");
        m[0].addProperty("rowNum", 0);
        m[2].addProperty("rowNum", 1);
        m[2].addProperty("moudleName", "");
        m[3].addProperty("rowNum", 0);
        openHome();
        // With rowNum 1 the program grid settles at two items instead of three, while the
        // untouched star grid keeps four.
        loaded(R.id.gvProgram, 2);
        loaded(R.id.gvStar, 4);
        assertEquals("新歌", text(R.id.tvCreateText));
        // An empty moudleName leaves the program header at its default title rather than blanking
        // it.
        assertEquals("节目", text(R.id.tvProgramText));
        assertEquals(View.GONE, home.findViewById(R.id.originalMusicGv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.gvVideo).getVisibility());
        // A hidden section also gets no adapter, so a null adapter is asserted rather than an
        // empty one.
        assertNull(((AbsListView) home.findViewById(R.id.gvVideo)).getAdapter());
    }

    private Intent tapBanner(int pos) {
        FlyBanner banner = home.findViewById(R.id.banner);
        // The cast requires the FlyBanner's first child to be its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(home), pos)).performClick();
        return next();
    }

    @Test
    public void s3_banners_openTheirScreenByTypeAndObjType() {
        // This extra banner has type 3 and objType 9. It ends up at position 8, and tapping it
        // must start nothing.
        JsonObject odd = new JsonObject();
        odd.addProperty("type", 3);
        odd.addProperty("objType", 9);
        odd.addProperty("objId", "m1");
        odd.addProperty("imgUrl", "files/cover.png");
        store.rows("banners").add(odd);
        openHome();
        TestBackend.idleUntil(() -> {
            ViewPager p = (ViewPager) ((FlyBanner) home.findViewById(R.id.banner)).getChildAt(0);
            // The wait is for nine pages: the stored banners plus the one added above.
            return p.getAdapter() != null && p.getAdapter().getCount() == 9;
        });
        // Position 0 is a link banner. Its WebViewActivity must load SERVER joined with the
        // banner's relative imgUrl.
        Intent link = tapBanner(0);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get().findViewById(R.id.webview);
        assertEquals(TestBackend.SERVER + "files/cover.png", shadowOf(page).getLastLoadedUrl());
        // Position 1 has type 2, and its page is loaded with loadDataWithBaseURL, so the HTML text
        // is checked instead of a URL.
        Intent html = tapBanner(1);
        assertEquals(2, (int) html.<Banner>getParcelableExtra("item").getType());
        page = Robolectric.buildActivity(WebViewActivity.class, html).setup().get().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("新歌上线"));

        // Positions 2 to 6 each open a detail screen, with the id, plus a name where one is
        // checked, taken from the banner.
        Intent sheet = tapBanner(2);
        assertOpens(sheet, SongListActivity.class, "musicSheetId", "s1");
        assertEquals("华语精选", sheet.getStringExtra("musicSheetName"));
        assertOpens(tapBanner(3), MusicInfoActivity.class, "musicId", "m1");
        assertOpens(tapBanner(4), RadioInfoActivity.class, "pgId", "p1");
        assertOpens(tapBanner(5), VideoInfoActivity.class, "videoId", "v1");
        Intent musician = tapBanner(6);
        assertOpens(musician, MusicerInfoActivity.class, "musicUserId", "u1");
        assertEquals("小林", musician.getStringExtra("musicUserName"));
        assertNull(tapBanner(8));

        // Position 7 starts its screen asynchronously, so the test waits until an Intent is queued
        // and only then takes it. The URL carries the activity id and the logged-in user id.
        tapBanner(7);
        TestBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent topic = next();
        assertOpens(topic, ActivityListActivity.class, "url", TestBackend.SERVER + "act/page?activityId=act1&userId=u1");
    }

    @Test
    public void r1_rankings_showFourBoardsWithTopThreeAndOpenEachBoard() {
        openHome();
        // Clicking the third title tab brings the rankings list into play.
        home.findViewById(R.id.tvTitleTab3).performClick();
        AbsListView boards = loaded(R.id.lvRank, 4);
        // top[b] holds the three numbered titles expected on board b, in display order.
        String[][] top = {{"1.小夜曲", "2.南方的风", "3.晨光"}, {"1.夜听", "2.音乐故事", "3.午后时光"},
                {"1.现场", "2.吉他教学", "3.排练花絮"}, {"1.月亮代表我的心（翻唱）", "2.童年（翻唱）", "3.后来（翻唱）"}};
        int[] ids = {R.id.tvMusic1, R.id.tvMusic2, R.id.tvMusic3};
        for (int b = 0; b < 4; b++) {
            // Each board row is checked and then clicked. Board position b must open
            // RankListActivity with type b + 1, so position 0 is type 1, and every board carries
            // the same cover URL.
            View row = boards.getAdapter().getView(b, null, boards);
            for (int i = 0; i < 3; i++) {
                assertEquals(top[b][i], ((TextView) row.findViewById(ids[i])).getText().toString());
            }
            row.performClick();
            Intent open = next();
            assertEquals(RankListActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(b + 1, open.getIntExtra("type", 0));
            assertEquals(TestBackend.SERVER + "files/cover.png", open.getStringExtra("coverUrl"));
        }
    }
}
