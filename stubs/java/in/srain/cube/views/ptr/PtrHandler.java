// Stand-in for cube's pull-to-refresh (in.srain.cube.views.ptr): what a PtrFrameLayout asks before and tells at a refresh.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    /** Whether a downward drag may start a refresh now (usually: the content is at its top). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The pull was released past the header: load, then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
