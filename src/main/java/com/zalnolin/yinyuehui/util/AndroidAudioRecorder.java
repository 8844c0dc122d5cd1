/*
 * Collects recording settings through chained setters, each returning the same builder. record()
 * puts them into an Intent as extras and starts AudioRecorderActivity for a result, which the
 * calling activity receives under the chosen request code.
 */
package com.zalnolin.yinyuehui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.zalnolin.yinyuehui.activity.AudioRecorderActivity;

/**
 * Builder of a recording request: record() starts AudioRecorderActivity for a result, with the
 * settings as the extras that activity reads.
 */
public class AndroidAudioRecorder {

    private final Activity activity;
    private String filePath;
    /**
     * Defaults are a black color, request code 0, the dialog shown, and autoStart and
     * keepDisplayOn off; source, channel and sampleRate stay null unless set.
     */
    private int color = Color.BLACK;
    private int requestCode;
    private AudioSource source;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;
    private boolean autoStart;
    private boolean keepDisplayOn;
    private boolean showDialog = true;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get a builder, as the constructor is private; each call starts from the
     * defaults.
     */
    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public AndroidAudioRecorder setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        // The extra keys must match the ones AudioRecorderActivity reads. The dialog flag travels
        // under "extra_show_dialog", while the rest use their field names. Enum settings left
        // unset are sent as null extras.
        intent.putExtra("filePath", filePath);
        intent.putExtra("color", color);
        intent.putExtra("source", source);
        intent.putExtra("channel", channel);
        intent.putExtra("sampleRate", sampleRate);
        intent.putExtra("autoStart", autoStart);
        intent.putExtra("keepDisplayOn", keepDisplayOn);
        intent.putExtra("extra_show_dialog", showDialog);
        // The result arrives in the calling activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
