/*
 * Records a song to a WAV file, optionally over an accompaniment track with scrolling lyrics, and
 * saves it as a named record. The record button creates a RecordingSession under recordDir and
 * starts the accompaniment through the record play service. The pause button then pauses and
 * resumes the session and toggles the accompaniment with it. Saving asks for a name and stores a
 * RecordModel through RecordDao. The shared `recording` flag decides what the timer counts, what
 * level the visualizer gets and how back or close is handled. Choosing a new accompaniment from
 * the picker dialog or an EventBus message resets the screen through resetForAccompany.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cafe.adriel.androidaudiorecorder.Util;
import cafe.adriel.androidaudiorecorder.VisualizerHandler;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.service.MusicPlayerListener;
import com.zalnolin.yinyuehui.util.AudioRecordInfo;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.AccompanyPickDialog;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.zalnolin.yinyuehui.widget.LrcLine;
import com.zalnolin.yinyuehui.widget.LrcParser;
import com.zalnolin.yinyuehui.widget.LrcView;
import com.zalnolin.yinyuehui.widget.recordview.VoiceLineView;
import com.wanlian.yinyuehui.R;

import lib.util.log.Logger;

import recorder.RecorderConfigBuilder;
import recorder.RecordingSession;
import recorder.AudioData;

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

public class AudioRecorderNewActivity extends BaseActivity implements RecorderConfigBuilder.RecorderListener,
        SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener,
        MusicPlayerListener {
    /**
     * Source that startPlayback plays, read from the "filePath" extra or saved state; new
     * recordings are written to recordFile instead.
     */
    private String filePath; // 录音输出文件
    private int color; // 颜色
    /**
     * When true, onCreate adds FLAG_KEEP_SCREEN_ON to the window.
     */
    private boolean keepDisplayOn;
    /**
     * When true, onPostCreate calls toggleRecording once if not already recording.
     */
    private boolean autoStart;

    private TextView pauseText;
    private ImageView pauseImage;
    private View pauseLayout;
    private View saveLayout;
    private VoiceLineView voiceLineView;
    private ImageView recordButton;
    private TextView timerText;
    private TextView recordTimeText;
    private TextView recordNameText;

    private LrcView lrcView;//大歌词
    /**
     * Found in onCreate; setViewVisible ignores null, so showing or hiding it while unset has no
     * effect.
     */
    private LinearLayout contentInfoLayout;//小歌词，若有大歌词则隐藏小歌词
    private View likeLayout;
    private AccompanyModel accompany;// 伴奏实体


    private GLAudioVisualizationView visualizationView;
    /**
     * Replaced with a new handler each time recording starts and stopped whenever recording,
     * playback or the session ends.
     */
    private VisualizerHandler visualizerHandler;

    /**
     * Guards onProgressUpdate so the seek bar maximum is taken only from the first progress
     * report.
     */
    private boolean maxSet = false;
    private AudioSource audioSource;
    /**
     * Central state flag: it selects the timer counter, zeroes the visualizer level when false,
     * blocks the record button and makes back and close ask about saving.
     */
    private boolean recording = false;
    private AudioSampleRate audioSampleRate;
    private AudioChannel audioChannel;
    private int recordSeconds;
    private int playSeconds;


    private ConfirmDialog saveDialog;// 保存录音
    private ConfirmDialog tipsDialog;// 使用耳机录音提示
    private ConfirmDialog nameDialog;// 输入名称

    private SeekBar seekBar;


    /**
     * Created lazily by startRecording when null and set back to null by discardRecording, so each
     * new session after a discard gets a fresh file.
     */
    private RecordingSession recorder;
    private Timer timer;
    private MediaPlayer mediaPlayer;

    /**
     * The saved path of a recording is this directory plus recordId, as used by startRecording and
     * saveRecord.
     */
    public static String recordDir = AppConfig.STORAGE_DIR + File.separator
            + "record" + File.separator;
    /**
     * File name of the current recording: the accompaniment id (if any) followed by
     * TimeUtils.getCurrentTime() and ".wav".
     */
    private String recordId;
    private AccompanyPickDialog downloadDialog;// 伴奏选择弹出框
    private File recordFile;
    /**
     * Microphone level monitor used only when there is no accompaniment, feeding voiceLineView.
     */
    private AudioRecordInfo recordInfo;

    /**
     * 设置伴奏歌曲
     * @param accompany
     */
    public void setAccompany(AccompanyModel accompany){
        // Only stores the model; the header, lyrics and seek bar are refreshed by
        // resetForAccompany, not here.
        this.accompany = accompany;
    }

    @Override
    public int getLayoutId() {
        return R.layout.aar_activity_audio_recorder_new;
    }

    @Override
    public void initViews() {
        setTitle("录歌");
        titlebar.setRightText("伴奏");
        voiceLineView = (VoiceLineView) findViewById(R.id.voicLine);
        voiceLineView.setVolume(0);
        recordTimeText=(TextView)findViewById(R.id.tv_record_time);
        timerText = (TextView) findViewById(R.id.timer);
        recordButton = (ImageView) findViewById(R.id.record);
        pauseLayout = findViewById(R.id.layou_pause);
        saveLayout = findViewById(R.id.layou_save);
        pauseImage = (ImageView) findViewById(R.id.img_pause);
        pauseText = (TextView) findViewById(R.id.tv_pause);
        lrcView = (LrcView) findViewById(R.id.lrc_big);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // A null "model" extra means singing without accompaniment.
        accompany = getIntent().getExtras().getParcelable("model");
        recordNameText = (TextView) findViewById(R.id.tv_record_name);

        seekBar.setOnSeekBarChangeListener(this);
        likeLayout = findViewById(R.id.seekbar_like);

        // The seek bar stays hidden until resetForAccompany shows it for a chosen accompaniment.
        setViewVisible(seekBar, false);
        setViewVisible(likeLayout, true);
        // Without accompaniment the noise monitor drives the volume line and the small info layout
        // replaces the big lyric view.
        if (null == accompany) {
            startNoiseMonitor();
            setViewVisible(contentInfoLayout, true);
            setViewVisible(lrcView, false);
        } else {
            setViewVisible(contentInfoLayout, false);
            setViewVisible(lrcView, true);
        }
    }

    /**
     * 初始化提示框（耳机录音）
     *
     * @param context
     */
    public void showTipsDialog(Context context) {
        // Non-cancelable dialog whose confirm button only dismisses it.
        tipsDialog = new ConfirmDialog.Builder(context).cancelable(false)
                .view(R.layout.dialog_confirm_tips)
                .heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog).text("使用耳机录音，可以提高音质哦", R.id.tv_tips)
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                }).build();
        // Any exception from showing the dialog is swallowed so the screen still opens.
        try {
            tipsDialog.show();
        } catch (Exception e) {

        }
    }


    @Override
    public void initData() {

    }

    /**
     * 返回方法
     */
    @Override
    protected void closeSelf() {
        // While recording, leaving goes through the save prompt so the take is kept or deleted
        // first.
        if (recording) {
            showSaveConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * 绑定titleBar点击事件
     */
    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // All three buttons route to onClick in this class, which switches on the view id.
        pauseLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        recordButton.setOnClickListener(this);

    }

    /**
     * 伴奏歌曲列表
     */
    @Override
    protected void onRightClick() {
        // The right title button ("伴奏") opens the accompaniment picker.
        super.onRightClick();
        showDownloadDialog();
    }

    /**
     * 设置大歌词
     */
    public void showLyrics() {
        // loadLyricsFile returns null on any read failure; null or empty results leave the lyric
        // view's current lines untouched.
        List<LrcLine> lrcLines = loadLyricsFile();
        if (null != lrcLines && lrcLines.size() > 0) {
            lrcView.setLrcLines(lrcLines);
        }
    }

    @Override
    public void onDurationChanged(int duration) {
        // The accompaniment duration becomes the seek bar range and the total-time label.
        seekBar.setMax(duration);
        recordTimeText.setText(TimeUtils.timeParse(duration));
    }

    @Override
    public void onBufferChanged(int percent) {
        // Multiplying before dividing keeps integer precision, e.g. max 200000 and 25 percent give
        // 5000000 / 100 = 50000; dividing percent by 100 first would give 0.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onDataReceived(AudioData rawData) {
        // While paused the level is forced to 0 so the visualizer settles instead of reacting to
        // incoming audio.
        float level = recording ? (float) rawData.getLevel() : 0;
        visualizerHandler.onDataReceived(level);
    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onPlayPaused() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both branches call playPause, relying on it to toggle the accompaniment so it pauses
            // and resumes in step with the recorder.
            case R.id.layou_pause:
                if (recording) {
                    stopRecording();
                    pauseImage.setImageResource(R.mipmap.icon_recor_pause_continue);
                    pauseText.setText("继续");
                    recording = false;
                    if(null!=getRecordPlayService()){
                        getRecordPlayService().playPause();//伴奏暂停
                    }
                } else {
                    // The flag is set before startRecording(false), which resumes the existing
                    // session rather than starting a new one.
                    recording=true;
                    startRecording(false);
                    pauseImage.setImageResource(R.mipmap.icon_record_pause);
                    pauseText.setText("暂停");
                    if(null!=getRecordPlayService()){
                        getRecordPlayService().playPause();
                    }
                }
                break;
            case R.id.layou_save:
                // Saving is offered only while the flag is true; after a pause the toast is shown
                // instead.
                if (recording) {
                    showSaveNameDialog();
                } else {
                    ToastUtils.show("还未开始录音");
                }
                break;
            // Ignored while recording; otherwise the main music service is paused so it does not
            // play alongside the recording, the accompaniment is started if one is chosen, and
            // startRecording(true) begins a fresh session.
            case R.id.record:
                if (recording) {
                    ToastUtils.show("正在录音播放");
                } else {
                    if(null!=getPlayService()){
                        getPlayService().pause();
                    }
                    if (null != accompany) {
                        if(null!=getRecordPlayService()) {
                            getRecordPlayService().play(accompany);
                        }
                    }
                    startRecording(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换录制
     * @param view
     */
    public void toggleRecording(View view) {
        // The switch runs after a 100 ms delay and reads `recording` at that moment, not when the
        // call was made.
        Util.wait(100, new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    stopRecording();
                    pauseImage.setImageResource(R.mipmap.icon_recor_pause_continue);
                    pauseText.setText("继续");
                } else {
                    startRecording(false);
                    pauseImage.setImageResource(R.mipmap.icon_record_pause);
                    pauseText.setText("暂停");
                }
            }
        });
    }

    /**
     *  切换播放
     */
    public void togglePlaying(View v) {
        // Recording is stopped first because isPlayerPlaying reports false while `recording` is
        // true, so the later check would never see a playing player.
        stopRecording();
        Util.wait(100, new Runnable() {
            @Override
            public void run() {
                if (isPlayerPlaying()) {
                    stopPlayback();
                } else {
                    startPlayback();
                }

            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Registered in startPlayback; ends playback and stops the play timer when the file
        // finishes.
        stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so onEventMainThread only receives messages
        // while the activity exists.
        EventBus.getDefault().register(this);
        // onSaveInstanceState writes only filePath and color, so source, channel, sample rate,
        // autoStart and keepDisplayOn read back as null or false on this path.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            audioSource = (AudioSource) savedInstanceState.getSerializable("source");
            audioChannel = (AudioChannel) savedInstanceState.getSerializable("channel");
            audioSampleRate = (AudioSampleRate) savedInstanceState.getSerializable("sampleRate");
            color = savedInstanceState.getInt("color");
            autoStart = savedInstanceState.getBoolean("autoStart");
            keepDisplayOn = savedInstanceState.getBoolean("keepDisplayOn");
        } else {
            filePath = getIntent().getStringExtra("filePath");
            audioSource = (AudioSource) getIntent().getSerializableExtra("source");
            audioChannel = (AudioChannel) getIntent().getSerializableExtra("channel");
            audioSampleRate = (AudioSampleRate) getIntent().getSerializableExtra("sampleRate");
            // Defaults to black and becomes the single layer color of the visualization.
            color = getIntent().getIntExtra("color", Color.BLACK);
            autoStart = getIntent().getBooleanExtra("autoStart", false);
            keepDisplayOn = getIntent().getBooleanExtra("keepDisplayOn", false);
        }

        if (keepDisplayOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // One layer with six waves and 20 randomly sized bubbles per layer, on a transparent
        // background.
        visualizationView = new GLAudioVisualizationView.Builder(this)
                .setLayersCount(1)
                .setWavesCount(6)
                .setWavesHeight(com.shuyu.waveview.R.dimen.aar_wave_height)
                .setWavesFooterHeight(com.shuyu.waveview.R.dimen.aar_footer_height)
                .setBubblesPerLayer(20)
                .setBubblesSize(com.shuyu.waveview.R.dimen.aar_bubble_size)
                .setBubblesRandomizeSize(true)
                .setBackgroundColor(getResources().getColor(R.color.transparent))
                .setLayerColors(new int[]{color})
                .build();

        contentInfoLayout = (LinearLayout) findViewById(R.id.contentInfo);

        // 设置伴奏播放监听
        if(null!=getRecordPlayService()) {
            getRecordPlayService().setOnPlayEventListener(this);
        }


        // The headphone tip appears on every creation, including after a configuration change.
        showTipsDialog(this);
    }

    /**
     * Null views are ignored; hiding uses GONE so the hidden view takes no layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (null == view) return;
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // Teardown order: stop the noise monitor, stop EventBus delivery, end any recording or
        // playback, then release the accompaniment service and visualization, ignoring exceptions
        // from the last two.
        stopNoiseMonitor();
        EventBus.getDefault().unregister(this);
        restartRecording(null);
        setResult(RESULT_CANCELED);
        try {
            if(null!=getRecordPlayService()) {
                getRecordPlayService().release();
            }
            visualizationView.release();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * 收到下载完成后重置录歌音乐
     *
     * @param msg
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        // Only the download-success message is handled; its "resultItem" parcelable becomes the
        // new accompaniment and the screen is reset for it.
        if (msg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE) {
            Logger.logMessage("测试的结果:"+msg.getBd().getParcelable("resultItem").toString());
            accompany = msg.getBd().getParcelable("resultItem");
            resetForAccompany();
        }
    }

    /**
     *
     * 退出按钮保存录音
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while recording opens the save prompt and otherwise finishes; the method returns
        // false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recording) {
                handleExit();
                return false;
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // restartRecording discards an in-progress session and zeroes the counters, so leaving the
        // screen ends the current recording.
        restartRecording(null);
        try {
            visualizationView.onPause();
        } catch (Exception ignored) {

        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (autoStart && !recording) {
            toggleRecording(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            visualizationView.onResume();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
        outState.putInt("color", color);

        super.onSaveInstanceState(outState);
    }

    /**
     * 更新进度条与歌词进度
     *
     * @param progress
     * @param max
     */
    @Override
    public void onProgressUpdate(int progress, int max) {
        // Progress both moves the seek bar and scrolls the big lyrics, which use the same value as
        // their time.
        if (!maxSet) {
            seekBar.setMax(max);
            maxSet = true;
        }
        seekBar.setProgress(progress);
        lrcView.updateTime(progress);

    }

    /**
     * Three cases: an active recording is discarded, a playing file is stopped, and otherwise a
     * new visualizer handler is linked and then released and stopped at once. In all cases the
     * timer text and both counters go back to zero.
     */
    public void restartRecording(View v) {
        if (recording) {
            discardRecording();
        } else if (isPlayerPlaying()) {
            stopPlayback();
        } else {
            visualizerHandler = new VisualizerHandler();
            visualizationView.linkTo(visualizerHandler);

            visualizationView.release();
            if (visualizerHandler != null) {
                visualizerHandler.stop();
            }
        }
        timerText.setText("00:00:00");
        recordSeconds = 0;
        playSeconds = 0;
    }


    /**
     * 开始保存
     */
    private void saveRecord(String name) {
        // An empty name keeps the dialog open with a toast. Otherwise the row stores recordId, the
        // name, the current time and recordDir + recordId. finish() then leads to onPause, whose
        // restartRecording stops the session through discardRecording.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入作品名称");
            return;
        }
        nameDialog.dismiss();

        RecordDao recordDao = new RecordDao(MusicApp.getInstance());
        RecordModel record = new RecordModel();

        record.setRecordId(recordId);
        record.setRecordName(name);
        record.setTime(TimeUtils.getCurrentTime());
        record.setSavePath(recordDir + recordId);
        recordDao.saveRecord(record);
        finish();
    }

    /**
     * 判断播放器是否在播放
     *
     * @return
     */
    private boolean isPlayerPlaying() {
        // Returns false while recording, and also when the player throws, for example from a state
        // where isPlaying is not allowed.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying() && !recording;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        // The session is paused rather than stopped and `recorder` is kept, so a later resume
        // continues writing the same file.
        recording = false;
        visualizationView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }
        if (recorder != null) {
            recorder.pause();
        }
        cancelTimer();
    }


    /**
     * 重置录制
     *
     * @param
     */
    private void resetForAccompany() {
        // The accompaniment playback is always stopped first. With a model, the header, lyrics and
        // counters are reset, any session is discarded and the lyric and seek bar views replace
        // the info layout. Without one, only the seek bar and like layout are hidden.
        if(null!=getRecordPlayService()){
            getRecordPlayService().stop();
        }
        if (null != accompany) {
            recording = false;
            stopNoiseMonitor();
            recordTimeText.setText(StringUtil.getValue(accompany.getAcTime()));
            recordNameText.setText("演唱:" + accompany.getAccName());
            showLyrics();
            timerText.setText("00:00:00");
            discardRecording();
            setViewVisible(lrcView, true);
            setViewVisible(contentInfoLayout, false);
            setViewVisible(seekBar, true);
            setViewVisible(likeLayout, false);
        } else {
            setViewVisible(seekBar, false);
            setViewVisible(likeLayout, false);
        }
    }

    /**
     * 开始录制
     */
    private void startRecording(boolean isstart) {
        // A new file and session are made only when `recorder` is null. For example, accompaniment
        // id "12" gives recordId "12" + getCurrentTime() + ".wav". mkdir creates only the last
        // directory level, and a failed createNewFile is just printed.
        recording = true;
        visualizerHandler = new VisualizerHandler();
        visualizationView.linkTo(visualizerHandler);
        if (null==recorder) {
            timerText.setText("00:00:00");
            File file = new File(recordDir);
            if (!file.exists()) {
                file.mkdir();
            }
            if(null!=accompany) {
                recordId =accompany.getAccId()+TimeUtils.getCurrentTime() + ".wav";
            }else {
                recordId = TimeUtils.getCurrentTime() + ".wav";
            }
            recordFile =  new File(recordDir + recordId);
            if (!recordFile.exists()) {
                try {
                    recordFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            recorder = new RecordingSession(recordFile, this);
        }
        // true starts the new session; false resumes a paused one.
        if (isstart) {
            recorder.start();
        } else {
            recorder.resume();
        }
        startTimer();
    }

    /**
     * 保存文件后输入名称文件名称
     */
    private void showSaveNameDialog() {
        // Confirm passes the text of et_record_name to saveRecord, which keeps the dialog open on
        // an empty name; close only dismisses.
        ConfirmDialog.Builder builder=new ConfirmDialog.Builder(this);
        nameDialog = builder.cancelable(false)
                .view(R.layout.dialog_confirm_input_name)
                .heightDimenRes(R.dimen.dialg_height3).widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .addConfirmListener(R.id.tv_confirm,R.id.et_record_name, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(String content, View v) {
                        saveRecord(content);
                    }
                })
                .addViewOnclick(R.id.tv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameDialog.dismiss();
                    }
                })
                .build();
        // Key presses in the name field call saveRecord for the two listed key codes and never
        // consume the event.
        builder.getInputView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_UNKNOWN||keyCode==KeyEvent.KEYCODE_ENDCALL){
                    saveRecord(builder.getInputView().getText().toString());
                }
                return false;
            }
        });//输入回车触发保存按钮
        nameDialog.show();
    }

    /**
     * 处理退出事件
     */
    private void handleExit() {
        if (recording) {
            showSaveConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * 删除文件
     */
    private void deleteTempFile() {
       // File.deleteOnExit only schedules removal for when the VM exits rather than deleting now;
       // any exception, including a null recordFile, is swallowed.
       try {
           recordFile.deleteOnExit();
       }catch (Exception e){

       }
    }

    /**
     * 显示保存提示（文件是否要保存）
     */
    private void showSaveConfirmDialog() {
        // Cancel deletes the take and closes the screen; confirm swaps this dialog for the name
        // dialog.
        saveDialog = new ConfirmDialog.Builder(this)
                .cancelable(false)
                .view(R.layout.dialog_confirm_save)
                .heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTempFile();
                        saveDialog.dismiss();
                        AudioRecorderNewActivity.this.finish();
                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                        showSaveNameDialog();
                    }
                })
                .build();
        saveDialog.show();
    }

    /**
     * 显示下载列表弹出框
     */
    private void showDownloadDialog() {
        // Lists accompaniments whose status is "2". Any dismissal, with or without a pick, runs
        // resetForAccompany.
        downloadDialog = new AccompanyPickDialog(this, new AccompanyDao(MusicApp.getInstance()).getAccompaniesByStatus("2"), statefulLayout);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetForAccompany();
            }
        });
        downloadDialog.show();
    }

    /**
     * 开始播放
     */
    private void startPlayback() {

        // Any session is discarded first. prepare() loads synchronously before start. The
        // completion listener is attached on a later UI pass. Any exception is printed and leaves
        // playback unstarted.
        try {
            discardRecording();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            visualizationView.linkTo(DbmHandler.Factory.newVisualizerHandler(this, mediaPlayer));
            visualizationView.post(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.setOnCompletionListener(AudioRecorderNewActivity.this);
                }
            });

            timerText.setText("00:00:00");
            playSeconds = 0;
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // The player is stopped and reset but kept, so the next startPlayback replaces it with a
        // new instance.
        visualizationView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Exception e) {
                // ignored
            }
        }
        cancelTimer();
    }

    /**
     * 丢弃录音
     */
    private void discardRecording() {
        // recorder.stop() ends the session, and nulling `recorder` makes the next startRecording
        // create a new file; an IOException from stop is only printed.
        recording = false;
        visualizationView.release();
        if (visualizerHandler != null) {
            visualizerHandler.stop();
        }
        recordSeconds = 0;

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        cancelTimer();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Cancelling first keeps only one timer alive. The first tick runs at once (delay 0), then
        // every 1000 ms.
        cancelTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        }, 0, 1000);
    }

    /**
     * 计时器任务
     */
    private void onTimerTick() {
        // Ticks arrive on the Timer thread, so view updates are posted to the UI thread. Since the
        // first tick is immediate, recordSeconds reaches 1 as soon as recording starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    timerText.setText(Util.formatSeconds(++recordSeconds));
                } else if (isPlayerPlaying()) {
                    timerText.setText(Util.formatSeconds(++playSeconds));
                }
            }
        });
    }

    /**
     * 取消计时
     */
    private void cancelTimer() {
        // purge drops cancelled tasks, and nulling the field lets cancelTimer be called again
        // safely with no timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 停止噪音监控
     */
    private void stopNoiseMonitor() {
        if (null != recordInfo) {
            recordInfo.stopThread();
        }
    }

    /**
     * 开始监控噪音
     */
    private void startNoiseMonitor() {
        // The monitor instance is reused across calls. The dB reading is cast to int for the
        // volume line, e.g. 57.8 becomes 57.
        if (null == recordInfo) {
            recordInfo = new AudioRecordInfo();
        }
        recordInfo.setCallBack(new AudioRecordInfo.callBack() {
            @Override
            public void callBack(double db) {
                voiceLineView.setVolume((int) db);
            }
        });
        recordInfo.getNoiseLevel();
    }

    /**
     * 加载歌词文件
     * @return
     */
    private List<LrcLine> loadLyricsFile() {
        // The whole lyric file is read into one string with "\n" after each line. A missing file
        // or any other failure, such as a null accompaniment or path, returns null instead of
        // throwing.
        FileInputStream in = null;
        try {
            in = new FileInputStream(accompany.getLrcPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return LrcParser.getInstance().parse(sb.toString());
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    /**
     * The seek bar has no touch handling here; it only displays progress reported by the
     * accompaniment player.
     */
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
    public void onTick(long remaining) {

    }

    @Override
    public void onMusicChanged(Music music) {

    }
}
