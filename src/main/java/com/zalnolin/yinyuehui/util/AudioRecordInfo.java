/*
 * Measures microphone loudness with one background thread at a time, held in the volatile worker
 * field. getNoiseLevel() sets up an 8 kHz mono 16-bit recorder and starts the thread. The thread
 * keeps reading for as long as worker still refers to it. stopThread() clears the field, so the
 * loop ends after its current read or sleep, and the thread then stops and releases the recorder
 * itself. Readings reach the main thread through mainHandler, where the current callBack is looked
 * up at delivery time.
 */
package com.zalnolin.yinyuehui.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Microphone level meter. getNoiseLevel() starts sampling on a background thread and reports the
 * level in dB (10 * log10 of the mean square of the 16-bit samples, 0 for silence) about ten times
 * a second through the callback, on the main thread. stopThread() ends the sampling.
 */
public class AudioRecordInfo {

    private static final int SAMPLE_RATE = 8000;
    private static final int INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The sampling thread; it runs while it is the one held here. */
    private volatile Thread worker;
    private callBack callBack;

    public interface callBack {
        void callBack(double db);
    }

    public void setCallBack(callBack callBack) {
        this.callBack = callBack;
    }

    public void getNoiseLevel() {
        if (worker != null) {
            return;
        }
        // 8000 samples/s × 2 bytes is 16000 bytes/s, so the floor of 1600 bytes is 0.1 s of audio,
        // or 800 samples. If getMinBufferSize returns a negative error code, Math.max still yields
        // 1600.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2 / 10);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // When the recorder cannot be set up, no thread starts and worker stays null, so a later
        // call can try again.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize / 2];
                audioRecord.startRecording();
                while (worker == Thread.currentThread()) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        break;
                    }
                    double sum = 0;
                    for (int i = 0; i < n; i++) {
                        // The short × short product is an int; 32768² = 1073741824 still fits. For
                        // example, every sample at 1000 gives a mean square of 1e6, so 60 dB; full
                        // scale gives about 90.3 dB.
                        sum += buffer[i] * buffer[i];
                    }
                    // A read of zero samples leaves sum at 0, which avoids dividing by n = 0.
                    final double db = sum > 0 ? 10 * Math.log10(sum / n) : 0;
                    // Posting runs the callback on the main thread; a callBack set to null later
                    // also silences readings still queued.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.callBack(db);
                            }
                        }
                    });
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Reached on every way out of the loop, so the recorder is stopped and released by
                // the thread that used it.
                audioRecord.stop();
                audioRecord.release();
                // If a newer thread has already been registered after stopThread(), it is left in
                // place.
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }, "noise-level");
        thread.setDaemon(true);
        // Assigned before start() so the loop condition holds on its first check.
        worker = thread;
        thread.start();
    }

    public void stopThread() {
        worker = null;
    }
}
