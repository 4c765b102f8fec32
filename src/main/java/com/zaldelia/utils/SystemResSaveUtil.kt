/*
 * Both public methods pass save a fixed MIME type, a standard folder and a MediaStore collection;
 * save inserts a new entry named after the source file and streams the file's bytes into it. A
 * missing source ends the call silently, and any exception is only logged.
 */
package com.zaldelia.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream

/**
 * Copies the app's images and videos into the device's gallery.
 */
object SystemResSaveUtil {

    fun saveLocalImg(context: Context, path: String) {
        save(context, path, "image/png", Environment.DIRECTORY_PICTURES,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }

    fun saveLocalVideo(context: Context, path: String) {
        save(context, path, "video/mp4", Environment.DIRECTORY_MOVIES,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
    }

    private fun save(context: Context, path: String, mime: String, dir: String, collection: Uri) {
        val src = File(path)
        // A path that is not a regular file, including one that does not exist, saves nothing.
        if (!src.isFile) return
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, src.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // RELATIVE_PATH exists only from Android 10, so older versions leave the folder to the
            // provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
            }
        }
        try {
            // A null uri from insert ends the save quietly; use closes both streams after the
            // copy.
            val uri = context.contentResolver.insert(collection, values) ?: return
            context.contentResolver.openOutputStream(uri)?.use { out ->
                FileInputStream(src).use { it.copyTo(out) }
            }
        } catch (e: Exception) {
            LogUtils.err("SystemResSaveUtil", path, e.message)
        }
    }
}
