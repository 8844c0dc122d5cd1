// Stand-in for the recorder library's RecordingSession: records the microphone (mono, 44.1 kHz, 16-bit) into a WAV file through the OmRecorder stand-in.
package recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class RecordingSession {

    private final omrecorder.Recorder recorder;

    public RecordingSession(File file, final RecorderConfigBuilder.RecorderListener listener) {
        omrecorder.PullableSource source = new omrecorder.PullableSource.Default(new omrecorder.AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100));
        recorder = omrecorder.OmRecorder.wav(new omrecorder.PullTransport.Default(source, new omrecorder.PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(omrecorder.AudioChunk chunk) {
                listener.onDataReceived(new AudioData(chunk.maxAmplitude()));
            }
        }), file);
    }

    public void start() {
        recorder.startRecording();
    }

    public void pause() {
        recorder.pauseRecording();
    }

    public void resume() {
        recorder.resumeRecording();
    }

    /** Stops for good and completes the WAV file. */
    public void stop() throws IOException {
        recorder.stopRecording();
    }
}
