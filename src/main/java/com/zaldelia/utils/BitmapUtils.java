package com.zaldelia.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Recycles every bitmap given; nulls and already recycled ones are skipped.
     */
    public static void recycle(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            if (isCanUse(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    public static boolean isCanUse(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
