// Stand-in for AndroidAudioRecorder's VisualizerHandler: accepts the recording level for the visualizer, which is not rebuilt.
package cafe.adriel.androidaudiorecorder;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler {

    public VisualizerHandler() {
    }

    public void onDataReceived(float level) {
    }

    public void stop() {
    }
}
