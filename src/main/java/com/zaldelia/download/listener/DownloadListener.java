package com.zaldelia.download.listener;

/**
 * The callbacks of one download (see DownloadListenerImp).
 */
public interface DownloadListener {
}
