/*
 * A Builder collects one request, and push() turns it into a Task, which is both the queued
 * Runnable and the DownloadListener set on its DownloadBean. All state is static and process-wide.
 * TASKS maps url plus path to the pending Task, under the TASKS lock. One executor, made on the
 * first push, orders its queue by Task.compareTo. A Task leaves TASKS before its callbacks run, so
 * a push made from a callback starts a new download instead of joining the finished one. Each
 * callback fans out over a copy of the subscriber list.
 */
package com.zaldelia.download.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.listener.DownloadListener;
import com.zaldelia.download.model.DownloadBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads URLs (HTTP or HTTPS) into files on a pool of threads.
 * <p>
 * A download goes to "path.tmp" and is renamed to path when complete. Then every subscriber's
 * onDownloadDoneOnThread runs on the download thread, and onDownloadComplete on the main thread;
 * a failure calls onDownloadErr on the main thread. dId is the url, passData the flag.
 * Queued downloads start in this order: first(true) ones (the latest at the head), then HIGH,
 * then LOW, each in push order. A file already at path is reported complete without a download
 * unless reload() was called. Pushing the same url and path while it is queued or running adds
 * the subscribers to that download.
 */
public class Downloader {
    /**
     * Posts the completion and error callbacks to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Gives each Task a rising number that breaks ties in queue order.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /**
     * Guarded by synchronizing on the map itself. It holds a Task from push until its download
     * ends, so duplicate pushes can join that Task.
     */
    private static final Map<String, Task> TASKS = new HashMap<>();
    private static int sMaxPoolCount = 4;
    private static int sRWByteSize = 8 * 1024;
    private static ThreadPoolExecutor sExecutor;

    public static Builder with(Context context) {
        return new Builder();
    }

    /**
     * Number of downloads that run at the same time (at least 1).
     */
    public static synchronized void setMaxPoolCount(int count) {
        // Order matters because the executor can reject a maximum below the core size, or a core
        // above the maximum. So growing sets the maximum first and shrinking sets the core first,
        // keeping core ≤ maximum at each step; 4 to 6 sets maximum 6, then core 6.
        sMaxPoolCount = Math.max(1, count);
        // Before the first push there is no executor yet, and the stored count is used when it is
        // made.
        if (sExecutor != null) {
            if (sMaxPoolCount > sExecutor.getMaximumPoolSize()) {
                sExecutor.setMaximumPoolSize(sMaxPoolCount);
                sExecutor.setCorePoolSize(sMaxPoolCount);
            } else {
                sExecutor.setCorePoolSize(sMaxPoolCount);
                sExecutor.setMaximumPoolSize(sMaxPoolCount);
            }
        }
    }

    /**
     * Size in bytes of the buffer used to copy a download into its file.
     */
    public static void setRWByteSize(int size) {
        // Read when each download allocates its buffer, so a change affects only downloads that
        // start afterwards; values under 512 become 512.
        sRWByteSize = Math.max(512, size);
    }

    private static synchronized ThreadPoolExecutor executor() {
        if (sExecutor == null) {
            // Core and maximum are equal and the priority queue is unbounded (16 is only its
            // initial capacity). The pool therefore never grows past core, and extra tasks wait in
            // compareTo order.
            sExecutor = new ThreadPoolExecutor(sMaxPoolCount, sMaxPoolCount, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>(16, (a, b) -> ((Task) a).compareTo((Task) b)), r -> {
                Thread t = new Thread(r, "Downloader");
                // Daemon threads do not keep the process alive for an unfinished download.
                t.setDaemon(true);
                return t;
            });
            // Idle threads, core ones included, exit after 30 s, so an idle downloader holds no
            // threads.
            sExecutor.allowCoreThreadTimeOut(true);
        }
        return sExecutor;
    }

    public static class Builder {
        private final DownloadBean bean = new DownloadBean();
        private final List<DownloadListenerImp> subscribers = new ArrayList<>();
        private boolean first;
        private boolean reload;

        public Builder url(String url) {
            bean.setUrl(url);
            return this;
        }

        public Builder outPath(String path) {
            bean.setFilePath(path);
            return this;
        }

        /**
         * Queue the download ahead of all others.
         */
        public Builder first(boolean first) {
            this.first = first;
            return this;
        }

        public Builder level(DownloadBean.LEVEL level) {
            bean.setPriority(level);
            return this;
        }

        /**
         * Download even when the file is already there.
         */
        public Builder reload() {
            this.reload = true;
            return this;
        }

        /**
         * A value handed back to the subscribers as passData.
         */
        public Builder flag(Object flag) {
            bean.setTag(flag);
            return this;
        }

        public Builder addSubscriber(DownloadListenerImp subscriber) {
            // Null subscribers are dropped here, so the fan-out loops never meet one.
            if (subscriber != null) {
                subscribers.add(subscriber);
            }
            return this;
        }

        public void push() {
            // The newline separates url and path, so the same url saved to two paths gives two
            // keys and two downloads.
            String key = bean.getUrl() + "\n" + bean.getFilePath();
            synchronized (TASKS) {
                Task running = TASKS.get(key);
                if (running != null) {
                    // When joining a pending Task, only the subscribers are added; this Builder's
                    // first, level, flag and reload settings are ignored.
                    running.add(subscribers);
                    return;
                }
                // Entering TASKS and handing the Task to the executor happen under one lock, so a
                // second push for the key cannot slip in between.
                Task task = new Task(key, bean, first, reload);
                task.add(subscribers);
                TASKS.put(key, task);
                executor().execute(task);
            }
        }
    }

    private static final class Task implements Runnable, Comparable<Task>, DownloadListener {
        private final String key;
        private final DownloadBean bean;
        private final boolean first;
        private final boolean reload;
        /**
         * Taken when the Task is made, which is at push time.
         */
        private final long sequence = SEQUENCE.incrementAndGet();
        private final List<DownloadListener> subscribers = new ArrayList<>();

        Task(String key, DownloadBean bean, boolean first, boolean reload) {
            this.key = key;
            this.bean = bean;
            this.first = first;
            this.reload = reload;
            // run() reaches the subscribers through bean.getListener(), which is this Task.
            bean.setListener(this);
        }

        /**
         * Synchronized with snapshot(), because a push on another thread may add subscribers while
         * a callback is iterating.
         */
        synchronized void add(List<? extends DownloadListener> list) {
            subscribers.addAll(list);
        }

        private synchronized List<DownloadListener> snapshot() {
            return new ArrayList<>(subscribers);
        }

        @Override
        public int compareTo(Task o) {
            // A negative result means this Task runs sooner. Among first tasks the newer runs
            // sooner, and first tasks go ahead of all others. Among the rest, HIGH goes ahead of
            // other levels, then older before newer. For example LOW#2, HIGH#7, first#3 and
            // first#8 run as first#8, first#3, HIGH#7, LOW#2.
            if (first != o.first) {
                return first ? -1 : 1;
            }
            if (first) {
                return Long.compare(o.sequence, sequence);
            }
            if (bean.getPriority() != o.bean.getPriority()) {
                return bean.getPriority() == DownloadBean.LEVEL.HIGH ? -1 : 1;
            }
            return Long.compare(sequence, o.sequence);
        }

        @Override
        public void run() {
            String url = bean.getUrl();
            String path = bean.getFilePath();
            Throwable error = null;
            try {
                File out = new File(path);
                // An existing file skips the network unless reload was set; either way the
                // subscribers get the completion callbacks.
                if (reload || !out.exists()) {
                    download(url, out);
                }
            } catch (Throwable e) {
                // Any Throwable, Errors included, is caught, so the Task still leaves TASKS and
                // reports.
                error = e;
            }
            synchronized (TASKS) {
                // From here on, a push for the same url and path creates a new Task.
                TASKS.remove(key);
            }
            DownloadListener listener = bean.getListener();
            if (error == null) {
                // Runs on the pool thread before the main-thread post, so work done in it finishes
                // before onDownloadComplete is queued.
                listener.onDownloadDoneOnThread(url, path, bean.getTag());
                MAIN.post(() -> listener.onDownloadComplete(url, path, bean.getTag()));
            } else {
                Throwable err = error;
                MAIN.post(() -> listener.onDownloadErr(url, path, err, bean.getTag()));
            }
        }

        private void download(String url, File out) throws IOException {
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result is not checked; a failure shows up when the temp file is opened.
                parent.mkdirs();
            }
            // Written beside the target, so path never holds a partly written file and the rename
            // stays inside one directory.
            File tmp = new File(out.getPath() + ".tmp");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15_000);
                conn.setReadTimeout(30_000);
                // HttpURLConnection still does not follow a redirect that switches between http
                // and https.
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                // Any status outside 200 to 299, 304 included, fails the Task and leaves path
                // untouched.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                byte[] buffer = new byte[sRWByteSize];
                try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(tmp)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
                // How renameTo handles an existing target depends on the platform, so the old file
                // is deleted first; between the delete and the rename, path is briefly absent.
                if (out.exists() && !out.delete()) {
                    throw new IOException("cannot replace " + out);
                }
                if (!tmp.renameTo(out)) {
                    throw new IOException("cannot rename " + tmp);
                }
            } finally {
                // After a successful rename tmp no longer exists and this deletes nothing; on
                // failure it removes the partial file.
                tmp.delete();
                conn.disconnect();
            }
        }

        @Override
        public void onDownloadComplete(String dId, String path, Object passData) {
            for (DownloadListener l : snapshot()) {
                l.onDownloadComplete(dId, path, passData);
            }
        }

        @Override
        public void onDownloadErr(String dId, String path, Throwable err, Object passData) {
            for (DownloadListener l : snapshot()) {
                l.onDownloadErr(dId, path, err, passData);
            }
        }

        @Override
        public void onDownloadDoneOnThread(String dId, String path, Object passData) {
            for (DownloadListener l : snapshot()) {
                // A failing subscriber is logged and the rest still run, and run() goes on to post
                // the main-thread callback.
                try {
                    l.onDownloadDoneOnThread(dId, path, passData);
                } catch (Throwable e) {
                    Log.e("Downloader", "onDownloadDoneOnThread", e);
                }
            }
        }
    }
}
