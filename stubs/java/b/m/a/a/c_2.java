// Stand-in for an obfuscated base-adapter library (b.m.a.a.c_2): the view holder of one row, with cached child lookups.
package b.m.a.a;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class c_2 {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public c_2(View convertView) {
        this.convertView = convertView;
    }

    /** The row's child view with this id. */
    @SuppressWarnings("unchecked")
    public <T extends View> T e(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** The row view itself. */
    public View b() {
        return convertView;
    }

    /** Sets the text of a TextView child. */
    public void x(int viewId, String text) {
        TextView view = e(viewId);
        view.setText(text);
    }

    /** Shows the child, or makes it GONE. */
    public void B(int viewId, boolean visible) {
        e(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void o(int viewId, View.OnClickListener listener) {
        e(viewId).setOnClickListener(listener);
    }

    /** Sets the image resource of an ImageView child. */
    public void i(int viewId, int resId) {
        ImageView view = e(viewId);
        view.setImageResource(resId);
    }

    /** Sets the background resource of a child. */
    public void m(int viewId, int resId) {
        e(viewId).setBackgroundResource(resId);
    }
}
