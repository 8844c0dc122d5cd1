/*
 * Robolectric tests for the account screens' rejection paths. Each test starts a screen with
 * AccountJobsTest's helpers, types bad or conflicting input, clicks, and waits for the expected
 * toast. It then checks that nobody was logged in and nothing was stored. The store is reseeded
 * and the user logged out before every test, so no test sees another's accounts or codes.
 */
package com.zalnolin.yinyuehui.account;

import static com.zalnolin.yinyuehui.account.AccountJobsTest.NEW_PHONE;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.PHONE;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.click;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.fillRegister;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.login;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.next;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.sendCode;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.start;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.type;
import static com.zalnolin.yinyuehui.account.AccountJobsTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.ActivityListActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.RegisterActivity;
import com.zalnolin.yinyuehui.activity.SetPasswordActivity;
import com.zalnolin.yinyuehui.activity.UserInfoEditNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Input checks, failure answers and the other branches that the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    @Before
    public void setUp() {
        // Reseeding before logging out means each test starts from seed data with no saved user
        // id.
        TestBackend.reset();
        TestBackend.logout();
    }

    @After
    public void tearDown() {
        // a2 depends on this property being unset; clearing it after each test keeps any value
        // from reaching the next one.
        System.clearProperty("yinyuehui.social.uid");
    }

    static void toast(String expected) {
        // Polls the main looper until the latest toast equals the text exactly. A different or
        // missing toast fails once idleUntil's 10 s limit runs out.
        TestBackend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the values into the fields, clicks the button and waits for the toast. */
    static void expectToast(Activity a, int button, String toast, Object... idsAndTexts) {
        // Without the reset, an identical toast left over from an earlier call would satisfy the
        // wait at once.
        ShadowToast.reset();
        // Arguments come in id/text pairs, e.g. (R.id.etUserName, "", R.id.etUserPass, "123456").
        // Fields not named keep what earlier calls typed.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        click(a, button);
        toast(toast);
    }

    @Test
    public void a1_loginChecksAndWrongPassword() {
        LoginActivity a = start(LoginActivity.class, null);
        // The cases build on each other: each one leaves the fields typed by the one before it
        // unless it retypes them.
        expectToast(a, R.id.tvLogin, "手机号码不能为空", R.id.etUserName, "", R.id.etUserPass, "123456");
        // This number has ten digits, one fewer than PHONE.
        expectToast(a, R.id.tvLogin, "手机号码不正确", R.id.etUserName, "1380000000");
        expectToast(a, R.id.tvLogin, "密码不能为空", R.id.etUserName, PHONE, R.id.etUserPass, "");
        // PHONE is still in the user field from the previous case, so only the password is wrong
        // here.
        expectToast(a, R.id.tvLogin, "密码错误", R.id.etUserPass, "654321");
        // The password from the previous case stays in place, and the phone is not in the seed
        // data.
        expectToast(a, R.id.tvLogin, "该手机号未注册", R.id.etUserName, NEW_PHONE);
        // None of these failures saved a user id, started a screen or finished the login page.
        assertEquals("", userId());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void a1_loginDestinations() {
        // isActivity together with a url sends a successful login to ActivityListActivity,
        // carrying the user id and the url.
        Intent fromEvent = new Intent().putExtra("isActivity", true).putExtra("url", "act/page");
        LoginActivity a = start(LoginActivity.class, fromEvent);
        type(a, R.id.etUserName, PHONE);
        type(a, R.id.etUserPass, "123456");
        click(a, R.id.tvLogin);
        Intent act = next(a);
        assertEquals(ActivityListActivity.class.getName(), act.getComponent().getClassName());
        assertEquals("u1", act.getStringExtra("userId"));
        assertEquals("act/page", act.getStringExtra("url"));

        // With closeLoginSuccess set, a successful login only finishes the page.
        LoginActivity closing = start(LoginActivity.class, new Intent().putExtra("closeLoginSuccess", true));
        type(closing, R.id.etUserName, PHONE);
        type(closing, R.id.etUserPass, "123456");
        click(closing, R.id.tvLogin);
        TestBackend.idleUntil(closing::isFinishing);
        assertNull(shadowOf(closing).getNextStartedActivity());

        // A login coming from a detail page returns to MusicInfoActivity for the same musicId.
        LoginActivity detail = start(LoginActivity.class,
                new Intent().putExtra("ifFromDetail", true).putExtra("musicId", "m2"));
        type(detail, R.id.etUserName, PHONE);
        type(detail, R.id.etUserPass, "123456");
        click(detail, R.id.tvLogin);
        Intent music = next(detail);
        assertEquals(MusicInfoActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("m2", music.getStringExtra("musicId"));
    }

    @Test
    public void a2_thirdPartyLoginWithoutIdentity_showsFailure() {
        LoginActivity a = start(LoginActivity.class, null);
        // No social uid is set in this class, so the Weibo login has no identity and ends with a
        // toast that starts with 失败：.
        click(a, R.id.llQuickWB);
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败："));
        assertEquals("", userId());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void a3_a4_registerChecksAndServerRefusals() {
        RegisterActivity a = start(RegisterActivity.class, null);
        expectToast(a, R.id.tvGetCode, "手机号码不能为空");
        expectToast(a, R.id.tvGetCode, "手机号码不正确", R.id.etPhone, "139");
        // When the local checks fail, the button stays enabled and no code is sent, so the store's
        // codes map stays empty.
        assertTrue(a.findViewById(R.id.tvGetCode).isEnabled());
        assertTrue(TestBackend.store().codes.isEmpty());

        // The next-step checks run in order: no code, a five-digit code, no password, then
        // passwords that differ.
        expectToast(a, R.id.tvNext, "验证码不能为空", R.id.etPhone, NEW_PHONE);
        expectToast(a, R.id.tvNext, "验证码不正确", R.id.etCode, "12345");
        expectToast(a, R.id.tvNext, "请输入密码", R.id.etCode, "123456");
        expectToast(a, R.id.tvNext, "两次密码不一致", R.id.etpwd, "aaa111", R.id.etpwdAgain, "aaa112");

        String code = sendCode(a, NEW_PHONE);
        // Picks a six-digit code that is sure to differ from the one just sent, so only the
        // server-side code check can fail.
        fillRegister(a, code.equals("000000") ? "000001" : "000000", "aaa111", "aaa111");
        expectToast(a, R.id.tvNext, "验证码错误");

        // A fresh screen with the seeded PHONE: a valid code still meets the already-registered
        // refusal.
        RegisterActivity again = start(RegisterActivity.class, null);
        fillRegister(again, sendCode(again, PHONE), "aaa111", "aaa111");
        expectToast(again, R.id.tvNext, "该手机号已注册");
        assertEquals("", userId());
    }

    @Test
    public void a7_setPasswordChecks() {
        // type 1 is the reset mode, which the button label shows. 111111 is not the stored code,
        // so matching passwords end at the code error.
        SetPasswordActivity a = start(SetPasswordActivity.class,
                new Intent().putExtra("phone", NEW_PHONE).putExtra("code", "111111").putExtra("type", 1));
        assertEquals("完成重设", ((TextView) a.findViewById(R.id.tvSet)).getText().toString());
        // With only the first field filled, the screen asks for the password. A one-character
        // difference in the second field then triggers the mismatch message.
        expectToast(a, R.id.tvSet, "请输入密码", R.id.etSet, "abc123");
        expectToast(a, R.id.tvSet, "两次密码不一致", R.id.etSetAgain, "abc124");
        expectToast(a, R.id.tvSet, "验证码错误", R.id.etSetAgain, "abc123");
        assertEquals("", userId());
    }

    @Test
    public void a4_a5_entryLinks() {
        // login(3) sets the index extra that the register link is expected to pass on.
        LoginActivity a = start(LoginActivity.class, login(3));
        click(a, R.id.tv_right);
        Intent register = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // type 0 opens registration; the forgot-password link below opens type 1.
        assertEquals(0, register.getIntExtra("type", -1));
        assertEquals(3, register.getIntExtra("index", -1));
        click(a, R.id.tvForgetPw);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1));

        RegisterActivity forgot = start(RegisterActivity.class, new Intent().putExtra("type", 1));
        // From the forgot-password mode, this link leads back to LoginActivity.
        click(forgot, R.id.tvNextTips);
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a11_emptyNickname_isRejected() {
        TestBackend.login("u1");
        UserInfoEditNameActivity n = start(UserInfoEditNameActivity.class, new Intent().putExtra("name", "小林"));
        // The name is rejected before any request is made: the page stays open and the stored name
        // is unchanged.
        expectToast(n, R.id.tv_right, "昵称不能为空", R.id.etUserSign, "");
        assertFalse(n.isFinishing());
        assertEquals("小林", TestBackend.store().find("users", "u1").get("name").getAsString());
    }
}
