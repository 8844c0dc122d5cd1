// Stand-in for base-adapter's MultiItemTypeAdapter: a list adapter over a List of items.
package com.zhy.adapter.abslistview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MultiItemTypeAdapter<T> extends BaseAdapter {
    /** The context rows are inflated with. */
    public Context mContext;
    /** The adapter's items; callers change it and then call notifyDataSetChanged(). */
    protected List<T> mDatas;

    public MultiItemTypeAdapter(Context context, List<T> items) {
        this.mContext = context;
        this.mDatas = items;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
