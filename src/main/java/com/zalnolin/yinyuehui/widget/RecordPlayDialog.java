/*
 * Plays a saved recording from its save path in a bottom sheet with a seek bar, elapsed and total
 * times, and a play/pause toggle. The constructor binds the views, starts playback and raises the
 * music stream to full volume. A one-second Timer copies the player position into the seek bar and
 * posts a message so that progressHandler refreshes the elapsed time. The player's delegate
 * callbacks run on the activity's UI thread to set the bar's range and to enable or disable it.
 * Dismissing the dialog releases the player and cancels the timer.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.wanlian.yinyuehui.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordPlayDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, MP3RadioStreamDelegate {

    private BaseActivity activity;
    private RecordModel record;
    private View dialogView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView recordNameText;
    private TextView recordTimeText;
    private SeekBar seekBar;
    private ImageView playImage;

    private MP3RadioStreamPlayer player;
    /**
     * Set while the user drags the seek bar, so the timer does not overwrite the thumb position.
     */
    boolean touching;
    boolean stopped;
    /**
     * True while playback should advance. The play button reads it to choose pause or resume, and
     * the timer skips updates when it is false.
     */
    private boolean playing = true;

    private Timer progressTimer;

    public RecordPlayDialog(BaseActivity activity, RecordModel record, StatefulLayout contentLayout) {
        super(activity, R.style.PinDialog);
        this.activity = activity;
        lib.util.log.Logger.logMessage("mActivity是否为空" + (activity == null));
        this.record = record;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        LayoutInflater inflater = window.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.song_dialog_record_play, null);
        bindViews(dialogView);
        // Playback starts after bindViews because the delegate callbacks and the timer use seekBar
        // and the time labels.
        startPlayback(record);
        window.setContentView(dialogView);

        // Raises STREAM_MUSIC to its maximum each time the dialog is built, without showing the
        // system volume UI.
        setMaxVolume();
    }

    /**
     * 格式化时间
     *
     * @param duration
     * @return
     */
    private String formatDuration(long duration) {
        // Any exception from the formatter yields an empty string instead of propagating.
        try {
            return TimeUtils.formatTime("mm:ss", duration);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 开始播放
     *
     * @param record
     */
    private void startPlayback(RecordModel record) {
        try {
            // Any earlier player is stopped and released first, so only one stream plays at a
            // time.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            this.player = new MP3RadioStreamPlayer();
            player.setUrlString(record.getSavePath());
            player.setDelegate(this);
            player.play();
            playing = true;
            // Each start schedules a new timer. Exceptions during player setup are only printed,
            // which leaves the dialog open without playback.
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        recordTimeText = (TextView) view.findViewById(R.id.tv_record_time);
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);
        recordNameText = (TextView) view.findViewById(R.id.tv_record_name);
        currentTimeText.setText(R.string.play_time_start);
        view.findViewById(R.id.tv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        playImage = (ImageView) view.findViewById(R.id.img_play);

        recordNameText.setText(StringUtil.getValue(record.getRecordName()));
        recordTimeText.setText(TimeUtils.getFormatTime(StringUtil.getValue(record.getTime())));

        seekBar.setOnSeekBarChangeListener(this);

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While playing, a tap pauses and shows the continue icon; otherwise it resumes
                // and shows the pause icon.
                if (playing) {
                    playImage.setImageResource(R.mipmap.icon_recor_pause_continue);
                    pausePlayback();
                } else {
                    playImage.setImageResource(R.mipmap.icon_record_pause);
                    resumePlayback();
                }
            }
        });


    }

    /**
     * 设置音量最大
     */
    private void setMaxVolume() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Uses the player's pause flag instead of stopping it, so the position is kept; with no
        // player nothing changes.
        if (player != null) {
            player.setPause(true);
            playing = false;
        }
    }

    private void releasePlayer(){
        try {
            // Resetting playing to true restores the initial state. Any exception from release or
            // from cancelling the timer is swallowed, so this step does not throw out of dismiss.
            playing = true;
            if (player != null) {
                player.release();
                player = null;
            }
            progressTimer.cancel();
            progressTimer = null;
        } catch (Exception e) {       }
    }

    /**
     * 继续播放
     */
    private void resumePlayback() {
        if (player != null) {
            try {
                player.setPause(false);
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void startProgressTimer() {
        // 启动任务
        progressTimer = new Timer();
        // The first run comes after one second, then one run every second. Progress is written
        // only when a player exists, the bar is enabled (it is enabled once playback starts), the
        // player is not paused and playing is true. A zero position or an active drag skips the
        // update. Message 1 then refreshes the elapsed-time label through progressHandler.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                lib.util.log.Logger.logMessage("任务调度了" + (player != null && player.isPause()));
                // 当前正在播放的才更新进度
                if (player != null && seekBar.isEnabled() && !player.isPause()&& playing) {
                    long pos = player.getCurPosition();
                    if (pos > 0 && !touching) {
                        seekBar.setProgress((int) pos);
                        Message msg = progressHandler.obtainMessage();
                        msg.what = 1;
                        msg.sendToTarget();
                    }
                }

            }
        }, 1000, 1000);
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the player and the timer are released.
        super.dismiss();
        releasePlayer();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built the dialog, so the
     * label update runs there. It redraws the elapsed time for what == 1 when the position is not
     * -1.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (player != null){
                    if (player.getCurPosition() != -1){
                        currentTimeText.postInvalidate();
                        // The position is divided by 1000 before formatting, so 65000 becomes 65.
                        currentTimeText.setText(TimeUtils.formatTime((int) (player.getCurPosition() / 1000)));
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    // MP3RadioStreamDelegate
    @Override
    public void onRadioPlayerPlaybackStarted(final MP3RadioStreamPlayer streamPlayer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopped = false;
                // The bar's range is the stream duration, so the progress values and seekTo share
                // the units of getCurPosition. The total time shows the duration divided by 1000.
                seekBar.setMax((int) streamPlayer.getDuration());
                lib.util.log.Logger.logMessage("时间长度是：" + streamPlayer.getDuration());
                totalTimeText.setText(TimeUtils.formatTime((int) (streamPlayer.getDuration() / 1000)));
                seekBar.setEnabled(true);
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                // A disabled bar also stops the timer from writing progress.
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An error clears playing, so the timer stops updating and the next tap on the
                // play button tries to resume.
                stopped = false;
                playing = false;
                seekBar.setEnabled(false);
            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks the player to the position where the thumb was released, in the same units as the
        // bar's duration range.
        touching = false;
        player.seekTo(seekBar.getProgress());
    }

    @Override
    public void show() {
        // Any exception from the base show is swallowed, so the dialog simply does not appear.
        try {
            super.show();
        } catch (Exception ignored) {
        }

    }
}
