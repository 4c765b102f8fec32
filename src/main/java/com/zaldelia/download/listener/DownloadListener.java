package com.zaldelia.download.listener;

/**
 * The callbacks of one download (see DownloadListenerImp).
 */
public interface DownloadListener {

    /**
     * On the main thread, once the file is at path.
     */
    void onDownloadComplete(String dId, String path, Object passData);

    /**
     * On the main thread, when the download failed.
     */
    void onDownloadErr(String dId, String path, Throwable err, Object passData);

    /**
     * On the download thread, once the file is at path, before onDownloadComplete.
     */
    void onDownloadDoneOnThread(String dId, String path, Object passData);
}
