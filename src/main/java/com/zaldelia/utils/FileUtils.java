package com.zaldelia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public interface OnFileListener {
        void onFile(File file);
    }

    /**
     * @return the file's text as UTF-8, "" when it cannot be read
     */
    public static String readFile(String path) {
        return readFile(path, "UTF-8");
    }

    /**
     * @return the file's text in the given charset, "" when it cannot be read
     */
    public static String readFile(String path, String charset) {
        if (path == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), charset);
        } catch (IOException e) {
            LogUtils.err("FileUtils", "readFile", path, e.getMessage());
            return "";
        }
    }

    /**
     * @return the asset's text as UTF-8, "" when it is missing
     */
    public static String readAssetFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.err("FileUtils", "readAssetFile", assetPath, e.getMessage());
            return "";
        }
    }

    /**
     * Copies src (a file path when srcIsFile, else an asset path) to dst, creating dst's folders.
     * When dst exists and overwrite is false nothing is copied and the answer is true.
     *
     * @return true when dst holds the content afterwards
     */
    public static boolean copyFile(Context context, String src, String dst, boolean srcIsFile, boolean overwrite) {
        File out = new File(dst);
        if (out.exists() && !overwrite) {
            return true;
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(dst + ".tmp");
        try (InputStream in = srcIsFile ? new FileInputStream(src) : context.getAssets().open(src)) {
            try (OutputStream os = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
            if (out.exists() && !out.delete()) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(out);
        } catch (IOException e) {
            tmp.delete();
            LogUtils.err("FileUtils", "copyFile", src, e.getMessage());
            return false;
        }
    }

    /**
     * Calls listener for every file under dir, recursively, on the calling thread.
     */
    public static void recursiveFile(String dir, OnFileListener listener) {
        if (dir != null) {
            walk(new File(dir), listener);
        }
    }

    private static void walk(File file, OnFileListener listener) {
        if (file.isFile()) {
            listener.onFile(file);
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                walk(child, listener);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }
}
