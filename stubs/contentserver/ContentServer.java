/*
 * Stand-in for the app's content server (the remote storage holding the version file, the config,
 * theme images and svgs): a small static file server over one folder, on 127.0.0.1 and a free
 * port. A request path is percent-decoded ("config%2Fa.config" -> config/a.config) and its query
 * ("?alt=media") dropped, so the URLs AppConstantUtil builds map onto files under the folder.
 * Point the app at it by setting the system property AppConstantUtil.URL_HOME_PROPERTY to url().
 * Run alone: java contentserver.ContentServer <folder> (prints the URL, serves until killed).
 */
package contentserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentServer implements Closeable {
    private final File root;
    private final ServerSocket serverSocket;

    public ContentServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "content-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Base URL, ending in '/', to use in place of the app's remote one. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "content-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            OutputStream out = s.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                respond(out, "400 Bad Request", null, false);
                return;
            }
            File file = resolve(parts[1]);
            if (file == null) {
                respond(out, "404 Not Found", null, false);
            } else {
                respond(out, "200 OK", file, parts[0].equals("GET"));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The file a request target names, or null if there is none inside the folder. */
    private File resolve(String target) throws IOException {
        int query = target.indexOf('?');
        String rawPath = query < 0 ? target : target.substring(0, query);
        String path;
        try {
            path = new URI(rawPath).getPath();
        } catch (URISyntaxException e) {
            return null;
        }
        if (path == null) return null;
        File file = new File(root, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(root.getPath() + File.separator);
        return inside && file.isFile() ? file : null;
    }

    private static void respond(OutputStream out, String status, File file, boolean withBody) throws IOException {
        byte[] body = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
        String type = file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length != 1) {
            System.err.println("usage: ContentServer <folder>");
            System.exit(2);
        }
        ContentServer server = new ContentServer(new File(args[0]));
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
