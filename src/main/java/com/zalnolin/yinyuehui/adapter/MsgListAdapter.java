package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import b.m.a.a.a_2;
import b.m.a.a.c_2;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.MsgInfoActivity;
import com.zalnolin.yinyuehui.model.MsgModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 消息
 */

public class MsgListAdapter extends a_2<MsgModel> {
    /**
     * Kept so the click listeners can start MsgInfoActivity.
     */
    private Context context;
    /**
     * Only stored and handed out through the getter; nothing in this class reads it.
     */
    protected StatefulLayout statefulLayout;


    public MsgListAdapter(Context context, List<MsgModel> data) {
        super(context, R.layout.item_msg_list, data);
        this.context = context;
    }

    @Override
    protected void b(c_2 viewHolder, final MsgModel msg, int position) {
        // Type 1 messages take their title and id from msgName and msgId; every other type uses
        // hTitle and hId instead.
        if (1 == msg.getType()) {
            viewHolder.x(R.id.titleTv, StringUtil.getValue(msg.getMsgName()));

            viewHolder.b().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MsgInfoActivity.class);
                    intent.putExtra("msgId", msg.getMsgId());
                    intent.putExtra("type", msg.getType());
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.x(R.id.titleTv, StringUtil.getValue(msg.gethTitle()));

            viewHolder.b().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MsgInfoActivity.class);
                    // Both branches send their id under the same msgId key, so the type extra is
                    // the only thing that tells the two kinds of id apart.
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
