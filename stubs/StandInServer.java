/*
 * StandInServer: a stand-in for the web servers the browser fetches from (Google's search
 * suggestion service, sites' /favicon.ico and images set as wallpaper), for tests and manual
 * runs without network. It is NOT part of the app.
 *
 * - GET /complete/search?q=...  -> suggestions computed from q, in the shape
 *   BookmarkManager.searchSuggestions parses: [query, [[text, html], ...]]
 *   (words from <dir>/words.txt completing q's last word, earlier words kept in front, html "";
 *   a words.txt line "http://host/" is a site: [url, host] when q prefixes the host sans www.).
 * - any other path              -> file from <dir>/www/ (404 when missing).
 * The Host header is ignored, so every host name is served the same.
 * <dir> is the system property "stubs.dir" (default "stubs", relative to the working directory).
 *
 * Build/run: javac -d /tmp/stubout stubs/StandInServer.java
 *            java -cp /tmp/stubout stubs.StandInServer [port]     (port defaults to 80)
 * Pair with -Djdk.net.hosts.file=stubs/hosts in the JVM that runs the code under test.
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StandInServer {

    /** At most this many suggestions per answer (the app shows up to 4). */
    static final int MAX_SUGGESTIONS = 5;

    private final HttpServer server;
    private final Path www;
    private final List<String> words;

    private StandInServer(HttpServer server, Path dir) throws IOException {
        this.server = server;
        this.www = dir.resolve("www").toAbsolutePath().normalize();
        Path wordFile = dir.resolve("words.txt");
        this.words = new ArrayList<>();
        if (Files.isRegularFile(wordFile)) {
            for (String line : Files.readAllLines(wordFile, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) words.add(line);
            }
        }
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port; see port()). */
    public static StandInServer start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer s = new StandInServer(http, dir);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        StandInServer s = start(port);
        System.out.println("StandInServer on 127.0.0.1:" + s.port() + " serving " + s.www);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            } else if ("/complete/search".equals(path)) {
                String q = param(ex.getRequestURI().getRawQuery(), "q");
                byte[] body = suggestionsJson(q == null ? "" : q).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } else {
                serveFile(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        if (rel.isEmpty() || rel.endsWith("/")) rel += "index.html";
        Path file = www.resolve(rel).normalize();
        if (!file.startsWith(www) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".ico")) return "image/x-icon";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** First value of a query parameter, form-decoded as UTF-8 ('+' is a space). */
    static String param(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * [query, [[text, html], ...]]: a query suggestion is [earlier words + a word completing the
     * last word, ""]; a site is [its URL, its host] (html that strips to non-empty text marks a
     * site: the program shows it as the title and opens the URL). A query ending in a space, or
     * whose last word nothing completes, gives an empty list.
     */
    String suggestionsJson(String query) {
        StringBuilder sb = new StringBuilder("[").append(jsonString(query)).append(",[");
        int cut = query.lastIndexOf(' ') + 1;
        String head = query.substring(0, cut);
        String last = query.substring(cut).toLowerCase(Locale.ROOT);
        int n = 0;
        if (!last.isEmpty()) {
            // Suggestions come only from the words.txt list, in file order, matched by prefix, so
            // unlike the real suggestion service the answer never depends on anything but q and
            // the list.
            for (String w : words) {
                if (n >= MAX_SUGGESTIONS) break;
                boolean site = w.startsWith("http://");
                String host = site ? w.replaceAll("^http://(www\\.)?|/.*$", "") : w;
                if (!host.toLowerCase(Locale.ROOT).startsWith(last) || (site && !head.isEmpty())) continue;
                if (n > 0) sb.append(',');
                sb.append('[').append(jsonString(site ? w : head + w)).append(',')
                        .append(jsonString(site ? htmlEscape(host) : "")).append(']');
                n++;
            }
        }
        return sb.append("]]").toString();
    }

    static String htmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
