/*
 * Binds saved accompaniment records into list rows. Each row shows the record's name, a delete
 * button and an action icon. The int type given at construction decides both the icon and what a
 * tap on it does. With 1 the tap starts a download through FileDownLoadUtil. With any other value
 * it opens RecordMusicActivity with the record as a Parcelable under "model". A tap on the row
 * body opens that same screen only when type is 2. Deletes go through an AccompanyDao built from
 * the hosting activity, and the adapter's own mDatas list is edited in place.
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
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class AccompanyListAdapter2 extends CommonAdapter<AccompanyModel> {
    private static final String RECORDED_AUDIO_PATH = Environment.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";
    protected StatefulLayout statefulLayout;
    private int type;
    private BaseActivity activity;
    private AccompanyDao accompanyDao;

    public AccompanyListAdapter2(BaseActivity context, List<AccompanyModel> models, int type) {
        super(context, R.layout.item_bz_list_del, models);
         // One DAO is built per adapter from the same activity that hosts the list, and every
         // delete click reuses it.
         accompanyDao=new AccompanyDao(context);
        this.activity = context;
        this.type = type;
    }


    @Override
    protected void convert(ViewHolder viewHolder, AccompanyModel item, int position) {
        viewHolder.setText(R.id.titleTv, StringUtil.getValue(item.getAccName()));

        ImageView imgDown = viewHolder.getView(R.id.img_down);
        // Type 1 shows the download icon and every other value shows the record icon. Both
        // branches set img_down visible, so a recycled row never keeps an earlier visibility.
        if (1 == type) {
            viewHolder.setVisible(R.id.img_down, true);
            imgDown.setImageResource(R.mipmap.icon_downbz);
        } else {
            viewHolder.setVisible(R.id.img_down, true);
            imgDown.setImageResource(R.mipmap.icon_bz_record);
        }
        viewHolder.setOnClickListener(R.id.btnModify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                accompanyDao.deleteAccompany(item);
                // The DAO record is deleted first, then the same object leaves mDatas and the list
                // redraws. No confirmation is asked.
                mDatas.remove(item);
                notifyDataSetChanged();
            }
        });
        viewHolder.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 2 makes the row body open a screen. With 1 or any other value, a tap
                // on the body does nothing.
                if (2 == type) {
                    //跳转到录音界面 录相应的BZ
                    Intent intent = new Intent(activity, RecordMusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", item);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        viewHolder.getView(R.id.img_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download receives the path, the name, the record itself, its id and its
                // type. With type 2, the icon and the row body both open the same recording
                // screen.
                if (1 == type) {
                    //下载伴奏
                    FileDownLoadUtil.downloadBz(item.getAccPath(), item.getAccName(), item, item.getAccId(),item.getType());

                } else {
                    //跳转到录音详情界面
                    Intent intent = new Intent(activity, RecordMusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", item);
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
