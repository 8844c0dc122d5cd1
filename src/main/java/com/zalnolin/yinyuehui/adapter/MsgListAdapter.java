/*
 * Binds MsgModel entries to item_msg_list rows, where the message type decides which title and id
 * fields the row uses. Tapping a row opens MsgInfoActivity with that id under msgId and the type
 * under type. The statefulLayout field is only stored and returned.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MsgInfoActivity;
import com.zalnolin.yinyuehui.model.MsgModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 消息
 */

public class MsgListAdapter extends CommonAdapter<MsgModel> {
    /**
     * Used by both row listeners to build and start the MsgInfoActivity Intent.
     */
    private Context context;
    protected StatefulLayout statefulLayout;


    public MsgListAdapter(Context context, List<MsgModel> data) {
        super(context, R.layout.item_msg_list, data);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final MsgModel msg, int position) {
        // Type 1 takes its title from getMsgName and its id from getMsgId. Every other type,
        // including 0 or unknown values, uses gethTitle and gethId instead.
        if (1 == msg.getType()) {
            viewHolder.setText(R.id.titleTv, StringUtil.getValue(msg.getMsgName()));

            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MsgInfoActivity.class);
                    intent.putExtra("msgId", msg.getMsgId());
                    // The type is sent alongside the id, so MsgInfoActivity receives both the id
                    // and which kind of message it came from.
                    intent.putExtra("type", msg.getType());
                    context.startActivity(intent);
                }
            });
        } else {
            // Each branch sets both the title and a new row listener, so a recycled row that
            // changes type is fully rebound.
            viewHolder.setText(R.id.titleTv, StringUtil.getValue(msg.gethTitle()));

            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MsgInfoActivity.class);
                    intent.putExtra("msgId", msg.gethId());
                    intent.putExtra("type", msg.getType());
                    context.startActivity(intent);
                }
            });

        }

    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
