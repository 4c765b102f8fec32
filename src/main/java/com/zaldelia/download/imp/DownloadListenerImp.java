/*
 * Gives every DownloadListener callback an empty body. A subclass overrides only the callbacks it
 * needs, and the rest do nothing.
 */
package com.zaldelia.download.imp;

import com.zaldelia.download.listener.DownloadListener;

/**
 * A DownloadListener that does nothing; override what you need.
 */
public class DownloadListenerImp implements DownloadListener {

    @Override
    public void onDownloadComplete(String dId, String path, Object passData) {
    }

    @Override
    public void onDownloadErr(String dId, String path, Throwable err, Object passData) {
    }

    @Override
    public void onDownloadDoneOnThread(String dId, String path, Object passData) {
    }
}
