package com.zalnolin.yinyuehui.util.record;

/**
 * Hundreds digit: 2 is recording, 3 is playback. Tens digit: 1 is stop, 2 is running, 3 is pause.
 */
public class CommonDefine {

	/* 录制音频状态 */
	public static final int MEDIA_STATE_UNDEFINE 		= 200; // 未定义;
	public static final int MEDIA_STATE_RECORD_STOP 	= 210; // 音频录制停止;
	public static final int MEDIA_STATE_RECORD_DOING 	= 220; // 音频录制开始;
	public static final int MEDIA_STATE_RECORD_PAUSE 	= 230; // 音频录制暂停;	// 尚未定义;
	public static final int MEDIA_STATE_PLAY_STOP 		= 310; // 音频播放停止;
	public static final int MEDIA_STATE_PLAY_DOING 		= 320; // 音频播放开始;
	public static final int MEDIA_STATE_PLAY_PAUSE 		= 330; // 音频播放暂停;	// 尚未定义;

	//录制时间的刷新间隔
	public static final int MSG_TIME_INTERVAL = 100; //0.1s
    
}
