/*
 * Bottom-sheet picker that lists songs by their song field and, after closing, reports the tapped
 * position to an optional listener. The window setup matches the other bottom-sheet dialogs:
 * bottom gravity, full width, wrap-content height and no decor padding.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.Song;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class SongSelectDialog extends Dialog {

    private BaseActivity activity;
    private List<Song> songs = new ArrayList<>();
    private OnSongSelectedListener listener;

    public SongSelectDialog(BaseActivity activity, List<Song> songs) {
        super(activity, R.style.PinDialog);
        this.activity = activity;
        this.songs = songs;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        LayoutInflater inflater = window.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_upload_bz, null);
        initList(view);
        window.setContentView(view);
    }

    private void initList(final View view) {
        ListView lv = (ListView) view.findViewById(R.id.lv);
        // Each row shows only the song field. The adapter is bound directly to the list passed to
        // the constructor.
        lv.setAdapter(new CommonAdapter<Song>(activity, R.layout.item_my_song2, songs) {

            @Override
            protected void convert(ViewHolder holder, Song song, int position) {
                holder.setText(R.id.tv_name, song.song);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback, and the callback is skipped when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    // The position is an index into the songs list given to the constructor.
                    listener.onItemSelected(position);
                }
            }
        });
    }

    public OnSongSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnSongSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 选中回调
     */
    public interface OnSongSelectedListener {
        /**
         * Called with the index of the tapped row. The listener is read at tap time, so it may be
         * set at any point before the tap.
         */
        void onItemSelected(int position);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Exceptions from the base show are swallowed, which leaves the dialog hidden.
        try {
            super.show();
        } catch (Exception ignored) {
        }

    }


}
