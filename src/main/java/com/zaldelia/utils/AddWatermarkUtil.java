package com.zaldelia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class AddWatermarkUtil {
    /**
     * Margin in px between the watermark and the image's right and bottom edges.
     */
    public static final int WATER_SPACE = 10;

    /**
     * @return a new bitmap of src's size: src with mark drawn at its bottom-right corner, inset by
     * WATER_SPACE. src is left as it is.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap mark) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, 0, 0, paint);
        if (BitmapUtils.isCanUse(mark)) {
            canvas.drawBitmap(mark, src.getWidth() - mark.getWidth() - WATER_SPACE,
                    src.getHeight() - mark.getHeight() - WATER_SPACE, paint);
        }
        return result;
    }
}
