/*
 * Abstract ViewGroup that lays out up to nine square image cells in a grid of at most three
 * columns; subclasses supply image loading, a cached-bind path for a single image, and click
 * handling. setImageUrls copies the URLs. The first onLayout records the width and cell size and
 * posts populateImages; later setImageUrls calls post it directly. populateImages clears the
 * children, sets the view's height from the grid shape, then places each cell and loads its image.
 * When rows do not wrap and there are more than nine images, the ninth cell gets a '+N' overlay.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.MusicApp;
import com.wanlian.yinyuehui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Base Class For Image Grid
 */
public abstract class ImageGridLayout extends ViewGroup {
    private static final int maxVisible = 9;//表示最多显示9张图片
    protected Context context;
    /**
     * 9宫格的中间间隔变量
     */
    private static final float defaultSpacing = 3;//定义了ImageGridLayout中图片之间的默认间距
    private List<String> imageUrls;//存储图片的URL地址列表
    private float spacing = defaultSpacing;
    /**
     * Side of a square cell in pixels, one third of the width after two gaps; set in onLayout.
     */
    private int cellSize;
    private int rows;//行数
    private int columns;//列数
    /**
     * Laid-out width in pixels, recorded on every onLayout.
     */
    private int width;
    private boolean wrapRows = false;//是否换行显示
    /**
     * True until the first onLayout; while set, setImageUrls only stores URLs and leaves drawing
     * to that first layout, which supplies the width.
     */
    private boolean layoutPending = true;//布局是否被挂起


    protected abstract void loadImage(RatioImageView imageView, String url);

    /**
     * Called for a single image with the full width; returning true makes the grid place and load
     * the image as cell 0, while false just adds the view as a cellSize square.
     */
    protected abstract boolean bindCachedImage(RatioImageView imageView, String url, int sizePx);

    protected abstract void onImageClick(int position, String url, List<String> imageUrls);

    public ImageGridLayout(Context context) {
        super(context);
        this.imageUrls = new ArrayList<String>();
        init(context);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.imageUrls = new ArrayList<String>();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout);
        // The spacing falls back to the default when the attribute is absent.
        this.spacing = attributes.getDimension(R.styleable.ImageGridLayout_gridSpacing, this.defaultSpacing);
        attributes.recycle();
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        // A fresh instance holds no URLs, so it always starts GONE until setImageUrls supplies
        // some.
        if (countImages(this.imageUrls) == 0) {//表示这个图片列表没有任何图片
            setVisibility(View.GONE);
        }
    }

    private RatioImageView createImageView(final int position, final String url) {
        final RatioImageView imageview = new RatioImageView(this.context);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);//等比缩放图片进行绘制
        imageview.setBackgroundColor(MusicApp.getInstance().getResources().getColor(R.color.gray_e7));
        // position and url are captured at creation, so a click reports the cell's own index along
        // with the full URL list.
        imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(position, url, imageUrls);//将当前所点击图片的地址相关信息传回
            }
        });

        return imageview;
    }

    private void placeImage(RatioImageView imageView, int index, String url, boolean lastSmallImage) {
        // Same value as cellSize: with width 300 and spacing 3 each cell is 98 px, and the cell in
        // column 2 starts at x = 202 and ends at 300.
        int length = (int) ((this.width - 2 * spacing) / 3);
        int coord[] = positionToCell(index);
        int x = (int) ((length + spacing) * coord[1]);
        int y = (int) ((length + spacing) * coord[0]);

        imageView.layout(x, y, x + length, y + length);
        addView(imageView);
        if (lastSmallImage) {
            // Only the last visible cell can get the overlay; for example, 12 URLs give '+3'.
            int extra = countImages(imageUrls) - this.maxVisible;
            if (extra > 0) {
                TextView overlay = new TextView(context);
                overlay.setText(("+" + String.valueOf(extra)));
                overlay.setTextColor(0xffffffff);
                // Top padding pushes the text near the vertical middle of the cell, and the
                // half-transparent black background dims the image under it.
                overlay.setPadding(0, (length / 2 - measureTextHeight(30)), 0, 0);
                overlay.setTextSize(30);
                overlay.setGravity(Gravity.CENTER);
                overlay.setBackgroundColor(0xff000000);
                overlay.getBackground().setAlpha(120);
                overlay.layout(x, y, x + length, y + length);
                addView(overlay);
            }
        }

        // Loading is left to the subclass after the cell has been framed and attached.
        loadImage(imageView, url);
    }

    //根据图片位置获取图片的行列情况
    private int[] positionToCell(int index) {
        // Scans the current rows x columns grid; for example, index 5 with 3 columns gives row 1,
        // column 2. An index outside the grid, or no grid yet, leaves {0, 0}.
        int target[] = new int[2];
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (row * columns + col == index) {
                    target[0] = row;
                    target[1] = col;
                }
            }
        }
        return target;
    }

    private int measureTextHeight(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        Paint.FontMetrics fmt = p.getFontMetrics();
        // Font height is descent minus ascent at the given pixel size, rounded up.
        return (int) Math.ceil(fmt.descent - fmt.ascent);
    }

    private int countImages(List<String> srcs) {
        if (srcs != null && srcs.size() != 0) {
            return srcs.size();
        }
        return 0;
    }

    private void updateHeight() {
        // Height covers every row plus the gaps between them; for example, cellSize 98, spacing 3
        // and 2 rows give 199.
        int length = this.cellSize;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = (int) (length * this.rows + this.spacing * (this.rows - 1));
        this.setLayoutParams(lp);
    }

    private void computeGrid(int length) {
        if (length <= 3) {//三张图片以下，根据个数一行显示图片
            this.rows = 1;
            this.columns = length;
        } else if (length <= 6) {//处理4到6张图片
            this.rows = 2;
            this.columns = 3;
            if (length == 4) {//四张图片两行两列显示
                this.columns = 2;
            }
        } else {//处理7张及以上图片
            this.columns = 3;
            if (this.wrapRows) {//可换行展示
                // For example, 10 images with wrapping give 3 full rows plus one for the
                // remainder, 4 in all.
                this.rows = length / 3;
                if (length % 3 > 0) {
                    this.rows += 1;
                }
            } else {//设置行数最大为3
                this.rows = 3;
            }
        }
    }

    private void populateImages() {
        // Cells are rebuilt from scratch on each run, so repeated calls never stack views.
        this.removeAllViews();

        //图片数量
        int length = countImages(imageUrls);

        if (length > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // A single image bypasses the grid: the view is one cellSize tall, and the subclass may
        // bind a cached copy sized to the full width.
        if (length == 1) {
            String url = this.imageUrls.get(0);
            RatioImageView imageView = createImageView(0, url);

            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.height = this.cellSize;
            this.setLayoutParams(lp);

            imageView.layout(0, 0, this.cellSize, this.cellSize);

            if (this.bindCachedImage(imageView, url, this.width)) {
                placeImage(imageView, 0, url, false);
            } else {
                this.addView(imageView);
            }

        } else {
            this.computeGrid(length);
            this.updateHeight();

            for (int i = 0; i < length; i++) {
                String url = this.imageUrls.get(i);

                // Without wrapping, cells 0-7 are placed plainly. When more than nine URLs exist,
                // the ninth cell (index 8) carries the '+N' overlay and ends the loop, so later
                // URLs get no cell.
                if (!this.wrapRows) {
                    if (i < 8) {
                        placeImage(createImageView(i, url), i, url, false);
                    } else {
                        if (length > maxVisible) {
                            placeImage(createImageView(i, url), i, url, true);
                            return;
                        } else {
                            placeImage(createImageView(i, url), i, url, false);
                        }
                    }
                } else {
                    // With wrapping, every URL gets a cell and the row count grows as computeGrid
                    // allows.
                    placeImage(createImageView(i, url), i, url, false);
                }
            }
        }
    }

    public void scheduleUpdate() {
        // TimerTask serves only as a Runnable posted to the view's queue, so populateImages runs
        // on the UI thread after the current pass.
        post(new TimerTask() {
            @Override
            public void run() {
                populateImages();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width and cell size are refreshed on every layout, but only the first layout posts an
        // update, since children are placed by hand in populateImages rather than here.
        this.width = r - l;
        this.cellSize = (int) ((this.width - 2 * this.spacing) / 3);

        if (this.layoutPending) {
            this.scheduleUpdate();
            this.layoutPending = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWrapRows(boolean wrapRows) {
        this.wrapRows = wrapRows;
    }

    /**
     * Lets a subclass resize the single-image view and make the grid exactly as tall as it.
     */
    protected void resizeImage(RatioImageView imageView, int width, int height) {
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.layout(0, 0, width, height);

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = height;
        this.setLayoutParams(lp);
    }

    public void setSpacing(float spacing) {
        // Read on the next layout and grid rebuild; setting it does not start one.
        this.spacing = spacing;
    }

    public void setImageUrls(List<String> urls) {
        // Empty or null input only hides the view and keeps the previous URLs.
        if (countImages(urls) == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // The list is copied, so later changes to the caller's list do not reach the grid.
        imageUrls.clear();
        imageUrls.addAll(urls);
        if (!layoutPending) {
            scheduleUpdate();
        }
    }
}
