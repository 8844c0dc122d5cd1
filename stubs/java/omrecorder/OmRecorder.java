// Stand-in for OmRecorder: makes a recorder that writes 16-bit PCM WAV.
package omrecorder;

import java.io.File;

public class OmRecorder {

    /** A WAV recorder of the transport's source into the file (not started yet). */
    public static Recorder wav(PullTransport.Default transport, File file) {
        return new Recorder(transport, file);
    }
}
