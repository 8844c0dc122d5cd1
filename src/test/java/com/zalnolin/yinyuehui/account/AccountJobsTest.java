/*
 * Drives the account screens end to end against the in-process backend and supplies static helpers
 * that AccountChecksTest also uses. start builds an activity through setup, with the intent
 * retargeted to its class. type and click act on views, while next and idleUntil let network
 * callbacks land on the main looper. user, userByPhone and userId read the store and prefs back.
 * Each test reseeds and logs out first, and afterwards clears the system properties that some
 * tests set.
 */
package com.zalnolin.yinyuehui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.RegisterActivity;
import com.zalnolin.yinyuehui.activity.SetPasswordActivity;
import com.zalnolin.yinyuehui.activity.UserInfoEditActivity;
import com.zalnolin.yinyuehui.activity.UserInfoEditNameActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.util.MD5Utils;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

/** Account jobs A1–A7 and A10–A14 through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * As the tests use them, PHONE belongs to seeded user u1 with password 123456, and NEW_PHONE
     * is unregistered.
     */
    static final String PHONE = "13800000001";
    static final String NEW_PHONE = "13900000009";

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.logout();
    }

    @After
    public void tearDown() {
        System.clearProperty("yinyuehui.social.uid");
        System.clearProperty("yinyuehui.social.name");
        // Cleared after every test so one test's social identity or city code can't reach the
        // next.
        System.clearProperty("yinyuehui.city.code");
    }

    /**
     * A null intent becomes a bare one, and either way setClass retargets it. An intent captured
     * from another screen, such as bind or edit, can therefore be replayed.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        // setup runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle runs whatever the click posted to the main looper, but not network replies that
        // arrive later; next and idleUntil wait for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next started screen and returns it. */
    static Intent next(Activity a) {
        // Peeking leaves the intent queued until the wait ends. The get that follows then removes
        // it, so a later call sees the next one.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String userId() {
        // An empty string means logged out, the value TestBackend.logout writes.
        return TestBackend.prefs().getString(AppConfig.KEY_USER_ID, "");
    }

    static JsonObject user(String id) {
        return TestBackend.store().find("users", id);
    }

    static JsonObject userByPhone(String phone) {
        // Returns the first user whose phone field matches; users without a phone are skipped.
        return TestBackend.store().first("users", u -> u.has("phone") && phone.equals(u.get("phone").getAsString()));
    }

    /** Taps the view showing this text in the latest dialog (action sheet or picker). */
    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in dialog", v);
        // A list row reacts through the list's item listener, not its own click handler, so it is
        // clicked through the list.
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int pos = list.getPositionForView(v);
            // The position also serves as the row id.
            list.performItemClick(v, pos, pos);
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // A ListView has no child rows until it is laid out. Measuring it and laying it out at
            // 1000x2000 px creates the rows that fit, so the search can reach them.
            if (g instanceof ListView) {
                g.measure(0, 0);
                g.layout(0, 0, 1000, 2000);
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Presses "获取验证码" and returns the code that the SMS stand-in made. */
    static String sendCode(Activity a, String phone) {
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvGetCode);
        // The button turning disabled marks the server's reply. The code is then read from the
        // store by phone, or null if none was made.
        TestBackend.idleUntil(() -> !a.findViewById(R.id.tvGetCode).isEnabled());
        return TestBackend.store().codes.get(phone);
    }

    static void fillRegister(Activity a, String code, String pwd, String again) {
        type(a, R.id.etCode, code);
        type(a, R.id.etpwd, pwd);
        type(a, R.id.etpwdAgain, again);
    }

    /**
     * Carries only the index extra, which tells Home which tab to open.
     */
    static Intent login(int index) {
        return new Intent().putExtra("index", index);
    }

    @Test
    public void a1_loginWithPhoneAndPassword_opensHome() {
        LoginActivity a = start(LoginActivity.class, login(4));
        type(a, R.id.etUserName, PHONE);
        type(a, R.id.etUserPass, "123456");
        click(a, R.id.tvLogin);

        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home opens on the tab index the login screen received.
        assertEquals(4, home.getIntExtra("index", -1));
        assertEquals("u1", userId());
        assertEquals(PHONE, TestBackend.prefs().getString(AppConfig.KEY_USER_PHONE, ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void a2_thirdPartyLogin_bindsOrOpensHome() {
        // The WeChat login takes its uid and name from these properties.
        System.setProperty("yinyuehui.social.uid", "WxOpen1");
        System.setProperty("yinyuehui.social.name", "Wei");
        LoginActivity a = start(LoginActivity.class, login(0));
        click(a, R.id.llQuickWX);

        // First time: no phone bound yet (retCode 0) -> bind phone screen.
        Intent bind = next(a);
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("type", -1));
        JsonObject u = user(userId());
        assertEquals("WxOpen1", u.get("authId").getAsString());
        // A WeChat login stores authType 1; the QQ and Weibo tests expect 2 and 3.
        assertEquals(1, u.get("authType").getAsInt());
        assertEquals("Wei", TestBackend.prefs().getString(AppConfig.KEY_USER_NAME, ""));

        // Phone already bound (retCode 1) -> Home, Me tab.
        u.addProperty("phone", NEW_PHONE);
        click(a, R.id.llQuickWX);
        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("index", -1));
        assertEquals(u.get("id").getAsString(), userId());

        // Weibo after WeChat: the same uid is a Weibo account of its own (type 3).
        click(a, R.id.llQuickWB);
        assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(3, user(userId()).get("authType").getAsInt());
    }

    @Test
    public void a3_sendCode_startsSixtySecondCountdown() {
        RegisterActivity a = start(RegisterActivity.class, null);
        String code = sendCode(a, NEW_PHONE);
        assertEquals(6, code.length());

        TextView button = a.findViewById(R.id.tvGetCode);
        // Advancing the main looper's clock one second lets the countdown label tick once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.getText().toString().endsWith("秒后可重发"));
        assertFalse(button.isEnabled());
        // Sixty more seconds finish the countdown: the button is enabled again and shows its first
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void a4_register_withCityCode_logsIn() {
        // The register screen reads this code when it starts and saves it to prefs as the area id,
        // as the next assertion checks.
        System.setProperty("yinyuehui.city.code", "330100");
        RegisterActivity a = start(RegisterActivity.class, login(4));
        assertEquals("330100", TestBackend.prefs().getString(AppConfig.KEY_AREA_ID, ""));
        fillRegister(a, sendCode(a, NEW_PHONE), "pw1234", "pw1234");
        click(a, R.id.tvNext);

        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("index", -1));
        JsonObject u = userByPhone(NEW_PHONE);
        assertEquals("330100", u.get("areaId").getAsString());
        // The stored password is the MD5 of the phone with the password appended, e.g. the hash of
        // "13900000009pw1234".
        assertEquals(MD5Utils.getMd5Value(NEW_PHONE + "pw1234"), u.get("password").getAsString());
        assertEquals(u.get("id").getAsString(), userId());
    }

    @Test
    public void a5_forgotPassword_resetsAndLogsIn() {
        // type 1 is the reset flow; index 3 should pass through to Home.
        RegisterActivity a = start(RegisterActivity.class, login(3).putExtra("type", 1));
        fillRegister(a, sendCode(a, PHONE), "newpw1", "newpw1");
        click(a, R.id.tvNext);

        Intent home = next(a);
        assertEquals(3, home.getIntExtra("index", -1));
        assertEquals(MD5Utils.getMd5Value(PHONE + "newpw1"), user("u1").get("password").getAsString());
        assertEquals("u1", userId());
    }

    @Test
    public void a6_bindPhone_afterThirdPartyLogin() {
        System.setProperty("yinyuehui.social.uid", "qq42");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.llQuickQQ);
        Intent bind = next(login);
        String id = userId();
        assertEquals(2, user(id).get("authType").getAsInt());

        // Replays the bind intent captured from the login screen, so the register screen opens in
        // bind mode for this user.
        RegisterActivity a = start(RegisterActivity.class, bind);
        fillRegister(a, sendCode(a, NEW_PHONE), "pw9999", "pw9999");
        click(a, R.id.tvNext);

        Intent home = next(a);
        // The QQ login started without an index extra, and Home is expected on tab 0.
        assertEquals(0, home.getIntExtra("index", -1));
        assertEquals(NEW_PHONE, user(id).get("phone").getAsString());
        assertEquals(MD5Utils.getMd5Value(NEW_PHONE + "pw9999"), user(id).get("password").getAsString());
        assertEquals(id, userId());
    }

    @Test
    public void a7_setPassword_registersAndLogsIn() {
        // The code is put into the store directly, skipping the SMS step, and the same code
        // travels in the intent.
        TestBackend.store().codes.put(NEW_PHONE, "246810");
        SetPasswordActivity a = start(SetPasswordActivity.class,
                new Intent().putExtra("phone", NEW_PHONE).putExtra("code", "246810").putExtra("type", 0));
        assertEquals("完成注册", ((TextView) a.findViewById(R.id.tvSet)).getText().toString());
        type(a, R.id.etSet, "abc123");
        type(a, R.id.etSetAgain, "abc123");
        click(a, R.id.tvSet);

        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("index", -1));
        JsonObject u = userByPhone(NEW_PHONE);
        assertEquals(MD5Utils.getMd5Value(NEW_PHONE + "abc123"), u.get("password").getAsString());
        assertEquals(u.get("id").getAsString(), userId());
    }

    /** The profile editor for u1, after its `my` request has filled the fields. */
    static UserInfoEditActivity editor() {
        // The name 小林 showing up marks that the profile request has answered.
        TestBackend.login("u1");
        UserInfoEditActivity a = start(UserInfoEditActivity.class, null);
        TestBackend.idleUntil(() -> "小林".equals(((TextView) a.findViewById(R.id.tvUserName)).getText().toString()));
        return a;
    }

    @Test
    public void a10_changeAvatar_uploadsAndUpdatesHead() throws Exception {
        UserInfoEditActivity a = editor();
        click(a, R.id.rlUserHeadIcon);
        tapInDialog("从相册选择");
        // The picker was started for a result; receiveResult matches this intent to hand the
        // chosen file back.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());

        File png = File.createTempFile("avatar", ".png");
        // Copies a real PNG so the upload carries valid image bytes. The path is resolved against
        // the working directory.
        Files.copy(Paths.get("stubs/server/files/head.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(png.getAbsolutePath());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));

        // The seeded head is files/head.png. The test waits for it to change, then checks that the
        // new value is also under files/.
        TestBackend.idleUntil(() -> !"files/head.png".equals(user("u1").get("head").getAsString()));
        String head = user("u1").get("head").getAsString();
        assertTrue(head, head.startsWith("files/"));
    }

    @Test
    public void a11_changeNickname_returnsName() {
        UserInfoEditActivity a = editor();
        click(a, R.id.rlUserName);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("小林", edit.getStringExtra("name"));

        UserInfoEditNameActivity n = start(UserInfoEditNameActivity.class, edit);
        type(n, R.id.etUserSign, "大林");
        click(n, R.id.tv_right);
        TestBackend.idleUntil(n::isFinishing);
        assertEquals("大林", user("u1").get("name").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());

        // The name screen was built separately, so its result is delivered back to the editor by
        // hand.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        assertEquals("大林", ((TextView) a.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void a12_changeSex() {
        UserInfoEditActivity a = editor();
        assertEquals("男", ((TextView) a.findViewById(R.id.tvUserSex)).getText().toString());
        click(a, R.id.rlUserSex);
        tapInDialog("女");
        // Sex is stored as a string, and picking 女 stores "0".
        TestBackend.idleUntil(() -> "0".equals(user("u1").get("sex").getAsString()));
        TestBackend.idleUntil(() -> "女".equals(((TextView) a.findViewById(R.id.tvUserSex)).getText().toString()));
    }

    @Test
    public void a13_changeCity_throughPicker() {
        UserInfoEditActivity a = editor();
        assertEquals("上海市", ((TextView) a.findViewById(R.id.tvUserCity)).getText().toString());
        click(a, R.id.rlUserCity);
        tapInDialog("浙江省");
        tapInDialog("宁波市");
        tapInDialog("确定");
        // Province, city, then confirm: the stored area becomes 宁波市's code 330200.
        TestBackend.idleUntil(() -> "330200".equals(user("u1").get("areaId").getAsString()));
        TestBackend.idleUntil(() -> "宁波市".equals(((TextView) a.findViewById(R.id.tvUserCity)).getText().toString()));
    }

    @Test
    public void a14_editSignature_submitsAndCloses() {
        UserInfoEditActivity a = editor();
        assertEquals("唱自己写的歌", ((TextView) a.findViewById(R.id.etUserSign)).getText().toString());
        type(a, R.id.etUserSign, "新的签名");
        click(a, R.id.tvSubmit);
        // The editor finishes after submitting, and the store then holds the new remark.
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("新的签名", user("u1").get("remark").getAsString());
    }
}
