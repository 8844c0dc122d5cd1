/*
 * Robolectric tests drive HomeActivity on its Me tab (Intent extra "index" 4) against TestBackend,
 * with login state set before the activity starts. The log-out test checks that exit clears the
 * stored user id and switches both the Me tab and the index-3 tab to their not-logged-in panels,
 * and that the login button carries the tab index. The profile test checks that u1's data fills
 * the summary, caches the name in prefs and refreshes after a tab switch. The last test checks
 * that a logged-out start leaves the name empty and shows no toast.
 */
package com.zalnolin.yinyuehui.account;

import static com.zalnolin.yinyuehui.account.AccountJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.UserInfoEditActivity;
import com.zalnolin.yinyuehui.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A8 log out and A9 the profile summary, on the Me tab of Home (index 4). */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Before
    public void setUp() {
        // Runs first in every test, and each test then sets its own login state on top of it.
        TestBackend.reset();
    }

    /**
     * The start helper is the static one imported from AccountJobsTest.
     */
    static HomeActivity me() {
        return start(HomeActivity.class, new Intent().putExtra("index", 4));
    }

    /**
     * Casts whatever view has the id, so an id that is not a TextView throws ClassCastException.
     */
    static String text(HomeActivity h, int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    @Test
    public void a8_logOut_showsLoginPanel() {
        TestBackend.login("u1");
        HomeActivity h = start(HomeActivity.class, new Intent().putExtra("index", 3));
        View find = h.getSupportFragmentManager().findFragmentByTag("home_tab_3").getView();
        assertEquals(View.VISIBLE, find.findViewById(R.id.layout_login).getVisibility());
        // Switching with the tab bar keeps both fragments in one activity and FragmentManager, so
        // the logout on tab 4 can be seen on tab 3's view held in find.
        h.findViewById(R.id.tv_tab_me).performClick();
        View me = h.getSupportFragmentManager().findFragmentByTag("home_tab_4").getView();
        // Exit is clicked only after the profile name has arrived, so the logout comes after the
        // profile load.
        TestBackend.idleUntil(() -> "小林".equals(((TextView) me.findViewById(R.id.tvUserName)).getText().toString()));
        me.findViewById(R.id.tvExit).performClick();

        // The "" default makes a removed key and an empty stored value pass alike.
        assertEquals("", TestBackend.prefs().getString(AppConfig.KEY_USER_ID, ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.VISIBLE, find.findViewById(R.id.layout_no_login).getVisibility());
        me.findViewById(R.id.tvToLogin).performClick();
        // The login button's intent carries index 4, the tab it was opened from.
        Intent login = shadowOf(h).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(4, login.getIntExtra("index", -1));
    }

    @Test
    public void a9_profileSummary_showsMyData() {
        JsonObject u1 = TestBackend.store().find("users", "u1");
        u1.addProperty("signDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // A URL of its own, so the avatar joins no image load that an earlier test left unfinished.
        u1.addProperty("head", "files/head.png?t=" + System.nanoTime());
        TestBackend.login("u1");
        TestBackend.prefs().edit().putString(AppConfig.KEY_USER_NAME, "").commit();
        HomeActivity h = me();
        TestBackend.idleUntil(() -> "小林".equals(text(h, R.id.tvUserName)));

        assertEquals(View.VISIBLE, h.findViewById(R.id.layout_login).getVisibility());
        assertEquals("城市：上海市", text(h, R.id.tvUserCity));
        assertEquals("简介：唱自己写的歌", text(h, R.id.tvUserTip));
        assertEquals("1", text(h, R.id.tvGZ));
        assertEquals("2", text(h, R.id.tvFS));
        assertEquals("100", text(h, R.id.tvLD));
        assertEquals("1", text(h, R.id.tvDT));
        assertEquals("已签到", text(h, R.id.ivSign));
        assertEquals(View.GONE, h.findViewById(R.id.img_icon_vip).getVisibility());
        assertEquals("小林", TestBackend.prefs().getString(AppConfig.KEY_USER_NAME, ""));
        ImageView head = h.findViewById(R.id.ivUserHead);
        // The loaded avatar replaces the placeholder bitmap (directly, or fading in over it).
        TestBackend.idleUntil(() -> !(head.getDrawable() instanceof BitmapDrawable));

        h.findViewById(R.id.tvUserTip).performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.tvUserTipAll).getVisibility());
        // The avatar starts UserInfoEditActivity for a result, so it is read with
        // getNextStartedActivityForResult.
        head.performClick();
        assertEquals(UserInfoEditActivity.class.getName(),
                shadowOf(h).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // changed elsewhere while another tab shows; coming back to 我的 shows the new values
        h.findViewById(R.id.tv_tab_music).performClick();
        u1.addProperty("name", "林晓");
        u1.addProperty("dou", 120);
        h.findViewById(R.id.tv_tab_me).performClick();
        TestBackend.idleUntil(() -> "林晓".equals(text(h, R.id.tvUserName)) && "120".equals(text(h, R.id.tvLD)));
    }

    @Test
    public void a9_loggedOut_showsLoginPanelWithoutRequest() {
        TestBackend.logout();
        HomeActivity h = me();
        assertEquals(View.VISIBLE, h.findViewById(R.id.layout_no_login).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.layout_login).getVisibility());
        try {
            // Real time passes and then the main looper drains, so any reply to a request would be
            // on screen; an empty name and no toast mean nothing was loaded.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(h, R.id.tvUserName));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
