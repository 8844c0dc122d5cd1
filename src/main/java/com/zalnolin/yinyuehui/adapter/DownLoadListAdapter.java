/*
 * Lists downloaded songs by name. A tap on a row opens PlayActivity with the song's name, url,
 * image, id, collect flag and artist, plus autoPlay set to true. The int type only switches parts
 * of the row: with 2 the menu icon shows and MasterLayout01 hides, otherwise the reverse.
 * divideToDouble is a standalone BigDecimal helper.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

/**
 * 下载的单曲列表
 */

public class DownLoadListAdapter extends CommonAdapter<DownLoadModel> {
    /**
     * Built once at class load from the storage dir plus "music" and a separator. The field is
     * public static and not final, so other code can reassign it.
     */
    public static String MUSIC_DIR = AppConfig.STORAGE_DIR + "music" + File.separator;
    protected StatefulLayout statefulLayout;
    private Context context;
    private int type;

    public DownLoadListAdapter(Context context, List<DownLoadModel> models, int type) {
        super(context, R.layout.item_msg_list2, models);
        this.type = type;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final DownLoadModel item, int position) {
        viewHolder.setText(R.id.titleTv, StringUtil.getValue(item.getName()));
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayActivity.class);
                intent.putExtra("name", item.getName());
                intent.putExtra("musicUrl", item.getUrl());
                intent.putExtra("imgUrl", item.getImgUrl());
                intent.putExtra("musicId", item.getDowoLoadId());
                intent.putExtra("isCollect", item.getIsCollect());
                intent.putExtra("autoPlay", true);
                intent.putExtra("artist", item.getCreator());
                context.startActivity(intent);
            }
        });
        // Both views are set on every bind, so a recycled row always matches the adapter's type.
        if (type == 2) {
            viewHolder.setVisible(R.id.menuIv, true);
            viewHolder.setVisible(R.id.MasterLayout01, false);
        } else {
            viewHolder.setVisible(R.id.menuIv, false);
            viewHolder.setVisible(R.id.MasterLayout01, true);

        }

    }

    /**
     * Parses both strings as BigDecimal, divides to scale decimal places with half-up rounding and
     * returns a double. Example: "2" and "3" at scale 2 give 0.67, and "1" and "3" give 0.33. A
     * non-numeric string throws NumberFormatException, and "0" as v2 throws ArithmeticException.
     */
    public double divideToDouble(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        //用指定的舍入模式保留小数点之后, BigDecimal.ROUND_HALF_UP
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
