/*
 * Turns each SignBean into a one-line item_ledou_info row. The row shows a signed dou amount with
 * an optional remark in parentheses, and the record's creation time. The statefulLayout field is
 * only stored and returned.
 */
package com.zalnolin.yinyuehui.adapter;

import android.text.TextUtils;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.SignBean;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.List;

/**
 * 签到
 */

public class SignRecordAdapter extends CommonAdapter<SignBean> {

    protected StatefulLayout statefulLayout;

    public SignRecordAdapter(BaseActivity context, List<SignBean> data) {
        super(context, R.layout.item_ledou_info, data);
        // The constructor accepts only a BaseActivity, and that activity becomes mContext.
        mContext = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, SignBean bean, int position) {
        StringBuffer stringBuffer = new StringBuffer();
        // Type 2 gives a minus sign and every other type gives a plus. For example, type 2 with a
        // dou value rendered as 5 and no remark gives "-5乐豆". Type 1 with 10 and remark r gives
        // "+10乐豆(r)".
        if (bean.getType() == 2) {
            stringBuffer.append("-");
        } else {
            stringBuffer.append("+");
        }
        stringBuffer.append(StringUtil.getValue(bean.getDou()));
        stringBuffer.append("乐豆");
        // Parentheses are added only when the remark is non-null and non-empty, so a row never
        // ends in an empty pair.
        if (!TextUtils.isEmpty(bean.getRemark())) {
            stringBuffer.append("(");
            stringBuffer.append(StringUtil.getValue(bean.getRemark()));
            stringBuffer.append(")");
        }

        viewHolder.setText(R.id.tvMusicName, stringBuffer.toString());
        viewHolder.setText(R.id.tvCount, StringUtil.getValue(bean.getCreateTime()));
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
