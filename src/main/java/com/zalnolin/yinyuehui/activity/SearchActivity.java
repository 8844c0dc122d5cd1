/*
 * Shows recent searches as colored tags and opens SearchResultActivity for a typed or tapped
 * query, forwarding the "isRecord" flag this screen was opened with. Queries submitted with Enter
 * are saved to SearchItemDao with a timestamp; onResume reloads the history and shows at most the
 * first seven items. Clearing history deletes every stored item and resets the tags to an empty
 * list. While alive the screen listens on EventBus, and a DOWNLOAD_SUCCESS_CLOSE message returns
 * its "resultItem" parcelable as RESULT_OK and closes.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.database.SearchItemDao;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.db.SearchItemModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.wanlian.yinyuehui.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseActivity {
    /**
     * Backs the tag adapter; replaced in onResume, so tag positions index into the capped list.
     */
    private List<SearchItemModel> searchItems = new ArrayList<>();
    private TagFlowLayout tagCloudView;
    private LayoutInflater inflater;
    private SearchTagAdapter tagAdapter;
    private EditText searchEdit;
    private SearchItemDao historyStore;

    private boolean isRecord;

    /**
     * Five drawables, filled in initData, from which each tag picks a background.
     */
    private List<Integer> tagBackgrounds = new ArrayList<>();

    /**
     * nextInt(4) yields 0 to 3, and the modulo by 5 plus 0 leave that unchanged, e.g. 3 % 5 + 0 =
     * 3, so the index stays within the first four backgrounds.
     */
    private int randomTagIndex() {
        return new Random().nextInt(4) % (4 - 0 + 1) + 0;
    }
    /**
     * Full number of stored items before the seven-item cap; 0 when history is empty.
     */
    private int historyCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews() {
        // tagCloudView is assigned in initData, so this must run after it or throw a
        // NullPointerException.
        tagCloudView.setOnTagClickListener( new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                // Tapping a tag searches its text directly and adds no history entry, unlike the
                // Enter path.
                intent.putExtra("searchContent", searchItems.get(position).getContent());
                intent.putExtra("isRecord", isRecord);
                searchEdit.setText(searchItems.get(position).getContent());
                searchEdit.setSelection(searchEdit.getText().toString().length());

                startActivity(intent);
                // Returning false reports the tap as not consumed to TagFlowLayout.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        setTitle("搜索");
        setTitlebarVisible(false);
        isRecord = getIntent().getBooleanExtra("isRecord", false);

        tagBackgrounds.add(R.drawable.tag_bg);
        tagBackgrounds.add(R.drawable.tag_bg_blue);
        tagBackgrounds.add(R.drawable.tag_bg_green);
        tagBackgrounds.add(R.drawable.tag_bg_red);
        tagBackgrounds.add(R.drawable.tag_bg_yellow);

        historyStore = new SearchItemDao(this);
        tagCloudView = (TagFlowLayout) findViewById(R.id.tag_cloud_view);
        inflater = LayoutInflater.from(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.iv_cancle).setOnClickListener(this);
        findViewById(R.id.iv_search_clean_hist).setOnClickListener(this);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down half of Enter, so one press triggers one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(SearchActivity.this
                                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Blank or whitespace-only input is ignored, but a non-blank query is passed
                    // untrimmed.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        search(searchEdit.getText().toString());
                    }
                }
                // False in every case, so the key still reaches the edit text's normal handling.
                return false;
            }
        });
    }

    private void search(String searchContent) {
        SearchItemModel searchItem = new SearchItemModel();
        searchItem.setContent(searchContent);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // Timestamp in the pattern "yyyy-MM-dd HH:mm:ss", using the device's default time zone.
        searchItem.setTime(formatter.format(date));
        // Saved before the result screen starts, so onResume on return finds the new entry.
        historyStore.saveSearchItem(searchItem);

        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("isRecord", isRecord);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_cancle:
                finish();
                break;
            case R.id.iv_search_clean_hist:
                // Deletes every stored item, then swaps in a fresh adapter over the emptied list
                // so the tags disappear at once.
                historyStore.deleteSearchItems(historyStore.getAllSearchItems());

                searchItems.clear();
                tagAdapter = new SearchTagAdapter(searchItems);
                tagCloudView.setAdapter( tagAdapter);
                tagAdapter.notifyDataChanged();
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach this activity only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg eventBusMsg) {
        // Messages with any other code are ignored.
        if (eventBusMsg.getMsgCode() == EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE){
            lib.util.log.Logger.logMessage("测试的结果:" + eventBusMsg.getBd().getParcelable("resultItem").toString());
            Intent intent = new Intent();
            // The result intent carries the received item under the same "resultItem" key.
            intent.putExtra("resultItem",((Parcelable )eventBusMsg.getBd().getParcelable("resultItem")));
            SearchActivity.this.setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }


    class SearchTagAdapter extends TagAdapter<SearchItemModel> {
        public SearchTagAdapter(List<SearchItemModel> list) {
            super(list);
        }


        @Override
        public View getView(FlowLayout parent, int position, SearchItemModel item) {
            View view = inflater.inflate(R.layout.item_tag, tagCloudView, false);
            TextView tagContent = (TextView) view.findViewById(R.id.tv_info);
            tagContent.setText(item.getContent());
            // Each getView call picks a fresh random background, so a tag's color can change
            // whenever the adapter redraws.
            int index = randomTagIndex();
            int tagBgId = tagBackgrounds.get(index);
            tagContent.setBackground(getResources().getDrawable(tagBgId));
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchItems = historyStore.getAllSearchItems();
        // With no history the method returns before touching the adapter, leaving the tag view as
        // it was.
        if (searchItems == null || searchItems.size() == 0) {
            historyCount = 0;
            return;
        }
        historyCount = searchItems.size();

        // subList keeps the first seven items in the order getAllSearchItems returned them; with
        // 10 stored, historyCount is 10 and 7 tags show.
        if (searchItems.size() > 7) {
            searchItems = searchItems.subList(0, 7);
        }
        tagAdapter = new SearchTagAdapter(searchItems);
        tagCloudView.setAdapter( tagAdapter);
        tagAdapter.notifyDataChanged();
    }
}
