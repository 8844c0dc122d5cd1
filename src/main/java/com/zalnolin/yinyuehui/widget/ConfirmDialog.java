package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog on a layout of the caller's, built with Builder: view first, then texts and click
 * listeners on views of that layout.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        /**
         * @param input text of the input field named in addConfirmListener
         * @param v     the tapped view
         */
        void onConfirm(String input, View v);
    }

    private ConfirmDialog(Context context, int style) {
        super(context, style);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int style;
        private int widthRes;
        private int heightRes;
        private boolean cancelable = true;
        private EditText inputView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates the layout; the calls below look their views up in it.
         */
        public Builder view(int layoutId) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            widthRes = dimenRes;
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            heightRes = dimenRes;
            return this;
        }

        public Builder style(int styleRes) {
            style = styleRes;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the text of a TextView or EditText; an EditText becomes the input view.
         */
        public Builder text(String text, int viewId) {
            TextView textView = (TextView) contentView.findViewById(viewId);
            textView.setText(text);
            if (textView instanceof EditText) {
                inputView = (EditText) textView;
            }
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            contentView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        /**
         * A tap on viewId hands the text of the EditText editTextId to callback.
         */
        public Builder addConfirmListener(int viewId, int editTextId, final ConfirmCallback callback) {
            inputView = (EditText) contentView.findViewById(editTextId);
            final EditText input = inputView;
            contentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onConfirm(input.getText().toString(), v);
                }
            });
            return this;
        }

        /**
         * The EditText last named by text or addConfirmListener, or null.
         */
        public EditText getInputView() {
            return inputView;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog(context, style);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            if (widthRes != 0 && heightRes != 0 && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(
                        context.getResources().getDimensionPixelSize(widthRes),
                        context.getResources().getDimensionPixelSize(heightRes));
            }
            return dialog;
        }
    }
}
