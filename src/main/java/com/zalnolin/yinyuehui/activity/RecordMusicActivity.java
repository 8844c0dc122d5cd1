/*
 * Runs a recording screen where a chosen accompaniment plays through the record play service while
 * the microphone is captured to a WAV file through OmRecorder, with a lyrics view that follows
 * playback progress. Two flags, recording and recordStopped, together with the texts of statusText
 * and tvPause, tell onClick whether to start, resume, pause or re-record. A java.util.Timer ticks
 * once a second and posts to the UI thread to advance the elapsed-time label. Finishing a take
 * opens a preview activity with the file name and elapsed time, then creates a new session on a
 * new file. Accompaniment changes come from the launching intent and from EventBus messages, and
 * go through loadAccompany or resetAccompanyState.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.NonNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.service.MusicPlayerListener;
import com.zalnolin.yinyuehui.util.AudioRecordInfo;
import com.zalnolin.yinyuehui.util.EncodingDetect;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.zalnolin.yinyuehui.widget.AccompanyPickDialog;
import com.zalnolin.yinyuehui.widget.LrcView;
import com.zalnolin.yinyuehui.widget.LrcLine;
import com.zalnolin.yinyuehui.widget.LrcParser;
import com.zalnolin.yinyuehui.widget.recordview.VoiceLineView;
import com.wanlian.yinyuehui.R;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;
import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Of the listener callbacks, only onDurationChanged, onBufferChanged, onProgressUpdate and
 * onCompletion have bodies; the seek bar and other player callbacks are empty.
 */
public class RecordMusicActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer
        .OnCompletionListener,
        MusicPlayerListener {

    private LinearLayout layoutPause;
    private ImageView imgPause;
    private TextView tvPause;

    private TextView timerText;
    private ImageView recordButton;

    private TextView statusText;

    private LinearLayout layoutSave;
    private LinearLayout contentInfoLayout;
    private VoiceLineView voiceLineView;

    private LrcView lrcView;
    private Recorder recordingSession;

    private Timer recordTimer;
    /**
     * Goes up by one on each timer tick while recording is true and is shown formatted in
     * timerText. releaseRecordingSession and the re-record branch of onClick set it back to 0.
     */
    private int recordedSeconds;
    private int playedSeconds;    //播放的秒数，通过计时器更新
    private AudioRecordInfo audioRecordInfo;

    private AccompanyModel accompany;
    private View seekbarLikeView;
    /**
     * Static, so every instance shares it; it is built once when the class loads.
     */
    public static String recordDirPath =
            AppConfig.STORAGE_DIR + File.separator + "record" + File.separator;
    /**
     * The class-load value is replaced by createRecordFile each time a session is made, so the
     * name sent to the preview screen is the current session's file.
     */
    public static String recordFileName = getCurrentTimeString() + ".wav";

    /**
     * The file of the newest session; deleteRecordFile acts on it.
     */
    private File recordFile;
    private MediaPlayer mediaPlayer;

    private ConfirmDialog tipsDialog;
    private ConfirmDialog saveDialog;
    private ConfirmDialog continueDialog;

    private AccompanyPickDialog accompanyDialog;


    //播放控件
    private LinearLayout bottomLayout;
    private TextView nameText;
    private TextView timeText;
    private SeekBar seekBar;
    /**
     * Stays true from the start of a take until it is finished or re-recorded, including while
     * paused. A paused take therefore has both flags true.
     */
    private boolean recording = false; //是否在记录
    private boolean recordStopped = false; //是否已暂停录制

    /**
     * tvPause is compared with this text to choose between the pause branch and the re-record
     * branch.
     */
    private String pauseLabel = "暂停";

    @NonNull
    private File createRecordFile() {
        // The static name is updated here as well, so the preview intent gets the same name as the
        // file passed to the recorder.
        recordFileName = getCurrentTimeString() + ".wav";
        recordFile = new File(recordDirPath, recordFileName);
        return recordFile;
    }

    public static String getCurrentTimeString() {
        return TimeUtils.getCurrentTime();
    }


    /**
     * Returns null when there is no accompaniment or the file cannot be opened, and also when
     * reading fails before parsing. Otherwise every line is joined with "\n" and the whole text is
     * parsed once.
     */
    private List<LrcLine> loadLyrics() {
        if (accompany == null) {
            return null;
        }
        String path = accompany.getLrcPath();
        String encode = null;
        try {
            // A failed detection is ignored and leaves encode null, which sends the reader below
            // to the platform default charset.
            encode = EncodingDetect.getJavaEncode(path);
        } catch (Exception e1) {
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }
        BufferedReader buf = null;
        try {
            if (!TextUtils.isEmpty(encode)) {
                buf = new BufferedReader(new InputStreamReader(fi, encode));
            } else {
                buf = new BufferedReader(new InputStreamReader(fi));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = null;
        StringBuilder sb = new StringBuilder();
        List<LrcLine> list = null;
        try {
            while (true) {
                // Reads until readLine returns null at end of file.
                if (!((s = buf.readLine()) != null)) break;
                byte[] bytes = s.getBytes("GBK");
                String newS = new String(bytes, "UTF-8");
                sb.append(s + "\n");
            }
            list = LrcParser.getInstance().parse(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        lib.util.log.Logger.logMessage("歌词:" + list);
        return list;
    }

    /**
     * File.mkdir creates only the last path part, so the parent storage directory must already
     * exist.
     */
    private void ensureRecordDir() {
        File file = new File(recordDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * The callback is set before getNoiseLevel is called, so the levels it reports reach the wave
     * view. Each double is cast to int, so 42.9 shows as 42.
     */
    private void initRecorder() {
        if (audioRecordInfo == null) {
            audioRecordInfo = new AudioRecordInfo();
        }
        audioRecordInfo.setCallBack(new AudioRecordInfo.callBack() {
            @Override
            public void callBack(double value) {
                voiceLineView.setVolume((int) value);
            }
        });
        audioRecordInfo.getNoiseLevel();
    }

    private boolean isRecording() {
        try {
            return recording;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Captures 44.1 kHz, 16-bit mono PCM from the microphone, which is 44100 × 2 = 88200 bytes of
     * audio per second of WAV data.
     */
    private PullableSource buildRecorderConfig() {
        return new PullableSource.Default(new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100));
    }

    //重置录制相关的内容和界面
    private void resetAccompanyState() {
        if (getRecordPlayService() != null) {
            getRecordPlayService().reset();
        }
        if (accompany != null) {
            recording = false;
            timeText.setText(StringUtil.getValue(accompany.getAcTime()));
            nameText.setText("演唱:" + accompany.getAccName());
            refreshLyrics();
            timerText.setText("00:00"); //时间显示置为0
            //释放录制中的资源
            releaseRecordingSession();
            // The lyrics view takes the place of the info layout that initData shows before any
            // accompaniment is set.
            setViewVisible(lrcView, true);
            setViewVisible(contentInfoLayout, false);
            setViewVisible(seekBar, true);
            setViewVisible(seekbarLikeView, false);
        } else {
            setViewVisible(seekBar, false);
            setViewVisible(seekbarLikeView, true);
        }
    }

    /**
     * 显示是否确认：重新录制框 或者 完成录制框
     * 继续录制：好的
     * 完成录制：结束录制并跳转到预览界面
     */
    private void showConfirmRecordDialog() {
        // The session and the timer are paused when the dialog is built, before the user chooses.
        // The dialog can't be cancelled, so one of its two buttons must close it.
        continueDialog = new ConfirmDialog.Builder(this)
                .cancelable(false)
                .view(R.layout.dialog_confirm_record)
                .heightDimenRes(R.dimen.padding85)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_continue_record, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Continuing resumes only the session and the timer; the recording flags
                        // stay as they are.
                        continueDialog.dismiss();
                        statusText.setVisibility(View.VISIBLE);
                        //恢复录制
                        if (recordingSession != null) {
                            recordingSession.resumeRecording();
                        }
                        startTimer();
                        tvPause.setText(pauseLabel);
                        statusText.setText("麦克风正在录制中...");
                        imgPause.setImageResource(R.mipmap.icon_record_pause);
                    }
                })
                .addViewOnclick(R.id.tv_finish_record, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        continueDialog.dismiss();
                        try {
                            statusText.setVisibility(View.VISIBLE);
                            tvPause.setText(pauseLabel);
                            statusText.setText("");
                            imgPause.setImageResource(R.mipmap.icon_record_pause);
                            // Stopping the session closes the WAV file before the preview screen
                            // reads it.
                            if (recordingSession != null)
                                recordingSession.stopRecording();
                            cancelTimer();
                            recording = false;
                            recordStopped = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        statefulLayout.showContent();
                        if (getRecordPlayService() != null) {
                            getRecordPlayService().stop();
                        }
                        Intent intent = new Intent(RecordMusicActivity.this, RecordMusicListenerActivity.class);
                        intent.putExtra("item", accompany);
                        intent.putExtra("recordSaveFileName", recordFileName);
                        // The elapsed time is read here before timerText is set back to "00:00"
                        // below; doing these in the other order would send "00:00" as maxTime.
                        intent.putExtra("maxTime", timerText.getText().toString());
                        //将界面的时间置为0
                        timerText.setText("00:00");
                        startActivity(intent);
                        // The next take goes to a new file, so this one stays as previewed.
                        createRecordingSession();
                    }
                })
                .build();
        if (recordingSession != null) {
            recordingSession.pauseRecording();
        }
        //暂停计时器
        cancelTimer();
        // This text is the marker onClick checks to treat the next press of the record button as a
        // resume.
        statusText.setText("恢复录制");
        //弹框
        continueDialog.show();
    }

    //创建音频录制会话
    private void createRecordingSession() {
        // Each call makes a new time-named file and replaces the session reference. The chunk
        // listener is empty because the level display is fed by AudioRecordInfo.
        recordingSession = OmRecorder.wav(new PullTransport.Default(buildRecorderConfig(), new PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(AudioChunk chunk) {
            }
        }), createRecordFile());
    }

    /**
     * 返回时提示是否保存：
     * 《保存》：弹出继续/完成录制的提示框
     * 《取消》：删除录制文件并关闭界面
     */
    private void showConfirmSaveDialog() {
        // Cancel deletes the file and closes the screen; confirm goes on to the continue/finish
        // dialog, which pauses the take.
        saveDialog = new ConfirmDialog.Builder(this)
                .cancelable(false)
                .view(R.layout.dialog_confirm_save)
                .heightDimenRes(R.dimen.dialg_height)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除录制文件
                        deleteRecordFile();
                        saveDialog.dismiss();
                        finish();
                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                        showConfirmRecordDialog();
                    }
                })
                .build();
        saveDialog.show();
    }


    /**
     * 显示选择伴奏弹框
     */
    private void showAccompanyDialog() {
        // Only accompaniments whose status string is "2" are offered in the picker.
        AccompanyDao accompanyDao = new AccompanyDao(MusicApp.getInstance());
        List<AccompanyModel> dataList = accompanyDao.getAccompaniesByStatus("2");
        accompanyDialog = new AccompanyPickDialog(this, dataList, statefulLayout);
        accompanyDialog.setCanceledOnTouchOutside(false);
        accompanyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        accompanyDialog.show();

    }

    /**
     * A null view is ignored. Hidden views use GONE, so they give up their layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        if (visible) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.GONE);
    }

    /**
     * Cancelling first keeps at most one timer running. The delay is 0, so the first tick fires
     * right away: starting a take moves recordedSeconds from 0 to 1 at once.
     */
    private void startTimer() {
        cancelTimer();

        recordTimer = new Timer();
        recordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimerText();
            }
        }, 0, 1000);
    }


    /**
     * Stop and reset errors are ignored, and the timer is cancelled either way.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception e) {
            }
        }
        cancelTimer();
    }


    /**
     * The reference is cleared, so the null checks elsewhere skip pause and resume until
     * createRecordingSession runs again.
     */
    private void releaseRecordingSession() {
        recordedSeconds = 0;
        if (recordingSession != null) {
            try {
                recordingSession.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordingSession = null;
        }
        cancelTimer();
    }

    /**
     * A cancelled java.util.Timer can't be scheduled again, so the field is cleared and startTimer
     * makes a new one.
     */
    private void cancelTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer.purge();
            recordTimer = null;
        }
    }


    /**
     * Runs on the Timer's background thread. The counters and the label change only inside
     * runOnUiThread, so both are touched only on the main thread.
     */
    private void updateTimerText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    recordedSeconds++;
                    timerText.setText(cafe.adriel.androidaudiorecorder.Util.formatSeconds(recordedSeconds));
                } else if (isRecording()) {
                    playedSeconds++;
                    timerText.setText(cafe.adriel.androidaudiorecorder.Util.formatSeconds(playedSeconds));
                }
            }
        });
    }

    private void handleBackPress() {
        if (recording) {
            showConfirmSaveDialog();
        } else finish();
    }


    /**
     * 关闭界面时获取删除录制文件
     */
    private void deleteRecordFile() {
        // File.deleteOnExit does not delete now; it only registers the file for removal when the
        // VM ends normally.
        try {
            recordFile.deleteOnExit();
        } catch (Exception e) {
        }
    }

    @Override
    public void initViews() {
        layoutPause.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        layoutSave.setOnClickListener(this);
    }

    /**
     * The accompaniment comes from the "model" parcelable extra, if there is one.
     */
    @Override
    public void initData() {
        setTitle("录歌");
        titlebar.setRightText("伴奏");
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bd = getIntent().getExtras();
            accompany = bd.getParcelable("model");
        }
        // The directory must exist before the recorder writes its file into it.
        ensureRecordDir();
        createRecordingSession();
        // The level callback reads the voiceLineView field only when it fires, so the field can
        // still be assigned further down.
        initRecorder();


        setViewVisible(contentInfoLayout, true);
        setViewVisible(lrcView, false);

        showTipsDialog(this);


        bottomLayout = (LinearLayout) findViewById(R.id.layout_record_bootom);
        nameText = (TextView) findViewById(R.id.tv_record_name);
        timeText = (TextView) findViewById(R.id.tv_record_time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        layoutPause = (LinearLayout) findViewById(R.id.layou_pause);
        imgPause = (ImageView) findViewById(R.id.img_pause);
        tvPause = (TextView) findViewById(R.id.tv_pause);
        timerText = (TextView) findViewById(R.id.timer);
        recordButton = (ImageView) findViewById(R.id.record);
        statusText = (TextView) findViewById(R.id.tv_resumen);
        layoutSave = (LinearLayout) findViewById(R.id.layou_save);
        contentInfoLayout = (LinearLayout) findViewById(R.id.contentInfo);
        voiceLineView = (VoiceLineView) findViewById(R.id.voicLine);
        lrcView = (LrcView) findViewById(R.id.lrc_big);
        timerText.setText("00:00"); //默认
        seekbarLikeView = findViewById(R.id.seekbar_like);
        seekBar.setOnSeekBarChangeListener(this);
        if (getRecordPlayService() != null) {
            getRecordPlayService().setOnPlayEventListener(this);
        }
        // This must come after the view lookups, since resetAccompanyState writes to timeText,
        // nameText, timerText and lrcView.
        if (accompany != null)
            this.loadAccompany(accompany);
    }


    /**
     * 加载伴奏(点击按钮和消息总线的时候)
     *
     * @param model
     */
    public void loadAccompany(final AccompanyModel model) {
        // Order matters: the state is reset, which releases the old session, before a new session
        // and file are made. A null model stops here, after the reset.
        this.accompany = model;
        resetAccompanyState();
        createRecordingSession();//重新创建录制会话
        if (accompany == null) return;
        //下载歌词
        RxDownload.getInstance(MusicApp.getInstance())
                .receiveDownloadStatus(model.getLrcPath())
                .subscribe(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent downloadStatus) throws Exception {
                if (downloadStatus.getFlag() == DownloadEvent.COMPLETED) {
                    // The local path is the download base path plus the accompaniment name, so a
                    // name of "Song" gives basePath + "Song.lrc".
                    String lrcPath = FileDownLoadUtil.basePath + model.getAccName() + ".lrc";
                    accompany.setLrcPath(lrcPath);
                    refreshLyrics();
                }
            }
        });
        //下载歌曲
        RxDownload.getInstance(MusicApp
                .getInstance()).receiveDownloadStatus
                (model.getAccPath())
                .subscribe(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent event) throws Exception {
                lib.util.log.Logger.logMessage(event);
                // The loading state is cleared on every status event, not only on the final one.
                getStatefulLayout().showContent();
                if (event.getFlag() == DownloadEvent.FAILED) {
                    ToastUtils.show("下载失败");
                    lib.util.log.Logger.logMessage("下载失败");
                    // Failure and completion are broadcast, and onEventMainThread turns them into
                    // toasts.
                    EventBusFatory.downLoadSuccess(false);
                }
                if (event.getFlag() == DownloadEvent.COMPLETED) {
                    ToastUtils.show("下载成功");
                    lib.util.log.Logger.logMessage("下载成功");
                    EventBusFatory.downLoadSuccess(true);
                }
            }
        });
    }

    /**
     * 选择伴奏
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();
        // A new accompaniment can be picked only when both flags are false, which means no take is
        // running or paused.
        if (!recordStopped && !recording) { //当没有在录制了的时候
            showAccompanyDialog();
        } else {
            ToastUtils.show("当前录制还未结束,请结束后重新选择");
        }
    }

    public void showTipsDialog(Context context) {
        tipsDialog = new ConfirmDialog.Builder(context)
                .cancelable(false)
                .view(R.layout.dialog_confirm_tips)
                .heightDimenRes(R.dimen.dialg_height_100)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .text("使用耳机录音，可以提高音质哦", R.id.tv_tips)
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                })
                .build();
        // Errors from show are ignored, so a failure to display the tip does not stop setup.
        try {
            tipsDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * An empty or null result leaves the lines already shown in place.
     */
    public void refreshLyrics() {
        List<LrcLine> lyrics = loadLyrics();
        if (lyrics != null && lyrics.size() > 0) {
            lrcView.setLrcLines(lyrics);
        }
    }

    /**
     * //加载音频时长
     *
     * @param duration
     */
    @Override
    public void onDurationChanged(int duration) {
        // The seek bar range uses the same unit as the duration the service reports.
        seekBar.setMax(duration);
        //加载歌单Min::Sec
        timeText.setText(TimeUtils.timeParse(duration));
    }

    //加载歌曲缓存时长
    @Override
    public void onBufferChanged(int percent) {
        // The buffered part is scaled to the bar's range: max 200000 at 25% gives 50000. The
        // product is an int, so it overflows once max goes above 21474836.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.record:
                // A running take is told apart from a paused one only by the marker text in
                // statusText.
                if (recording && !statusText.getText().toString().contains("恢复录制")) {
                    ToastUtils.show("正在录制中...");
                } else {
                    if (statusText.getText().toString().contains("恢复录制")) {
                        if (getRecordPlayService() != null && accompany != null) {
                            // playPause toggles the accompaniment, restarting the playback that
                            // the pause branch toggled off.
                            getRecordPlayService().playPause();
                        }
                        if (recordingSession != null) {
                            recordingSession.resumeRecording();
                        }
                        recordStopped = false;
                        recording = true;
                        startTimer();
                        statusText.setText("麦克风正在录制中...");
                        tvPause.setText(pauseLabel);
                        imgPause.setImageResource(R.mipmap.icon_record_pause);
                        statusText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Other music is paused so it is not picked up by the microphone during a
                    // fresh take.
                    if (getPlayService() != null) { //暂停其他歌曲的播放
                        getPlayService().pause();
                    }
                    if (accompany != null)
                        if (getRecordPlayService() != null) {
                            getRecordPlayService().play(accompany);
                        }
                    if (recordingSession != null) {
                        recordingSession.startRecording();
                    }
                    recording = true;
                    recordStopped = false; //重新开始 那么就改变一下录音变量
                    statusText.setText("麦克风正在录制中...");
                    statusText.setVisibility(View.VISIBLE);
                    startTimer();
                }
                break;
            case R.id.layou_pause: //暂停
                if (!recording) {
                    ToastUtils.show("亲,还没开始录制！");
                    return;
                }
                // When tvPause shows the pause label this press pauses the take; otherwise it
                // shows "重录" and this press discards the take.
                if (pauseLabel.equals(tvPause.getText().toString())) {
                    // recording stays true while paused, so the save button and the back prompt
                    // still treat the take as open.
                    recording = true;
                    tvPause.setText("重录");
                    statusText.setText("恢复录制");
                    statusText.setVisibility(View.VISIBLE);
                    if (recordingSession != null) {
                        recordingSession.pauseRecording();
                    }
                    imgPause.setImageResource(R.mipmap.record_again);
                    recordStopped = true;
                    cancelTimer();
                    if (getRecordPlayService() != null && accompany != null) {
                        getRecordPlayService().playPause();
                    }
                } else {
                    tvPause.setText(pauseLabel);
                    statusText.setText("");
                    timerText.setText("00:00");
                    imgPause.setImageResource(R.mipmap.icon_record_pause);
                    statusText.setVisibility(View.VISIBLE);
                    try {
                        cancelTimer();
                        if (recordingSession != null) {
                            recordingSession.stopRecording();
                        }
                        // The paused take is stopped and a new session on a new file is made, so
                        // the next start writes a new file.
                        createRecordingSession();
                        recordedSeconds = 0;
                        recording = false;
                        recordStopped = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.layou_save: //保存
                // A paused take still counts here, since pausing leaves recording true.
                if (!recording) {
                    ToastUtils.show("你还没有开始录音");
                    return;
                }
                showConfirmRecordDialog();
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayStarted() {

    }

    /**
     * The seek bar range is taken from the first progress update only; after that, range changes
     * come through onDurationChanged.
     */
    private boolean maxSet = false;

    @Override
    public void onProgressUpdate(int position, int duration) {
        if (!maxSet) {
            seekBar.setMax(duration);
            maxSet = true;
        }
        seekBar.setProgress(position);
        // Positions are passed straight to the lyrics view so the current line follows playback.
        lrcView.updateTime(position);
    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events stop arriving once the screen
        // is gone.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops new accompaniment events from creating sessions during
        // teardown. Then the session is released and the play service is quit, with its errors
        // ignored.
        EventBus.getDefault().unregister(this);
        releaseRecordingSession();
        try {
            if (getRecordPlayService() != null) {
                getRecordPlayService().quit();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    @Subscribe
    public void onEventMainThread(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_MY_UPLOAD) {
            // This path runs the full loadAccompany, downloads included.
            accompany = eventBusMsg.getBd().getParcelable("item");
            //加载伴奏
            loadAccompany(accompany);
        }
        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE) { //下载完成了
            lib.util.log.Logger.logMessage("测试的结果:" + eventBusMsg.getBd().getParcelable("resultItem").toString());
            // This path resets the state and makes a new session without starting any download.
            accompany = eventBusMsg.getBd().getParcelable("resultItem");
            resetAccompanyState();
            createRecordingSession();
            statefulLayout.showContent();
        }
        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS) { //下载完成了
            statefulLayout.showContent();
            boolean success = eventBusMsg.getBd().getBoolean("success");
            if (success) {
                ToastUtils.show("歌曲下载成功");
            } else {
                ToastUtils.show("歌曲下载失败");
            }
        }
        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS_LRC) {
            ToastUtils.show("歌词下载成功");
            statefulLayout.showContent();
            String lrcPath = eventBusMsg.getBd().getString("path");
            // Needs an accompaniment to be set already.
            accompany.setLrcPath(lrcPath);
            refreshLyrics();
        }
    }

    //点击返回键的时候,是否先提醒是否保存  或者是否结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a take is open, Back opens the save prompt instead of closing. Every path returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recording) {
                handleBackPress();
                return false;
            } else {
                finish();
            }

        }
        return false;
    }

    @Override
    public int getLayoutId() {
        // The layout id passed back to BaseActivity.
        return R.layout.activity_record_music;
    }
}
