// Stand-in for the recorder library's AudioData: the level of one piece of recorded sound.
package recorder;

public class AudioData {

    private final double level;

    AudioData(double level) {
        this.level = level;
    }

    /** The largest absolute 16-bit sample value of the piece (0 to 32768). */
    public double getLevel() {
        return level;
    }
}
