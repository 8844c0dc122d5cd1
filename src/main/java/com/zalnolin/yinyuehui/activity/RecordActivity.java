/*
 * Shows a recording screen whose ivRecordMusic button launches a recorder through the static
 * record method. Every recording is aimed at one fixed WAV path on external storage.
 */
package com.zalnolin.yinyuehui.activity;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.util.AndroidAudioRecorder;
import com.wanlian.yinyuehui.R;

public class RecordActivity extends BaseActivity {

	/**
	 * Every recording is pointed at this same path at the external storage root.
	 */
	private static final String filePath = Environment
			.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";

	@Override
	public int getLayoutId() {
		return R.layout.fragment_diy;
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {
		setTitle("录歌");
	}

	@Override
	public void bindTitlebarClicks() {
		super.bindTitlebarClicks();
		findViewById(R.id.ivRecordMusic).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.ivRecordMusic) {
			record(this);
		}
	}

	/**
	 * Records from the microphone in stereo at 48 kHz, keeps the display on and shows the
	 * recorder dialog. Request code 100 tags this recording request. The DIY tab starts it too.
	 */
	public static void record(Activity activity) {
		// Auto-start is off, so the dialog opens without recording until the user starts it.
		AndroidAudioRecorder.with(activity)
				.setFilePath(filePath)
				.setColor(ContextCompat.getColor(activity, R.color.themeIndex))
				.setRequestCode(100)

				.setSource(AudioSource.MIC)
				.setChannel(AudioChannel.STEREO)
				.setSampleRate(AudioSampleRate.HZ_48000)
				.setAutoStart(false).setKeepDisplayOn(true)

				// Start recording
				.setShowDialog(true).record();
	}
}
