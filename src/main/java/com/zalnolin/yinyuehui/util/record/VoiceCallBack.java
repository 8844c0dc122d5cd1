/*
 * Listener with two callbacks: one given a path string, one with no arguments.
 */
package com.zalnolin.yinyuehui.util.record;

public interface VoiceCallBack {
    void voicePath(String voicePath);
    void recFinish();
}
