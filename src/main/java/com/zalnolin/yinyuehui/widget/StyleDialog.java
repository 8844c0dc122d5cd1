/*
 * Shows a titled list dialog of style names built from the given models. A row click dismisses the
 * dialog and passes the model at that position to the listener set through setStyleListener. A
 * null or empty list shows an empty-state label instead of rows.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.model.StyleModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music styles; a tap hands the style to the StyleSelectListener and closes.
 */
public class StyleDialog extends Dialog {

    public interface StyleSelectListener {
        void onStyleSelected(StyleModel sm);
    }

    private StyleSelectListener styleListener;

    public StyleDialog(Activity activity, final List<StyleModel> styles, StatefulLayout statefulLayout) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText("选择分类");
        // Names are added in the same order as styles, so an adapter position is also an index
        // into styles.
        List<String> names = new ArrayList<>();
        if (styles != null) {
            for (StyleModel style : styles) {
                names.add(StringUtil.getValue(style.getStyleName()));
            }
        }
        // A null styles list also lands here. The ListView then has no rows, so the click handler,
        // which reads styles, can never run.
        if (names.isEmpty()) {
            TextView empty = (TextView) findViewById(R.id.tv_dialog_empty);
            empty.setText("暂无分类");
            empty.setVisibility(View.VISIBLE);
        }
        ListView list = (ListView) findViewById(R.id.lv_dialog_items);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes whether or not a listener has been set.
                dismiss();
                if (styleListener != null) {
                    styleListener.onStyleSelected(styles.get(position));
                }
            }
        });
        // Fixes the width to a dimen resource and lets the height wrap the rows. The null check
        // covers getWindow returning null.
        if (getWindow() != null) {
            getWindow().setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialg_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setStyleListener(StyleSelectListener listener) {
        this.styleListener = listener;
    }
}
