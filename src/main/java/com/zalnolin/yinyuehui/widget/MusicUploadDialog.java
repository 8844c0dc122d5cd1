/*
 * Shows the device's songs as "title - artist" rows built in the same order as the song list, so a
 * row's position is also the song's index. An empty or null list shows a notice instead; a tap
 * closes the dialog and starts MyProductAddActivity with the song's file path under "filePath".
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MyProductAddActivity;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs found on the device; a tap opens MyProductAddActivity to upload that file.
 */
public class MusicUploadDialog extends Dialog {

    public MusicUploadDialog(final Activity activity, final List<Music> songs, StatefulLayout statefulLayout) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.dialog_pick_list);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText("选择要上传的歌曲");
        List<String> names = new ArrayList<>();
        // A null list is treated like an empty one.
        if (songs != null) {
            for (Music song : songs) {
                names.add(StringUtil.getValue(song.getTitle()) + " - " + StringUtil.getValue(song.getArtist()));
            }
        }
        if (names.isEmpty()) {
            TextView empty = (TextView) findViewById(R.id.tv_dialog_empty);
            empty.setText("手机里没有找到歌曲");
            empty.setVisibility(View.VISIBLE);
        }
        ListView list = (ListView) findViewById(R.id.lv_dialog_items);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first so it is gone when the user comes back from the
                // upload screen.
                dismiss();
                Intent intent = new Intent(activity, MyProductAddActivity.class);
                // Rows exist only when songs had entries, so songs is not null here and position
                // indexes the song that made the row.
                intent.putExtra("filePath", songs.get(position).getPath());
                activity.startActivity(intent);
            }
        });
        // getWindow can be null, hence the check; the height follows the list's content.
        if (getWindow() != null) {
            getWindow().setLayout(activity.getResources().getDimensionPixelSize(R.dimen.dialg_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
