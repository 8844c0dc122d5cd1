/*
 * Drives an image-picking grid in which each ImageBean is either a picked image or, when its type
 * is -1, the add tile. The add tile shows the add-picture icon with the delete badge hidden and
 * passes taps to the OnAddImageClickListener. Any other entry shows its url image with a delete
 * badge. Deleting removes that bean from mDatas and redraws. Tapping an image opens
 * ImagePagerActivity on the urls of the real images.
 */
package com.zalnolin.yinyuehui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.ImagePagerActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.model.ImageBean;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

public class ImageGridAdapter extends CommonAdapter<ImageBean> {
    protected StatefulLayout statefulLayout;
    private OnAddImageClickListener listener;

    public ImageGridAdapter(Context context, List<ImageBean> models) {
        super(context, R.layout.item_dongtai_img, models);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final ImageBean item, final int position) {

        // Only type -1 is treated as the add tile; every other type value is treated as a real
        // image.
        if (-1 == item.getType()) {
            ImageView imageView = viewHolder.getView(R.id.ivPic);
            viewHolder.setVisible(R.id.ivPic, true);
            viewHolder.setVisible(R.id.img_del_modify, false);
            // The local mipmap is also loaded through Glide as a bitmap, so both branches fill
            // ivPic the same way.
            Glide.with(MusicApp.getInstance()).load(R.mipmap.icon_add_pic).asBitmap().into(imageView);
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap on the add tile does nothing.
                    if (listener != null) {
                        listener.onAddImageClick();
                    }
                }
            });
        } else {
            // The badge background and both visibilities are set on every bind, so a row recycled
            // from the add tile gets its delete badge back.
            viewHolder.setBackgroundRes(R.id.img_del_modify, R.mipmap.icon_del);
            viewHolder.setVisible(R.id.img_del_modify, true);
            viewHolder.setVisible(R.id.ivPic, true);
            ImageView imageView = viewHolder.getView(R.id.ivPic);
            Glide.with(MusicApp.getInstance())
                    .load(item.getUrl())
                    .asBitmap()
                    .into(imageView);
            viewHolder.setOnClickListener(R.id.img_del_modify, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is by object, not by position. If two beans are equal by equals, the
                    // first one in mDatas is removed.
                    mDatas.remove(item);
                    notifyDataSetChanged();
                }
            });
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer list skips the add tile and keeps only the urls of real images,
                    // in mDatas order.
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (mDatas != null) {
                        for (ImageBean bean : mDatas) {
                            if (bean.getType() != -1) {
                                arrayList.add(bean.getUrl());
                            }
                        }
                        // Logs the full mDatas through its toString before the viewer opens.
                        lib.util.log.Logger.logMessage("数据大小：" + mDatas.toString());
                    }
                    //查看大图
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", arrayList);
                    // Example: with mDatas [A, B, add tile], a tap on B sends the urls [A, B] and
                    // index 1.
                    intent.putExtra("image_index", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public interface OnAddImageClickListener {
        void onAddImageClick();
    }

    public OnAddImageClickListener getListener() {
        return listener;
    }

    public void setListener(OnAddImageClickListener listener) {
        this.listener = listener;
    }

    public StatefulLayout getStatefulLayout() {
        return statefulLayout;
    }

    public void setStatefulLayout(StatefulLayout statefulLayout) {
        this.statefulLayout = statefulLayout;
    }
}
