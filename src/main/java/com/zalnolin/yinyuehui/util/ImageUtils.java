/*
 * Scales a bitmap, and crops one to a centred circle with an alpha mask.
 */
package com.zalnolin.yinyuehui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Bitmap helpers for the player's cover.
 */
public class ImageUtils {

    /**
     * With filtering on, the scaled result is smoothed rather than nearest-pixel.
     */
    public static Bitmap resizeImage(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * The bitmap cut to the largest circle it holds.
     */
    public static Bitmap createCircleImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An opaque disc is drawn first; with SRC_IN the bitmap then shows only where the disc is.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source, e.g. 200×100 → size 100, x offset −50, so 50 px are cut
        // from each side.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }
}
