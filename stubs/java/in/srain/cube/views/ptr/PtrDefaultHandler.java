// Stand-in for cube's pull-to-refresh (in.srain.cube.views.ptr): a handler base with the "content is at its top" check.
package in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content cannot scroll further up, so a pull may start. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content == null) {
            return false;
        }
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !content.canScrollVertically(-1) && content.getScrollY() <= 0;
    }
}
