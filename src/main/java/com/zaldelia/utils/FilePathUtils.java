package com.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePathUtils {

    /**
     * @return the folder dir under the app's files folder, created if missing, without a trailing
     * separator
     */
    public static String getSysFileDirPath(Context context, String dir) {
        File file = new File(context.getFilesDir(), dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * @return the folder relative under the external storage root, created if missing
     */
    public static String getExternalStorageDirectory(String relative) {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
