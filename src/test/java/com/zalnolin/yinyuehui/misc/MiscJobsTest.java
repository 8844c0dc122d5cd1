/*
 * Robolectric tests for the Me tab and the screens it leads to: daily sign-in, the points (乐豆)
 * ledger, the gift list, gift detail and exchange with the address form, messages and help,
 * feedback, about, cache clearing and sharing. Each test resets the Store through TestBackend with
 * u1 logged in. It opens screens with start or follow and waits on TestBackend.idleUntil for
 * server replies. It then compares views and toasts with Store rows. List rows, list sizes and
 * paged loads use the row, count and retryFailedPage helpers from SheetJobsTest and TestBackend.
 */
package com.zalnolin.yinyuehui.misc;

import static com.zalnolin.yinyuehui.TestBackend.text;
import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.AboutUsActivity;
import com.zalnolin.yinyuehui.activity.GiftListActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.GiftListInfoActivity;
import com.zalnolin.yinyuehui.activity.GiftListInfoAddrActivity;
import com.zalnolin.yinyuehui.activity.LeDouListActivity;
import com.zalnolin.yinyuehui.activity.MsgInfoActivity;
import com.zalnolin.yinyuehui.activity.MsgListActivity;
import com.zalnolin.yinyuehui.activity.SettingActivity;
import com.zalnolin.yinyuehui.activity.SuggestActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.zalnolin.yinyuehui.sheet.SheetJobsTest.count;
import static com.zalnolin.yinyuehui.TestBackend.retryFailedPage;
import static com.zalnolin.yinyuehui.sheet.SheetJobsTest.row;
import static com.zalnolin.yinyuehui.sheet.SheetJobsTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /**
     * Fresh for each test; tests read and edit its users, gifts, userGifts, messages and opinions
     * rows directly.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    private static String rowText(AdapterView<?> list, int pos, int id) {
        // Reads the text of the view with the given id inside the item at pos, located through
        // SheetJobsTest.row.
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    /**
     * Arguments alternate key, value: obj("dou", 5, "read", list) gives a JSON number for dou and
     * a JSON array for read, because each value goes through Gson.toJsonTree. Keys must be Strings
     * and the argument count must be even, or the cast or kv[i + 1] throws.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], new com.google.gson.Gson().toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static String toast() {
        // Latest toast text, or null when none has been shown since ShadowToast.reset, which
        // x3_emptyAndLoggedOutFeedbackSendNothing relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // Takes the activity through Robolectric's setup to the resumed, visible state before
        // returning it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private GiftListInfoActivity openGift(String id) {
        GiftListInfoActivity a = start(GiftListInfoActivity.class,
                new Intent().putExtra("giftId", id).putExtra("giftName", "礼品"));
        // Returns once the stock label carries its loaded prefix, which marks the detail as filled
        // from the server; the name extra is a fixed placeholder.
        TestBackend.idleUntil(() -> text(a, R.id.tv_gift_kucun).startsWith("库存"));
        return a;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        // Consumes the next started intent, checks its target class, and starts that class with
        // the same intent so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return start(c, next);
    }

    private HomeActivity me() {
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("index", 4));
        // The layout shows "0" until the profile arrives.
        String dou = store.find("users", "u1").get("dou").getAsString();
        // The wait compares the label with u1's stored dou, so it ends only once the server
        // profile has been shown.
        TestBackend.idleUntil(() -> dou.equals(text(home, R.id.tvLD)));
        return home;
    }

    @Test
    public void g1_dailySignInFromMe() {
        // Seed dou is 100; a sign-in adds 5 to give 105 both on screen and in the store, and the
        // button changes to its signed-in text.
        HomeActivity home = me();
        assertEquals("100", text(home, R.id.tvLD));
        assertEquals("签到", text(home, R.id.ivSign));
        home.findViewById(R.id.ivSign).performClick();
        TestBackend.idleUntil(() -> text(home, R.id.ivSign).equals("已签到"));
        assertEquals("签到成功，获得5乐豆", toast());
        assertEquals("105", text(home, R.id.tvLD));
        assertEquals(105, store.find("users", "u1").get("dou").getAsInt());
        // No check in the app: a second tap asks again and the server refuses.
        home.findViewById(R.id.ivSign).performClick();
        TestBackend.idleUntil(() -> "今天已经签到过了".equals(toast()));
        assertEquals(105, store.find("users", "u1").get("dou").getAsInt());
    }

    @Test
    public void x1_messagesNeedLogin() {
        // Login is read at tap time: the same Home instance refuses while logged out, starting
        // nothing, and opens the message list with type 1 once TestBackend.login has run.
        TestBackend.logout();
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("index", 4));
        home.findViewById(R.id.img_me_msg).performClick();
        assertEquals("请登录后在查看消息", toast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        TestBackend.login("u1");
        home.findViewById(R.id.img_me_msg).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void g2_ledouLedgerRows() {
        // Two ledger entries: the type 2 entry, added last, shows first with a minus sign and its
        // remark in brackets; the type 1 entry shows with a plus sign, and the time string appears
        // unchanged.
        store.add("signs", obj("userId", "u1", "type", 1, "dou", 5, "remark", "签到", "time", "2024-06-01 08:00:00"));
        store.add("signs", obj("userId", "u1", "type", 2, "dou", 50, "remark", "兑换耳机×1", "time", "2024-06-02 08:00:00"));
        LeDouListActivity a = start(LeDouListActivity.class, null);
        AdapterView<?> list = a.findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> count(list) >= 2);
        assertEquals("我的乐豆", text(a, R.id.tv_title));
        assertEquals("-50乐豆(兑换耳机×1)", rowText(list, 0, R.id.tvMusicName));
        assertEquals("2024-06-02 08:00:00", rowText(list, 0, R.id.tvCount));
        assertEquals("+5乐豆(签到)", rowText(list, 1, R.id.tvMusicName));
    }

    @Test
    public void g2_g3_aFailedNextPageLoadsOnTheNextScroll() {
        // 21 sign entries, and 18 copies of g1 with their ids removed before adding, which with
        // the seed's three gifts makes 21 gifts; each list shows 20 on the first page and the 21st
        // only after retryFailedPage.
        for (int i = 0; i < 21; i++) {
            store.add("signs", obj("userId", "u1", "type", 1, "dou", 5, "remark", "签到", "time", "2024-06-01 08:00:00"));
        }
        for (int i = 0; i < 18; i++) {
            JsonObject g = store.find("gifts", "g1").deepCopy();
            g.remove("id");
            store.add("gifts", g);
        }
        AdapterView<?> ledger = start(LeDouListActivity.class, null).findViewById(R.id.lv_musicerlist);
        TestBackend.idleUntil(() -> count(ledger) == 20);
        retryFailedPage(ledger, () -> count(ledger) == 21);
        AdapterView<?> gifts = start(GiftListActivity.class, null).findViewById(R.id.lv_video);
        TestBackend.idleUntil(() -> count(gifts) == 20);
        retryFailedPage(gifts, () -> count(gifts) == 21);
    }

    @Test
    public void g3_giftGridOpensGift() {
        GiftListActivity a = start(GiftListActivity.class, null);
        AdapterView<?> grid = a.findViewById(R.id.lv_video);
        // The seed holds three gifts; item 0 shows the name and its price in dou, and tapping item
        // 1 passes g2's id and name in the intent.
        TestBackend.idleUntil(() -> count(grid) == 3);
        assertEquals("商品列表", text(a, R.id.tv_title));
        assertEquals("耳机", rowText(grid, 0, R.id.tvMusicName));
        assertEquals("乐豆数：50", rowText(grid, 0, R.id.tvCount));
        row(grid, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GiftListInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g2", next.getStringExtra("giftId"));
        assertEquals("T恤", next.getStringExtra("giftName"));
    }

    @Test
    public void g4_giftDetail() {
        // g1's detail fields: cost 50, value 199, stock 10 and its description.
        GiftListInfoActivity a = openGift("g1");
        assertEquals("耳机", text(a, R.id.tv_gift_name));
        assertEquals("所需50乐豆", text(a, R.id.tv_hld));
        assertEquals("¥199", text(a, R.id.tv_gift_value));
        assertEquals("库存10件", text(a, R.id.tv_gift_kucun));
        assertEquals("头戴式耳机", text(a, R.id.tv_gift_desc));
    }

    @Test
    public void g5_exchangeGiftThenGiveAddress() {
        // u1 starts with 120 dou; quantity 2 costs 2 × 50 = 100, so after the exchange dou is 20
        // and g1's stock is 10 − 2 = 8.
        store.find("users", "u1").addProperty("dou", 120);
        GiftListInfoActivity a = openGift("g1");
        a.findViewById(R.id.img_num_add).performClick();
        assertEquals("2", text(a, R.id.tv_gift_numcount));
        assertEquals("所需100乐豆", text(a, R.id.tv_hld));
        a.findViewById(R.id.tv_duihuan).performClick();
        // peekNextStartedActivity leaves the intent in place so follow can consume it later; its
        // userGiftId names the new userGifts row, whose count is 2.
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(20, store.find("users", "u1").get("dou").getAsInt());
        assertEquals(8, store.find("gifts", "g1").get("left").getAsInt());
        String userGiftId = shadowOf(a).peekNextStartedActivity().getStringExtra("userGiftId");
        assertEquals(2, store.find("userGifts", userGiftId).get("count").getAsInt());

        GiftListInfoAddrActivity addr = follow(a, GiftListInfoAddrActivity.class);
        ((EditText) addr.findViewById(R.id.et_contact_name)).setText("小林");
        ((EditText) addr.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) addr.findViewById(R.id.et_area)).setText("上海市");
        ((EditText) addr.findViewById(R.id.et_address)).setText("人民路1号");
        addr.findViewById(R.id.tv_submit).performClick();
        // The address page finishes once the submit is saved; the userGifts row must then hold the
        // contact, area and address.
        TestBackend.idleUntil(addr::isFinishing);
        JsonObject ug = store.find("userGifts", userGiftId);
        assertEquals("小林", ug.get("contactName").getAsString());
        assertEquals("上海市", ug.get("areaName").getAsString());
        assertEquals("人民路1号", ug.get("address").getAsString());
    }

    @Test
    public void g5_quantityBoundsAndRefusals() {
        GiftListInfoActivity a = openGift("g2");
        // g2 has stock 5: going below 1 or above 5 is refused locally by toast and the quantity
        // stays where it was.
        a.findViewById(R.id.img_num_desc).performClick();
        assertEquals("礼品数量不能小于1", toast());
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.img_num_add).performClick();
        }
        assertEquals("5", text(a, R.id.tv_gift_numcount));
        a.findViewById(R.id.img_num_add).performClick();
        assertEquals("不能大于库存数量", toast());
        assertEquals("5", text(a, R.id.tv_gift_numcount));
        a.findViewById(R.id.img_num_desc).performClick();
        assertEquals("所需120乐豆", text(a, R.id.tv_hld));
        // 4 × 30 乐豆 is more than u1's 100: the server refuses and nothing is taken.
        a.findViewById(R.id.tv_duihuan).performClick();
        // The wait ends when the latest toast is no longer the stock refusal, which marks the
        // server reply; after it no screen has started and neither dou nor stock has changed.
        TestBackend.idleUntil(() -> !"不能大于库存数量".equals(toast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(100, store.find("users", "u1").get("dou").getAsInt());
        assertEquals(5, store.find("gifts", "g2").get("left").getAsInt());

        // g3 refuses even the step from 1 to 2, so its stock is below 2.
        GiftListInfoActivity none = openGift("g3");
        none.findViewById(R.id.img_num_add).performClick();
        assertEquals("不能大于库存数量", toast());
    }

    @Test
    public void g5_addressChecks() {
        // store.add returns the new row's id, which the address page receives as userGiftId.
        String ug = store.add("userGifts", obj("userId", "u1", "giftId", "g1", "count", 1));
        GiftListInfoAddrActivity a = start(GiftListInfoAddrActivity.class, new Intent().putExtra("userGiftId", ug));
        // Fields are checked in order (contact, phone, area, address) and each submit reports only
        // the first failing one; a 3-digit phone is refused and an 11-digit one accepted, and no
        // failed submit writes an address.
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写收货人", toast());
        ((EditText) a.findViewById(R.id.et_contact_name)).setText("小林");
        ((EditText) a.findViewById(R.id.et_phone)).setText("138");
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("手机号码不正确", toast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000001");
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写所在地区", toast());
        ((EditText) a.findViewById(R.id.et_area)).setText("上海市");
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写详细地址", toast());
        assertFalse(store.find("userGifts", ug).has("address"));
    }

    @Test
    public void x1_readMessage() {
        // Type 1 is the message list; row 1 is msg2, and opening it must show its text and add u1
        // to msg2's read array.
        MsgListActivity a = start(MsgListActivity.class, new Intent().putExtra("type", 1));
        AdapterView<?> list = a.findViewById(R.id.lv_ranklist);
        TestBackend.idleUntil(() -> count(list) >= 2);
        assertEquals("消息", text(a, R.id.tv_title));
        assertEquals("您的作品上了推荐", rowText(list, 1, R.id.titleTv));
        row(list, 1).performClick();
        MsgInfoActivity info = follow(a, MsgInfoActivity.class);
        TestBackend.idleUntil(() -> text(info, R.id.tv_ranklist_empty).contains("小夜曲"));
        assertEquals("消息详情", text(info, R.id.tv_title));
        assertTrue(store.find("messages", "msg2").getAsJsonArray("read").toString().contains("u1"));
    }

    @Test
    public void x1_x2_aFailedNextPageLoadsOnTheNextScroll() {
        // Adds 20 messages with an empty to field and 20 help entries; the seed adds 2 messages
        // shown to u1 and 3 help entries, giving totals of 22 and 23, with 20 on each first page.
        for (int i = 0; i < 20; i++) {
            store.add("messages", obj("to", "", "title", "通知" + i, "text", "", "read", new ArrayList<>()));
            store.add("help", obj("title", "问题" + i, "text", ""));
        }
        for (int type = 1; type <= 2; type++) {
            AdapterView<?> list = start(MsgListActivity.class, new Intent().putExtra("type", type)).findViewById(R.id.lv_ranklist);
            TestBackend.idleUntil(() -> count(list) == 20);
            int all = type == 1 ? 22 : 23;
            retryFailedPage(list, () -> count(list) == all);
        }
    }

    @Test
    public void x2_readHelpFromSettings() {
        SettingActivity s = start(SettingActivity.class, null);
        // The help row in settings opens MsgListActivity titled as the help list; row 1 opens its
        // detail page.
        s.findViewById(R.id.rlHelp).performClick();
        MsgListActivity a = follow(s, MsgListActivity.class);
        AdapterView<?> list = a.findViewById(R.id.lv_ranklist);
        TestBackend.idleUntil(() -> count(list) >= 3);
        assertEquals("帮助列表", text(a, R.id.tv_title));
        assertEquals("乐豆有什么用？", rowText(list, 1, R.id.titleTv));
        row(list, 1).performClick();
        MsgInfoActivity info = follow(a, MsgInfoActivity.class);
        TestBackend.idleUntil(() -> text(info, R.id.tv_ranklist_empty).contains("兑换礼品"));
        assertEquals("帮助详情", text(info, R.id.tv_title));
    }

    @Test
    public void x3_sendFeedback() {
        SettingActivity s = start(SettingActivity.class, null);
        s.findViewById(R.id.rlAdvice).performClick();
        SuggestActivity a = follow(s, SuggestActivity.class);
        ((EditText) a.findViewById(R.id.etContent)).setText("希望增加歌词");
        // The counter shows the number of characters typed out of 200: six characters give 6/200.
        assertEquals("6/200", text(a, R.id.tvNum));
        a.findViewById(R.id.tvSubmit).performClick();
        // After the submit the page finishes with a thanks toast, and the text becomes the first
        // opinions row.
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("感谢您的反馈", toast());
        assertEquals("希望增加歌词", store.rows("opinions").get(0).get("text").getAsString());
    }

    @Test
    public void x3_emptyAndLoggedOutFeedbackSendNothing() {
        SuggestActivity a = start(SuggestActivity.class, null);
        a.findViewById(R.id.tvSubmit).performClick();
        assertEquals("反馈内容不能为空", toast());
        TestBackend.logout();
        // Clearing the empty-content toast lets the later null show that the logged-out submit
        // produced no toast; it also must not finish the page or store anything.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.etContent)).setText("你好");
        a.findViewById(R.id.tvSubmit).performClick();
        TestBackend.idleUntil(() -> true);
        assertEquals(null, toast());
        assertFalse(a.isFinishing());
        assertEquals(0, store.rows("opinions").size());
    }

    @Test
    public void x4_aboutUs() {
        SettingActivity s = start(SettingActivity.class, null);
        s.findViewById(R.id.rlAbout).performClick();
        AboutUsActivity a = follow(s, AboutUsActivity.class);
        // Tags and all whitespace are stripped from the stored HTML, so <p>a b</p> becomes ab; the
        // view's text is stripped of whitespace too, so only the visible characters must match.
        String about = store.misc.get("about").getAsString().replaceAll("<[^>]*>|\\s", "");
        TestBackend.idleUntil(() -> !text(a, R.id.tv_ranklist_empty).isEmpty());
        assertEquals("关于我们", text(a, R.id.tv_title));
        assertEquals(about, text(a, R.id.tv_ranklist_empty).replaceAll("\\s", ""));
    }

    @Test
    public void x6_clearCacheAndVersion() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A 4096-byte file in the app cache directory gives the label a size before clearing;
        // clearing must change the label and delete the file.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "junk.bin"))) {
            out.write(new byte[4096]);
        }
        SettingActivity s = start(SettingActivity.class, null);
        String before = text(s, R.id.tv_cache_data);
        s.findViewById(R.id.rlClearCache).performClick();
        assertFalse(before.equals(text(s, R.id.tv_cache_data)));
        assertFalse(new File(cache, "junk.bin").exists());
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        // The version label is V followed by versionName, or just V when the package reports none.
        assertEquals("V" + (version == null ? "" : version), text(s, R.id.tv_version));
    }

    @Test
    public void x7_shareTheApp() {
        SettingActivity s = start(SettingActivity.class, null);
        s.findViewById(R.id.rlShare).performClick();
        // Share opens a list dialog with its platform title; choosing item 0 must end, in this
        // test environment, with a toast ending in the share-failed text.
        android.app.AlertDialog board = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享平台", shadowOf(board).getTitle().toString());
        shadowOf(board).clickOnItem(0);
        TestBackend.idleUntil(() -> toast() != null && toast().endsWith("分享失败啦"));
    }
}
