/*
 * Drives the now-playing screen. It takes song details from the launching intent, records the song
 * in the recent-play database, and either hands the song to the bound play service or shows what
 * the service is already playing. The service reports back through the MusicPlayerListener
 * callbacks, which update the seek bar, the time labels, the spinning cover and the lyric view.
 * The seek bar and the buttons send commands the other way through getPlayService(). The fields
 * musicId, songTitle, coverPath and artist hold the current song; intent data, service callbacks
 * and EventBus play-list messages all overwrite them, and the download, share, like and
 * add-to-sheet actions read them. Lyrics come from a title-named .lrc file under
 * FileDownLoadUtil.basePath, which is downloaded first when it is absent.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import lib.util.log.Logger;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.PlayPagerAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.e.PlayMode;
import com.zalnolin.yinyuehui.f.LrcDownloadTask;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.service.MusicPlayerListener;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.ImageUtils;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.AddToSongSheetDialog;
import com.zalnolin.yinyuehui.widget.AlbumCoverView;
import com.zalnolin.yinyuehui.widget.IndicatorLayout;
import com.zalnolin.yinyuehui.widget.LrcLine;
import com.zalnolin.yinyuehui.widget.LrcParser;
import com.zalnolin.yinyuehui.widget.LrcView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;
import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity implements the pager, seek-bar and player listener interfaces itself, so one object
 * receives page changes, seek gestures and service playback events. Button clicks reach onClick
 * once bindTitlebarClicks has registered this activity on each view.
 */
public class PlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, MusicPlayerListener {

    /**
     * Bound to the main looper so posted runnables touch views on the UI thread. In this class it
     * only re-enables the back arrow after onBackPressed.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView backgroundView;
    private ImageView playBackButton;
    private TextView titleView;
    private TextView artistView;
    private ViewPager pager;
    private IndicatorLayout indicator;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView modeButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private AlbumCoverView albumCover;
    private LrcView lrcView;
    private AudioManager audioManager;
    private List<View> pages;

    private TextView headerTitleView;
    private ImageView menuButton;
    private ImageView backButton;
    private ImageView downloadButton;
    private TextView topArtistView;
    private ImageView shareButton;//分享
    private ImageView likeButton;//点赞
    private ImageView addSongButton;//添加到歌单
    /**
     * Progress in milliseconds at which the current-time label was last rewritten.
     * onPositionChanged rewrites the label only once playback is 1000 ms past this value. A seek
     * or a new song resets it.
     */
    private int lastPosition;
    private MusicDao recentDao;
    private String songTitle;
    private String musicPath;
    private String coverPath;
    private String musicId;
    /**
     * 1 means the song is liked and any other value means it is not. It is read from the
     * "isCollect" extra with default 0, drives updateLikeIcon, and is stored with recent entries
     * and downloads.
     */
    private int collectState;
    private String artist;
    /**
     * Read from the "isVip" extra with default 0; it is only copied into the recent-play entry.
     */
    private int vipFlag;
    private String lrcPath;

    /**
     * Defaults to true when the intent carries no "autoPlay" extra.
     */
    private boolean autoPlay;//自动播放歌曲
    private Music currentMusic;

    /**
     * Rebuilt each time a share platform is picked. It is kept as a field so the cover-image
     * callback can attach the thumbnail before sharing.
     */
    private UMWeb shareWeb;

    /**
     * playPause toggles, so the same button pauses a playing song and resumes a paused one.
     * Nothing happens while no service is bound.
     */
    private void play() {
        if (getPlayService() != null) {
            getPlayService().playPause();
        }
    }

    private void playPrevious() {
        if (getPlayService() != null) {
            getPlayService().prev();
        }
    }

    //保存到先前播放做本地播放列表
    private void saveToRecent() {
        // Only songs with a non-empty path are recorded. The entry gets musicType 1 and the
        // current local time formatted as yyyy-MM-dd HH:mm:ss. updateMusicList is then called on
        // the service when one is bound.
        if (!TextUtils.isEmpty(musicPath)) {
            Music m = new Music();
            m.setTitle(songTitle);
            m.setMusicId(musicId);
            m.setCoverPath(coverPath);
            m.setPath(musicPath);
            m.setIsCollect(collectState);
            m.setArtist(artist);
            m.setLrcPath(lrcPath);
            m.setMusicType(1);
            m.setIsVip(vipFlag);
            m.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            recentDao.saveMusic(m);

            if (getPlayService() != null) {
                getPlayService().updateMusicList();
            }
        }
    }

    /**
     * 初始化分享Listener
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The toast uses the application instance from MusicApp as its context rather than
            // this activity.
            Logger.logTagged("plat","platform"+platform);
            Toast.makeText(MusicApp.getInstance(),platform+" 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicApp.getInstance(),platform+" 分享失败啦", Toast.LENGTH_SHORT).show();
            // The SDK may pass no throwable, so the message is logged only when one is present.
            if(t!=null){
                Logger.logTagged("throw","throw:"+t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicApp.getInstance(),platform+" 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The tag mirrors the icon: 1 for the red heart, 0 for the plain one. The img_dz branch of
     * onClick reads the tag to choose between cancelling and creating the like, so this method
     * must run before that button is clicked. Any collectState other than 1 maps to 0.
     */
    private void updateLikeIcon() {
        if (collectState == 1) {
            likeButton.setImageResource(R.mipmap.icon_heart_red_active);
            likeButton.setTag(1);
        } else {
            likeButton.setImageResource(R.mipmap.icon_heart_active);
            likeButton.setTag(0);
        }

    }

    /**
     * 加载歌词
     *
     * @param music
     */
    private void loadLrc(final Music music) {
        // The local file name is basePath plus the title plus ".lrc", so a title "Song" looks for
        // basePath + "Song.lrc". The remote lrc path is used only for the download. If the file's
        // canonical location falls outside the lyrics folder, no lookup or download happens and
        // only the no-lyrics hint is shown.
        String path = music.getLrcPath();
        final String savePath = FileDownLoadUtil.basePath + music.getTitle() + ".lrc";
        File lrcFile = new File(savePath);
        if (!isInLrcFolder(lrcFile)) {
            setLrcHint("暂无歌词");
            return;
        }
        // A cached file is shown at once. Clearing the pager tag makes any still-running download
        // for an earlier song discard its result.
        if (lrcFile.exists() && lrcFile.isFile()) {
            //如果在本地sd卡已经下载过此歌曲歌词了，就直接展示
            pager.setTag(null);
            setLrcContent(savePath);
        } else {
            // The pager tag works as a token. The download callbacks apply their result only while
            // the tag is still this exact Music object, compared by reference, which onPrepare
            // stores. A later loadLrc for another song replaces or clears the tag, so a slow
            // download for a previous song cannot overwrite the current lyrics.
            new LrcDownloadTask(path, music.getTitle()) {
                @Override
                public void onSuccess(@NonNull String savePath) {
                    if (pager.getTag() != music) {
                        return;
                    }
                    pager.setTag(null);
                    setLrcContent(savePath);
                    // Replaces the searching message that onPrepare set as the empty text.
                    setLrcHint("暂无歌词");
                }

                @Override
                public void onFailure(Exception e) {
                    if (pager.getTag() != music) {
                        return;
                    }
                    pager.setTag(null);
                    setLrcHint("暂无歌词");
                }

                @Override
                public void onPrepare() {
                    pager.setTag(music);
                    // An empty path makes setLrcContent pass null lines, which clears the previous
                    // song's lyrics while the search runs.
                    setLrcContent("");
                    setLrcHint("正在搜索歌词");
                }
            }.execute();
        }
    }

    private void setLrcHint(String hint) {
        lrcView.setEmptyText(hint);
    }

    /**
     * The folder is the canonical parent of basePath + ".lrc", which is the directory that
     * title-named lyric files resolve into. A separator is appended so that a sibling folder
     * sharing the same prefix does not match. For example "/a/lrc" becomes "/a/lrc/":
     * "/a/lrc/x.lrc" passes, but "/a/lrc2/x.lrc" fails. A missing parent or an IOException while
     * resolving paths returns false, and loadLrc treats that as no lyrics.
     */
    private static boolean isInLrcFolder(File file) {
        try {
            File folder = new File(FileDownLoadUtil.basePath + ".lrc").getCanonicalFile().getParentFile();
            if (folder == null) {
                return false;
            }
            String folderPath = folder.getPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 显示加入歌单对话框
     */
    private void showSheetPicker(boolean refresh, View view) {
        // Requests the first page of the user's song sheets, up to AppConfig.MAX_LIMIT entries,
        // with type 1. The tapped view stays disabled from the request until the request fails or
        // the dialog is dismissed, so repeated taps cannot start parallel requests or open stacked
        // dialogs.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", 1);
        params.put("pageSize", AppConfig.MAX_LIMIT);
        params.put("type", 1);
        view.setClickable(false);
        view.setEnabled(false);
        new NetClient<List<MusicSheet>>(ApiUrls.USER_URL)
                .sendReq("my/musicsheet", new TypeToken<List<MusicSheet>>() {
                        }.getType(),
                        params, new NetCallBack<List<MusicSheet>>() {
                            @Override
                            public void onSuccess(List<MusicSheet> data, String msg) {
                                // musicId is read when the response arrives, not when the button
                                // was tapped. If the song changed during the request, the dialog
                                // receives the new song's id.
                                statefulLayout.showContent();
                                Dialog dialog = new AddToSongSheetDialog(PlayActivity.this, data, statefulLayout, musicId);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        view.setClickable(true);
                                        view.setEnabled(true);
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void onFailure(BaseResBody error) {
                                statefulLayout.showContent();
                                view.setClickable(true);
                                view.setEnabled(true);
                                ToastUtils.show(StringUtil.getValue(error.getMsg()));
                            }
                        }, statefulLayout, refresh);
    }

    //切换播放模式
    private void switchPlayMode() {
        //获取对应类型
        PlayMode mode = PlayMode.fromValue(Preferences.getPlayMode());
        //更改类型
        switch (mode) {
            // Cycles the mode LOOP -> SHUFFLE -> SINGLE -> LOOP and shows a toast naming the new
            // mode. The result is then saved and the button icon refreshed.
            case LOOP:
                mode = PlayMode.SHUFFLE;
                ToastUtils.show(R.string.mode_shuffle);
                break;
            case SHUFFLE:
                mode = PlayMode.SINGLE;
                ToastUtils.show(R.string.mode_one);
                break;
            case SINGLE:
                mode = PlayMode.LOOP;
                ToastUtils.show(R.string.mode_loop);
                break;
        }
        //保存到本地
        Preferences.savePlayMode(mode.getValue());
        //更新播放切换按钮
        updatePlayModeIcon();
    }

    /**
     * Splits milliseconds into whole minutes and rounded seconds and zero-pads each below 10. For
     * example, 185400 ms gives minute 3 and a remainder of 5400 that rounds to 5, so "03:05".
     * Minutes are not capped at 59: 3725000 ms gives "62:05".
     */
    public static String formatDuration(int duration) {
        String res = "";
        long minute = duration / (60 * 1000);
        long second = Math.round((float)(duration % (60 * 1000)) / 1000);
        if (minute < 10) {
            res += "";
            res += "0";
        }
        res += (minute + ":");
        if (second < 10) {
            res += "0";
        }
        res += second;
        return res;
    }

    /**
     * Used for the current-time label during playback and after a seek. The total-time label uses
     * formatDuration instead.
     */
    private String formatProgress(long progress) {
        return TimeUtils.formatTime("mm:ss",progress);
    }

    /**
     * 本地lrc歌词文件
     *
     * @param fileName 文件名
     * @return
     */
    private List<LrcLine> readLrcFile(String fileName) {

        // This first open only tests that the file exists. A missing file, or any other throwable,
        // returns null, and setLrcContent hands null to the lyric view as no lines.
        try {
            //判断文件是否存在
            new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }catch (Throwable ignored){
            return null;
        }
        BufferedReader reader = null;
        try {
            // The lyric file is decoded as GBK, not the platform default charset.
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(fileName)), "gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        // Lines are rejoined with "\n" so the parser receives the whole text at once. A read error
        // returns null rather than partial content.
        do {
            try {
                String line = reader.readLine();
                if (line != null) {
                    builder.append(line + "\n");
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } while (true);

        return LrcParser.getInstance().parse(builder.toString());
    }

    /**
     * Intent extras read here: name, musicUrl, imgUrl, musicId, lrcPath, artist, isCollect
     * (default 0), autoPlay (default true) and isVip (default 0). saveToRecent runs as soon as the
     * fields are filled, before currentMusic is built from them.
     */
    private void initPlayback() {
        recentDao = new MusicDao(PlayActivity.this);

        lrcPath = getIntent().getStringExtra("lrcPath");
        artist = getIntent().getStringExtra("artist");
        songTitle = getIntent().getStringExtra("name");
        musicPath = getIntent().getStringExtra("musicUrl");
        coverPath = getIntent().getStringExtra("imgUrl");
        musicId = getIntent().getStringExtra("musicId");
        collectState = getIntent().getIntExtra("isCollect", 0);
        autoPlay = getIntent().getBooleanExtra("autoPlay", true);
        vipFlag = getIntent().getIntExtra("isVip", 0);

        saveToRecent();
        currentMusic = new Music();
        // Songs opened from the intent are always marked ONLINE.
        currentMusic.setType(Music.Type.ONLINE);
        currentMusic.setMusicId(musicId);
        currentMusic.setTitle(songTitle);
        currentMusic.setTitle(songTitle);
        currentMusic.setPath(musicPath);
        currentMusic.setCoverPath(coverPath);
        currentMusic.setArtist(artist);
        currentMusic.setLrcPath(lrcPath);

        // coverPath serves as both the blurred background and the round cover image.
        setTitlebarVisible(false);
        updateBackground(coverPath, currentMusic.getCoverPath(),
                StringUtil.getValue(songTitle));

        // With a song id, if the service is already playing that id only the UI is refreshed;
        // otherwise the song is handed to the service. play() calls playPause, which toggles, so it
        // runs only when the service is not already playing.
        if (!TextUtils.isEmpty(musicId)) {
            if (getPlayService() != null &&
                    getPlayService().getPlayingMusic() != null &&
                    getPlayService().getPlayingMusic().getMusicId().equals(musicId)) {
                onMusicChanged(getPlayService().getPlayingMusic());
            } else if (getPlayService() != null) {
                getPlayService().play(currentMusic);
            }

            if (autoPlay && getPlayService() != null && !getPlayService().isPlaying()) {
                play();
            }
        } else {//没有指定歌曲
            // With no song id and autoPlay false, the seek bar is reset and the first song in the
            // service's list is shown, but nothing is started.
            if (!autoPlay) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                if (getPlayService() != null
                        && getPlayService().getMusicList() != null
                        && getPlayService().getMusicList().size() > 0) {
                    currentMusic = getPlayService().getMusicList().get(0);
                    musicId = currentMusic.getMusicId();
                    updateBackground(currentMusic.getCoverPath(), currentMusic.getCoverPath(), StringUtil.getValue(currentMusic.getTitle()));
                }
            }
            // Whatever the service is playing then takes over. onMusicChanged ignores null, and
            // the block below overwrites musicId and the background. So the first-list-song view
            // from above remains only when nothing is playing.
            if (getPlayService() != null)
                onMusicChanged(getPlayService().getPlayingMusic());     //显示当前播放的音乐
            if (getPlayService() != null && getPlayService().getPlayingMusic() != null) {
                musicId = getPlayService().getPlayingMusic().getMusicId();
                updateBackground(getPlayService().getPlayingMusic().getCoverPath(), getPlayService().getPlayingMusic().getCoverPath(), StringUtil.getValue(getPlayService().getPlayingMusic().getTitle()));
            }
        }
    }

    /**
     * The stored mode value is passed straight through as the image level, so the button's
     * drawable picks its picture by that number.
     */
    private void updatePlayModeIcon() {
        int mode = Preferences.getPlayMode();
        modeButton.setImageLevel(mode);
    }

    /**
     * Builds a single page that holds both the cover and the lyric view. Tapping either one hides
     * it and shows the other.
     */
    private void initPager() {
        View albumCoverView = LayoutInflater.from(PlayActivity.this)
                .inflate(R.layout.fragment_play_page_cover, null);
        albumCover = albumCoverView.findViewById(R.id.album_cover_view);
        lrcView = albumCoverView.findViewById(R.id.lrc_view_single);
        // The spinning state starts out matching the service. Later changes come through
        // onPlayStarted and onPlayPaused.
        if (getPlayService() != null)
            albumCover.setPlayingState(getPlayService().isPlaying());
        initAudioManager();
        // The list has exactly one page, and setupViews adds one indicator per page.
        pages = new ArrayList<>(1);
        pages.add(albumCoverView);
        pager.setAdapter(new PlayPagerAdapter(pages));

        albumCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lrcView.setVisibility(View.VISIBLE);
                albumCover.setVisibility(View.GONE);
            }
        });

        lrcView.setOnLrcClickListener(new LrcView.OnLrcClickListener() {
            @Override
            public void onLrcClick() {
                lrcView.setVisibility(View.GONE);
                albumCover.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    public void initViews() {

    }

    /**
     * Every view must be found here before setupViews, bindTitlebarClicks or initPlayback use
     * them.
     */
    @Override
    public void initData() {
        topArtistView = findViewById(R.id.tv_musicer);
        shareButton = findViewById(R.id.ivLove);
        likeButton = findViewById(R.id.img_dz);
        addSongButton = findViewById(R.id.ivAddSong);
        downloadButton = findViewById(R.id.ivDownload);
        backButton = findViewById(R.id.ivBack);
        menuButton = findViewById(R.id.ivMenu);
        headerTitleView = findViewById(R.id.tvTitle);

        backgroundView = findViewById(R.id.iv_play_page_bg);
        playBackButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        artistView = findViewById(R.id.tv_artist);
        pager = findViewById(R.id.vp_play_page);
        indicator = findViewById(R.id.il_indicator);
        progressBar = findViewById(R.id.sb_progress);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        modeButton = findViewById(R.id.iv_mode);
        playButton = findViewById(R.id.iv_play);
        nextButton = findViewById(R.id.iv_next);
        prevButton = findViewById(R.id.iv_prev);
        setupViews();
        if (!TextUtils.isEmpty(artist))
            topArtistView.setText(artist);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // initPlayback uses progressBar, headerTitleView and other views found in initData, so those
        // must exist before it runs.
        initPlayback();
        // collectState is read from the intent in initPlayback, so the icon is set after that call.
        updateLikeIcon();
    }


    /**
     * Every button routes to this activity's onClick, and the seek bar and pager report to this
     * activity's listener methods.
     */
    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        downloadButton.setOnClickListener(this);
        playBackButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        pager.setOnPageChangeListener(this);
        shareButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        addSongButton.setOnClickListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A seek is applied only when the finger lifts, because onProgressChanged does nothing. The
     * service therefore sees one seek per drag. Progress is in milliseconds because
     * onDurationChanged sets the bar's max to the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == progressBar) {
            // When the service is not bound or nothing is playing or paused there is nothing to
            // seek, so the thumb goes back to 0.
            if (getPlayService() == null || !getPlayService().isPlaying() && !getPlayService().isPausing()) {
                seekBar.setProgress(0);
            } else {
                int progress = seekBar.getProgress();

                if (getPlayService() != null) {
                    getPlayService().seekTo(progress);
                }
                lrcView.seekTo(progress);
                currentTimeView.setText(formatProgress(progress));
                // Moving lastPosition to the seek target makes onPositionChanged count its
                // one-second step from the new spot.
                lastPosition = progress;
            }
        }
    }

    /**
     * This activity becomes the service's play-event listener only if a service is bound at this
     * point; otherwise this method does not register it.
     */
    protected void setupViews() {
        initPager();
        indicator.addIndicators(pages.size());
        updatePlayModeIcon();
        if (getPlayService() != null) {
            onMusicChanged(getPlayService().getPlayingMusic());
            getPlayService().setOnPlayEventListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the dot indicator in step with the selected pager page.
     */
    @Override
    public void onPageSelected(int position) {
        indicator.selectIndicator(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Resets the bar, lastPosition and the time label to the start, then loads the song's lyrics.
     * The play button and the cover show the playing state while the service is playing or still
     * preparing.
     */
    private void showMusic(Music music) {
        if (music == null) {
            return;
        }
        artist = music.getArtist();
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        topArtistView.setText(artist);

        progressBar.setProgress(0);
        lastPosition = 0;
        currentTimeView.setText(R.string.play_time_start);

        loadLrc(music);
        if (getPlayService().isPlaying() || getPlayService().isPreparing()) {
            playButton.setSelected(true);
            albumCover.start();
        } else {
            playButton.setSelected(false);
            albumCover.pause();
        }
    }

    @Override
    public void onPlayError(int error, int play) {

    }

    /**
     * Converts the buffer percentage into seek-bar units. With a max of 200000 ms and 40 percent,
     * the secondary progress becomes 200000 * 40 / 100 = 80000. Multiplying before dividing keeps
     * the integer result exact.
     */
    @Override
    public void onBufferChanged(int percent) {
        progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onPlayPaused() {
        playButton.setSelected(false);
        albumCover.pause();
    }

    /**
     * The bar and the lyrics follow every position update, but the label changes at most once per
     * second of playback. With lastPosition 5000, position 5600 leaves the label as it is, while
     * 6000 rewrites it and moves lastPosition to 6000.
     */
    @Override
    public void onPositionChanged(int position) {
        progressBar.setProgress(position);
        lrcView.updateTime(position);
        if (position - lastPosition >= 1000) {
            currentTimeView.setText(formatProgress(position));
            lastPosition = position;
        }
    }

    @Override
    public void onPlayStarted() {
        playButton.setSelected(true);
        albumCover.start();
    }

    /**
     * The bar's max is the duration in milliseconds, so positions from the service and seek
     * targets share one scale.
     */
    @Override
    public void onDurationChanged(int duration) {
        progressBar.setMax(duration);
        totalTimeView.setText(formatDuration(duration));
    }

    /**
     * Loads two images. backgroundPath goes through StringUtil.getPicRealUrl, then is blurred with
     * radius 25 and center-cropped into the page background. coverPath is loaded as-is, scaled to
     * a square of half the screen width, and cut to a circle for the album cover. The coverPath
     * field takes the background path, and the download and share actions later use that field.
     */
    private void updateBackground(String backgroundPath, String coverPath, String title) {
        headerTitleView.setText(StringUtil.getValue(title));
        this.coverPath = backgroundPath;
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(backgroundPath))
                .transform(new BlurTransformation(PlayActivity.this, 25),
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(PlayActivity.this))
                .into(backgroundView);


        Glide.with(MusicApp.getInstance())
                .load(coverPath)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        Bitmap cover = ImageUtils.createCircleImage(
                                ImageUtils.resizeImage(
                                        resource,
                                        ScreenUtils.getScreenWidth() / 2,
                                        ScreenUtils.getScreenWidth() / 2
                                )
                        );
                        albumCover.setCoverBitmap(cover);
                    }
                });
    }


    /**
     * An empty path clears the lines. Otherwise the file is read and parsed, and a null result
     * from readLrcFile is passed on unchanged.
     */
    private void setLrcContent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            lrcView.setLrcLines(null);
            return;
        }
        List<LrcLine> lines = readLrcFile(filePath);
        lrcView.setLrcLines(lines);
    }

    private void playNext() {
        if (getPlayService() != null) {
            getPlayService().next();
        }
    }

    /**
     * The back arrow stays disabled for 300 ms after a back press, so a quick second tap on it
     * does not fire another back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playBackButton.setEnabled(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playBackButton.setEnabled(true);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_mode:
                //切换播放模式，顺序播放->随机播放->单曲循环
                switchPlayMode();
                break;
            case R.id.iv_play:
                play();
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_prev:
                playPrevious();
                break;
            case R.id.ivBack:
                finish();
                break;
            // The download uses the current song fields, which onMusicChanged and the play-list
            // event keep pointed at the song on screen.
            case R.id.ivDownload:
                FileDownLoadUtil.download(musicPath, musicId, songTitle, musicId, coverPath, collectState, lrcPath);
                break;
            case R.id.ivLove:
                // When a platform is picked on the share board, the link is built from
                // ApiUrls.SHARE_URL, TYPE_PRIMARY and the current musicId. Sharing starts only
                // after the cover bitmap has loaded and been set as the thumbnail.
                new ShareAction(PlayActivity.this).withText("分享平台")
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                                shareWeb = new UMWeb(ApiUrls.SHARE_URL+ApiUrls.TYPE_PRIMARY+"&id="+musicId);
                                shareWeb.setTitle(songTitle);
                                shareWeb.setDescription(artist);
                                Glide.with(MusicApp.getInstance())
                                        .load(coverPath)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                                UMImage thumb = new UMImage(PlayActivity.this, resource);
                                                shareWeb.setThumb(thumb);
                                                new ShareAction(PlayActivity.this)
                                                        .withMedia(shareWeb)
                                                        .setPlatform(share_media)
                                                        .setCallback(shareListener)
                                                        .share();
                                            }
                                        });
                            }
                        }).open();
                break;
            case R.id.img_dz:
                // The tag comes from updateLikeIcon: 1 cancels the like, 0 creates one.
                if ((Integer) likeButton.getTag() == 1) {
                    InterfaceUtil.collectCancle(statefulLayout, musicId, -1, likeButton, false);
                } else if ((Integer) likeButton.getTag() == 0) {
                    InterfaceUtil.collectCreate(statefulLayout, musicId, -1, likeButton, false);
                }

                break;
            case R.id.ivMenu:
                // The menu button opens RecentPlayActivity.
                startActivity(new Intent(this, RecentPlayActivity.class));
                break;
            case R.id.ivAddSong:
                showSheetPicker(false, v);
                break;
        }
    }

    /**
     * Only EVENTBUSMSG_PLAY_MUSIC_LIST is handled. The Music parcelable under "item" becomes the
     * current song, its lyrics and background are loaded, and the service, if bound, is asked to
     * play it. Other codes are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        switch (msg.getMsgCode()) {
            case EventBusFatory.EVENTBUSMSG_PLAY_MUSIC_LIST:
                Music music = msg.getBd().getParcelable("item");
                musicId = music.getMusicId();
                songTitle = music.getTitle();
                coverPath = music.getCoverPath();
                currentMusic = music;
                loadLrc(currentMusic);
                setTitlebarVisible(false);
                updateBackground(coverPath, currentMusic.getCoverPath(), songTitle);
                if (getPlayService() != null)
                    getPlayService().play(currentMusic);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so the bus does not keep
        // delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy, so no event handler runs during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignores null. The id, title and cover fields are updated after the screen is redrawn, so the
     * download, share and add-to-sheet actions act on the song the service reports.
     */
    @Override
    public void onMusicChanged(Music music) {
        if (music == null) {
            return;
        }
        showMusic(music);
        musicId = music.getMusicId();
        songTitle = music.getTitle();
        coverPath = music.getCoverPath();
        updateBackground(music.getCoverPath(), music.getCoverPath(),
                StringUtil.getValue(music.getTitle()));
    }

    @Override
    public void onTick(long remaining) {

    }
}
