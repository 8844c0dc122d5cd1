/*
 * Exercises the recording flow under Robolectric: RecordMusicActivity records from a
 * ShadowAudioRecord source that setUp fills with a constant sample, RecordMusicListenerActivity
 * previews, applies room effects and saves takes, and RecordMusicCutActivity trims them. Static
 * helpers set up what the screens read: a downloaded accompaniment saved through AccompanyDao with
 * its wav and lrc copied into FileDownLoadUtil.basePath, silent WAV takes in
 * RecordMusicActivity.recordDirPath, and durations registered with ShadowMediaPlayer. Clicks go
 * through helpers that idle the main looper so work posted by a click runs before the assertions.
 * Takes written by the app are checked by parsing their 44-byte WAV header with assertWav.
 */
package com.zalnolin.yinyuehui.record;

import static com.zalnolin.yinyuehui.TestBackend.text;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.MyUploadActivity;
import com.zalnolin.yinyuehui.activity.RecordMusicActivity;
import com.zalnolin.yinyuehui.activity.RecordMusicCutActivity;
import com.zalnolin.yinyuehui.activity.RecordMusicListenerActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.activity.SearchResultActivity;
import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.widget.LrcView;
import com.zalnolin.yinyuehui.widget.recordview.VoiceLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RW1–RW6: recording over a backing track, preview, cut, effects and saving. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * Each test starts with a reset backend, user u1 and a microphone that reads 1000 for every
     * sample, so the recorder's volume meter sees non-zero input.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.login("u1");
        microphone((short) 1000);
    }

    @After
    public void tearDown() {
        // Removes the microphone source so it does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    /** Every read of the microphone gives samples of the value. */
    static void microphone(final short value) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Fills exactly the requested window and reports all size samples read, so the
                // recorder never gets a short read.
                Arrays.fill(data, offset, offset + size, value);
                return size;
            }
        });
    }

    /** A downloaded accompaniment (status "2") with its local song and lyrics, as BZ3 lists them. */
    static AccompanyModel downloadedAccompaniment() throws IOException {
        // The wav and lrc are copied from stubs/server/files; REPLACE_EXISTING lets repeated calls
        // overwrite earlier copies.
        File dir = new File(FileDownLoadUtil.basePath);
        dir.mkdirs();
        File song = new File(dir, "小夜曲伴奏.wav");
        File lrc = new File(dir, "小夜曲伴奏.lrc");
        Files.copy(new File("stubs/server/files/song.wav").toPath(), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/server/files/song.lrc").toPath(), lrc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AccompanyModel m = new AccompanyModel();
        m.setAccId("a1");
        m.setAccName("小夜曲伴奏");
        m.setAccPath(song.getPath());
        m.setLrcPath(lrc.getPath());
        // rw2 counts rows with this status through getAccompaniesByStatus("2") to see a second
        // download land.
        m.setStatus("2");
        new AccompanyDao(RuntimeEnvironment.getApplication()).save(m);
        // Registers a 60000 ms duration for the local path so the MediaPlayer shadow can prepare
        // the track; rw1 waits for the seek bar maximum to reach this value.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return m;
    }

    /** The record screen, after a fresh launch has bound RecordPlayService. */
    static RecordMusicActivity openRecorder(AccompanyModel model) {
        TestBackend.launch(0);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RecordMusicActivity.class);
        // model is optional: with null the recorder opens with no backing track.
        if (model != null) intent.putExtra("model", model);
        return Robolectric.buildActivity(RecordMusicActivity.class, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so assertions read the state it
        // settled on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the text in the latest dialog. */
    static void clickDialogText(String label) {
        // Searches the whole decor view, so a dialog button can be found by its label when the
        // test has no id for it.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: checks a view before its children and the children in order, returning the
     * first TextView whose text equals label, or null when none does.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String recordDir() {
        return RecordMusicActivity.recordDirPath;
    }

    /** Checks a mono 44.1 kHz 16-bit PCM WAV header against the file; returns its data bytes. */
    static int assertWav(File f, int rate, int channels) throws IOException {
        // Offsets follow the 44-byte PCM WAV header: 4 RIFF size, 20 format (1 is PCM), 22
        // channels, 24 sample rate, 34 bits per sample, 40 data size.
        byte[] bytes = Files.readAllBytes(f.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals("WAVE", new String(bytes, 8, 4));
        assertEquals(1, b.getShort(20));
        assertEquals(channels, b.getShort(22));
        assertEquals(rate, b.getInt(24));
        assertEquals(16, b.getShort(34));
        int data = b.getInt(40);
        // The data size must cover everything after the header and the RIFF size everything after
        // its first 8 bytes, so a header not updated after the last write fails here; a 2 s take
        // has 176400 data bytes, a 176444-byte file and RIFF size 176436.
        assertEquals(bytes.length - 44, data);
        assertEquals(bytes.length - 8, b.getInt(4));
        return data;
    }

    /** A take of the given seconds of silence, as the recorder writes it. */
    static void writeTake(String name, int seconds) throws IOException {
        new File(recordDir()).mkdirs();
        // 16-bit mono at 44100 Hz is 2 bytes per sample: 2 seconds gives 176400 data bytes.
        int data = seconds * 44100 * 2;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Fields in order: RIFF size 36 + data, a 16-byte fmt chunk, format 1, one channel, 44100
        // Hz, byte rate 88200 (44100 × 2), block align 2, 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data);
        try (RandomAccessFile f = new RandomAccessFile(new File(recordDir(), name), "rw")) {
            // Truncating first keeps a rewritten take from holding bytes left by a longer earlier
            // file.
            f.setLength(0);
            f.write(b.array());
            // The body is all zero bytes, i.e. silence.
            f.write(new byte[data]);
        }
    }

    static RecordMusicListenerActivity openListener(String name, String maxTime) {
        // maxTime is the mm:ss string the recorder hands on, e.g. "00:02" for a 2 s take.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordMusicListenerActivity.class)
                .putExtra("recordSaveFileName", name).putExtra("maxTime", maxTime);
        return Robolectric.buildActivity(RecordMusicListenerActivity.class, intent).setup().get();
    }

    static int volume(VoiceLineView v) {
        try {
            // The view has no getter for volume, so the private field is read by reflection; a
            // reflection error becomes a test failure.
            Field f = VoiceLineView.class.getDeclaredField("volume");
            f.setAccessible(true);
            return f.getInt(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rw1_recordOverBackingTrack_writesWavAndOpensPreview() throws Exception {
        AccompanyModel acc = downloadedAccompaniment();
        final RecordMusicActivity a = openRecorder(acc);
        // The headphones tip appears on opening with a track and is dismissed before the lyrics
        // and title are checked.
        assertEquals("使用耳机录音，可以提高音质哦",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
        clickDialog(R.id.tv_confirm);
        assertTrue(((LrcView) a.findViewById(R.id.lrc_big)).hasLines());
        assertEquals("演唱:小夜曲伴奏", text(a, R.id.tv_record_name));

        click(a, R.id.record);
        assertEquals("麦克风正在录制中...", text(a, R.id.tv_resumen));
        final SeekBar seek = a.findViewById(R.id.seekbar);
        // Recording starts the backing track, whose registered 60000 ms duration becomes the seek
        // bar maximum.
        TestBackend.idleUntil(() -> seek.getMax() == 60000);
        // Waits until the timer has moved and the meter reflects the constant microphone input.
        TestBackend.idleUntil(() -> !"00:00".equals(text(a, R.id.timer))
                && volume(a.findViewById(R.id.voicLine)) > 0);
        // Tapping record again while recording only toasts.
        click(a, R.id.record);
        assertEquals("正在录制中...", ShadowToast.getTextOfLatestToast());

        // Pausing relabels the buttons for re-record and resume; tapping record resumes the same
        // take.
        click(a, R.id.layou_pause);
        assertEquals("重录", text(a, R.id.tv_pause));
        assertEquals("恢复录制", text(a, R.id.tv_resumen));
        click(a, R.id.record);
        assertEquals("麦克风正在录制中...", text(a, R.id.tv_resumen));
        assertEquals("暂停", text(a, R.id.tv_pause));
        // the take lasts into the next second of the wall clock that names the files, as on a device
        TestBackend.idleUntil(() -> !RecordMusicActivity.recordFileName.equals(RecordMusicActivity.getCurrentTimeString() + ".wav"));

        // Saving then finishing starts the preview with the file name, a length between 00:01 and
        // 00:09 and the accompaniment as item.
        click(a, R.id.layou_save);
        clickDialog(R.id.tv_finish_record);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordMusicListenerActivity.class.getName(), next.getComponent().getClassName());
        String name = next.getStringExtra("recordSaveFileName");
        assertTrue(next.getStringExtra("maxTime").matches("00:0[1-9]"));
        assertEquals("a1", ((AccompanyModel) next.getParcelableExtra("item")).getAccId());
        // The recorder's timer is reset once the preview is started.
        assertEquals("00:00", text(a, R.id.timer));
        int data = assertWav(new File(recordDir(), name), 44100, 1);
        // At least half a second of 16-bit mono audio, 44100 bytes.
        assertTrue(data >= 88200 / 2);
        click(a, R.id.record); // back from the preview, a new take leaves the last one as it was
        TestBackend.idleUntil(() -> !"00:00".equals(text(a, R.id.timer)));
        assertEquals(data, assertWav(new File(recordDir(), name), 44100, 1));
        click(a, R.id.layou_pause); // the new take stops with the test
    }

    @Test
    public void rw1_withoutBackingTrack_checksRerecordAndBack() throws Exception {
        TestBackend.launch(0);
        ActivityController<RecordMusicActivity> c = Robolectric.buildActivity(RecordMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordMusicActivity.class)).setup();
        final RecordMusicActivity a = c.get();
        // Pause and save before any take are refused with toasts.
        click(a, R.id.layou_pause);
        assertEquals("亲,还没开始录制！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.layou_save);
        assertEquals("你还没有开始录音", ShadowToast.getTextOfLatestToast());

        click(a, R.id.record);
        // Kept to check the dropped take's file after re-recording.
        String first = RecordMusicActivity.recordFileName;
        TestBackend.idleUntil(() -> !"00:00".equals(text(a, R.id.timer)));
        click(a, R.id.layou_pause);
        click(a, R.id.layou_pause); // 重录: the take is dropped and a new session starts
        assertEquals("暂停", text(a, R.id.tv_pause));
        assertEquals("00:00", text(a, R.id.timer));
        // The dropped take's file stays on disk with a valid header.
        assertWav(new File(recordDir(), first), 44100, 1);
        click(a, R.id.layou_save);
        assertEquals("你还没有开始录音", ShadowToast.getTextOfLatestToast());

        click(a, R.id.record);
        TestBackend.idleUntil(() -> !"00:00".equals(text(a, R.id.timer)));
        assertEquals("00:01", text(a, R.id.timer)); // the new take counts from 0
        File take = new File(recordDir(), RecordMusicActivity.recordFileName);
        // Back while recording opens a dialog instead of finishing.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        clickDialog(R.id.tv_confirm); // save: on to continue/finish
        // Continuing from that dialog resumes recording.
        clickDialog(R.id.tv_continue_record);
        assertEquals("麦克风正在录制中...", text(a, R.id.tv_resumen));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancelling the second back dialog finishes the screen.
        clickDialog(R.id.tv_cancle);
        assertTrue(a.isFinishing());
        assertTrue(take.exists()); // deleteOnExit: removed when the VM ends
        c.pause().stop().destroy();
        assertWav(take, 44100, 1); // the microphone is let go when the screen goes
    }

    @Test
    public void rw2_switchBackingTrack_localFirstThenServer_blockedWhileRecording() throws Exception {
        downloadedAccompaniment();
        // Registers the server URL's duration so a downloaded server track can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.SERVER + "files/song.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final RecordMusicActivity a = openRecorder(null);
        click(a, R.id.tv_right);
        Dialog d = ShadowDialog.getLatestDialog();
        final android.widget.ListView list = d.findViewById(R.id.lv_catalog);
        // the local track once, then the server's others
        final int all = TestBackend.store().rows("accs").size();
        // Waits until the list holds as many rows as the store's accs table.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == all);
        assertEquals("小夜曲伴奏", ((AccompanyModel) list.getAdapter().getItem(0)).getAccName());
        assertEquals("童年伴奏", ((AccompanyModel) list.getAdapter().getItem(1)).getAccName());

        // a server row: downloaded, then loaded
        View row = list.getAdapter().getView(1, null, list);
        // Clicking a server row closes the dialog and downloads the track; two status-"2" rows in
        // the dao show it was saved beside the local one.
        row.performClick();
        assertFalse(d.isShowing());
        TestBackend.idleUntil(() -> new AccompanyDao(a).getAccompaniesByStatus("2").size() == 2);
        assertEquals("演唱:童年伴奏", text(a, R.id.tv_record_name));

        click(a, R.id.tv_right);
        Dialog d2 = ShadowDialog.getLatestDialog();
        // The search icon opens SearchActivity flagged isRecord.
        d2.findViewById(R.id.img_search_song).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isRecord", false));

        // Switching tracks is refused while recording and again while paused.
        click(a, R.id.record);
        click(a, R.id.tv_right);
        assertEquals("当前录制还未结束,请结束后重新选择", ShadowToast.getTextOfLatestToast());
        click(a, R.id.layou_pause);
        click(a, R.id.tv_right);
        assertEquals("当前录制还未结束,请结束后重新选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rw2_trackFromSearch_recordsTheNextTake() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.SERVER + "files/song.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        RecordMusicActivity a = openRecorder(null);
        // A search result opened with isRecord true loads its first track into the recorder that
        // is already open and finishes itself.
        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, new Intent(a, SearchResultActivity.class)
                .putExtra("isRecord", true).putExtra("searchContent", "童年")).setup().get();
        final android.widget.ListView list = r.findViewById(R.id.lv_search);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
        TestBackend.idleUntil(r::isFinishing);
        assertEquals("演唱:童年伴奏", text(a, R.id.tv_record_name));
        click(a, R.id.record);
        final File take = new File(recordDir(), RecordMusicActivity.recordFileName);
        // The file growing past its 44-byte header shows audio is being written over the searched
        // track.
        TestBackend.idleUntil(() -> take.length() > 44);
        click(a, R.id.layou_pause); // the take stops with the test
    }

    @Test
    public void rw3_previewTake_playsAndPauses() throws Exception {
        writeTake("take3.wav", 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordDir() + "take3.wav"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        final RecordMusicListenerActivity a = openListener("take3.wav", "00:02");
        // Playing relabels the button; after 1 s of looper time the seek bar maximum is the
        // registered 2000 ms and progress has moved.
        click(a, R.id.layout_shiting);
        assertEquals("暂停", text(a, R.id.tv_shiting));
        final SeekBar seek = a.findViewById(R.id.seekbar_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2000, seek.getMax());
        assertTrue(seek.getProgress() > 0);
        click(a, R.id.layout_shiting);
        assertEquals("试听", text(a, R.id.tv_shiting));
        // After pausing, 2 s of looper time pass without anything restarting playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("试听", text(a, R.id.tv_shiting));
    }

    @Test
    public void rw4_cutTake_checksThenCutsAndSwitchesToCutMode() throws Exception {
        writeTake("take4.wav", 5);
        RecordMusicListenerActivity listener = openListener("take4.wav", "00:05");
        // The cut screen gets the take length in whole seconds, 5 for a 5 s take.
        click(listener, R.id.layout_caijian);
        Intent cut = shadowOf(listener).getNextStartedActivity();
        assertEquals(5, cut.getIntExtra("time", 0));
        RecordMusicCutActivity c = Robolectric.buildActivity(RecordMusicCutActivity.class, cut).setup().get();
        // Each row is begin, end and the expected toast, and none may finish the screen; a 1 s
        // span is refused while the 2 s span 1–3 below is accepted.
        String[][] cases = {
                {"", "", "请输入开始时间"}, {"1", "", "请输入结束时间"}, {"3", "2", "开始时间不能大于结束时间"},
                {"-1", "2", "开始时间不能小于0"}, {"0", "9", "结束时间不能大于录音时间"}, {"0", "1", "裁剪时间过短,请重新选择"}};
        for (String[] k : cases) {
            ((EditText) c.findViewById(R.id.et_begint)).setText(k[0]);
            ((EditText) c.findViewById(R.id.et_end)).setText(k[1]);
            click(c, R.id.tv_right);
            assertEquals(k[2], ShadowToast.getTextOfLatestToast());
            assertFalse(c.isFinishing());
        }
        ((EditText) c.findViewById(R.id.et_begint)).setText("1");
        ((EditText) c.findViewById(R.id.et_end)).setText("3");
        // With the take renamed away the cut fails; it is renamed back before the valid cut.
        new File(recordDir(), "take4.wav").renameTo(new File(recordDir(), "take4.keep"));
        click(c, R.id.tv_right); // no take to cut
        TestBackend.idleUntil(() -> ShadowToast.showedToast("裁剪失败"));
        assertFalse(c.isFinishing());
        new File(recordDir(), "take4.keep").renameTo(new File(recordDir(), "take4.wav"));
        click(c, R.id.tv_right);
        TestBackend.idleUntil(c::isFinishing);
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast());
        // Cutting 1–3 s keeps 2 s × 88200 bytes = 176400 data bytes in newtake4.wav.
        assertEquals(2 * 88200, assertWav(new File(recordDir(), "newtake4.wav"), 44100, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // Replaying RESULT_OK switches the listener into cut mode; tapping cut again leaves it.
        shadowOf(listener).receiveResult(cut, Activity.RESULT_OK, null);
        assertEquals("取消", text(listener, R.id.tv_caijian));
        assertEquals("剪掉", text(listener, R.id.tv_baocun));
        click(listener, R.id.layout_caijian);
        assertEquals("裁剪", text(listener, R.id.tv_caijian));
        assertEquals("保存", text(listener, R.id.tv_baocun));
    }

    @Test
    public void rw5_roomEffect_stopsPlayerAndToasts() throws Exception {
        writeTake("take5.wav", 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordDir() + "take5.wav"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecordMusicListenerActivity a = openListener("take5.wav", "00:02");
        click(a, R.id.layout_shiting);
        click(a, R.id.layout_shiting); // paused, then the effect drops the player
        for (String room : new String[]{"小房间", "中等房间", "大房间", "广场"}) {
            // Reset so the asserted toast comes from this round's effect; the time label back at
            // 00:00 shows each effect reset playback.
            ShadowToast.reset();
            click(a, R.id.tv_right);
            clickDialogText(room);
            assertEquals("添加音效成功", ShadowToast.getTextOfLatestToast());
            assertEquals("00:00", text(a, R.id.tv_record_time));
        }
        // Playing after the effects plays the take again.
        click(a, R.id.layout_shiting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((SeekBar) a.findViewById(R.id.seekbar_record)).getProgress() > 0); // plays the take again
    }

    @Test
    public void rw6_saveNamedRecording_thenSuccessDialog() throws Exception {
        RecordDao dao = new RecordDao(RuntimeEnvironment.getApplication());
        RecordMusicListenerActivity a = openListener("take6.wav", "00:02");
        click(a, R.id.layout_baocun);
        // Confirming without a name is refused and stores nothing.
        clickDialog(R.id.tv_confirm);
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getUserRecords().isEmpty());

        click(a, R.id.layout_baocun);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_record_name)).setText("我的第一首");
        clickDialog(R.id.tv_confirm);
        List<RecordModel> saved = dao.getUserRecords();
        assertEquals(1, saved.size());
        // The record id is the file name and the path is recordDir plus that name.
        assertEquals("take6.wav", saved.get(0).getRecordId());
        assertEquals("我的第一首", saved.get(0).getRecordName());
        assertEquals(recordDir() + "take6.wav", saved.get(0).getSavePath());
        assertEquals("保存成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_content)).getText());
        // Closing the success dialog with cancel opens u1's uploads and finishes the screen.
        clickDialog(R.id.tv_cancle);
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MyUploadActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("u1", mine.getStringExtra("userId"));
        assertTrue(a.isFinishing());

        // after a cut the first save asks for a name and stores the cut file; the id stays the file name
        RecordMusicListenerActivity b = openListener("take6.wav", "00:02");
        click(b, R.id.layout_caijian);
        // The cut screen is not run; replaying its RESULT_OK is enough for the listener to save
        // the cut file.
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(b, R.id.layout_baocun);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_record_name)).setText("剪过的");
        clickDialog(R.id.tv_confirm);
        saved = dao.getUserRecords();
        // Still one row: with the same id, the second save replaces the first and now points at
        // newtake6.wav.
        assertEquals(1, saved.size());
        assertEquals(recordDir() + "newtake6.wav", saved.get(0).getSavePath());
        // Confirming this success dialog finishes the screen without opening the uploads list.
        clickDialog(R.id.tv_confirm);
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
