// Stand-in for Android-PickerView's OptionsPickerView: a dialog with one list per level; confirming reports the chosen rows to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Shows each level as a plain ListView in a bottom dialog, where a row counts as chosen only once
 * it is tapped (row 0 until then). Android-PickerView instead uses wheel views, whose choice is
 * the row under the centre line. This stub also has no third level, so options3 is always 0.
 */
public class OptionsPickerView {
    private final Builder builder;
    private List<?> firstLevel = Collections.emptyList();
    private List<? extends List<?>> secondLevel;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /** One level of options. */
    public void setPicker(List<?> options) {
        setPicker(options, null);
    }

    /** Two levels: the second list's rows depend on the row picked in the first. */
    public void setPicker(List<?> options, List<? extends List<?>> subOptions) {
        firstLevel = options;
        secondLevel = subOptions;
    }

    /** Shows the picker. */
    public void show() {
        final Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, "取消", pad);
        TextView title = barText(context, builder.title, pad);
        title.setGravity(Gravity.CENTER);
        final TextView confirm = barText(context, "确定", pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        View divider = new View(context);
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout columns = new LinearLayout(context);
        int height = (int) (220 * density);
        final Column first = new Column(context, firstLevel);
        final Column second = secondLevel == null ? null
                : new Column(context, firstLevel.isEmpty() ? Collections.emptyList() : secondLevel.get(0));
        columns.addView(first.list, new LinearLayout.LayoutParams(0, height, 1));
        if (second != null) {
            columns.addView(second.list, new LinearLayout.LayoutParams(0, height, 1));
            first.onChange = new Runnable() {
                @Override
                public void run() {
                    second.setItems(secondLevel.get(first.selected));
                }
            };
        }
        root.addView(columns);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!firstLevel.isEmpty()) {
                    builder.listener.onOptionsSelect(first.selected, second == null ? 0 : second.selected, 0, confirm);
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private static TextView barText(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    /** One scrolling list of options with the chosen row marked. */
    private class Column extends BaseAdapter {
        final ListView list;
        List<?> items;
        int selected;
        Runnable onChange;

        Column(Context context, List<?> items) {
            this.items = items;
            list = new ListView(context);
            list.setAdapter(this);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected = position;
                    notifyDataSetChanged();
                    if (onChange != null) {
                        onChange.run();
                    }
                }
            });
        }

        void setItems(List<?> items) {
            this.items = items;
            selected = 0;
            notifyDataSetChanged();
            list.setSelection(0);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            Object item = items.get(position);
            view.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            view.setGravity(Gravity.CENTER);
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setTextColor(builder.centerTextColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
            view.setBackgroundColor(position == selected ? 0xFFE0E0E0 : 0x00000000);
            return view;
        }
    }

    /** The picker's builder. */
    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String title;
        int dividerColor = 0xFFD5D5D5;
        int centerTextColor = 0xFF2A2A2A;
        int textSize = 18;
        boolean outsideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Title text. */
        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** Divider colour. */
        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        /** Colour of the option texts. */
        public Builder setTextColorCenter(int color) {
            this.centerTextColor = color;
            return this;
        }

        /** Size of the option texts, in sp. */
        public Builder setContentTextSize(int size) {
            this.textSize = size;
            return this;
        }

        /** Whether a touch outside closes the picker. */
        public Builder setOutSideCancelable(boolean cancelable) {
            this.outsideCancelable = cancelable;
            return this;
        }

        /** Builds the picker. */
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    /** Told the chosen row of each level (0 for a level not shown) and the confirm view. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }
}
