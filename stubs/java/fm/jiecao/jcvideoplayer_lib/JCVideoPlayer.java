// Stand-in for JiaoCao's JCVideoPlayer statics: back press and release of the playing video.
package fm.jiecao.jcvideoplayer_lib;

import java.lang.ref.WeakReference;

public class JCVideoPlayer {

    /** The player that played last. */
    static WeakReference<JCVideoPlayerStandard> current = new WeakReference<>(null);

    /** Whether the back press was taken by a full-screen player; this stand-in has no full screen. */
    public static boolean backPress() {
        return false;
    }

    /** Stops and releases the video that is playing. */
    public static void releaseAllVideos() {
        JCVideoPlayerStandard player = current.get();
        if (player != null) player.release();
        current = new WeakReference<>(null);
    }
}
