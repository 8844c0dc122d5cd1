/*
 * Screen for playing back a finished recording, trimming it, naming it and storing it in the local
 * record database. Playback goes through an AudioPlayer built with messageHandler; the handler's
 * message codes move the time label and seek bar. The button labels carry the screen state. "暂停"
 * on the preview button means audio is playing. "取消" and "剪掉" mean a trim has just succeeded.
 * onClick reads these labels to choose its branch. Trimming goes to RecordMusicCutActivity with
 * request code 888, and saving goes through the name dialog into saveRecord.
 */
package com.zalnolin.yinyuehui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.actionsheet.dialog.ActionSheetDialog;
import lib.util.log.Logger;

import cafe.adriel.androidaudiorecorder.Util;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.shuyu.waveview.AudioPlayer;
import com.wanlian.yinyuehui.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * 录音试听页面
 */

public class RecordMusicListenerActivity extends BaseActivity {


    private TextView timeView;
    private TextView timeDescView;
    private SeekBar  seekBar;
    private LinearLayout cutLayout;
    private LinearLayout previewLayout;
    private LinearLayout saveLayout;
    private TextView     cutText;
    private TextView     saveText;
    private TextView     previewText;

    public  String     logTag       = "RecordMusicListenerActivity";
    /**
     * This must build the same folder as RecordMusicCutActivity.recordDir. The trimmed file is
     * written there, and saveRecord points at it.
     */
    public static String recordDir = AppConfig.STORAGE_DIR+File.separator+"record"+File.separator;
    private String recordFileName ;
    private String maxTimeText;
    private int maxSeconds;
    private ConfirmDialog inputDialog;
    private ConfirmDialog saveDialog;
    private AudioPlayer audioPlayer;
    /**
     * True only after the preview button paused playback. It makes the next preview resume instead
     * of restarting from the file.
     */
    private boolean isPaused = false;

    private AccompanyModel accompany;


    private int currentPosition;
    private int totalDuration;
    /**
     * Set from each code-2 message, but no shown branch reads it.
     */
    private int lastTotalDuration = -1;

    /**
     * Runs on the main thread, so these branches may touch views. Code 1 carries the current
     * position, code 2 the total duration, code 0 and -28 reset the display, codes 3 and 4 pause
     * and restart the media player, and code 5 rescales the bar to maxSeconds.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    currentPosition = (int) msg.obj;
                    timeView.setText(formatTime(currentPosition));
                    // This needs totalDuration to be nonzero, normally from an earlier code-2
                    // message, because BigDecimal.divide throws ArithmeticException on a zero
                    // divisor.
                    if (currentPosition > 0) {
                        BigDecimal totalDurationBig = new BigDecimal("" + totalDuration);
                        BigDecimal currentBig = new BigDecimal("" + currentPosition);
                        BigDecimal maxBig = new BigDecimal("" + seekBar.getMax());
                        // The ratio is rounded to two decimals before scaling. With total 200000,
                        // current 50000 and max 200000 (case 2 makes max equal the total), 0.25 ×
                        // 200000 gives progress 50000.
                        BigDecimal resultBig = currentBig.divide(totalDurationBig, 2, BigDecimal.ROUND_HALF_EVEN).multiply(maxBig);
                        seekBar.setProgress(resultBig.intValue());
                        Log.d(logTag, "mSeekbarRecord process is:" + resultBig.intValue() + "  ,max is:" + seekBar.getMax());
                    }
                    break;
                case 0:
                    timeView.setText("00:00");
                    previewText.setText("试听");
                    seekBar.setProgress(0);
                    break;
                case 3:
                    audioPlayer.getMediaPlayer().pause();
                    break;
                case 4:
                    audioPlayer.getMediaPlayer().start();
                    audioPlayer.startTimeer();
                    break;
                case 5:
                    seekBar.setProgress(0);
                    // This rescales the bar to whole seconds, the same unit the drag listener and
                    // the cut screen use.
                    seekBar.setMax(maxSeconds);
                    seekBar.invalidate();
                    break;
                case -28:
                    timeView.setText("00:00");
                    seekBar.setProgress(0);
                    break;
                case 2:
                    totalDuration = (int) msg.obj;
                    seekBar.setMax(totalDuration);
                    lastTotalDuration = totalDuration;
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_music_listener;
    }

    @Override
    public void initViews() {
        setSeekBarListener();

    }

    @SuppressLint("LongLogTag")
    @Override
    public void initData() {
        setTitle("试听");
        titlebar.setRightText("添加音效");
        timeView = findViewById(R.id.tv_record_time);
        seekBar = findViewById(R.id.seekbar_record);
        cutLayout = findViewById(R.id.layout_caijian);
        previewLayout = findViewById(R.id.layout_shiting);
        saveLayout = findViewById(R.id.layout_baocun);

        cutLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        accompany = getIntent().getParcelableExtra("item");
        recordFileName = getIntent().getStringExtra("recordSaveFileName");
        maxTimeText = getIntent().getStringExtra("maxTime");
        audioPlayer = new AudioPlayer(this, messageHandler);

        cutText = findViewById(R.id.tv_caijian);
        previewText = findViewById(R.id.tv_shiting);
        saveText = findViewById(R.id.tv_baocun);
        timeDescView = findViewById(R.id.tv_record_time_desc);

        String[] times = maxTimeText.split(":");
        // Turns "mm:ss" into seconds, so "03:25" gives 3×60+25 = 205. The maxTime extra must hold
        // two colon-separated integers; otherwise parsing throws.
        maxSeconds  = Integer.valueOf(times[0])*60 +Integer.valueOf(times[1]);

        handler = new Handler();
    }


    @Override
    protected void onRightClick() {
        super.onRightClick();
        showRoomDialog();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code used by startCutActivity, and RESULT_OK means FFmpeg finished
        // with status 0.
        if(888 == requestCode && resultCode==RESULT_OK){
            // Relabelling switches the cut button to undo and the save button to the trimmed-save
            // branch in onClick.
            cutText.setText("取消");
            saveText.setText("剪掉");
            previewText.setText("试听");
            seekBar.setProgress(0);
            seekBar.setMax(maxSeconds);
            // Resets the stored drag position to 0 seconds, matching the progress reset.
            seekBar.setTag(0L);
            seekBar.invalidate();
            setSeekBarListener();
            hasCut = true;

            // Stopping and dropping the player makes the next preview build a fresh AudioPlayer
            // and start playback from the file again.
            if(audioPlayer !=null){
                audioPlayer.stop();
                audioPlayer = null;
            }

        }


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_caijian:
                // Any label other than "取消" opens the cut screen. "取消" only restores the labels
                // and rewinds, leaving files on disk unchanged.
                if (!cutText.getText().toString().equals("取消")) {
                    startCutActivity(0);
                } else {
                    cutText.setText("裁剪");
                    saveText.setText("保存");
                    hasCut = false;
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(0);
                    }
                    timeView.setText("00:00");
                }
                break;
            case R.id.layout_shiting:
                // "暂停" is shown only while audio is playing, so this branch pauses and the other
                // branch plays.
                if(previewText.getText().toString().equals("暂停")){
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    previewText.setText("试听");
                    isPaused = true;
                }else{
                    // The player may have been released after a trim or an added effect, so it is
                    // rebuilt here and treated as not paused.
                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer(this, messageHandler);
                        isPaused = false;
                    }
                    if(isPaused){
                        audioPlayer.onResume();
                    }else{
                        Logger.logMessage(recordDir+recordFileName);
                        audioPlayer.playUrl(recordDir+recordFileName);
                    }
                    previewText.setText("暂停");
                    isPaused = false;
                }

                break;
            case R.id.layout_baocun:
                // Without a trim the original file is saved. After a trim, the first save stores
                // the "new"-prefixed file, because isRecut is true.
                if(!saveText.getText().toString().equals("剪掉")){
                    showNameInputDialog(false,true);
                }else{
                    // saveRecord clears this flag, so later presses after a trimmed save take the
                    // other branch.
                    if(isUnsaved){
                        showNameInputDialog(true,true);
                    }else{
                        long startSeconds = (long)seekBar.getTag();
                    }
                }

                break;
        }
    }

    /**
     * Set after a successful trim and cleared by undo. None of the shown branches read it.
     */
    private boolean hasCut = false;
    /**
     * True until a name has passed the empty check in saveRecord.
     */
    private boolean isUnsaved = true;

    /**
     * 去裁剪
     */
    private void startCutActivity(long duration) {

        Intent intent = new Intent(this,RecordMusicCutActivity.class);
        intent.putExtra("recordSaveFileName", recordFileName);
        // maxSeconds becomes the cut screen's upper bound for the end time.
        intent.putExtra("time", maxSeconds);
        startActivityForResult(intent,888);

    }


    /**
     * All four room options in showRoomDialog call this same method. It resets the display,
     * releases the player and reports success.
     */
    private void onEffectAdded() {
        timeView.setText("00:00");
        seekBar.setProgress(0);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        ToastUtils.show("添加音效成功");
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before super.onDestroy, so playback does not outlive the screen.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        super.onDestroy();
    }




    private void saveRecord(String recordName,boolean isRecut,boolean isShowSuccess){

        // An empty name stores nothing and leaves isUnsaved unchanged.
        if(TextUtils.isEmpty(recordName)){
            ToastUtils.show("请输入作品名称");
            return;
        }
        inputDialog.dismiss();
        isUnsaved = false;
        RecordDao dao = new RecordDao(MusicApp.getInstance());
        RecordModel model = new RecordModel();
        // The file name serves as the record id, so saving the trimmed and the original version
        // both use the same id.
        model.setRecordId(recordFileName);
        model.setRecordName(recordName);
        model.setTime(TimeUtils.getCurrentTime());
        // The path must match the output path that RecordMusicCutActivity gives FFmpeg, recordDir
        // + "new" + file name.
        if(isRecut){
            model.setSavePath(recordDir+"new"+recordFileName);
        }else{
            model.setSavePath(recordDir+recordFileName);
        }

        dao.saveRecord(model);

        if(isShowSuccess){
            showSaveSuccessDialog();
        }

    }



    private void setSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Only drags by the user are handled. Progress set from code, by the handler or by
                // resets, does not change the label or the tag.
                if (fromUser) {
                    seekBar.setMax(maxSeconds);
                    BigDecimal processBig = new BigDecimal("" + progress);
                    BigDecimal maxBig = new BigDecimal("" + maxSeconds);
                    // This value only appears in the log. With progress 90 and maxSeconds 205,
                    // 90/205 rounds to 0.44, and × 205 gives 90.20, logged as 90.
                    BigDecimal resultBig = processBig.divide(maxBig, 2, BigDecimal.ROUND_HALF_EVEN).multiply(maxBig);
                    String mTime = Util.formatSeconds(processBig.intValue());
                    Log.d(logTag, "fromUser:" + fromUser + "    ,processBig:" + processBig + "    ,maxBig:" + maxSeconds + "  ,resultBig:" + resultBig.intValue() + "   ,time:" + mTime);
                    timeView.setText(mTime + " - " + maxTimeText);

                    // The tag keeps the chosen second as a Long, and onClick casts it back to
                    // long. Setting 0L on a trim keeps that cast valid.
                    seekBar.setTag(processBig.longValue());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showSaveSuccessDialog() {
        saveDialog = new ConfirmDialog.Builder(RecordMusicListenerActivity.this)
                .cancelable(false)
                .view(R.layout.dialog_confirm_save)
                .heightDimenRes(R.dimen.dialg_height)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .text("保存成功", R.id.tv_tips_content)
                .text("我的作品", R.id.tv_cancle)
                .text("继续录制", R.id.tv_confirm)
                .addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                        // "我的作品" opens MyUploadActivity with type 1 and the stored user id, then
                        // closes this screen.
                        Intent intent = new Intent(RecordMusicListenerActivity.this, MyUploadActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                        RecordMusicListenerActivity.this.startActivity(intent);
                        finish();
                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "继续录制" just closes this screen.
                        saveDialog.dismiss();
                        finish();
                    }
                }).build();
        saveDialog.show();
    }

    private void showRoomDialog() {
        // The sheet cannot be dismissed by cancelling or by touching outside it, so the user must
        // pick one of the four rooms.
        ActionSheetDialog dialog = new ActionSheetDialog(RecordMusicListenerActivity.this)
                .builder().setTitle("")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("小房间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        onEffectAdded();
                    }
                })
                .addSheetItem("中等房间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        onEffectAdded();
                    }
                })
                .addSheetItem("大房间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        onEffectAdded();
                    }
                })
                .addSheetItem("广场", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        onEffectAdded();
                    }
                });
        dialog.show();

    }

    private void showNameInputDialog(final boolean isRecut, final boolean isShowSuccess) {

        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(RecordMusicListenerActivity.this);
        // The dialog is kept in a field because saveRecord dismisses it. The builder is kept so
        // the listeners can read the typed name.
        inputDialog = builder.cancelable(false)
                .view(R.layout.dialog_confirm_input_name)
                .heightDimenRes(R.dimen.dialg_height2)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .text("", R.id.et_record_name)
                .addViewOnclick(R.id.tv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                })
                .addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the name is checked, so an empty name dismisses
                        // it and shows only the toast.
                        inputDialog.dismiss();
                        saveRecord(builder.getInputView().getText().toString(),isRecut,isShowSuccess);
                    }
                }).build();



        builder.getInputView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Saving also runs for KEYCODE_UNKNOWN or KEYCODE_ENDCALL from the name field.
                if(keyCode==KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENDCALL){
                    saveRecord(builder.getInputView().getText().toString(),isRecut,isShowSuccess);
                }
                // Returning false leaves the key event unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });

        inputDialog.show();

    }

    private String formatTime(long time) {
        // Treats the value as epoch milliseconds and keeps only minute-of-hour and second. In time
        // zones with whole-hour offsets, 75000 ms gives 01:15.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        return format.format(time);
    }
}
