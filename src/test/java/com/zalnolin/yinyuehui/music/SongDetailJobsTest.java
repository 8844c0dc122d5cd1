/*
 * Runs MusicInfoActivity under Robolectric against the backend that TestBackend resets and logs in
 * as "u1" before each test, then checks both the screen and the Store rows that the activity's
 * requests change. Most tests open a song through open, which waits until the play-count label is
 * filled, so later clicks act on loaded details. Asynchronous results are awaited with
 * TestBackend.idleUntil, which polls a condition on toasts, dialogs, list counts or started
 * intents. nextDialog tells a newly shown dialog apart from the previous one. The songs m1, m3 and
 * m4, the sheet s1 and the user u1 come from the store that TestBackend.reset returns, and tests
 * read it back to confirm writes.
 */
package com.zalnolin.yinyuehui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.MySongListAddActivity;
import com.zalnolin.yinyuehui.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** M3–M10 on MusicInfoActivity: details, comments, play, the VIP gate, collect, add to sheet, tips, share. */
@RunWith(RobolectricTestRunner.class)
public class SongDetailJobsTest {

    /**
     * Returned by TestBackend.reset; tests read it to check what the activity posted and edit it
     * (misc, users) to change what the server answers next.
     */
    private Store store;

    @Before
    public void setUp() {
        // Reset runs before login so each test starts from the same data with u1 signed in;
        // individual tests log out or change u1 mid-test.
        store = TestBackend.reset();
        TestBackend.login("u1");
    }

    /**
     * Builds the screen through create, start and resume with a musicId and a cover URL on the
     * server, then blocks until tv_play_num starts with the play-count prefix, which only happens
     * once the detail reply has been shown.
     */
    private static MusicInfoActivity open(String musicId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MusicInfoActivity.class)
                .putExtra("musicId", musicId).putExtra("imgUrl", TestBackend.SERVER + "files/cover.png");
        MusicInfoActivity a = Robolectric.buildActivity(MusicInfoActivity.class, i).setup().get();
        TextView plays = a.findViewById(R.id.tv_play_num);
        TestBackend.idleUntil(() -> plays.getText().toString().startsWith("播放次数"));
        return a;
    }

    /**
     * Waits instead of asserting at once because the toast follows an asynchronous reply; only the
     * latest toast is compared.
     */
    private static void toastIs(String text) {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for a showing dialog that is not `before`, so a test can wait for the next dialog
     * while the old one is still the latest; with null, any showing dialog qualifies.
     */
    private static Dialog nextDialog(Dialog before) {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The adapter's count includes header views, so they are subtracted: with one header and one
     * comment, getCount is 2 and this returns 1.
     */
    private static int commentCount(MusicInfoActivity a) {
        ListView list = a.findViewById(R.id.lv_musicinfo);
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void m3_detailsShowTitlePlayCountAndComments() {
        MusicInfoActivity a = open("m1");
        assertEquals("播放次数:120", ((TextView) a.findViewById(R.id.tv_play_num)).getText().toString());
        assertEquals(1, commentCount(a));
        ListView list = a.findViewById(R.id.lv_musicinfo);
        // Position getHeaderViewsCount() skips the headers to reach the first comment row.
        Object first = list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("好听！", ((com.zalnolin.yinyuehui.model.MusicComment) first).getCommentContent());
    }

    @Test
    public void m4_commentIsPostedAndListReloaded() {
        MusicInfoActivity a = open("m1");
        EditText input = a.findViewById(R.id.et_comment);
        input.setText("副歌很棒");
        a.findViewById(R.id.tv_send_comment).performClick();
        // Waiting for two rows shows the list was reloaded from the server after the post, not
        // just that the request went out.
        TestBackend.idleUntil(() -> commentCount(a) == 2);
        assertEquals("", input.getText().toString());
        // The stored row must carry both the posted text and the signed-in user id.
        assertNotNull(store.first("comments", c -> "副歌很棒".equals(c.get("content").getAsString())
                && "u1".equals(c.get("userId").getAsString())));
    }

    @Test
    public void m4_emptyCommentAndLoggedOutAreStoppedBeforeSending() {
        MusicInfoActivity a = open("m1");
        // Taken before either attempt, so the last assertion proves neither click reached the
        // backend.
        int before = store.rows("comments").size();
        a.findViewById(R.id.tv_send_comment).performClick();
        // The empty-input check is synchronous, so the toast is read without idling.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        TestBackend.logout();
        ((EditText) a.findViewById(R.id.et_comment)).setText("hi");
        a.findViewById(R.id.tv_send_comment).performClick();
        // While logged out the send click opens the login screen instead of posting, with index 3
        // and closeLoginSuccess true.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("index", 0));
        assertTrue(login.getBooleanExtra("closeLoginSuccess", false));
        assertEquals(before, store.rows("comments").size());
    }

    @Test
    public void m5_playOpensPlayerWithTheSong() {
        MusicInfoActivity a = open("m1");
        a.findViewById(R.id.img_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("m1", play.getStringExtra("musicId"));
        assertEquals("小夜曲", play.getStringExtra("name"));
        assertEquals(TestBackend.SERVER + "files/song.wav", play.getStringExtra("musicUrl"));
        assertEquals(TestBackend.SERVER + "files/song.lrc", play.getStringExtra("lrcPath"));
        assertTrue(play.getBooleanExtra("autoPlay", false));
    }

    @Test
    public void m6_vipSongShowsServerMessageAndOffersTheCall() {
        // m4 is gated; the gate text is the message the server returns for it.
        MusicInfoActivity a = open("m4");
        a.findViewById(R.id.img_play).performClick();
        Dialog gate = nextDialog(null);
        assertEquals("该内容仅限会员，开通请联系客服", ((TextView) gate.findViewById(R.id.tv_tips)).getText().toString());
        // No player is started while the gate is up.
        assertNull(shadowOf(a).getNextStartedActivity());

        gate.findViewById(R.id.tv_confirm_new).performClick();
        Dialog call = nextDialog(gate);
        // The second dialog shows the phone number, and confirming it starts ACTION_CALL with a
        // tel: URI.
        assertEquals("4008001234", ((TextView) call.findViewById(R.id.tv_tips)).getText().toString());
        call.findViewById(R.id.tv_confirm).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void m6_gateWithoutPhoneOnlyClosesAndPaidUserGetsThePlayer() {
        // Putting vipMsg into misc changes the gate reply; with this text confirming only closes
        // the gate and no second dialog appears, so the latest dialog is still the gate.
        store.misc.add("vipMsg", new JsonPrimitive("仅限会员收听"));
        MusicInfoActivity a = open("m4");
        a.findViewById(R.id.img_play).performClick();
        Dialog gate = nextDialog(null);
        gate.findViewById(R.id.tv_confirm_new).performClick();
        TestBackend.idleUntil(() -> !gate.isShowing());
        assertEquals(gate, ShadowDialog.getLatestDialog());

        // Setting vip to 1 on u1 makes the next play click open the player;
        // peekNextStartedActivity waits without consuming the intent that getNextStartedActivity
        // then reads.
        store.find("users", "u1").addProperty("vip", 1);
        a.findViewById(R.id.img_play).performClick();
        TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("m4", shadowOf(a).getNextStartedActivity().getStringExtra("musicId"));
    }

    @Test
    public void m7_starCollectsAndUncollectsTheSong() {
        MusicInfoActivity a = open("m1");
        // The same star toggles: the first click adds a collects row with objId m1, the second
        // removes it.
        a.findViewById(R.id.img_dz).performClick();
        toastIs("收藏成功");
        assertNotNull(store.first("collects", c -> "m1".equals(c.get("objId").getAsString())));
        a.findViewById(R.id.img_dz).performClick();
        toastIs("取消收藏成功");
        assertNull(store.first("collects", c -> "m1".equals(c.get("objId").getAsString())));
    }

    @Test
    public void m8_addToMySheetAndNewSheet() {
        // m3 is not yet in sheet s1, so adding it succeeds; the dialog lists u1's two sheets.
        MusicInfoActivity a = open("m3");
        a.findViewById(R.id.ivAddSong).performClick();
        Dialog sheets = nextDialog(null);
        ListView list = sheets.findViewById(R.id.list_song_type);
        assertEquals(2, list.getAdapter().getCount());
        // getView(0) builds the first row and clicks it directly, standing in for a tap on that
        // list item.
        list.getAdapter().getView(0, null, list).performClick();
        toastIs("添加成功");
        assertTrue(store.find("sheets", "s1").getAsJsonArray("music").contains(new JsonPrimitive("m3")));
        // Picking a sheet closes the dialog.
        assertFalse(sheets.isShowing());

        a.findViewById(R.id.ivAddSong).performClick();
        Dialog again = nextDialog(sheets);
        // The create button in a reopened sheet dialog starts MySongListAddActivity.
        again.findViewById(R.id.tv_create_song).performClick();
        assertEquals(MySongListAddActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void m8_songAlreadyInSheetShowsServerMessage() {
        // m1 is already in the first sheet, so the server's refusal message is toasted.
        MusicInfoActivity a = open("m1");
        a.findViewById(R.id.ivAddSong).performClick();
        Dialog sheets = nextDialog(null);
        ListView list = sheets.findViewById(R.id.list_song_type);
        list.getAdapter().getView(0, null, list).performClick();
        toastIs("歌曲已在歌单中");
    }

    @Test
    public void m9_tipTakesLedouAndEmptyOrTooMuchIsRefused() {
        MusicInfoActivity a = open("m1");
        a.findViewById(R.id.ivDaSan).performClick();
        Dialog tip = nextDialog(null);
        // Confirming with no amount is refused at once, before any request.
        tip.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入要打赏的乐豆", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ivDaSan).performClick();
        Dialog tip2 = nextDialog(tip);
        ((EditText) tip2.findViewById(R.id.et_record_name)).setText("500");
        tip2.findViewById(R.id.tv_confirm).performClick();
        toastIs("乐豆不足");

        a.findViewById(R.id.ivDaSan).performClick();
        Dialog tip3 = nextDialog(tip2);
        ((EditText) tip3.findViewById(R.id.et_record_name)).setText(" 10 ");
        tip3.findViewById(R.id.tv_confirm).performClick();
        toastIs("打赏成功");
        assertEquals(90, store.find("users", "u1").get("dou").getAsInt());
    }

    @Test
    public void m7_m10_starAndShareWaitForTheInfo() {
        // Unlike open, no imgUrl extra is set.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MusicInfoActivity.class).putExtra("musicId", "m1");
        // offline makes requests fail; online is restored in finally so a failed assertion does
        // not leave the second half offline.
        TestBackend.offline();
        try {
            MusicInfoActivity a = Robolectric.buildActivity(MusicInfoActivity.class, i).setup().get();
            TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null); // the info failed
            // With the detail never loaded, the star and the first share item are clicked anyway
            // and the activity must keep running.
            a.findViewById(R.id.img_dz).performClick();
            a.findViewById(R.id.img_share).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertFalse(a.isFinishing());
        } finally {
            TestBackend.online();
        }
        // opened without a cover: the loaded song is shared without a thumbnail
        MusicInfoActivity b = Robolectric.buildActivity(MusicInfoActivity.class, i).setup().get();
        TestBackend.idleUntil(() -> ((TextView) b.findViewById(R.id.tv_play_num)).getText().toString().startsWith("播放次数"));
        // Once the detail has loaded without a cover, sharing reaches the platform call and its
        // failure is toasted.
        b.findViewById(R.id.img_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toastIs("WEIXIN 分享失败啦");
    }

    @Test
    public void m10_shareBoardReportsThePlatformUnavailable() {
        // The first share-board item is the platform the toast names; here sharing fails and the
        // failure toast appears.
        MusicInfoActivity a = open("m1");
        a.findViewById(R.id.img_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toastIs("WEIXIN 分享失败啦");
    }
}
