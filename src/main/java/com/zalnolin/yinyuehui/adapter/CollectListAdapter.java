/*
 * Shows collected entries as a list of titles and turns a tap on a row into either a DIY event or
 * a detail screen. The diyMode flag given at construction is checked first. When it is true, the
 * entry's name, id and music path go to EventBusFatory.diy and no screen opens. Otherwise the int
 * type picks the screen and its extra keys: 1 music, 2 radio, 3 video, 4 song list. In each of
 * these four, the record id is sent under that screen's own key, with the cover or name added
 * where listed.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.model.CollectModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class CollectListAdapter extends CommonAdapter<CollectModel> {
    protected StatefulLayout statefulLayout;
    private int type;
    private Context context;
    private boolean diyMode;

    public CollectListAdapter(Context context, List<CollectModel> models, int type, boolean diyMode) {
        super(context, R.layout.item_collect_list, models);
        this.context = context;
        this.type = type;
        this.diyMode = diyMode;
    }


    @Override
    protected void convert(ViewHolder viewHolder, final CollectModel item, int position) {
        viewHolder.setText(R.id.titleTv, StringUtil.getValue(item.getRecordName()));
        // The listener sits on the whole convert view, so the tap target is the row, not a child
        // view. It is set again on every bind, so a recycled row acts for the item it now shows.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diyMode) {
                    EventBusFatory.diy(item.getRecordName(), item.getRecordId(), item.getMusicPath());
                } else {
                    Intent intent = null;
                    // Example: with diyMode false and type 4, a tap sends the record id as
                    // musicSheetId, the name as musicSheetName and the cover as musicCover to
                    // SongListActivity.
                    if (1 == type) {
                        intent = new Intent(context, MusicInfoActivity.class);
                        intent.putExtra("musicId", item.getRecordId());
                        intent.putExtra("imgUrl", item.getImgCover());
                    } else if (2 == type) {
                        intent = new Intent(context, RadioInfoActivity.class);
                        intent.putExtra("pgId", item.getRecordId());
                    } else if (3 == type) {
                        intent = new Intent(context, VideoInfoActivity.class);
                        intent.putExtra("videoId", item.getRecordId());
                        intent.putExtra("imgUrl", item.getImgCover());
                    } else if (4 == type) {
                        intent = new Intent(context, SongListActivity.class);
                        intent.putExtra("musicSheetId", item.getRecordId());
                        intent.putExtra("musicSheetName", item.getRecordName());
                        intent.putExtra("musicCover", item.getImgCover());
                    }
                    context.startActivity(intent);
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
}
