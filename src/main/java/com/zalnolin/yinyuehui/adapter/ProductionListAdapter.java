/*
 * Lists works by name, each with a checkbox that is shown only while selectAll is true. Checking
 * or unchecking it posts the row's model and the new state through EventBusFatory.delRecordMusic.
 * When diyMode was set at construction, a row tap reports the work's name, id and music path
 * through EventBusFatory.diy. Otherwise the tap opens MusicInfoActivity with the work's id and an
 * empty image URL.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.model.db.ZpModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class ProductionListAdapter extends CommonAdapter<ZpModel> {

    private Context context;
    private int listType;
    private boolean selectAll = false;
    /**
     * Fixed at construction; the row click reads it on every tap to pick between reporting the
     * work and opening its info screen.
     */
    private boolean diyMode = false;
    protected StatefulLayout statefulLayout;

    public ProductionListAdapter(Context context, List<ZpModel> datas, int listType, boolean diyMode) {
        super(context, R.layout.item_bz_list_zp, datas);
        this.context = context;
        this.listType = listType;
        this.diyMode = diyMode;

    }

    @Override
    protected void convert(ViewHolder holder, final ZpModel item, int pos) {
        holder.setText(R.id.titleTv, StringUtil.getValue(item.getProductionName()));
        // selectAll only decides whether the checkbox is visible; it does not set the checked
        // state.
        holder.setVisible(R.id.img_down, selectAll);
        // This second icon is always hidden here, and its click listener below does nothing.
        holder.setVisible(R.id.img_down_record, false);
        ((CheckBox) holder.getView(R.id.img_down)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBusFatory.delRecordMusic(item,isChecked);
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (diyMode) {
                    EventBusFatory.diy(item.getProductionName(),item.getProductionId(),item.getMusicPath());
                } else {
                    Intent intent = new Intent(context, MusicInfoActivity.class);
                    // Only the work's id is passed; the image extra is always an empty string from
                    // this list.
                    intent.putExtra("musicId", item.getProductionId());
                    intent.putExtra("imgUrl", "");
                    context.startActivity(intent);
                }

            }
        });


        holder.setOnClickListener(R.id.img_down_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        // notifyDataSetChanged rebinds the visible rows, so their checkboxes appear or hide at
        // once under the new flag.
        notifyDataSetChanged();
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
