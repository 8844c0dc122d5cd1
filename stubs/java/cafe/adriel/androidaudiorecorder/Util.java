// Stand-in for AndroidAudioRecorder's Util: time text, colour helpers and a delayed run on the main thread.
package cafe.adriel.androidaudiorecorder;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class Util {

    /** Runs the task on the main thread after the delay in milliseconds. */
    public static void wait(int millis, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, millis);
    }

    /** Seconds as "mm:ss", e.g. 205 gives "03:25" (the listening screen splits this text at ':'). */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The colour with its brightness lowered by a fifth. */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** True when dark text reads better on the colour than light text. */
    public static boolean isBrightColor(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 160;
    }
}
