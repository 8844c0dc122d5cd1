/*
 * Lets the user trim a saved recording to a start and end second, then writes the trimmed copy
 * with FFmpeg. initData reads the file name and duration from the intent. The title-bar right
 * button runs onRightClick, which checks both fields and then calls cutAudio. cutAudio runs the
 * command asynchronously; on a zero status it returns RESULT_OK to the caller and finishes. The
 * trimmed copy has the original name with a "new" prefix, in the same folder.
 */
package com.zalnolin.yinyuehui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.tangyx.video.ffmpeg.FFmpegRun;
import com.tangyx.video.ffmpeg.FFmpegCommands;
import com.wanlian.yinyuehui.R;

import java.io.File;

/**
 * 裁剪
 */

public class RecordMusicCutActivity extends BaseActivity {

    private EditText  beginEdit;
    private EditText  endEdit;
    private TextView  timeDescView;

    public static String recordDir = AppConfig.STORAGE_DIR+File.separator+"record"+File.separator;
    private String recordFileName ;
    private int recordDuration;


    @Override
    public int getLayoutId() {
        return R.layout.activity_record_music_listener_cut;

    }

    @Override
    public void initViews() {
    }

    @SuppressLint("LongLogTag")
    @Override
    public void initData() {
        setTitle("裁剪");
        titlebar.setRightText("完成");
        recordFileName = getIntent().getStringExtra("recordSaveFileName");
        // This is the upper bound for the end time, in seconds. Without the extra it is 0, so
        // every positive end time is rejected.
        recordDuration = getIntent().getIntExtra("time",0);
        timeDescView = findViewById(R.id.tv_record_time_desc);
        beginEdit = findViewById(R.id.et_begint);
        endEdit = findViewById(R.id.et_end);
        timeDescView.setText("请输入裁剪范围("+0+"-"+recordDuration+")s");

    }


    @Override
    protected void onRightClick() {
        super.onRightClick();

        if(TextUtils.isEmpty(beginEdit.getText().toString())){
            ToastUtils.show("请输入开始时间");
            return;
        }

        if(TextUtils.isEmpty(endEdit.getText().toString())){
            ToastUtils.show("请输入结束时间");
            return;
        }
        // Long.valueOf throws NumberFormatException on any text that is not a plain integer. The
        // emptiness checks above only rule out blank input.
        long begintTime = Long.valueOf(beginEdit.getText().toString());
        long endTime = Long.valueOf(endEdit.getText().toString());
        if(begintTime>=endTime){
            ToastUtils.show("开始时间不能大于结束时间");
            return;
        }
        // This runs after the ordering test, so begin -5 and end 10 passes that test and is
        // stopped here.
        if(begintTime<0){
            ToastUtils.show("开始时间不能小于0");
            return;
        }
        if(endTime>recordDuration){
            ToastUtils.show("结束时间不能大于录音时间");
            return;
        }

        cutAudio(begintTime,endTime);


    }

    private void resetState(){

    }

    private void cutAudio(long begintTime, long endTime){

        // The checks in onRightClick leave begin at least 0 and end above begin, so end is at
        // least 1. This test therefore only rejects begin 0 with end 1.
        if(endTime<=1){
            ToastUtils.show("裁剪时间过短,请重新选择");
            return;
        }


        final String filePath = recordDir+recordFileName;
        final String newFilePath = recordDir+"new"+recordFileName;
        statefulLayout.showLoading("保存中...");
        FFmpegRun.execute(FFmpegCommands.cutAudio(filePath, begintTime, endTime, newFilePath), new FFmpegRun.FFmpegRunListener() {
            @Override
            public void onStart() {
                Log.e("FFmpegRun", "cutSelectMusic ffmpeg start...");
            }

            @Override
            public void onEnd(int status) {
                statefulLayout.showContent();
                Log.e("FFmpegRun", "cutSelectMusic ffmpeg end...");
                // Any nonzero status counts as failure. The original file is kept and the screen
                // stays open for another try.
                if (status != 0) {
                    ToastUtils.show("裁剪失败");
                    return;
                }
                ToastUtils.show("裁剪成功");
                File file = new File(filePath);
                // deleteOnExit only schedules removal for when the virtual machine terminates. The
                // "new"-prefixed trimmed copy is left in place.
                file.deleteOnExit();
                // The listening screen starts this one with request code 888 and switches into its
                // trimmed state when it receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
