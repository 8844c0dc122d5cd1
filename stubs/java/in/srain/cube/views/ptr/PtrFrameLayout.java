// Stand-in for cube's pull-to-refresh (in.srain.cube.views.ptr): a layout whose content can be pulled down to start a refresh.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The last child is the content. A downward drag that the handler allows moves the content (and the
 * header above it) down; released past the header's height it calls PtrHandler.onRefreshBegin and
 * holds the header open until refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {
    private static final float RESISTANCE = 1.7f;

    private final int touchSlop;
    private PtrHandler ptrHandler;
    private PtrClassicDefaultHeader header;
    private boolean disableWhenHorizontalMove;
    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private int offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    /** Shows this header above the content while pulling (the first header given is the one shown). */
    public void addPtrUIHandler(PtrClassicDefaultHeader handler) {
        if (header == null) {
            header = handler;
            addView(handler, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            applyOffset();
        }
    }

    /** When true, a drag that is more sideways than downward never starts a pull. */
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** Ends the refresh and moves the content back to the top. */
    public void refreshComplete() {
        refreshing = false;
        offset = 0;
        applyOffset();
    }

    /** Plain ViewGroup dispatch, without the pull handling. */
    public boolean dispatchTouchEventSupper(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startsPull(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch: follow it to see whether it becomes a pull
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsPull(ev)) {
                    offset = Math.max(0, (int) ((ev.getY() - downY) / RESISTANCE));
                    applyOffset();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= releasePoint()) {
                        startRefresh();
                    } else {
                        offset = 0;
                        applyOffset();
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    private boolean startsPull(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (refreshing || ptrHandler == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dy <= touchSlop || (disableWhenHorizontalMove && Math.abs(dx) > dy)) {
            return false;
        }
        dragging = ptrHandler.checkCanDoRefresh(this, getContent(), header);
        return dragging;
    }

    private void startRefresh() {
        refreshing = true;
        offset = releasePoint();
        applyOffset();
        ptrHandler.onRefreshBegin(this);
    }

    private int releasePoint() {
        if (header != null && header.getHeight() > 0) {
            return header.getHeight();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    private View getContent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void applyOffset() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            header.showState(refreshing, offset >= releasePoint());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }
}
