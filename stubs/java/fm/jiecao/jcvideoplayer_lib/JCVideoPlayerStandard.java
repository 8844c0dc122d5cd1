// Stand-in for JiaoCao's JCVideoPlayerStandard: a VideoView with a thumbnail on top; a long click plays or pauses once a play state is set.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

public class JCVideoPlayerStandard extends FrameLayout {

    /** The thumbnail shown until the video plays. */
    public ImageView thumbImageView;

    private final VideoView videoView;
    private String url;
    private String loadedUrl;
    /** -1 until the caller allows playing: 0 for a free video, 1 for a member video. */
    private int playState = -1;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                togglePlay();
                return true;
            }
        });
    }

    /** Sets the video; screen 0 is the normal, not full-screen, player. */
    public void setUp(String url, int screen, String title) {
        this.url = url;
        setContentDescription(title);
    }

    /** Sets the play state: 0 free, 1 member video unlocked. */
    public void K(int state) {
        playState = state;
    }

    /** Sets the URL to play. */
    public void M(String url) {
        this.url = url;
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            return;
        }
        if (playState < 0 || url == null) return;
        if (!url.equals(loadedUrl)) {
            videoView.setVideoPath(url);
            loadedUrl = url;
        }
        thumbImageView.setVisibility(GONE);
        videoView.start();
        JCVideoPlayer.current = new WeakReference<>(this);
    }

    void release() {
        videoView.stopPlayback();
        loadedUrl = null;
        thumbImageView.setVisibility(VISIBLE);
    }
}
