/*
 * Robolectric tests for events: the events tab on the home screen, the event web page with its
 * "music" JavaScript bridge and login handling, and commenting on an event from the page and from
 * the comment list. Before each test the store is reset and u1 is logged in. Rows are read through
 * laid-out children and counts that exclude header and footer views.
 */
package com.zalnolin.yinyuehui.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.ActivityListActivity;
import com.zalnolin.yinyuehui.activity.ActivityListCommentActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1600dp-tall screen lets all three event rows be laid out as children, which the tests read
 * with getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EventJobsTest {

    /**
     * Used to count stored comments after the screens post them.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    private static int rows(ListView list) {
        // ListView.getCount includes header and footer views; subtracting them leaves the data
        // rows, e.g. 5 positions with one header and one footer give 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Home on the events tab (1) with its rows laid out. */
    private static ListView eventRows() {
        // The "index" extra 1 makes the home screen open on its events tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", 1)).setup().get();
        ListView list = home.findViewById(R.id.lv_activity);
        // Three seeded events must be both in the adapter and laid out, since callers read rows
        // through getChildAt.
        TestBackend.idleUntil(() -> rows(list) == 3 && list.getChildCount() >= 3);
        return list;
    }

    private static Intent next(View v) {
        // The owning activity is taken from the view's context, so this relies on that context
        // being the Activity; it consumes the intent it returns.
        return shadowOf((Activity) v.getContext()).getNextStartedActivity();
    }

    @Test
    public void e1_eventsTab_listsEventsWithStatusBadges() {
        ListView list = eventRows();
        assertEquals("原创歌曲大赛", ((TextView) list.getChildAt(0).findViewById(R.id.tv_activity_name)).getText().toString());
        // The first two events carry a visible status badge and the third does not.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_status).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_status).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.img_status).getVisibility());
        // The media button is looked up from the window root because it is not inside the list.
        View media = list.getRootView().findViewById(R.id.img_me_media);
        media.performClick();
        assertEquals(PlayActivity.class.getName(), next(media).getComponent().getClassName());
    }

    /** Taps the first event row and starts the page it opens. */
    private ActivityController<ActivityListActivity> openEventPage() {
        // A fresh home screen is built each time; the first row is the seeded event act1.
        View row = eventRows().getChildAt(0);
        row.performClick();
        // peekNextStartedActivity leaves the intent queued, so next(row) can still consume it.
        TestBackend.idleUntil(() -> shadowOf((Activity) row.getContext()).peekNextStartedActivity() != null);
        Intent page = next(row);
        // The page url carries the event id and the logged-in user, here u1.
        assertEquals(TestBackend.SERVER + "act/page?activityId=act1&userId=u1", page.getStringExtra("url"));
        // The controller is returned so callers can pause and resume the page.
        return Robolectric.buildActivity(ActivityListActivity.class, page).setup();
    }

    private static Object bridge(Activity a, String method) throws Exception {
        // The bridge object registered on the web view under the name "music"; null when the page
        // has no bridge.
        Object js = shadowOf((WebView) a.findViewById(R.id.tv_activity_info)).getJavascriptInterface("music");
        // getDeclaredMethod only finds methods declared on the bridge class itself and requires no
        // parameters.
        java.lang.reflect.Method m = js.getClass().getDeclaredMethod(method);
        // Allows the call even when the method or its class is not public.
        m.setAccessible(true);
        return m.invoke(js);
    }

    @Test
    public void e2_eventPage_showsWebPageWithUserAndBridge() throws Exception {
        // The controller is kept to drive pause and resume at the end.
        ActivityController<ActivityListActivity> c = openEventPage();
        ActivityListActivity a = c.get();
        WebView web = a.findViewById(R.id.tv_activity_info);
        assertEquals("原创歌曲大赛", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("activityId=act1&userId=u1"));
        // the event's comments show without a pull
        TestBackend.idleUntil(() -> rows(a.findViewById(R.id.lv_commentList)) == 1);
        // The bridge reports the logged-in user's id.
        assertEquals("u1", bridge(a, "getUserId"));
        // The bridge's login call starts LoginActivity with isActivity set, which is checked next.
        bridge(a, "openLogin");
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isActivity", false));
        // back from another screen: the url is rebuilt with whoever is logged in now
        TestBackend.login("u2");
        // Pause then resume is what makes the page rebuild its url with the current user, now u2.
        c.pause().resume();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("activityId=act1&userId=u2"));
    }

    @Test
    public void e2_outsideLinksOpenInTheBrowserWithoutTheBridge() {
        ActivityListActivity a = openEventPage().get();
        WebView web = a.findViewById(R.id.tv_activity_info);
        String page = shadowOf(web).getLastLoadedUrl();
        // Returning true means the web view does not load the link itself; the page hands it to an
        // ACTION_VIEW intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/news"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/news", out.getDataString());
        // The web view still shows the event page after the link is handed off.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A page opened directly on an outside address gets no "music" bridge even though its url
        // carries a userId.
        ActivityListActivity outside = Robolectric.buildActivity(ActivityListActivity.class,
                new Intent().putExtra("url", "https://example.com/news?userId=u1")).setup().get();
        assertEquals(null, shadowOf((WebView) outside.findViewById(R.id.tv_activity_info)).getJavascriptInterface("music"));
    }

    @Test
    public void e2_linkWithoutUserOrItem_resumesAndRefusesTheComment() {
        // A url without userId and without a stored event in its path's terms is loaded unchanged.
        ActivityListActivity bare = Robolectric.buildActivity(ActivityListActivity.class,
                new Intent().putExtra("url", TestBackend.SERVER + "act/page?activityId=act1")).setup().get();
        assertEquals(TestBackend.SERVER + "act/page?activityId=act1",
                shadowOf((WebView) bare.findViewById(R.id.tv_activity_info)).getLastLoadedUrl());
        // The page's own lookup of the event fails and reports it in the toast asserted here.
        TestBackend.idleUntil(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        comment(bare, "无活动");
        // The comment is refused by the server because there is no event to attach it to.
        TestBackend.idleUntil(() -> "评论对象不存在".equals(ShadowToast.getTextOfLatestToast()));
        // a userId before other parameters is replaced in place
        ActivityController<ActivityListActivity> c = Robolectric.buildActivity(ActivityListActivity.class,
                new Intent().putExtra("url", TestBackend.SERVER + "act/page?userId=u1&activityId=act1")).setup();
        // The user changes between load and resume, so the rebuilt url must swap u1 for u2.
        TestBackend.login("u2");
        c.pause().resume();
        // The userId parameter is replaced where it stands, keeping activityId after it.
        assertEquals(TestBackend.SERVER + "act/page?userId=u2&activityId=act1",
                shadowOf((WebView) c.get().findViewById(R.id.tv_activity_info)).getLastLoadedUrl());
    }

    @Test
    public void e2_pageAlertWhileLoggedOutOpensLogin() {
        ActivityListActivity a = openEventPage().get();
        WebView web = a.findViewById(R.id.tv_activity_info);
        // While logged in, the page's login alert starts nothing.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "请先登录", null);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Once logged out, the same alert must open the login screen.
        TestBackend.logout();
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "请先登录", null);
        // The login is started for a result, and its request code is checked next.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Request code 666 is the one the page expects back from the login screen.
        assertEquals(666, login.requestCode);
        // logging in there comes back to the same event page, now with the user in its url
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) l.findViewById(R.id.etUserName)).setText("13800000002");
        ((EditText) l.findViewById(R.id.etUserPass)).setText("123456");
        // The typed account is u2 in the reset store, as the final url shows.
        l.findViewById(R.id.tvLogin).performClick();
        TestBackend.idleUntil(l::isFinishing);
        // After login the login screen starts the event page again instead of only finishing.
        ActivityListActivity back = Robolectric.buildActivity(ActivityListActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        // The restarted page's url now names u2.
        assertTrue(shadowOf((WebView) back.findViewById(R.id.tv_activity_info)).getLastLoadedUrl().endsWith("activityId=act1&userId=u2"));
    }

    private static void comment(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.tv_send_comment).performClick();
    }

    @Test
    public void e4_commentOnEventPage() {
        ActivityListActivity a = openEventPage().get();
        // An empty comment is refused locally with a toast and no request.
        comment(a, "");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The reset store already holds one comment on act1, so a successful post makes 2.
        comment(a, "我也来");
        ListView list = a.findViewById(R.id.lv_commentList);
        TestBackend.idleUntil(() -> rows(list) == 2);
        // Counts comments on act1 in the store, confirming the post was saved and not only shown.
        assertEquals(2, store.count("comments", x -> x.get("objId").getAsString().equals("act1")));
        // The input is cleared after a successful post.
        assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
    }

    private static ActivityListCommentActivity openComments() {
        // The row's menu icon, not the row itself, opens the comment list.
        View menu = eventRows().getChildAt(0).findViewById(R.id.menuIv);
        menu.performClick();
        ActivityListCommentActivity a = Robolectric.buildActivity(ActivityListCommentActivity.class, next(menu)).setup().get();
        ListView list = a.findViewById(R.id.lv_commentList);
        // Waits for the one seeded comment so callers start from a loaded list.
        TestBackend.idleUntil(() -> rows(list) == 1);
        return a;
    }

    @Test
    public void e3_eventComments_listed() {
        ActivityListCommentActivity a = openComments();
        assertEquals("评论列表", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void e4_commentOnEventCommentList_andEmptyIsRefused() {
        ActivityListCommentActivity a = openComments();
        comment(a, "");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        comment(a, "期待");
        ListView list = a.findViewById(R.id.lv_commentList);
        TestBackend.idleUntil(() -> rows(list) == 2);
    }

    @Test
    public void e4_commentLoggedOutIsRefusedByServer() {
        ActivityListCommentActivity a = openComments();
        // Logging out after the list has loaded makes the send reach the server without a user.
        TestBackend.logout();
        comment(a, "匿名");
        // Any toast counts, since only the refusal matters here.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Still the one seeded comment: nothing was saved.
        assertEquals(1, store.count("comments", x -> x.get("objId").getAsString().equals("act1")));
    }
}
