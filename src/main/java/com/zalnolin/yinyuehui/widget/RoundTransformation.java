/*
 * Rounds bitmap corners as a Glide transformation. transform draws the source through a clamped
 * BitmapShader into a same-size ARGB_8888 bitmap, taking it from Glide's pool when one is
 * available, and getId keys cached results by the pixel radius.
 */
package com.zalnolin.yinyuehui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a picture; the radius is in dp (4 unless given).
 */
public class RoundTransformation extends BitmapTransformation {

    private final float radius;

    public RoundTransformation(Context context) {
        this(context, 4);
    }

    public RoundTransformation(Context context, int radiusDp) {
        super(context);
        // Converts dp to px, e.g. the default 4dp at density 2 gives an 8px radius.
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size; outWidth and outHeight are not used. ARGB_8888 keeps
        // alpha, so the cut corners stay transparent.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills the round rect with the picture's own pixels. Because the rect matches
        // the bitmap exactly, CLAMP never has to extend the edges.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide builds its cache key from this id. The same dp radius on screens of different
        // density therefore caches separately, since the id holds pixels.
        return "RoundTransformation" + radius;
    }
}
