// Stand-in for cube's load-more (in.srain.cube.views.loadmore): called when the list reaches its end.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {
    /** Load the next page, then call loadMoreFinish on the container. */
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
