/*
 * Lists saved recordings with three controls per row: a checkbox shown only in edit mode, a rename
 * button and a tappable body that plays the recording. Checkbox changes post the record and its
 * state through EventBusFatory.delRecord. A tap on the body prepares the play service and opens a
 * RecordPlayDialog with the record and the shared statefulLayout. Renaming opens a ConfirmDialog
 * with the name field and saves a confirmed non-empty name through RecordDao.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.zalnolin.yinyuehui.widget.RecordPlayDialog;
import com.wanlian.yinyuehui.R;

import java.util.List;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class RecordListAdapter extends CommonAdapter<RecordModel> {

    private Context context;
    private int listType;
    private boolean editMode = false;

    protected StatefulLayout statefulLayout;
    /**
     * Kept as a field so the key listener can read the input view of the builder that made the
     * current dialog; each rename replaces it.
     */
    private ConfirmDialog.Builder dialogBuilder = null;

    public RecordListAdapter(Context context, List<RecordModel> datas, int listType) {
        super(context, R.layout.item_bz_list_record, datas);
        this.context = context;
        this.listType = listType;
    }
    /**
     * The rename dialog now open. The close button and saveRecord both dismiss it through this
     * field, so they act on the most recently built dialog.
     */
    private ConfirmDialog inputDialog;

    @Override
    protected void convert(ViewHolder holder, final RecordModel item, int pos) {
        holder.setText(R.id.titleTv, StringUtil.getValue(item.getRecordName()));
        // Toggled through setEditMode, which redraws every visible row.
        holder.setVisible(R.id.img_down, editMode);
        ((CheckBox) holder.getView(R.id.img_down)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is replaced on every bind, so a reused row view reports the record
                // it now shows.
                EventBusFatory.delRecord(item,isChecked);
            }
        });

        holder.setOnClickListener(R.id.btnModify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(item);
            }
        });

        holder.setOnClickListener(R.id.content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The context must be a BaseActivity. This cast is inside the try, but the
                    // cast that opens the dialog is not. getPlayService starts and binds the play
                    // service when AppState holds none yet.
                    if (context!=null){
                        ((BaseActivity)context).getPlayService();
                    }
                } catch (Exception e) {

                }
                // The dialog gets statefulLayout as the caller set it, which is null if
                // setStatefulLayout was never called.
                new RecordPlayDialog((BaseActivity)context,item,statefulLayout).show();
            }
        });

    }

    private void showRenameDialog(final RecordModel record) {
        dialogBuilder = new ConfirmDialog.Builder(context);
        // cancelable(false) keeps the back key and outside touches from closing the dialog. It
        // closes only from the close button or a save with a non-empty name.
        inputDialog = dialogBuilder.cancelable(false)
                .view(R.layout.dialog_confirm_input_name)
                .heightDimenRes(R.dimen.dialg_height3)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .text(record.getRecordName(),R.id.et_record_name)
                .addConfirmListener(R.id.tv_confirm, R.id.et_record_name, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(String result, View v) {
                        saveRecord(result, record);
                    }
                })
                .addViewOnclick(R.id.tv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                })
                .build();
        dialogBuilder.getInputView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A save also runs when the input view sees KEYCODE_UNKNOWN or KEYCODE_ENDCALL.
                // Returning false lets the view go on handling every key normally.
                if (keyCode==KeyEvent.KEYCODE_UNKNOWN||keyCode==KeyEvent.KEYCODE_ENDCALL) {
                    saveRecord(dialogBuilder.getInputView().getText().toString(),record);
                }
                return false;
            }
        });
        inputDialog.show();
    }

    /**
     * An empty name shows a toast and leaves the dialog open. Otherwise the dialog closes and the
     * row's record is saved with the new name and the current time, and redrawn.
     */
    private void saveRecord(String recordName,RecordModel record){
        if (TextUtils.isEmpty(recordName)) {
            ToastUtils.show("请输入作品名称");
            return;
        }
        // Dismissed before the write, so the dialog closes as soon as the name is accepted.
        inputDialog.dismiss();
        // The DAO is built on the application instance, not on the row's context.
        RecordDao recordDao=new RecordDao(MusicApp.getInstance());
        record.setRecordName(recordName);
        record.setTime(TimeUtils.getCurrentTime());
        recordDao.saveRecord(record);
        // The changed record is the same object held in the list, so a redraw shows the new name
        // without reloading data.
        notifyDataSetChanged();
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds the visible rows so their checkboxes appear or hide under the new mode.
        notifyDataSetChanged();
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
