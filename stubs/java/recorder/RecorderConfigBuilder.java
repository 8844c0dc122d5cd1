// Stand-in for the recorder library's RecorderConfigBuilder: only its listener of recorded data is used.
package recorder;

public class RecorderConfigBuilder {

    private RecorderConfigBuilder() {
    }

    /** Called on the main thread with each piece of recorded sound. */
    public interface RecorderListener {
        void onDataReceived(AudioData data);
    }
}
