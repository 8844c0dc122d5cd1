package com.zalnolin.yinyuehui.util;

import android.text.TextUtils;

import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;

import java.io.File;
import java.util.List;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Downloads of songs and accompaniments (with their lyrics) into basePath, recorded in the
 * local tables.
 */
public class FileDownLoadUtil {

    /** Folder of downloaded songs, accompaniments and lyrics ("name.lrc"), ending with the separator. */
    public static String basePath = AppConfig.STORAGE_DIR + "download" + File.separator;

    public static AccompanyDao getBzDao() {
        return new AccompanyDao(MusicApp.getInstance());
    }

    /**
     * Downloads a song: listed as downloading (type 1) at once, as done (type 2, url the local
     * file) when the file is complete, then fetches its lyrics; dropped from the list on failure.
     * Each change of the list is announced with EventBusFatory.queryDownLoad.
     */
    public static void download(String url, String downLoadId, final String name, String musicId,
                                String imgUrl, Integer isCollect, final String lrcUrl) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("暂无可下载的歌曲");
            return;
        }
        final DownLoadDao dao = new DownLoadDao(MusicApp.getInstance());
        if (dao.findById(downLoadId) != null) {
            ToastUtils.show("已经在下载列表中");
            return;
        }
        final DownLoadModel model = new DownLoadModel();
        model.setDowoLoadId(downLoadId);
        model.setName(name);
        model.setUrl(url);
        model.setImgUrl(imgUrl);
        model.setIsCollect(isCollect);
        model.setLrcUrl(lrcUrl);
        model.setType(1);
        dao.save(model);
        EventBusFatory.queryDownLoad();
        ToastUtils.show("已加入下载列表");

        final String file = basePath + fileName(name) + extension(url);
        FileDownloader.getImpl().create(StringUtil.getVideoRealUrl(url)).setPath(file, false).setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                model.setUrl(file);
                model.setType(2);
                dao.save(model);
                EventBusFatory.queryDownLoad();
                downloadLrc(lrcUrl, name, null);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                dao.delete(model);
                EventBusFatory.queryDownLoad();
                ToastUtils.show("下载失败");
            }
        }).start();
    }

    /**
     * Downloads an accompaniment: saved with status "1", then with status "2" and the local
     * file as accPath; reports through EventBusFatory.downLoadSuccess, then fetches the lyrics
     * and reports their local path through downLoadSuccessLrc. One already saved is not fetched
     * again.
     */
    public static void downloadBz(String url, final String name, final AccompanyModel model, String accId, int type) {
        final AccompanyDao dao = getBzDao();
        List<AccompanyModel> saved = dao.findByAccId(accId);
        if (!saved.isEmpty()) {
            AccompanyModel old = saved.get(0);
            if ("2".equals(old.getStatus())) {
                model.setAccPath(old.getAccPath());
                model.setLrcPath(old.getLrcPath());
                model.setStatus("2");
                EventBusFatory.downLoadSuccess(true);
            }
            return;
        }
        model.setType(type);
        model.setStatus("1");
        model.setTime(TimeUtils.getCurrentTime());
        dao.save(model);

        final String file = basePath + fileName(name) + extension(url);
        FileDownloader.getImpl().create(StringUtil.getVideoRealUrl(url)).setPath(file, false).setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                model.setAccPath(file);
                model.setStatus("2");
                dao.save(model);
                EventBusFatory.downLoadSuccess(true);
                downloadLrc(model.getLrcPath(), name, model);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                dao.deleteAccompany(model);
                EventBusFatory.downLoadSuccess(false);
            }
        }).start();
    }

    /**
     * Fetches lyrics to basePath + name + ".lrc"; for an accompaniment, stores and reports the path.
     */
    private static void downloadLrc(String lrcUrl, String name, final AccompanyModel accompany) {
        if (TextUtils.isEmpty(lrcUrl)) {
            return;
        }
        final String file = basePath + fileName(name) + ".lrc";
        FileDownloader.getImpl().create(StringUtil.getVideoRealUrl(lrcUrl)).setPath(file, false).setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                if (accompany != null) {
                    accompany.setLrcPath(file);
                    getBzDao().save(accompany);
                    EventBusFatory.downLoadSuccessLrc(file);
                }
            }
        }).start();
    }

    private static String fileName(String name) {
        return StringUtil.getValue(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * The URL's file extension, ".mp3" when it has none.
     */
    private static String extension(String url) {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot >= 0 && last.length() - dot <= 5 ? last.substring(dot) : ".mp3";
    }
}
