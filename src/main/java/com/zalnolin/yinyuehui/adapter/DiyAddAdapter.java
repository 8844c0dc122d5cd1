/*
 * Backs an editable list of DIY entries, each row being an AddDiyLayout with a picture, a delete
 * control and a text field. The picture shows the entry's url image, or an add-picture placeholder
 * when the url is empty. A tap on the picture goes to the caller's OnDiyPicClickListener with the
 * entry and its position. Typed text is written straight back into the DiyBean through a
 * TextWatcher, so the entries in mDatas hold the current text with no save step.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.model.DiyBean;
import com.zalnolin.yinyuehui.widget.AddDiyLayout;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class DiyAddAdapter extends CommonAdapter<DiyBean> {
    protected StatefulLayout statefulLayout;
    private OnDiyPicClickListener listener;

    public DiyAddAdapter(Context context, List<DiyBean> models) {
        super(context, R.layout.item_diy_add, models);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final DiyBean item, final int position) {
        AddDiyLayout layout = viewHolder.getView(R.id.layout_add_diy);
        // TextUtils.isEmpty treats null and "" alike, so both show the placeholder.
        if (!TextUtils.isEmpty(item.getUrl())) {
            layout.loadImage(layout.getPicView(), item.getUrl());
        } else {
            layout.getPicView().setImageResource(R.mipmap.icon_add_pic);
        }
        layout.getDeleteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the index this row was bound with. The redraw then rebinds
                // the remaining rows with their new positions.
                mDatas.remove(position);
                notifyDataSetChanged();
            }
        });
        // A recycled row drops the watcher of the entry it showed before and shows this entry's
        // text.
        EditText contentEdit = layout.getContentEditText();
        if (contentEdit.getTag() instanceof TextWatcher) {
            contentEdit.removeTextChangedListener((TextWatcher) contentEdit.getTag());
        }
        // setText runs before the new watcher is added, so loading the stored text does not
        // trigger afterTextChanged and writes nothing back into the entry.
        contentEdit.setText(item.getContent());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setContent(s.toString());
            }
        };
        contentEdit.addTextChangedListener(watcher);
        // The watcher is kept in the view's tag so the next bind of this EditText can find and
        // remove it. Without that, the old watcher would keep writing into the entry the row
        // showed before.
        contentEdit.setTag(watcher);
        layout.getPicView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the picture does nothing.
                if (listener != null) {
                    listener.onPicClick(item, position);
                }
            }
        });
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }

    public void setListener(OnDiyPicClickListener listener) {
        this.listener = listener;
    }

    public interface OnDiyPicClickListener {
        void onPicClick(DiyBean item, int position);
    }

    public OnDiyPicClickListener getListener() {
        return listener;
    }

}
