// Stand-in for an obfuscated base-adapter library (b.m.a.a.b_2): a list adapter over a List of items.
package b.m.a.a;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class b_2<T> extends BaseAdapter {
    /** The context rows are inflated with. */
    public Context o;
    /** The adapter's items; callers change it and then call notifyDataSetChanged(). */
    protected List<T> p_2;

    public b_2(Context context, List<T> items) {
        this.o = context;
        this.p_2 = items;
    }

    @Override
    public int getCount() {
        return p_2 == null ? 0 : p_2.size();
    }

    @Override
    public T getItem(int position) {
        return p_2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
