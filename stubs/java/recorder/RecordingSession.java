// Stand-in for the recorder library's RecordingSession: records the microphone (mono, 44.1 kHz, 16-bit) into a WAV file through the OmRecorder stand-in.
package recorder;

import java.io.File;
import java.io.IOException;

public class RecordingSession {

    private final e.k recorder;

    public RecordingSession(File file, final RecorderConfigBuilder.RecorderListener listener) {
        e.i source = new e.i.c_2(new e.c_2.a_2(1, 2, 16, 44100));
        recorder = e.f_2.b(new e.h_2.b_2(source, new e.h_2.d_2() {
            @Override
            public void i(e.b_2 chunk) {
                listener.onDataReceived(new AudioData(chunk.d()));
            }
        }), file);
    }

    public void start() {
        recorder.b();
    }

    public void pause() {
        recorder.d();
    }

    public void resume() {
        recorder.a();
    }

    /** Stops for good and completes the WAV file. */
    public void stop() throws IOException {
        recorder.c();
    }
}
