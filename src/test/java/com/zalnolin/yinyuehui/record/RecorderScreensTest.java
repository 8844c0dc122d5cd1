/*
 * Drives the recording screens under Robolectric and checks the intents they start, the dialogs
 * and toasts they show, and the rows the record DAO holds afterwards. Every test starts from a
 * reset test backend with u1 logged in and a microphone level set through RecordJobsTest. tearDown
 * clears the ShadowAudioRecord source. A recording test clicks the record control once to start,
 * lets wall-clock time pass with waitRecording, and clicks it again to stop. It then saves, and
 * reads the WAV only after the controller has destroyed the activity. Click, dialog, file and
 * directory helpers are borrowed statically from RecordJobsTest.
 */
package com.zalnolin.yinyuehui.record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.activity.AudioRecorderActivity;
import com.zalnolin.yinyuehui.activity.AudioRecorderNewActivity;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.MyProductRecordActivity;
import com.zalnolin.yinyuehui.activity.RecordActivity;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.widget.AccompanyPickDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import static com.zalnolin.yinyuehui.record.RecordJobsTest.assertWav;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.click;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.clickDialog;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.downloadedAccompaniment;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.recordDir;
import static com.zalnolin.yinyuehui.TestBackend.text;
import static com.zalnolin.yinyuehui.record.RecordJobsTest.writeTake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RW13: the other recording screens. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {

    /**
     * Reads back what the screens saved. It is built on the Robolectric application in setUp, so
     * it opens the same database the activities write to.
     */
    private RecordDao dao;

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.login("u1");
        // Passes the sample level 800 to RecordJobsTest.microphone before any screen records. The
        // ShadowAudioRecord source is cleared again in tearDown.
        RecordJobsTest.microphone((short) 800);
        dao = new RecordDao(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Waits by the wall clock, not by looper time. The deadline is fixed once, and
     * TestBackend.idleUntil is polled until the clock passes it. For example, 600 gives takes of
     * about 0.6 s.
     */
    private static void waitRecording(int millis) {
        long end = System.currentTimeMillis() + millis;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void rw13_recordActivity_startsAudioRecorderWithItsSettings() {
        // setup() runs the activity through create, start and resume, so its click listeners are
        // in place before the click.
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
        click(a, R.id.ivRecordMusic);
        // The recorder must be started for a result, and the request code is pinned to 100.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        Intent i = r.intent;
        assertEquals(AudioRecorderActivity.class.getName(), i.getComponent().getClassName());
        // Only the file name at the end of the path is pinned, not the directory before it.
        assertTrue(i.getStringExtra("filePath").endsWith("/recorded_audio.wav"));
        assertEquals(AudioSource.MIC, i.getSerializableExtra("source"));
        assertEquals(AudioChannel.STEREO, i.getSerializableExtra("channel"));
        assertEquals(AudioSampleRate.HZ_48000, i.getSerializableExtra("sampleRate"));
        assertTrue(i.getBooleanExtra("keepDisplayOn", false));
        // Because this flag is true, the accompaniment picker opens as soon as
        // AudioRecorderActivity is set up, as the DIY test shows. rw13_leavingTheScreenEndsTheTake
        // sets it to false to skip the picker.
        assertTrue(i.getBooleanExtra("extra_show_dialog", false));
    }

    @Test
    public void rw13_audioRecorderNew_accompanimentButtonPicksATrack() throws Exception {
        // The accompaniment model returned by downloadedAccompaniment travels in the "model"
        // extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AudioRecorderNewActivity.class)
                .putExtra("model", downloadedAccompaniment());
        AudioRecorderNewActivity a = Robolectric.buildActivity(AudioRecorderNewActivity.class, i).setup().get();
        click(a, R.id.tv_right);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AccompanyPickDialog && d.isShowing());
        final ListView list = d.findViewById(R.id.lv_catalog);
        // The catalog fills in asynchronously, so the test waits for at least one row before
        // taking row 0.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 0);
        // getView with a null convertView builds the row the adapter would show. Clicking that
        // view fires the row's own listener, not the ListView's item click.
        list.getAdapter().getView(0, null, list).performClick();
        // Runs what the pick posted to the main thread before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This screen's title text has a colon before the track name. The DIY flow expects the
        // same track name without one.
        assertEquals("演唱:小夜曲伴奏", text(a, R.id.tv_record_name));
    }

    @Test
    public void rw13_diyTab_recordsWithAPickedAccompanimentAndSavesANamedRecording() throws Exception {
        // Called only for its side effect: a downloaded track must exist so the picker below can
        // list it first.
        downloadedAccompaniment();
        // Opens HomeActivity through TestBackend.launch with 2, and the click below goes through
        // the DIY tab's record button.
        HomeActivity home = TestBackend.launch(2);
        click(home, R.id.ivRecordMusic); // Home → DIY → 录歌
        // Home starts the recorder for a result with the intent RecordActivity builds. That intent
        // is reused to build AudioRecorderActivity, so the settings asserted in the first test
        // apply here too.
        Intent i = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AudioSampleRate.HZ_48000, i.getSerializableExtra("sampleRate")); // RecordActivity's settings
        // The controller is kept so the lifecycle can be driven to destroy after the activity
        // finishes.
        ActivityController<AudioRecorderActivity> c = Robolectric.buildActivity(AudioRecorderActivity.class, i).setup();
        AudioRecorderActivity a = c.get();
        // No click opens this dialog; it appears during setup because the intent carries
        // extra_show_dialog set to true.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AccompanyPickDialog && d.isShowing());
        final ListView list = d.findViewById(R.id.lv_catalog);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick(); // the downloaded track comes first
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("演唱小夜曲伴奏", text(a, R.id.tv_record_name));
        // The first click starts the take and the second click after the wait stops it.
        click(a, R.id.record);
        waitRecording(600);
        click(a, R.id.record);
        // The first confirm answers the dialog shown after stopping. The name dialog comes next,
        // and its field is captured before any text is typed.
        clickDialog(R.id.tv_confirm);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_record_name);
        // Confirming with the field empty is refused with a toast, and the same dialog stays up.
        // That is why the captured EditText is still the right one to fill.
        clickDialog(R.id.tv_confirm);
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        name.setText("老录音");
        clickDialog(R.id.tv_confirm);
        List<RecordModel> saved = dao.getUserRecords();
        assertEquals(1, saved.size());
        // This screen stores the typed name with ".wav" appended. AudioRecorderNewActivity stores
        // it as typed.
        assertEquals("老录音.wav", saved.get(0).getRecordName());
        assertTrue(saved.get(0).getRecordId().startsWith("a1"));
        assertTrue(a.isFinishing());
        // isFinishing is already true, but the file is read only after pause, stop and destroy
        // have run.
        c.pause().stop().destroy(); // the take is closed when the screen goes
        // assertWav is given 44100 and 1 and must return a positive value for the saved file.
        assertTrue(assertWav(new File(saved.get(0).getSavePath()), 44100, 1) > 0);
    }

    @Test
    public void rw13_audioRecorderNew_checksRecordsAndSaves() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AudioRecorderNewActivity.class)
                .putExtra("model", downloadedAccompaniment());
        ActivityController<AudioRecorderNewActivity> c = Robolectric.buildActivity(AudioRecorderNewActivity.class, i).setup();
        AudioRecorderNewActivity a = c.get();
        // Saving before any take exists only shows a toast; no name dialog opens.
        click(a, R.id.layou_save);
        assertEquals("还未开始录音", ShadowToast.getTextOfLatestToast());
        click(a, R.id.record);
        waitRecording(600);
        click(a, R.id.record);
        // Stopping the take on this screen shows a toast, checked here before saving.
        assertEquals("正在录音播放", ShadowToast.getTextOfLatestToast());
        click(a, R.id.layou_save);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_record_name)).setText("新录音");
        clickDialog(R.id.tv_confirm);
        List<RecordModel> saved = dao.getUserRecords();
        assertEquals(1, saved.size());
        assertEquals("新录音", saved.get(0).getRecordName());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy(); // the take is closed when the screen goes
        assertTrue(assertWav(new File(saved.get(0).getSavePath()), 44100, 1) > 0);
    }

    @Test
    public void rw13_leavingTheScreenEndsTheTake() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AudioRecorderNewActivity.class)
                .putExtra("model", downloadedAccompaniment());
        ActivityController<AudioRecorderNewActivity> c = Robolectric.buildActivity(AudioRecorderNewActivity.class, i).setup();
        // Starts a take, and the pause/resume right after it must end that take.
        click(c.get(), R.id.record);
        c.pause().resume();
        // The save button behaves as if nothing had been recorded, giving the same toast as before
        // any take.
        click(c.get(), R.id.layou_save);
        assertEquals("还未开始录音", ShadowToast.getTextOfLatestToast());

        // Copies the extras, including the accompaniment model, onto an AudioRecorderActivity
        // intent. extra_show_dialog is false so no picker dialog opens during setup.
        i = new Intent(i).setClass(RuntimeEnvironment.getApplication(), AudioRecorderActivity.class)
                .putExtra("extra_show_dialog", false);
        ActivityController<AudioRecorderActivity> old = Robolectric.buildActivity(AudioRecorderActivity.class, i).setup();
        click(old.get(), R.id.record);
        old.pause().resume();
        // Records the latest dialog, so the next click can be shown to open no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(old.get(), R.id.record); // records again, no save prompt for the ended take
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Pausing ends the second take, so no recording is left running after the test.
        old.pause(); // the take ends with the test
    }

    @Test
    public void rw13_myProductRecordActivity_listsMyRecordings() throws Exception {
        // Writes the take file that the stored RecordModel below points to through its save path.
        writeTake("r13.wav", 1);
        RecordModel m = new RecordModel();
        m.setRecordId("r13.wav");
        m.setRecordName("列表里的");
        m.setSavePath(recordDir() + "r13.wav");
        dao.saveRecord(m);
        MyProductRecordActivity a = Robolectric.buildActivity(MyProductRecordActivity.class,
                new Intent().putExtra("type", 1).putExtra("userId", "u1")).setup().get();
        // Lets one second of main-looper time pass so the fragment can load the DAO rows into its
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = null;
        // The loop keeps the list of the last fragment in the manager whose view exists. If none
        // has a view, list stays null and the assertion below throws.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) list = f.getView().findViewById(R.id.lv_catalog);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("列表里的", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.titleTv)).getText().toString());
    }
}
