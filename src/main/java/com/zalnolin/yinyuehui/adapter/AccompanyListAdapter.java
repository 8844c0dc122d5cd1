/*
 * Binds each accompaniment row to its title and a single action icon, and what the icon does
 * depends on the type passed to the constructor. With type 1 the icon shows a download image, and
 * a tap passes the row's path, name, id and type to FileDownLoadUtil.downloadBz. With any other
 * type it shows a record image, and a tap opens RecordMusicActivity with the row's model under the
 * key "model". A tap on the row body opens that same screen only when type is exactly 2, so for
 * other non-1 types only the icon reacts.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.RecordMusicActivity;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class AccompanyListAdapter extends CommonAdapter<AccompanyModel> {

    private BaseActivity activity;
    /**
     * The list mode is fixed at construction. A value of 1 gives download behaviour, and 2 also
     * makes the row body open recording. The click listeners read it each time they run.
     */
    private int type;
    private static final String RECORDED_AUDIO_PATH = Environment.getExternalStorageDirectory().getPath()+"/recorded_audio.wav";


    /**
     * Only held and returned through the accessors below; binding does not use it.
     */
    protected StatefulLayout statefulLayout;

    public AccompanyListAdapter(BaseActivity activity, List<AccompanyModel> datas, int type) {
        super(activity, R.layout.item_bz_list, datas);
        this.activity = activity;
        this.type = type;


    }

    @Override
    protected void convert(ViewHolder holder, final AccompanyModel item, int pos) {
        holder.setText(R.id.titleTv, StringUtil.getValue(item.getAccName()));
        ImageView imgDown = holder.getView(R.id.img_down);

        // Both branches make the icon visible, so only the image resource tells the two modes
        // apart.
        if (1==type){
            //下载图标点击,下载伴奏
            holder.setVisible(R.id.img_down, true);
            imgDown.setImageResource(R.mipmap.icon_downbz);
        }else{
            //录制图标
            holder.setVisible(R.id.img_down, true);
            imgDown.setImageResource(R.mipmap.icon_bz_record);
        }

        holder.getView(R.id.layout_content_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2:录制列表，跳转到录制界面(RecordMusicActivity)
                if (2==type) {
                    Intent intent=new Intent(activity, RecordMusicActivity.class);
                    Bundle bundle=new Bundle();
                    // The model travels as a Parcelable, so AccompanyModel has to implement
                    // Parcelable for this to compile.
                    bundle.putParcelable("model",item);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        holder.getView(R.id.img_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked on every tap rather than when the row is bound; with type 1 nothing is
                // opened, the download is only started.
                if (1==type) {
                    String url= item.getAccPath();
                    String fileName=item.getAccName();
                    FileDownLoadUtil.downloadBz(url,fileName,item,item.getAccId(),item.getType());
                }else{
                    Intent intent=new Intent(activity, RecordMusicActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("model",item);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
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
