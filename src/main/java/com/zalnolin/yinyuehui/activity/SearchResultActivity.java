/*
 * Shows paged search results for a keyword passed in the intent: playable records that open detail
 * screens, or, when the "isRecord" extra is true, accompaniments that can be downloaded. Both
 * searches share pageNum, pageSize and the records list. Pull-to-refresh resets the page to 1,
 * load-more increments it, and each successful response rebuilds the list adapter. Tapping an
 * accompaniment saves it to the local database and downloads its audio, then its lyric file. The
 * outcome arrives as an EventBus message that either closes this screen or restores the content
 * view, which is why the activity registers in onCreate and unregisters in onDestroy.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Record;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.TimeUtils;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索页面
 */
public class SearchResultActivity extends BaseActivity {

  /**
   * Sent unchanged as searchName on every page request, including the first load, refresh and
   * load-more.
   */
  private String searchContent;//传递过来的数据，源关键字

  private ListView resultList;
  private TextView emptyView;

  /**
   * 1-based page index. Both success handlers treat page 1 as a fresh search and clear records
   * before appending.
   */
  private int pageNum = 1;
  private int pageSize = AppConfig.MAX_LIMIT;

  private LoadMoreListViewContainer loadMoreContainer; // 上拉加载更多
  private PtrClassicFrameLayout refreshLayout;//下拉刷新布局

  /**
   * Holds every page loaded so far. Each adapter built in a success handler is backed by this same
   * list, so clearing or appending here changes what the list shows.
   */
  private List<Record> records = new ArrayList<>();

  /**
   * Read from the "isRecord" extra. When true, every search path (first load, refresh and
   * load-more) calls searchAccompany instead of searchRecords.
   */
  private boolean isRecordSearch;

  /**
   * Base folder for downloaded accompaniment and lyric files. resolveDownloadPath builds file
   * paths under it and rejects names that resolve outside it.
   */
  public static String downloadDir = AppConfig.STORAGE_DIR + "music" + File.separator;


  //当前点下载的model
  private AccompanyModel pendingAccompany;

  @Override
  public int getLayoutId() {
    return R.layout.activity_search_result;
  }

  @Override
  public void initViews() {

    // bindListeners dereferences refreshLayout and loadMoreContainer, which are only assigned in
    // initData, so this relies on initData having run before initViews.
    bindListeners();
  }

  @Override
  public void initData() {
    setTitle("搜索结果");

    isRecordSearch = getIntent().getBooleanExtra("isRecord", false);

    searchContent = getIntent().getStringExtra("searchContent");

    refreshLayout = findViewById(R.id.ptr_search);

    loadMoreContainer = findViewById(R.id.loadmore_search);

    resultList = findViewById(R.id.lv_search);
    emptyView = findViewById(R.id.tv_search_empty);

    // The ListView shows this view by itself whenever its adapter has no rows, so an empty result
    // needs no extra handling.
    resultList.setEmptyView(emptyView);
    emptyView.setText("无此项内容");

  }

  @Override
  public void onAfterViews() {
    super.onAfterViews();
    // Only the first search passes true as the loading flag to NetClient; refresh and load-more
    // pass false because their own widgets already show progress.
    if (isRecordSearch) {
      searchAccompany(true, searchContent);
    } else {
      searchRecords(true, searchContent);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this registration, onEventMainThread would never receive the download result, and
    // the loading view shown on a row tap would stay up.
    EventBus.getDefault().register(this);


  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);

  }

  /**
   * 这个监听的是下载通知过来的消息
   */
  @Subscribe
  public void onEventMainThread(EventBusMsg msg) {
    // Only the download-result code is handled, and a message without a Bundle is ignored. On
    // success, pendingAccompany (set by the last tapped row) is passed to closeSearch before
    // finishing. On failure, only the loading view is dismissed, so the user can tap again.
    if (msg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS) {
      if (null != msg.getBd()) {
        boolean success = msg.getBd().getBoolean("success");
        lib.util.log.Logger.logMessage("下载监听：" + success);

        if (success) {
          statefulLayout.showContent();

          ToastUtils.show("下载成功");
          //关掉搜索页面
          EventBusFatory.closeSearch(pendingAccompany);
          finish();
        } else {
          statefulLayout.showContent();
          ToastUtils.show("下载失败请重试");
        }
      }
    }
  }


  @SuppressWarnings("all")
  private void downloadAccompany(final AccompanyModel music) {
    //开始下载
    lib.util.log.Logger.logMessage("下载的信息：" + music.toString());


    //检查db中是否已经存在

    List<AccompanyModel> dbMusics = FileDownLoadUtil.getBzDao().findByAccId(music.getAccId());

    // An accompaniment already stored under the same accId is not downloaded again; only a toast
    // is shown.
    if (null != dbMusics && dbMusics.size() > 0) {
      //已经存在
      ToastUtils.show("已经添加到下载列表");
    } else {
      // A null path means the name resolves outside downloadDir or could not be canonicalized.
      // This is reported like a download error, before anything is saved.
      final String accFile = resolveDownloadPath(music.getAccName(), ".mp3");
      if (null == accFile) {
        EventBusFatory.downLoadSuccess(false);
        return;
      }

      //先加到db,再下载伴奏
      music.setStatus("1");
      music.setTime(TimeUtils.getCurrentTime());

      FileDownLoadUtil.getBzDao().save(music);

      // The false argument to setPath tells FileDownloader that accFile is the full target file
      // path, not a directory.
      FileDownloader.getImpl().create(music.getAccPath()).setPath(accFile, false).setListener(new FileDownloadListener() {
        @Override
        protected void started(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
          //更改状态

          music.setStatus("2");
          // accPath is replaced with the local file path, so the saved model points at disk
          // instead of the remote URL. The lyric download starts only after the audio has finished
          // and been saved.
          music.setAccPath(accFile);
          FileDownLoadUtil.getBzDao().save(music);

          downloadLyric(music);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
          e.printStackTrace();
          //下载出错，需要在db中删除
          FileDownLoadUtil.getBzDao().deleteAccompany(music);

          EventBusFatory.downLoadSuccess(false);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
          lib.util.log.Logger.logMessage("下载进度伴奏:" + soFarBytes + "," + totalBytes);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
      }).start();
    }

  }


  /**
   * Returns downloadDir + name + extension only if its canonical form lies inside the canonical
   * downloadDir. E.g. name "song" gives .../music/song.mp3 and is accepted, while "../song"
   * canonicalizes to the parent folder and yields null. A separator is appended to the base before
   * the prefix check, so a sibling such as .../music2 does not pass. The returned string is the
   * uncanonicalized path.
   */
  private static String resolveDownloadPath(String name, String extension) {
    String path = downloadDir + name + extension;
    try {
      String base = new File(downloadDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
        return null;
      }
    } catch (IOException e) {
      return null;
    }
    return path;
  }


  private void downloadLyric(final AccompanyModel music) {
    // By this point the audio is downloaded and saved, so a rejected lyric path still reports
    // overall success.
    final String lrcFile = resolveDownloadPath(music.getAccName(), ".lrc");
    if (null == lrcFile) {
      EventBusFatory.downLoadSuccess(true);
      return;
    }
    FileDownloader.getImpl().create(music.getLrcPath()).setPath(lrcFile, false).setListener(new FileDownloadListener() {

      @Override
      protected void started(BaseDownloadTask task) {

      }

      @Override
      protected void completed(BaseDownloadTask task) {
        // lrcPath, like accPath, is switched from the remote URL to the local file before the row
        // is saved again.
        music.setLrcPath(lrcFile);
        music.setStatus("2");

        FileDownLoadUtil.getBzDao().save(music);
        EventBusFatory.downLoadSuccess(true);
      }

      @Override
      protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

      }

      @Override
      protected void error(BaseDownloadTask task, Throwable e) {
        // A lyric failure still counts as success, because the audio file and its database row are
        // already complete.
        EventBusFatory.downLoadSuccess(true);
      }

      @Override
      protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }

      @Override
      protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }

      @Override
      protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        lib.util.log.Logger.logMessage("下载进度歌词:" + soFarBytes + "," + totalBytes);
      }

      @Override
      protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

      }

      @Override
      protected void warn(BaseDownloadTask task) {

      }
    }).start();
  }


  /**
   * Null-checked because callers pass the field, which is only assigned in initData.
   */
  private void stopRefresh(PtrClassicFrameLayout refreshLayout) {
    if (refreshLayout != null) {
      refreshLayout.refreshComplete();
    }
  }

  private void bindListeners() {

    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the result list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, resultList, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // Resetting to page 1 makes the success handler clear records, so the refreshed first page
        // replaces the old list.
        pageNum = 1;

        if (isRecordSearch) {
          searchAccompany(false, searchContent);
        } else {
          searchRecords(false, searchContent);
        }
      }
    });

    //加载更多
    loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
      @Override
      public void onLoadMore(LoadMoreContainer loadmoreContainer) {
        // The page index advances before the request, so the response is appended to records
        // rather than replacing them.
        pageNum++;
        if (isRecordSearch) {
          searchAccompany(false, searchContent);
        } else {
          searchRecords(false, searchContent);
        }
      }
    });


    //是否自动加载更多，false:则滑动到视图底部，需外部点一次
    loadMoreContainer.setAutoLoadMore(true);
  }




  /**
   * 关键字搜索伴奏
   */
  private void searchAccompany(boolean isLoading, String searchName) {
    // The request carries the stored user id, the keyword and the current paging values. Only
    // pageNum changes between refresh and load-more calls.
    Map<String, Object> reqParamMap = new HashMap<>();
    reqParamMap.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
    reqParamMap.put("searchName", searchName);

    reqParamMap.put("pageNum", pageNum);
    reqParamMap.put("pageSize", pageSize);

    new NetClient<List<Record>>(ApiUrls.OTHER_URL).sendReq("acc/search", new TypeToken<List<Record>>() {
    }.getType(), reqParamMap, new NetCallBack<List<Record>>() {
      @Override
      public void onFailure(BaseResBody error) {
        statefulLayout.showContent();
        stopRefresh(refreshLayout);

        ToastUtils.show(StringUtil.getValue(error.getMsg()));
      }

      @Override
      public void onSuccess(List<Record> baseRes, String msg) {

        statefulLayout.showContent();
        stopRefresh(refreshLayout);

        // Page 1 replaces the list; any later page appends to it.
        if (1 == pageNum) {
          records.clear();
        }

        //只有请求成功才处理
        if (null != baseRes) {
          records.addAll(baseRes);

          // The first argument tells the container the whole result is empty. The second keeps
          // load-more enabled only when a full page came back, e.g. a response shorter than
          // pageSize ends paging.
          loadMoreContainer.loadMoreFinish(records.size() == 0, baseRes.size() == pageSize);
        }else{
          // A null body ends paging, and the empty flag reflects whatever earlier pages left in
          // records.
          loadMoreContainer.loadMoreFinish(records.size() == 0, false);
        }

        //适配器
        CommonAdapter<Record> adapter = new CommonAdapter<Record>(SearchResultActivity.this, R.layout.item_search_result, records) {
          @Override
          protected void convert(ViewHolder holder, final Record record, int position) {
            holder.setText(R.id.tvMusicName, StringUtil.getValue(record.getAccName()));
            // Accompaniment rows show only the name; the type label and picture are hidden.
            holder.setVisible(R.id.tvMusicNameType, false);
            holder.setVisible(R.id.ivPic, false);

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // This loading view stays up until onEventMainThread receives the download result.
                statefulLayout.showLoading("下载中,请稍等");

                // Kept in a field so that the event handler can pass the same model to closeSearch
                // after a successful download. The type is fixed at 1 for these rows.
                pendingAccompany = new AccompanyModel();

                pendingAccompany.setLrcPath(record.getLrcPath());
                pendingAccompany.setAccName(record.getAccName());
                pendingAccompany.setAccId(record.getAccId());
                pendingAccompany.setType(1);
                pendingAccompany.setAccPath(record.getAccPath());

                downloadAccompany(pendingAccompany);

                FileDownLoadUtil.downloadBz(pendingAccompany.getAccPath(), pendingAccompany.getAccName(),
                    pendingAccompany, pendingAccompany.getAccId(), pendingAccompany.getType());
              }
            });
          }
        };

        resultList.setAdapter(adapter);
        resultList.setEmptyView(emptyView);
      }
    }, statefulLayout, isLoading);

  }


  //关键字搜索音乐
  private void searchRecords(boolean isloading, String search) {
    // Built with the same parameters as searchAccompany, but sent to the "search" endpoint on
    // HOME_URL.
    Map<String, Object> reqParamMap = new HashMap<>();
    reqParamMap.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
    reqParamMap.put("searchName", search);

    reqParamMap.put("pageNum", pageNum);
    reqParamMap.put("pageSize", pageSize);

    new NetClient<List<Record>>(ApiUrls.HOME_URL).sendReq("search", new TypeToken<List<Record>>() {
    }.getType(), reqParamMap, new NetCallBack<List<Record>>() {
      @Override
      public void onFailure(BaseResBody error) {
        statefulLayout.showContent();
        stopRefresh(refreshLayout);

        ToastUtils.show(StringUtil.getValue(error.getMsg()));
      }

      @Override
      public void onSuccess(List<Record> baseRes, String msg) {

        statefulLayout.showContent();
        stopRefresh(refreshLayout);

        // Page 1 replaces the list; any later page appends to it.
        if (1 == pageNum) {
          records.clear();
        }
        //只有请求成功才处理
        if (null != baseRes) {
          records.addAll(baseRes);

          // Load-more stays enabled only when the response filled a whole page.
          loadMoreContainer.loadMoreFinish(records.size() == 0, baseRes.size() == pageSize);
        }else{
          loadMoreContainer.loadMoreFinish(records.size() == 0, false);
        }

        //适配器
        CommonAdapter<Record> adapter = new CommonAdapter<Record>(SearchResultActivity.this, R.layout.item_search_result, records) {
          @Override
          protected void convert(ViewHolder holder, final Record record, int position) {
            // Record rows show the name, the type description and a picture, all three of which
            // accompaniment rows hide.
            holder.setText(R.id.tvMusicName, StringUtil.getValue(record.getRecordName()));
            holder.setText(R.id.tvMusicNameType, StringUtil.getValue(record.getTypeDesc()));
            ImageView imageView = holder.getView(R.id.ivPic);

            // The image URL is first resolved by StringUtil.getPicRealUrl. Glide shows the app
            // logo until the image loads.
            com.bumptech.glide.Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(record.getImgUrl()))
                .placeholder(R.mipmap.logo)
                .into(imageView);

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                //音乐
                if(1 == record.getType().intValue()){
                  Intent intent = new Intent(SearchResultActivity.this, MusicInfoActivity.class);
                  intent.putExtra("musicId", record.getRecordId());
                  intent.putExtra("imgUrl", record.getImgUrl());

                  startActivity(intent);

                }else if(2 == record.getType().intValue()){
                  Intent intent = new Intent(SearchResultActivity.this, RadioInfoActivity.class);
                  intent.putExtra("pgId", record.getRecordId());
                  startActivity(intent);

                }else if(3 == record.getType().intValue()){//视频
                  Intent intent = new Intent(SearchResultActivity.this, VideoInfoActivity.class);
                  intent.putExtra("videoId", record.getRecordId());
                  intent.putExtra("imgUrl", record.getImgUrl());

                  startActivity(intent);

                }else if(4 == record.getType().intValue()){//音乐人
                  Intent intent = new Intent(SearchResultActivity.this, MusicerInfoActivity.class);
                  intent.putExtra("musicUserId", record.getRecordId());

                  startActivity(intent);

                }else if(5 == record.getType().intValue()){//歌单
                  Intent intent = new Intent(SearchResultActivity.this, SongListActivity.class);
                  intent.putExtra("musicSheetId", record.getRecordId());
                  intent.putExtra("musicSheetName", record.getRecordName());
                  intent.putExtra("musicCover", record.getImgUrl());

                  startActivity(intent);

                }else if(6 == record.getType().intValue()){

                  Intent intent = new Intent(SearchResultActivity.this, MusicInfoActivity.class);
                  intent.putExtra("musicId", record.getRecordId());
                  intent.putExtra("imgUrl", record.getImgUrl());

                  startActivity(intent);

                }
              }
            });
          }
        };

        resultList.setAdapter(adapter);
        resultList.setEmptyView(emptyView);

      }
    }, statefulLayout, isloading);
  }

}
