package com.zalnolin.yinyuehui.widget.button;

/**
 * Told by ArcProgressView when its arc has gone full circle.
 */
public interface ProgressCallback {
    void onFinish();
}
