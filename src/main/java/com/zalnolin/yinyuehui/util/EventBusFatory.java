/*
 * Posts app-wide events on the default EventBus: playback commands and state, login changes,
 * record deletions, download progress and results, and DIY dialog triggers. Each public method is
 * a fire-and-forget sender. Subscribers to EventBusMsg tell messages apart by code, so senders and
 * receivers share only the integer constants and the bundle keys.
 */
package com.zalnolin.yinyuehui.util;

import android.os.Bundle;

import lib.util.log.Logger;

import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.model.db.ZpModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Each helper puts its arguments in a Bundle, wraps it in an EventBusMsg with one of the codes
 * below, and passes it to EventBus.getDefault().post. Receivers must read the exact bundle keys
 * written here. A new code must differ from 100–119, because several messages carry an empty
 * bundle and differ only by their code.
 */
public class EventBusFatory {
    public static final int EventBusMsg_LOGIN = 100;
    public static final int EventBusMsg_DONGTAI = 101;
    public static final int EVENTBUSMSG_STOPSERVICE = 102;
    public static final int EVENTBUSMSG_PLAY_MUSIC = 103;
    public static final int EVENTBUSMSG_PLAY_RADIO = 104;
    public static final int EVENTBUSMSG_PLAY_MUSIC_LIST = 105;
    public static final int EVENTBUSMSG_IS_PLAYING = 106;
    public static final int EVENTBUSMSG_DEL_RECORD = 107;
    public static final int EVENTBUSMSG_DEL_RECORD_MUSIC = 108;
    public static final int EVENTBUSMSG_QRY_PRODUCT = 109;
    public static final int EVENTBUSMSG_QUERY_DOWNLOAD = 110;//广播消息：数据库下载完成
    public static final int EVENTBUSMSG_QUERY_DOWNLOAD_PROCESS = 111;//广播消息：数据库下载进度
    public static final int EVENTBUSMSG_PLAY_MUSIC_TOTAL_TIME = 112;//返回音乐总时长

    public static final int EVENTBUSMSG_DIY_SHOW = 113;//广播消息：点击DIY弹框方式1
    public static final int EVENTBUSMSG_DIY_SHOW_QRY = 114;//广播消息：点击DIY弹框方式2
    public static final int EVENTBUSMSG_DOWNLOAD_SUCCESS = 115;//广播消息：下载结果

    public static final int EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE = 116;//广播消息：下载完成后，关闭搜索页面。
    public static final int EVENTBUSMSG_DOWNLOAD_SUCCESS_LRC = 117;//广播消息：下载完成后，回传Lrc文件路径。
    public static final int EVENTBUSMSG_MY_UPLOAD = 118;//广播消息：我的上传
    public static final int EVENTBUSMSG_DIY_SUCCESS_CLOSE = 119;//广播消息：DIY成功后返回

    /**
     * The index is stored with putInt under "position", so the receiver must read it with getInt.
     */
    public static void playMusic(int position) {
        Bundle b = new Bundle();
        b.putInt("position", position);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_PLAY_MUSIC);
        EventBus.getDefault().post(msg);
    }

    /**
     * A null path is stored as null, not left out, so receivers of code 117 must handle a null
     * "path".
     */
    public static void downLoadSuccessLrc(String path) {
        Bundle b = new Bundle();
        b.putString("path", path);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DOWNLOAD_SUCCESS_LRC);
        EventBus.getDefault().post(msg);
    }

    /**
     * A receiver that reads a missing key with getBoolean gets false, so a false result and an
     * absent key look the same.
     */
    public static void downLoadSuccess(boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DOWNLOAD_SUCCESS);
        EventBus.getDefault().post(msg);
    }

    /**
     * The key "item" is shared with delRecord, delRecordMusic and myUpload, which store different
     * types, so only the code tells which class to read it as.
     */
    public static void playMusicList(Music item) {
        Bundle b = new Bundle();
        b.putParcelable("item", item);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_PLAY_MUSIC_LIST);
        EventBus.getDefault().post(msg);
    }

    /**
     * The play state and the station id travel together; the key spelling "isPlayIng" must be
     * matched exactly.
     */
    public static void playRadio(boolean isPlayIng, String id) {
        Bundle b = new Bundle();
        b.putBoolean("isPlayIng", isPlayIng);
        b.putString("id", id);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_PLAY_RADIO);
        EventBus.getDefault().post(msg);
    }

    /**
     * Both true and false are posted under "login" with the same code, so receivers must read the
     * value rather than treat the event itself as a login.
     */
    public static void loginMsg(boolean login) {
        Bundle b = new Bundle();
        b.putBoolean("login", login);
        EventBusMsg msg = new EventBusMsg(b, EventBusMsg_LOGIN);
        EventBus.getDefault().post(msg);
    }

    public static void sendDontai() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EventBusMsg_DONGTAI);
        EventBus.getDefault().post(msg);
    }

    public static void stopService() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_STOPSERVICE);
        EventBus.getDefault().post(msg);
    }

    /**
     * The flag is stored under "isPlayIng", the same key playRadio writes, but with code 106
     * instead of 104.
     */
    public static void isMusicPlaying(boolean isPlaying) {
        Bundle b = new Bundle();
        b.putBoolean("isPlayIng", isPlaying);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_IS_PLAYING);
        EventBus.getDefault().post(msg);
    }

    /**
     * delRecord and delRecordMusic use the same keys but different item types, so the receiver
     * picks the getParcelable type from the code, e.g. code 108 means a ZpModel.
     */
    public static void delRecord(RecordModel item, boolean isChecked) {
        Bundle b = new Bundle();
        b.putParcelable("item", item);
        b.putBoolean("isChecked", isChecked);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DEL_RECORD);
        EventBus.getDefault().post(msg);
    }

    public static void delRecordMusic(ZpModel item, boolean isChecked) {
        Bundle b = new Bundle();
        b.putParcelable("item", item);
        b.putBoolean("isChecked", isChecked);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DEL_RECORD_MUSIC);
        EventBus.getDefault().post(msg);
    }

    public static void qryProduct() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_QRY_PRODUCT);
        EventBus.getDefault().post(msg);
    }

    /**
     * The log line is written before posting, so it appears whether or not any subscriber handles
     * the message.
     */
    public static void queryDownLoad() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_QUERY_DOWNLOAD);
        Logger.logMessage("数据库下载完成发送广播");
        EventBus.getDefault().post(msg);
    }

    /**
     * No range is checked here, so the receiver gets whatever int the caller passes under
     * "process".
     */
    public static void downLoadProcess(int process) {
        Bundle b = new Bundle();
        b.putInt("process", process);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_QUERY_DOWNLOAD_PROCESS);
        EventBus.getDefault().post(msg);
    }

    /**
     * Despite the get prefix, this returns nothing; it posts the total duration under
     * "totalDuration".
     */
    public static void getMusicTotalTime(int totalDuration) {
        Bundle b = new Bundle();
        b.putInt("totalDuration", totalDuration);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_PLAY_MUSIC_TOTAL_TIME);
        EventBus.getDefault().post(msg);
    }

    /**
     * Only name and id are logged; musicPath is sent but not logged.
     */
    public static void diy(String name, String id, String musicPath) {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("id", id);
        b.putString("musicPath", musicPath);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DIY_SHOW);
        Logger.logMessage("name:" + name + ",id:" + id);
        EventBus.getDefault().post(msg);
    }

    /**
     * Unlike diy, this carries no name, id or path, and uses code 114 instead of 113.
     */
    public static void sendDiy() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DIY_SHOW_QRY);
        EventBus.getDefault().post(msg);
    }

    /**
     * The item goes under "resultItem", unlike the "item" key used by the other senders of a
     * parcelable.
     */
    public static void closeSearch(AccompanyModel item) {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE);
        b.putParcelable("resultItem", item);
        EventBus.getDefault().post(msg);
    }

    /**
     * Sends an AccompanyModel under "item", whereas closeSearch sends the same type under
     * "resultItem".
     */
    public static void myUpload(AccompanyModel item) {
        Bundle b = new Bundle();
        b.putParcelable("item", item);
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_MY_UPLOAD);
        EventBus.getDefault().post(msg);
    }

    /**
     * Like sendDontai, stopService, qryProduct, queryDownLoad and sendDiy, this sends an empty
     * bundle.
     */
    public static void closeDiyTemplate() {
        Bundle b = new Bundle();
        EventBusMsg msg = new EventBusMsg(b, EVENTBUSMSG_DIY_SUCCESS_CLOSE);
        EventBus.getDefault().post(msg);
    }
}
