/*
 * Tests Downloader against a loopback HTTP server that serves only /version.json. A successful
 * push must write the file, leave no ".tmp" file, and call onDownloadDoneOnThread on a worker
 * thread before it calls onDownloadComplete on the main thread with the flag as passData. A 404
 * must produce only an error callback and no file. The recorder writes each callback as a string
 * into one shared list, and the tests wait on that list.
 */
package com.zaldelia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.model.DownloadBean;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.RxJavaCreateTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the callbacks arrive on both worker and main threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path except /version.json gets a 404 with no body; -1 means no response body.
        server.createContext("/", exchange -> {
            byte[] body = "{\"version\":2}".getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/version.json")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // Built from the address actually bound, since the port is chosen at start.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadListenerImp recorder() {
        return new DownloadListenerImp() {
            @Override
            public void onDownloadDoneOnThread(String dId, String path, Object passData) {
                // Records which thread the callback ran on, and whether the file already exists at
                // that point.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                events.add("done " + (main ? "main" : "worker") + " " + new File(path).exists());
            }

            @Override
            public void onDownloadComplete(String dId, String path, Object passData) {
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                events.add("complete " + (main ? "main" : "worker") + " " + passData);
            }

            @Override
            public void onDownloadErr(String dId, String path, Throwable err, Object passData) {
                assertNotNull(err);
                // The download id starts with the base URL, so removing it leaves just the request
                // path.
                events.add("err " + dId.substring(base.length()));
            }
        };
    }

    @Test
    public void downloadsIntoTheFileThenCallsBackOnWorkerAndMain() {
        File out = new File(ctx.getFilesDir(), "gameConfig/version.json");
        // flag("v2") comes back as passData in the complete callback.
        Downloader.with(ctx).url(base + "/version.json").first(true).level(DownloadBean.LEVEL.HIGH)
                .outPath(out.getPath()).reload().flag("v2").addSubscriber(recorder()).push();
        // Waits for both callbacks before checking their order.
        RxJavaCreateTest.waitFor(() -> events.size() == 2);

        // The worker callback comes first and already sees the file; the main-thread callback
        // follows with the flag.
        assertEquals(List.of("done worker true", "complete main v2"), events);
        assertEquals("{\"version\":2}", FileUtils.readFile(out.getPath()));
        // No temporary file is left beside the output.
        assertFalse(new File(out.getPath() + ".tmp").exists());
    }

    @Test
    public void aFailedRequestReportsTheErrorAndWritesNoFile() {
        File out = new File(ctx.getFilesDir(), "gameRes/svg/missing.svg");
        Downloader.with(ctx).url(base + "/missing.svg").outPath(out.getPath()).addSubscriber(recorder()).push();
        // Waits for the first callback; a failure produces only one.
        RxJavaCreateTest.waitFor(() -> !events.isEmpty());

        // Only the error is recorded: neither done nor complete runs after a 404.
        assertEquals(List.of("err /missing.svg"), events);
        assertFalse(out.exists());
        assertFalse(new File(out.getPath() + ".tmp").exists());
    }
}
