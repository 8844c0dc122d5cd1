// Stand-in for AndroidAudioRecorder's AudioSource: the setting, passed through an Intent as a Serializable.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSource {
    MIC
}
