/*
 * Runs a sing-along screen that plays a chosen accompaniment with synced lyrics while recording
 * the microphone to a WAV file under recordDir, then lets the user name and store the take. The
 * accompaniment is prepared asynchronously, and PreparedListener starts it and runs a polling
 * thread that sends positions through progressHandler to the seek bar, whose listener moves the
 * lyric view. Recording, playback and the visualizer share the recording flag, the single
 * recordTimer and visualizerHandler, so the start, stop and reset methods each release the
 * visualizer and cancel the timer before anything else runs. Leaving while recording goes through
 * the save dialog and then the name dialog, which writes a RecordModel row and finishes.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.AccompanyPickDialog;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.zalnolin.yinyuehui.widget.LrcLine;
import com.zalnolin.yinyuehui.widget.LrcParser;
import com.zalnolin.yinyuehui.widget.LrcView;
import com.wanlian.yinyuehui.R;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐演唱
 */
public class AudioRecorderActivity extends BaseActivity implements PullTransport.OnAudioChunkPulledListener, MediaPlayer.OnCompletionListener {

	/**
	 * 存放录制的音频文件
	 */
	public static String recordDir = AppConfig.STORAGE_DIR + File.separator + "record" + File.separator;

	/**
	 * Created lazily in startRecording and set back to null only by resetRecorder, so a paused
	 * recorder is resumed into the same file rather than replaced.
	 */
	private Recorder recorder;
	private VisualizerHandler visualizerHandler;
	/**
	 * At most one timer exists at a time: startTimer cancels any previous one, and cancelTimer
	 * nulls the field after cancelling.
	 */
	private Timer recordTimer;
	/**
	 * Accompaniment id plus a yyyyMMddHHmmss timestamp plus ".wav", chosen when a new recorder is
	 * built; saveRecord uses it as both record id and file name.
	 */
	private String recordFileName;
	/**
	 * Counters advanced once per timer tick by updateTimer; which one moves depends on whether
	 * recording or playback is active at that tick.
	 */
	private int recordedSeconds;
	private int playSeconds;

	private TextView recordNameText, recordTimeText;
	private ImageView restartButton;
	private boolean showDialog;
	private SeekBar seekBar;
	private MediaPlayer playbackPlayer;
	private RelativeLayout container;
	private GLAudioVisualizationView visualizationView;

	private String filePath;
	private AudioSource audioSource;
	private AudioChannel audioChannel;
	private AudioSampleRate sampleRate;
	private int color;
	private boolean autoStart;
	private boolean keepDisplayOn;

	/**
	 * Created in onCreate and reused for every take: prepareAccompaniment resets it before each
	 * new data source, and onDestroy releases it and sets it to null.
	 */
	private MediaPlayer accompanyPlayer;
	/**
	 * Drives the record button, the back key, the visualizer input and the timer; isPlaying also
	 * reports false whenever this is true.
	 */
	private boolean recording = false;
	private ImageView recordButton;
	private TextView timerText;

	private ConfirmDialog saveDialog;
	private ConfirmDialog nameDialog;

	private LrcView lrcView;
	/**
	 * Accompaniment length in milliseconds, set when the player finishes preparing; until then it
	 * is 0, so every seek-bar position maps to lyric time 0.
	 */
	private int accompanyDuration = 0;
	private AccompanyModel accompany;
	/**
	 * Written by the polling thread in PreparedListener and handed to progressHandler; a fresh
	 * Message is obtained each iteration because a sent message belongs to the queue.
	 */
	private Message progressMessage;
	AccompanyPickDialog startDialog;

	/**
	 * Reads the accompaniment passed in the intent extras, wires the views and either shows the
	 * accompaniment picker or, when the extra turns it off, fills the labels and starts preparing
	 * the accompaniment at once.
	 */
	@Override
	public void initData() {
		setTitle("录歌");
		titlebar.setRightText("重唱");
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		recordTimeText = (TextView) findViewById(R.id.tv_record_time);
		accompany = getIntent().getExtras().getParcelable("model");
		timerText = (TextView) findViewById(R.id.timer);
		recordNameText = (TextView) findViewById(R.id.tv_record_name);
		recordButton = ((ImageView) findViewById(R.id.record));
		recordButton.setOnClickListener(this);
		restartButton = (ImageView) findViewById(R.id.restart);
		lrcView = (LrcView) findViewById(R.id.lrc_big);

		// The picker is built from the accompaniments the DAO returns for status "2", and is
		// created even when it is not going to be shown.
		startDialog = new AccompanyPickDialog(this, new AccompanyDao(MusicApp.getInstance()).getAccompaniesByStatus("2"), statefulLayout);

		// 是否显示伴奏对话框
		showDialog = getIntent().getBooleanExtra("extra_show_dialog", true);
		// The picker cannot be dismissed by touching outside, so the dismiss listener below runs
		// only when the dialog itself closes; the labels and lyrics are filled only if an
		// accompaniment is set by then.
		if (showDialog) {
			startDialog.setCanceledOnTouchOutside(false);
			// 在对话框消失的时候调用
			startDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (accompany != null) {
						recordTimeText.setText(StringUtil.getValue(accompany.getAcTime()));
						recordNameText.setText("演唱" + accompany.getAccName());
						showLrc();
					}
				}
			});
			startDialog.show();
		} else {
			if (accompany != null) {
				recordTimeText.setText(StringUtil.getValue(accompany.getAcTime()));
			}
			// 开始播放伴奏操作---
			if (accompany != null) {
				showLrc();
				recordNameText.setText("演唱" + StringUtil.getValue(accompany.getAccName()));
			}
			// Runs even when no accompaniment is set; the resulting exception inside
			// prepareAccompaniment is caught and printed.
			prepareAccompaniment();
		}
		if (seekBar != null) {
			// 播放进度管理
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int offset = 0;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Treats progress as a 0 to 100 percentage of the accompaniment: progress 25
					// with accompanyDuration 120000 gives 30000 ms of lyric time.
					int duration = progress * accompanyDuration / 100;
					// A user's drag may go back, so it looks the line up again from the start.
					if (fromUser) {
						lrcView.seekTo(duration);
					} else {
						lrcView.updateTime(duration);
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
	}

	/**
	 * Title-bar close follows the same rule as the back key: while recording, the user must choose
	 * to save or drop the take first.
	 */
	@Override
	protected void closeSelf() {
		if (recording) {
			showSaveDialog();
		} else {
			finish();
		}
	}

	private void handleBack() {
		if (recording) {
			showSaveDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onRightClick() {
		// Starting again drops the current take without naming it; restartRecording closes the
		// recorder, so the next record press creates a new file.
		super.onRightClick();
		// 重唱不保存
		restartRecording(null);

		try {
			// 停止播放操作
			if (accompanyPlayer != null && accompanyPlayer.isPlaying()) {
				// reset returns the player to its idle state, so the next record press must go
				// through prepareAccompaniment again before it can play.
				accompanyPlayer.reset();
			}
			// 播放进度置零
			seekBar.setProgress(0);
			seekBar.invalidate();
		} catch (Exception e) {
		}

		// 显示重置按钮
		restartButton.setVisibility(View.VISIBLE);
		// 是否录音
		recording = false;
	}

	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	private static String getTimestamp() {
		// Gives 14 digits down to the second, so two takes of the same accompaniment within one
		// second share a file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}

	public AccompanyModel getAccompany() {
		return accompany;
	}

	public void setAccompany(AccompanyModel accompany) {
		lib.util.log.Logger.logMessage(accompany.toString());
		this.accompany = accompany;
	}

	/**
	 * Leaves the lyric view unchanged when the file cannot be read or parses to no lines.
	 */
	public void showLrc() {
		List<LrcLine> lines = readLrcLines();
		if (lines != null && lines.size() > 0) {
			lrcView.setLrcLines(lines);
		}
	}

	/**
	 * 读取歌词文件
	 *
	 * @return
	 */
	private List<LrcLine> readLrcLines() {
		// Any failure opening the lyric path, including a missing accompaniment, returns null,
		// which showLrc treats as "no lyrics".
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(accompany.getLrcPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (Throwable e) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The whole file is joined with newline separators and parsed in one pass, so LrcParser
		// sees the same line breaks the file had.
		return LrcParser.getInstance().parse(sb.toString());
	}

	/**
	 * Fed by the pull transport for each chunk read from the microphone; when not recording it
	 * sends 0 so the waves settle instead of showing the last level.
	 */
	@Override
	public void onAudioChunkPulled(AudioChunk buffer) {
		float max = 0;
		if (recording) {
			max = (float) buffer.maxAmplitude();
		}

		visualizerHandler.onDataReceived(max);
	}

	/**
	 * 跳转到保存命名Dialog对话框
	 */
	private void showNameDialog() {
		// The confirm callback receives the text of the name field, so saving goes through
		// saveRecord for both the button and the key handler below.
		final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(AudioRecorderActivity.this);
		nameDialog = builder.cancelable(false).view(R.layout.dialog_confirm_input_name)
				.heightDimenRes(R.dimen.dialg_height2).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
				.addConfirmListener(R.id.tv_confirm, R.id.et_record_name, new ConfirmDialog.ConfirmCallback() {
					@Override
					public void onConfirm(String value, View v) {
						saveRecord(value);
					}
				}).build();
		// Returning false leaves the key for the input view to process as usual after the save
		// attempt.
		builder.getInputView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENDCALL) {
					saveRecord(builder.getInputView().getText().toString());
				}
				return false;
			}
		});
		nameDialog.show();
	}

	/**
	 * 保存录音文件
	 * 
	 * @param fileName
	 */
	private void saveRecord(String fileName) {
		// An empty name shows a toast and leaves the dialog open, so nothing is written until a
		// name is given.
		if (TextUtils.isEmpty(fileName)) {
			ToastUtils.show("请输入作品名称");
			return;
		}
		nameDialog.dismiss();
		RecordDao recordDao = new RecordDao(MusicApp.getInstance());
		RecordModel model = new RecordModel();
		// The user's name goes into the display name with ".wav" appended, while the id and the
		// saved path keep the generated file name, so renaming never touches the file on disk.
		model.setRecordId(recordFileName);
		model.setRecordName(fileName + ".wav");
		model.setTime(getTimestamp());
		model.setSavePath(recordDir + recordFileName);
		recordDao.saveRecord(model);
		finish();
	}

	/**
	 * 保存音乐到数据库
	 * 
	 * @param fileName
	 */
	private void saveAsMusic(String fileName, RecordModel record, AccompanyModel accompany) {

		// An empty name returns before building anything.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		Music music = new Music();
		music.setTitle(fileName);// 作品名称
		if (accompany != null) {
			music.setMusicId(accompany.getAccId());// 伴奏编号
			music.setCoverPath(accompany.getAccPath());// 伴奏路径
		}
		// The path field receives the record id, which is the generated WAV file name, not a full
		// path.
		music.setPath(record.getRecordId());// 录音编号
		music.setIsCollect(0);// 是否收藏
		// 在这里设置演唱人信息----------
		music.setArtist(MusicApp.getSharedData().getString(AppConfig.KEY_USER_NAME));
		music.setLrcPath(accompany.getLrcPath());// 歌词路径
		music.setMusicType(1);
		music.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		MusicDao dao = new MusicDao(this);
	}

	/**
	 * 跳转到保存操作按钮
	 */
	private void saveAndFinish() {
		// Closing the recorder first finalizes the WAV file before the RESULT_OK result is
		// reported.
		resetRecorder();
		setResult(RESULT_OK);
		finish();
	}

	private void showSaveDialog() {
		// Neither choice is cancellable by the back key; cancel leaves without naming the take,
		// and confirm stops the accompaniment and moves on to the name dialog.
		saveDialog = new ConfirmDialog.Builder(this).cancelable(false).view(R.layout.dialog_confirm_save)
				.heightDimenRes(R.dimen.dialg_height).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
				.addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭录制音频
						saveDialog.dismiss();
						finish();
					}
				}).addViewOnclick(R.id.tv_confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveDialog.dismiss();
						try {
							// Failures from a player that is not in a stoppable state are
							// swallowed so the name dialog still opens.
							accompanyPlayer.stop();
						} catch (Exception e) {

						}
						showNameDialog();
					}
				}).build();
		saveDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the base class setup so the accompaniment player exists by the time any
		// later setup code prepares it.
		accompanyPlayer = new MediaPlayer();
		/*
		 * 读取保存的状态或传递过来的值
		 */
		if (savedInstanceState != null) {
			// A restored state takes precedence over the intent extras; a key absent from the
			// bundle comes back as null for the enum values and false or 0 for the primitives.
			filePath = savedInstanceState.getString("filePath");
			audioSource = (AudioSource) savedInstanceState.getSerializable("source");
			audioChannel = (AudioChannel) savedInstanceState.getSerializable("channel");
			sampleRate = (AudioSampleRate) savedInstanceState.getSerializable("sampleRate");
			color = savedInstanceState.getInt("color");
			autoStart = savedInstanceState.getBoolean("autoStart");
			keepDisplayOn = savedInstanceState.getBoolean("keepDisplayOn");
		} else {
			filePath = getIntent().getStringExtra("filePath");
			audioSource = (AudioSource) getIntent().getSerializableExtra("source");
			audioChannel = (AudioChannel) getIntent().getSerializableExtra("channel");
			sampleRate = (AudioSampleRate) getIntent().getSerializableExtra("sampleRate");
			color = getIntent().getIntExtra("color", Color.BLACK);
			autoStart = getIntent().getBooleanExtra("autoStart", false);
			keepDisplayOn = getIntent().getBooleanExtra("keepDisplayOn", false);
		}
		// 保持页面常亮
		if (keepDisplayOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// 音效框的样式绘制
		visualizationView = new GLAudioVisualizationView.Builder(this).setLayersCount(1).setWavesCount(6)
				.setWavesHeight(com.shuyu.waveview.R.dimen.aar_wave_height)
				.setWavesFooterHeight(com.shuyu.waveview.R.dimen.aar_footer_height).setBubblesPerLayer(20)
				.setBubblesSize(com.shuyu.waveview.R.dimen.aar_bubble_size).setBubblesRandomizeSize(true)
				.setBackgroundColor(Util.getDarkerColor(color))
				.setLayerColors(new int[]{color}).build();
		// On a bright theme color the clear and check icons, the timer text and the record button
		// are tinted black so they stay readable against it.
		if (Util.isBrightColor(color)) {
			ContextCompat.getDrawable(this, com.shuyu.waveview.R.drawable.aar_ic_clear).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			ContextCompat.getDrawable(this, com.shuyu.waveview.R.drawable.aar_ic_check).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			timerText.setTextColor(Color.BLACK);
			recordButton.setColorFilter(Color.BLACK);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 开启录音
		if (autoStart && !recording) {
			// Auto-start goes through toggleRecording, which stops any playback and waits 100 ms
			// before starting.
			toggleRecording(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aar_audio_recorder, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_save) {
			saveAndFinish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while recording opens the save dialog and the key is reported unhandled; otherwise
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recording) {
				handleBack();
				return false;
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Ends any recording or playback first so the WAV file is closed and the timer stopped
		// before the players and the visualizer are released.
		restartRecording(null);
		setResult(RESULT_CANCELED);
		try {
			visualizationView.release();
			if (accompanyPlayer.isPlaying()) {
				// 停止播放
				accompanyPlayer.stop();
			}
			// 释放资源
			accompanyPlayer.release();
			accompanyPlayer = null;
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			visualizationView.onResume();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends the current take: a recording in progress is closed and playback
		// is stopped, so returning starts a fresh file.
		restartRecording(null);
		try {
			visualizationView.onPause();
		} catch (Exception e) {

		}
		super.onPause();
	}

	/**
	 * Stores the file path and color for onCreate to read back after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("filePath", filePath);
		outState.putInt("color", color);
		super.onSaveInstanceState(outState);
	}

	/*
	 * 按钮操作---------------------------------------------------------
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Pressing record while idle pauses the app's music service, restarts the
			// accompaniment from the top and starts recording; pressing it while recording leads
			// into the save dialog.
			case R.id.record:
				if (!recording) {
					if (getPlayService() != null) {
						getPlayService().pause();
					}
					// 开启播放伴奏音乐
					prepareAccompaniment();
					// 隐藏重置按钮
					restartButton.setVisibility(View.GONE);
					// 启动录音功能
					startRecording();
				} else {
					// 保存录音操作
					showSaveDialog();
				}
				break;
		}
	}

	/**
	 * Registered on the playback player only, so finishing a recorded take stops the visualizer
	 * and the timer.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}

	/**
	 * 重置录音或回放状态
	 */
	public void restartRecording(View v) {
		// Exactly one branch runs: close the recorder, stop playback, or, when idle, link a fresh
		// visualizer handler and release it at once so the waves stop. The timer display and both
		// counters are cleared in every case.
		if (recording) {
			resetRecorder();
		} else if (isPlaying()) {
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
		recordedSeconds = 0;
		playSeconds = 0;
	}

	public void togglePlaying(View v) {
		// Recording is paused before the 100 ms delay so the recorder and the playback player are
		// never active together.
		stopRecording();
		Util.wait(100, new Runnable() {
			@Override
			public void run() {
				if (isPlaying()) {
					// 停止播放
					stopPlayback();
				} else {
					startPlayback();
				}
			}
		});
	}


	/**
	 * 切换录音状态
	 */
	public void toggleRecording(View v) {
		// Playback is stopped first, and the recording flag is read only after the 100 ms delay,
		// so the toggle acts on the state at that moment.
		stopPlayback();
		Util.wait(100, new Runnable() {
			@Override
			public void run() {
				if (recording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});

	}

	/**
	 * 是否正在回放录音
	 */
	private boolean isPlaying() {
		try {
			// Any exception from a player in a bad state is treated as not playing.
			return playbackPlayer != null && playbackPlayer.isPlaying() && !recording;
		} catch (Exception e) {
			return false;
		}
	}

	private void startPlayback() {
		try {
			// Resetting the recorder closes the current WAV so the file at filePath is complete
			// before it is opened for playback.
			resetRecorder();
			playbackPlayer = new MediaPlayer();
			playbackPlayer.setDataSource(filePath);
			playbackPlayer.prepare();
			playbackPlayer.start();
			// 关联音效显示
			visualizationView.linkTo(DbmHandler.Factory.newVisualizerHandler(AudioRecorderActivity.this, playbackPlayer));
			// The completion listener is set from a posted runnable, so it is attached after the
			// view's pending work has run.
			visualizationView.post(new Runnable() {
				@Override
				public void run() {
					playbackPlayer.setOnCompletionListener(AudioRecorderActivity.this);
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
	 * 开始录制
	 */
	private void startRecording() {
		// 设置录制状态
		recording = true;
		// Each start links a new handler, since the stop paths stop the previous one.
		visualizerHandler = new VisualizerHandler();
		visualizationView.linkTo(visualizerHandler);
		// A non-null recorder means a paused take, so the existing file is resumed; only after a
		// reset is a new file name chosen and a new recorder built.
		if (recorder == null) {
			// 计时器的操作
			timerText.setText("00:00:00");
			File recordDirectory = new File(recordDir);
			if (!recordDirectory.exists()) {
				recordDirectory.mkdir();
			}

			if (accompany != null) {
				// 录音文件名由伴奏编号和时间戳组成
				recordFileName = accompany.getAccId() + getTimestamp() + ".wav";
			} else {
				recordFileName = getTimestamp() + ".wav";
			}
			File audioFile = new File(recordDir + recordFileName);

			if (!audioFile.exists()) { //判断文件是否存在
				try {
					audioFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Records the microphone as 16-bit mono PCM at 44100 Hz into a WAV file, with this
			// activity receiving every pulled chunk for the visualizer.
			recorder = OmRecorder.wav(new PullTransport.Default(new PullableSource.Default(new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100)), this), audioFile);
		}
		// Both new and paused recorders are started or resumed here, and the second counter
		// restarts its ticks with it.
		recorder.startRecording();

		// 计秒器的启动
		startTimer();

	}

	/**
	 * 停止录制
	 */
	private void stopRecording() {
		// Pauses rather than stops the recorder, so the file stays open and a later startRecording
		// continues it.
		recording = false;
		visualizationView.release();
		if (visualizerHandler != null) {
			visualizerHandler.stop();
		}

		if (recorder != null) {
			recorder.pauseRecording();
		}

		// 清除计时器
		cancelTimer();
	}

	/**
	 * 停止播放工作
	 */
	private void stopPlayback() {
		// Stop and reset are tried in order and their failures ignored, so the visualizer and the
		// timer are always cleared even if the player was never prepared.
		visualizationView.release();
		if (visualizerHandler != null) {
			visualizerHandler.stop();
		}

		if (playbackPlayer != null) {
			try {
				playbackPlayer.stop();
				playbackPlayer.reset();
			} catch (Exception e) {

			}
		}

		// 清除计时器
		cancelTimer();
	}

	private void resetRecorder() {
		// Unlike stopRecording, this ends the file and drops the recorder, so the next recording
		// starts a new file.
		recording = false;
		visualizationView.release();
		if (visualizerHandler != null) {
			visualizerHandler.stop();
		}

		recordedSeconds = 0;

		if (recorder != null) {
			try {
				recorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recorder = null;
		}

		// 清楚计时器
		cancelTimer();
	}

	/**
	 * 取消录音计时器
	 */
	private void cancelTimer() {
		// cancel stops further runs and purge removes the cancelled task from the timer's queue;
		// nulling the field marks that no timer is running.
		if (recordTimer != null) {
			recordTimer.cancel();  //结束timer的计划任务
			recordTimer.purge();
			recordTimer = null;
		}
	}

	/**
	 * 格式化毫秒数为 mm:ss 的格式
	 *
	 * @param time
	 *            the number of milliseconds to format
	 */
	public static String formatTime(int time) {
		// Minutes come from whole 60000 ms blocks and seconds from the rest, rounded: 125400 ms
		// gives 2 minutes and round(5.4) = 5 seconds, formatted as "02:05".
		String timeString = "";
		String minsString;
		String secString;

		// normallize time
		long mins = time / (1000 * 60);
		long sec = Math.round((long) (time % (1000 * 60)) / 1000f);

		if (mins < 10)
			timeString += "" + "0";
		minsString = timeString + mins + ":";
		timeString = "";

		if (sec < 10)
			timeString += "" + "0";
		secString = timeString + sec;

		timeString = minsString + secString;

		return timeString;
	}

	private void startTimer() {
		// Cancelling first keeps a single schedule; the first tick runs with no delay, so the
		// active counter reaches 1 right after a start.
		cancelTimer();
		recordTimer = new Timer();
		recordTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				updateTimer();
			}
		}, 0, 1000);
	}

	private void updateTimer() {
		// The timer thread only posts the work; the counters and the text are changed on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (recording) {
					recordedSeconds++;
					timerText.setText(Util.formatSeconds(recordedSeconds));
				} else if (isPlaying()) {
					playSeconds++;
					timerText.setText(Util.formatSeconds(playSeconds));
				}
			}
		});
	}

	// 播放器事件---------------------------------------------------
	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Runs when the asynchronous prepare completes: it stops the music service, starts the
		 * accompaniment, records its length for the lyric mapping and shows that length as the
		 * total time.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 停止音乐服务
			EventBusFatory.stopService();
			accompanyPlayer.start();
			accompanyDuration = accompanyPlayer.getDuration();
			recordTimeText.setText(StringUtil
					.getValue(formatTime(accompanyPlayer.getDuration())));
			// The worker polls every 100 ms and ends on its own once the player stops playing; if
			// the player is released underneath it, the exception is caught and the loop ends.
			new Thread(new Runnable() {
				public void run() {
					try {
						while (accompanyPlayer.isPlaying()) {
							int current = accompanyPlayer.getCurrentPosition();
							int duration = accompanyPlayer.getDuration();
							progressMessage = Message.obtain();
							progressMessage.what = 1;
							progressMessage.arg1 = current;
							progressMessage.arg2 = duration;
							// 实时更新播放进度条----
							progressHandler.sendMessage(progressMessage);
							Thread.sleep(100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void prepareAccompaniment() {
		try {
			// Reset before setting a data source, so the same player can be reused after a
			// previous take or a restart.
			accompanyPlayer.reset();
			accompanyPlayer.setDataSource(accompany.getAccPath());
			accompanyPlayer.setOnPreparedListener(new PreparedListener());
			// Preparation is asynchronous, so nothing plays until PreparedListener runs; a missing
			// accompaniment or a bad path is caught and printed here.
			accompanyPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 播放的进度条获取-----------------------------------------------------------
	private Handler progressHandler = new Handler() {
		// Created as a field while the activity is constructed, so it processes messages on the
		// thread that built the activity. Each message carries the position in arg1 and the length
		// in arg2, both in milliseconds.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int current = msg.arg1;
				int duration = msg.arg2;
				// The raw millisecond position is set first and then replaced by the scaled value
				// below whenever the position is above zero.
				seekBar.setProgress(current);
				if (current > 0) {
					// Scales the position in milliseconds to the bar's range. For example, max
					// 100, current 30000 and duration 120000 give 25. This is only reached when
					// current is above zero.
					long currentProgressPos = (seekBar.getMax() * current)
							/ duration;
					seekBar.setProgress((int) currentProgressPos);
				}
			}

		}

	};

	/**
	 * Supplies the layout that the base activity inflates, which the views found in initData come
	 * from.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.aar_activity_audio_recorder;
	}

	@Override
	public void initViews() {
	}

}
