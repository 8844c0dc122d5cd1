// Stand-in for cube's load-more (in.srain.cube.views.loadmore): the common part of the list and grid containers.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps the AbsListView child that the layout puts inside it and calls the handler when the last item
 * shows, while auto load-more is on, no load is running and the last finish said more may follow (none
 * before the first finish).
 */
abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer, AbsListView.OnScrollListener {
    private LoadMoreHandler loadMoreHandler;
    private boolean autoLoadMore = true;
    private boolean hasMore;
    private boolean loading;
    protected boolean emptyResult;
    protected AbsListView listView;

    LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                listView = (AbsListView) getChildAt(i);
                listView.setOnScrollListener(this);
                break;
            }
        }
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        this.loading = false;
        this.emptyResult = emptyResult;
        this.hasMore = hasMore;
        onStateChanged(false, hasMore);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            tryLoadMore();
        }
    }

    private void tryLoadMore() {
        if (!autoLoadMore || loading || !hasMore || loadMoreHandler == null) {
            return;
        }
        loading = true;
        onStateChanged(true, true);
        // outside the list's layout pass, which is where onScroll may come from
        post(new Runnable() {
            @Override
            public void run() {
                loadMoreHandler.onLoadMore(LoadMoreContainerBase.this);
            }
        });
    }

    /** Lets a container show the load state; nothing by default. */
    protected void onStateChanged(boolean loading, boolean hasMore) {
    }
}
