// Stand-in for cube's load-more (in.srain.cube.views.loadmore): the container of a GridView.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;

public class LoadMoreGridViewContainer extends LoadMoreContainerBase {

    public LoadMoreGridViewContainer(Context context) {
        this(context, null);
    }

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
