// Stand-in for the ActionSheetDialog library: a bottom dialog that lists items and calls the item's listener on a tap.
package lib.actionsheet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue(Color.parseColor("#037BFF")), Red(Color.parseColor("#FD4A2E"));

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /** @param which the tapped item's index, 0 for the first added item */
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private String title;
    private final List<String> names = new ArrayList<>();
    private final List<SheetItemColor> colors = new ArrayList<>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        names.add(name);
        colors.add(color == null ? SheetItemColor.Blue : color);
        listeners.add(listener);
        return this;
    }

    public void show() {
        content.removeAllViews();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title, Color.GRAY);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            content.addView(titleView);
        }
        // Rows are only stacked here, with no scrolling. The library puts them in a ScrollView and
        // caps its height at half the screen once there are seven or more items.
        for (int i = 0; i < names.size(); i++) {
            final int which = i;
            TextView item = row(names.get(i), colors.get(i).color);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSheetItemClickListener listener = listeners.get(which);
                    if (listener != null) {
                        // The index counts from 0 here, as the listener's doc says; the widely
                        // used ActionSheetDialog this imitates passes 1 for the first item.
                        listener.onClick(which);
                    }
                    dialog.dismiss();
                }
            });
            content.addView(item);
        }
        TextView cancel = row("取消", Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancel);
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
