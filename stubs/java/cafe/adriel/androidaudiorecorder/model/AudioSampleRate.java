// Stand-in for AndroidAudioRecorder's AudioSampleRate: the setting, passed through an Intent as a Serializable.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000
}
