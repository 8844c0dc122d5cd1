// Stand-in for glide-transformations' BlurTransformation: a Glide 3 bitmap transformation that scales the image down and box-blurs it.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius) {
        this(context, radius, 1);
    }

    /**
     * @param radius   blur radius in pixels of the scaled-down image
     * @param sampling the image is shrunk by this factor before blurring
     */
    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = Math.max(0, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Blurs with one horizontal and one vertical box-blur pass in plain Java, while the
        // library blurs with RenderScript and falls back to a stack blur, so the pixels differ.
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, w, h, true);
        blurPass(pixels, w, h, false);
        // The pool argument is ignored and a new ARGB_8888 bitmap is made on every call, while the
        // library takes its output bitmap from the BitmapPool.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (scaled != toTransform) {
            scaled.recycle();
        }
        return result;
    }

    /** One box-blur pass along every row (horizontal) or every column, edges clamped. */
    private void blurPass(int[] px, int w, int h, boolean horizontal) {
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        int step = horizontal ? 1 : w;
        int n = 2 * radius + 1;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * w : l;
            for (int i = 0; i < len; i++) {
                line[i] = px[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = line[clamp(i, len)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                px[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                int out = line[clamp(i - radius, len)];
                int in = line[clamp(i + radius + 1, len)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public String getId() {
        return "BlurTransformation(" + radius + "," + sampling + ")";
    }
}
