// Stand-in for the cleveroad visualizer's DbmHandler: the source a visualizer view is linked to (the GL renderer is not rebuilt).
package com.cleveroad.audiovisualization;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class DbmHandler {

    public static class Factory {
        public static DbmHandler newVisualizerHandler(Context context, MediaPlayer player) {
            return new DbmHandler() {
            };
        }
    }
}
