/*
 * Bottom-sheet song list that, when a row is tapped, closes itself and opens MyBzAddActivity with
 * that song's name and path as extras. The window setup, layout and row binding match the song
 * picker dialog; the item action is what differs.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolin.yinyuehui.activity.MyBzAddActivity;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.Song;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class UploadBzDialog extends Dialog {

    private BaseActivity activity;
    private List<Song> songs = new ArrayList<>();

    public UploadBzDialog(BaseActivity activity, List<Song> songs) {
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
        // Each row shows the song field of its Song.
        lv.setAdapter(new CommonAdapter<Song>(activity, R.layout.item_my_song2, songs) {

            @Override
            protected void convert(ViewHolder holder, Song song, int position) {
                holder.setText(R.id.tv_name, song.song);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes first, then starts the activity from the owning activity. The "song" and
                // "path" extras are read from the tapped entry in the list given to the
                // constructor.
                dismiss();
                Intent intent = new Intent(activity, MyBzAddActivity.class);
                intent.putExtra("song", songs.get(position).song);
                intent.putExtra("path", songs.get(position).path);
                activity.startActivity(intent);
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        try {
            // Catches Throwable rather than Exception, so any failure in the base show, errors
            // included, leaves the dialog hidden without propagating.
            super.show();
        } catch (Throwable t) {
        }

    }
}
