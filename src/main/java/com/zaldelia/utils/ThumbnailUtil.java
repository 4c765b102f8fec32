package com.zaldelia.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThumbnailUtil {

    /**
     * Writes the bitmap to path in the given format, creating the parent folders.
     *
     * @return false when the bitmap is unusable or the file cannot be written
     */
    public static boolean conversionFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        if (!BitmapUtils.isCanUse(bitmap) || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtils.err("ThumbnailUtil", path, e.getMessage());
            return false;
        }
    }
}
