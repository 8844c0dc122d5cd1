/*
 * Robolectric tests of the first launch and the home screen. WelcomeActivity shows PrivacyDialog:
 * agreeing stores the consent flag and starts HomeActivity, the two links in its message open
 * WebViewNewActivity, and exiting finishes the screen with no consent stored. HomeActivity opens
 * on the tab given by its index extra and switches tabs on tap. Each test starts with
 * TestBackend.reset() and the clock one second on, and ends by clearing the dialog's static
 * instance, so no dialog state carries from one test to the next.
 */
package com.zalnolin.yinyuehui.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.PreferenceHelper;
import com.zalnolin.yinyuehui.activity.WebViewNewActivity;
import com.zalnolin.yinyuehui.activity.WelcomeActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.widget.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs before every test, so each scenario starts from the same backend state and a nonzero
     * clock.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
        // a device has been up for a while: PrivacyDialog drops a show within 500 ms of boot time 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        // the dialog is a process-wide singleton that remembers its last cancel
        ReflectionHelpers.setStaticField(PrivacyDialog.class, "instance", null);
    }

    /**
     * setup() takes WelcomeActivity through its start-up lifecycle, so whatever it decides at
     * launch (dialog or redirect) has already happened when this returns.
     */
    private Activity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Takes the last dialog ShadowDialog recorded and fails at once unless it exists and is
     * showing, so later findViewById calls never run on a missing or closed dialog.
     */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    @Test
    public void s1_agree_storesConsentAndOpensHome_thenNextLaunchGoesStraightHome() {
        // MusicApp.onCreate ran whole: storage folder made, night mode off by default
        assertTrue(new File(AppConfig.STORAGE_DIR).isDirectory());
        // uiMode also holds the UI type bits, so only the night bits are masked out and compared.
        assertEquals(Configuration.UI_MODE_NIGHT_NO,
                RuntimeEnvironment.getApplication().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK);

        Activity welcome = launch();
        Dialog d = dialog();
        assertEquals("服务协议和隐私政策", ((TextView) d.findViewById(R.id.tv_sava_dialog_title)).getText().toString());
        d.findViewById(R.id.tv_sava_dialog_confirg).performClick();
        // The default false means a key that was never written fails this check.
        assertTrue(PreferenceHelper.getInstance().getBoolean(WelcomeActivity.agreeKey, false));
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(d.isShowing());

        // Without clearing the recorded dialog, the first launch's dialog would still be returned
        // and the null check below could not show that the second launch skipped it.
        ShadowDialog.reset();
        Activity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void s1_links_openWebPages_exit_finishesApp() {
        Activity welcome = launch();
        TextView message = (TextView) dialog().findViewById(R.id.tv_sava_dialog_message);
        Spanned text = (Spanned) message.getText();
        String[][] links = {{"《服务协议》", "服务协议", "http://docs.example/terms.html"},
                {"《隐私政策》", "隐私政策", "http://docs.example/privacy.html"}};
        for (String[] link : links) {
            // Each link is found by its bracketed title, and the span is read over just its first
            // character, from at to at + 1.
            int at = text.toString().indexOf(link[0]);
            ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
            // Exactly one ClickableSpan must cover that character, so the two links cannot
            // overlap.
            assertEquals(1, spans.length);
            spans[0].onClick(message);
            // getNextStartedActivity removes the intent it returns, so each loop pass checks only
            // the activity its own click started.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(WebViewNewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(link[1], next.getStringExtra("title"));
            assertEquals(link[2], next.getStringExtra("url"));
        }
        // Opening either page leaves the welcome screen running.
        assertFalse(welcome.isFinishing());

        // The cancel button is the exit: it finishes the screen and leaves the consent flag unset.
        dialog().findViewById(R.id.tv_sava_dialog_cancel).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(PreferenceHelper.getInstance().getBoolean(WelcomeActivity.agreeKey, false));
    }

    @Test
    public void s1_dialog_showsTheLayoutsMessageWhenNoneIsSet_andASetOne() {
        Activity welcome = launch();
        // The singleton is cleared so the dialog built next has no message set, and the layout's
        // own text with the link titles should show.
        ReflectionHelpers.setStaticField(PrivacyDialog.class, "instance", null);
        PrivacyDialog.getInstance().setConfirmText("同意").setCancelText("退出应用").show(welcome);
        TextView message = (TextView) dialog().findViewById(R.id.tv_sava_dialog_message);
        assertTrue(message.getText().toString().contains("《服务协议》"));
        // show is called again, now with a message, and that exact text must replace the layout's
        // text.
        PrivacyDialog.getInstance().setMessage("请阅读后同意").show(welcome);
        assertEquals("请阅读后同意", ((TextView) dialog().findViewById(R.id.tv_sava_dialog_message)).getText().toString());
    }

    @Test
    public void home_opensOnTheTabOfIndex_andSwitchesTabsByTapping() {
        // Tab view ids in order, so position i here is the tab that index i and the tag
        // "home_tab_" + i refer to.
        int[] tabs = {R.id.tv_tab_music, R.id.tv_tab_activity, R.id.tv_tab_diy, R.id.tv_tab_find, R.id.tv_tab_me};
        for (int index = 0; index < tabs.length; index++) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", index))
                    .setup().get();
            assertShown(home, index);
            // Adding 3 modulo 5 always picks another tab: 0→3, 1→4, 2→0, 3→1, 4→2, since 3 is not
            // a multiple of 5.
            int other = (index + 3) % tabs.length;
            home.findViewById(tabs[other]).performClick();
            assertShown(home, other);
            assertTrue(home.findViewById(tabs[other]).isSelected());
            assertFalse(home.findViewById(tabs[index]).isSelected());
        }
    }

    /**
     * A tab counts as shown only if its fragment exists, is added and is not hidden; for each of
     * the five tags this must hold exactly when it is the chosen index, and the message names both
     * numbers.
     */
    private static void assertShown(HomeActivity home, int index) {
        for (int i = 0; i < 5; i++) {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("home_tab_" + i);
            boolean shown = f != null && f.isAdded() && !f.isHidden();
            assertEquals("tab " + i + " when " + index + " is chosen", i == index, shown);
        }
    }
}
