// Stand-in for the app's content server and its cross-promotion exchange, which can't be had
// here: a loopback HTTP server that serves the sample content under stubs/content by path, and
// answers /get_exchange.php?package=... from the table in stubs/content/exchange.txt.
// Start it alone with: java stubs/server/contentserver/ContentServer.java (from the project root).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

    /**
     * The exchange table: the asking package -> the JSON answer. It is kept in the system
     * properties so that every class loader of a test run (Robolectric loads this class once per
     * sandbox) sees the one table that the running server answers from.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, String> exchange = (Map<String, String>) System.getProperties()
            .computeIfAbsent("contentserver.exchange", key -> new ConcurrentHashMap<String, String>());

    /**
     * Only the call that binds the server sets this. The handler is a method of the same loaded
     * class, so it keeps reading this copy even after later sandboxes load the class again with
     * root unset.
     */
    private static File root;

    /** Starts the server on the host and port of baseUrl, once per process. */
    public static synchronized void start(String baseUrl, File contentRoot) throws IOException {
        // The marker is kept in the system properties, so this guard holds across class loaders,
        // unlike the per-class lock. A second call returns at once even if it names another URL.
        if (System.getProperties().putIfAbsent("contentserver.running", baseUrl) != null) return;
        root = contentRoot;
        for (String line : Files.readAllLines(new File(root, "exchange.txt").toPath())) {
            // Splitting into at most two parts keeps the spaces inside the JSON answer, so
            // "com.a.b {\"x\": 1}" gives the key com.a.b and the whole JSON value. Blank lines,
            // lines with one token and lines starting with # are skipped.
            String[] row = line.trim().split("\\s+", 2);
            if (row.length == 2 && !row[0].startsWith("#")) exchange.put(row[0], row[1]);
        }
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/get_exchange.php")) {
            String query = ex.getRequestURI().getQuery();
            // The package is taken undecoded after the 8-character "package=" prefix. Any other
            // query looks up an empty key, which no table row can have, so it gets a 404.
            String pkg = query != null && query.startsWith("package=") ? query.substring(8) : "";
            String answer = exchange.get(pkg);
            if (answer != null) body = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            // Canonicalizing resolves ".." and links before the prefix check. The path "/" maps to
            // root itself, which is a directory, so it gets a 404.
            File file = new File(root, path).getCanonicalFile();
            if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                // Only .php files get a Content-Type header, text/html. Other files are sent
                // without one.
                if (path.endsWith(".php")) ex.getResponseHeaders().set("Content-Type", "text/html");
            }
        }
        if (body == null) {
            // A length of -1 sends a 404 with no body.
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        // Closing ends the exchange in both cases, including the 404, where no body stream was
        // opened.
        ex.close();
    }

    /** Runs the server alone: ContentServer [baseUrl] [contentDir]. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://127.0.0.1:18089",
                new File(args.length > 1 ? args[1] : "stubs/content"));
        System.out.println("content server running; Ctrl-C stops it");
    }
}
