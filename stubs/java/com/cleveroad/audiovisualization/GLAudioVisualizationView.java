// Stand-in for the cleveroad GLAudioVisualizationView: a plain View that accepts the calls; the GL renderer is not rebuilt.
package com.cleveroad.audiovisualization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only a plain View that draws its background colour, unlike the cleveroad library, whose
 * GLSurfaceView animates waves and bubbles. Here linkTo only stores the handler, onResume and
 * onPause do nothing, and the builder ignores every setting except the background colour.
 */
public class GLAudioVisualizationView extends View {

    private DbmHandler handler;

    public GLAudioVisualizationView(Context context) {
        super(context);
    }

    public GLAudioVisualizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void linkTo(DbmHandler handler) {
        this.handler = handler;
    }

    public void release() {
        handler = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayersCount(int count) {
            return this;
        }

        public Builder setWavesCount(int count) {
            return this;
        }

        public Builder setWavesHeight(int dimenRes) {
            return this;
        }

        public Builder setWavesFooterHeight(int dimenRes) {
            return this;
        }

        public Builder setBubblesPerLayer(int count) {
            return this;
        }

        public Builder setBubblesSize(int dimenRes) {
            return this;
        }

        public Builder setBubblesRandomizeSize(boolean randomize) {
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setLayerColors(int[] colors) {
            return this;
        }

        public GLAudioVisualizationView build() {
            GLAudioVisualizationView view = new GLAudioVisualizationView(context);
            view.setBackgroundColor(backgroundColor);
            return view;
        }
    }
}
