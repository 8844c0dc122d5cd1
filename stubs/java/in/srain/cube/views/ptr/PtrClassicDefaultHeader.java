// Stand-in for cube's pull-to-refresh (in.srain.cube.views.ptr): the header that tells the pull state in words.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PtrClassicDefaultHeader extends LinearLayout {
    private final TextView stateText;

    public PtrClassicDefaultHeader(Context context) {
        this(context, null);
    }

    public PtrClassicDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        stateText = new TextView(context);
        addView(stateText);
        showState(false, false);
    }

    /** Updates the words for the current pull: refreshing, past the release point, or still pulling. */
    void showState(boolean refreshing, boolean overReleasePoint) {
        String words = refreshing ? "正在刷新..." : (overReleasePoint ? "释放刷新" : "下拉刷新");
        // called from each layout pass: setting the same words again would request another layout, endlessly
        if (!words.contentEquals(stateText.getText())) {
            stateText.setText(words);
        }
    }
}
