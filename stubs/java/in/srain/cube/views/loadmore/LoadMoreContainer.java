// Stand-in for cube's load-more (in.srain.cube.views.loadmore): a view that asks its handler for more items at the end of its list.
package in.srain.cube.views.loadmore;

public interface LoadMoreContainer {
    void setLoadMoreHandler(LoadMoreHandler handler);

    void setAutoLoadMore(boolean autoLoadMore);

    /** Ends a load: emptyResult when the whole list is empty, hasMore when another page may follow. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
