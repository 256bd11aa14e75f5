/*
 * Converts a Drawable to a Bitmap. A BitmapDrawable's existing bitmap is reused; any other
 * drawable is rendered into a new ARGB_8888 bitmap.
 */
package com.melritix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * Drawable转Bitmap：BitmapDrawable直接取其图片，其余按固有尺寸画到新图上
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables such as colors report an intrinsic size of -1. Clamping to 1 keeps
        // createBitmap from throwing on zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
