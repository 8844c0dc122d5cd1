/*
 * Builds a new DIY show: the user enters a name, fills a list of image rows (one DiyBean each) by
 * picking and uploading a picture for each row, optionally chooses music, and saves. initData
 * creates the first row, the footer's add button appends rows up to the "imgNum" limit from the
 * Intent, and tapping a row's picture stores its position in currentIndex before the single-image
 * picker opens. onActivityResult uploads the picked file, and the upload callback writes the
 * returned imgPath into the row at currentIndex. The music choice arrives as an EventBus message,
 * and submit posts everything to user/diy/create.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.zalnolin.yinyuehui.adapter.DiyAddAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.DiyBean;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiyListDetailAddActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise results from the image picker.
     */
    private int imgRequestCode=888;
    /**
     * Glide-based loader that the image picker uses to draw thumbnails.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    private TextView titleView;
    private TextView musicNameView;
    private EditText nameEdit;
    private TextView hintView;
    private ListView listView;
    private DiyAddAdapter adapter;
    /**
     * imgPaths and imgUrls grow by one entry per successful upload, in upload order; submit sends
     * diyBeans, not these lists.
     */
    private List<String> imgPaths=new ArrayList<>();
    private List<String> imgUrls=new ArrayList<>();
    private int minImgCount=1;
    private int maxImgCount=11;
    private List<DiyBean> diyBeans=new ArrayList<>();
    /**
     * Row that the next upload result is written into; set on each picture tap and read only when
     * the upload succeeds.
     */
    private  int currentIndex=0;

    /**
     * Maximum number of rows, taken from the "imgNum" extra with a default of 1.
     */
    private int imgLimit;

    private void submit(){

        if (TextUtils.isEmpty(nameEdit.getText().toString())){
            ToastUtils.show("请填写作品名称");
            return;
        }
          // missingImage becomes true when some row still has no uploaded path. An empty list passes
          // this check, but initData always starts with one row.
          boolean missingImage=false;
          if(diyBeans.size()<1){
              missingImage=false;
          }else{
              for (DiyBean bean:diyBeans){
                  if(TextUtils.isEmpty(bean.getUrl())){
                      missingImage=true;
                      break;
                  }
              }
          }
      if(missingImage){
          ToastUtils.show("请上传图片");
          return;
      }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // The DiyBean objects go into the request as they are; each url holds the server-side
        // imgPath returned by its upload.
        map.put("diyList", diyBeans);
        map.put("name",nameEdit.getText().toString());
        // The tag is set only when an EventBus music message carried a non-empty musicPath, so a
        // show without music is sent without that key.
        if(musicNameView.getTag()!=null) {
            map.put("musicPath", musicNameView.getTag());
        }
        NetClient<Void> client = new NetClient<>(ApiUrls.OTHER_URL);

        client.sendReq("user/diy/create", Void.class, map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg) {
                statefulLayout.showContent();
                EventBusFatory.sendDiy();
                ToastUtils.show(StringUtil.getValue(msg));
                EventBusFatory.closeDiyTemplate();
                finish();
            }

            @Override
            public void onFailure(BaseResBody errorRtnBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(errorRtnBody.getMsg()));
            }
        }, statefulLayout, true);

    }

    /**
     * Uses an exact comparison with imgLimit: with imgNum 3, rows 1 to 3 can exist and a fourth
     * add is refused with a toast. The caller must refresh the adapter.
     */
    private void addItem(){
        if(diyBeans.size()==imgLimit){
            ToastUtils.show("最多只能上传"+imgLimit+"张图片");
            return;
        }
        DiyBean item=new DiyBean();
        diyBeans.add(item);
    }

    private void openImgPicker(){

        // Single selection with the camera allowed and cropping turned off.
        ImgSelConfig config = new ImgSelConfig.Builder(this, imageLoader)
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.mipmap.back)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(false)
                .needCamera(true)
                .maxNum(1)
                .allImagesText("图片")
                .build();

        // The chosen path comes back through onActivityResult under imgRequestCode.
        ImgSelActivity.startActivity(this, config, imgRequestCode);
    }

    /**
     * A new row is added only when every existing row already has an image. Because rows start
     * with one empty entry and never lose a url, at most one row is ever empty.
     */
    private void addImageItem(){
        boolean missingImage=false;
        if(diyBeans.size()<1){
            missingImage=false;
        }else{
            for (DiyBean bean:diyBeans){
                    if(TextUtils.isEmpty(bean.getUrl())){
                        missingImage=true;
                        break;
                    }
            }
        }
        if(missingImage){
            ToastUtils.show("请上传图片");
            return;
        }
        addItem();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a loading state while the local file uploads; on success the returned imgPath is
     * recorded in imgPaths, in imgUrls after conversion by getPicRealUrl, and in the row at
     * currentIndex.
     */
    private void uploadImage(String path,boolean isMuti){

        NetClient<HashMap<String, String>> client = new NetClient<>(ApiUrls.OTHER_URL);
        statefulLayout.showLoading("上传中...");
        client.upImg(new File(path), HashMap.class, new NetCallBack<HashMap<String, String>>() {

            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                statefulLayout.showContent();
                // A response with no imgPath only restores the content view and changes no row.
                if(!TextUtils.isEmpty(data.get("imgPath"))){
                    imgPaths.add(data.get("imgPath").toString());
                    imgUrls.add(StringUtil.getPicRealUrl(data.get("imgPath").toString()));
                    // currentIndex is read when the response arrives, so a row tapped during the
                    // upload receives this image.
                    diyBeans.get(currentIndex).setUrl(data.get("imgPath").toString());
                    adapter.notifyDataSetChanged();
                }



            }

            @Override
            public void onFailure(BaseResBody errorRtnBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(errorRtnBody.getMsg()));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_diy_add;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        setTitle("新建DIY SHOW");
        imgLimit=getIntent().getIntExtra("imgNum",1);
        titlebar.setRightText("保存");

        titleView=(TextView)findViewById(R.id.tvMusicName);
        musicNameView=(TextView)findViewById(R.id.tvMusicNameRight);
        nameEdit=(EditText)findViewById(R.id.etMusicProductName);
        listView=(ListView)findViewById(R.id.lv_add_diy);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the tvAdd button; it is inflated without a parent and attached as a
        // list footer.
        View footView = inflater.inflate(R.layout.activity_diy_add_foot, null, false);
        listView.addFooterView(footView);
        // Footer clicks go to this activity's onClick, which dispatches on the view id.
        footView.findViewById(R.id.tvAdd).setOnClickListener(this);
        DiyBean item=new DiyBean();
        // Starts with one empty row for the user to fill.
        diyBeans.add(item);
        adapter=new DiyAddAdapter(this,diyBeans);
        listView.setAdapter(adapter);
        adapter.setListener(new DiyAddAdapter.OnDiyPicClickListener() {
            @Override
            public void onPicClick(DiyBean bean, int position) {
                // Remembered so that uploadImage knows which row to fill once the upload finishes.
                currentIndex=position;
                openImgPicker();
            }
        });
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // The music row is routed to onClick as well.
        findViewById(R.id.layout_add_music).setOnClickListener(this);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        submit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without data are ignored.
        if (requestCode == imgRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("result");
            if(pathList==null||pathList.size()==0){
                return;
            }
            // Each returned path is uploaded, and every upload writes to the same currentIndex
            // row.
            for (int i=0;i<pathList.size();i++){
                   uploadImage(pathList.get(i),true);
            }

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.layout_add_music:
                // Opens the recommendation list; the music choice returns through
                // onEventMainThread, not through an activity result.
                startActivity(new Intent(this,DiyListDetailAddReccomendActivity.class));
                break;

            case R.id.tvAdd:
                addImageItem();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        // The name and the path are applied independently, and an empty value leaves the earlier
        // one unchanged; musicId is read but not stored.
        if(msg.getMsgCode()== EventBusFatory.EVENTBUSMSG_DIY_SHOW){
            if(msg.getBd()!=null){
                String musicId=msg.getBd().getString("id");
                String musicName=msg.getBd().getString("name");
                String musicPath=msg.getBd().getString("musicPath");
                if(!TextUtils.isEmpty(musicName)){
                    musicNameView.setText(musicName);
                }
                if(!TextUtils.isEmpty(musicPath)){
                     musicNameView.setTag(musicPath);
                }

            }
        }
    }
}
