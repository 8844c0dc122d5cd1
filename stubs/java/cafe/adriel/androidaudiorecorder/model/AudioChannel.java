// Stand-in for AndroidAudioRecorder's AudioChannel: the setting, passed through an Intent as a Serializable.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioChannel {
    STEREO
}
