// Stand-in for an obfuscated base-adapter library (b.m.a.a.a_2): one row layout per item, bound through b(holder, item, position).
package b.m.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class a_2<T> extends b_2<T> {
    private final int layoutId;

    public a_2(Context context, int layoutId, List<T> items) {
        super(context, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(o).inflate(layoutId, parent, false);
            holder = new c_2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (c_2) convertView.getTag();
        }
        b(holder, getItem(position), position);
        return convertView;
    }

    /** Binds one item to its row. */
    protected abstract void b(c_2 holder, T item, int position);
}
