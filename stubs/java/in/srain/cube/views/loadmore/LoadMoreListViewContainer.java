// Stand-in for cube's load-more (in.srain.cube.views.loadmore): the container of a ListView.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListViewContainer extends LoadMoreContainerBase {
    private TextView footer;

    public LoadMoreListViewContainer(Context context) {
        this(context, null);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a footer row to the list that tells whether more is loading or nothing more follows. */
    public void useDefaultHeader() {
        if (footer == null && listView instanceof ListView) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            ((ListView) listView).addFooterView(footer, null, false);
        }
    }

    @Override
    protected void onStateChanged(boolean loading, boolean hasMore) {
        if (footer != null) {
            footer.setText(loading ? "加载中..." : (!hasMore && !emptyResult ? "没有更多了" : ""));
        }
    }
}
