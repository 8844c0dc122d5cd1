/*
 * Fits the grid base class to dynamics: setDynamicInfo hands the picture list on, loadImage
 * fetches each picture through realUrl with Glide, and a tap opens ImagePagerActivity. realUrl is
 * the one hook for the address; MusicNinePublicGridLayout overrides it to pass device paths
 * through unchanged.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.zalnolin.yinyuehui.activity.ImagePagerActivity;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a dynamic (post). Tapping a picture opens all of them in ImagePagerActivity at
 * that picture.
 */
public class MusicNineGridLayout extends ImageGridLayout {

    public MusicNineGridLayout(Context context) {
        super(context);
    }

    public MusicNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the pictures of the dynamic.
     */
    public void setDynamicInfo(Dynamicinfo info) {
        setImageUrls(info == null ? null : info.getImgList());
    }

    /**
     * The address a stored picture path loads from.
     */
    protected String realUrl(String url) {
        return StringUtil.getPicRealUrl(url);
    }

    @Override
    protected void loadImage(RatioImageView imageView, String url) {
        // A grey placeholder shows until the picture arrives; centerCrop fills the cell.
        Glide.with(getContext()).load(realUrl(url)).placeholder(R.color.gray_e7).centerCrop().into(imageView);
    }

    @Override
    protected boolean bindCachedImage(RatioImageView imageView, String url, int sizePx) {
        return true;
    }

    @Override
    protected void onImageClick(int position, String url, List<String> imageUrls) {
        // Every path goes through realUrl so the pager gets loadable addresses in the grid's
        // order, which keeps position pointing at the tapped picture.
        ArrayList<String> urls = new ArrayList<>();
        for (String u : imageUrls) {
            urls.add(realUrl(u));
        }
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }
}
