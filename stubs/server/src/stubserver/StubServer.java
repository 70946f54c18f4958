// Stand-in of the web-disk server, used for local runs and tests (not the real server).
// StubServer: settings, the HTTPS and HTTP listeners (plus an optional port that takes both),
// the /cgi-bin/cloudXml.cgi endpoint, the binary transfers (?do=download, ?do=upload, ?do=link), and
// the app store's details page that the app's version check reads.
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class StubServer {
    static final String ENDPOINT = "/cgi-bin/cloudXml.cgi";
    /** The app store's details page, which the app's version check reads (its store address set to this server). */
    static final String STORE_PAGE = "/store/apps/details";
    /** Settings that a -Dname=value on the command line overrides (besides any key of the file). */
    static final List<String> KEYS = List.of("https.port", "http.port", "both.port", "bind.host", "data.dir",
            "keystore.file", "keystore.password", "keystore.type", "users", "groups", "store.version");

    final Properties conf;
    final Store store;
    final Commands commands;

    StubServer(Properties conf) throws IOException {
        this.conf = conf;
        store = new Store(Paths.get(conf.getProperty("data.dir", "target/stub-server/data")), conf);
        commands = new Commands(store);
    }

    public static void main(String[] args) throws Exception {
        String file = System.getProperty("config", "stubs/server/server.properties");
        for (int i = 0; i < args.length; i++) if (args[i].equals("--config") && i + 1 < args.length) file = args[++i];
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Set<String> keys = new HashSet<>(KEYS);
        keys.addAll(p.stringPropertyNames());
        for (String k : keys) if (System.getProperty(k) != null) p.setProperty(k, System.getProperty(k));
        new StubServer(p).start();
    }

    void start() throws Exception {
        String host = conf.getProperty("bind.host", "").trim();
        int httpsPort = Integer.parseInt(conf.getProperty("https.port", "443").trim());
        int httpPort = Integer.parseInt(conf.getProperty("http.port", "80").trim());
        int bothPort = Integer.parseInt(conf.getProperty("both.port", "0").trim());

        HttpsServer https = HttpsServer.create(address(host, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(address(host, httpPort), 64);
        for (HttpServer srv : List.of(https, http)) {
            srv.createContext("/", this::serve);
            srv.setExecutor(Executors.newCachedThreadPool());
            srv.start();
        }
        int hp = https.getAddress().getPort(), pp = http.getAddress().getPort();
        System.out.println("stub-server: HTTPS (commands, downloads) on port " + hp + ", HTTP (uploads) on port " + pp
                + ", data in " + store.dir.toAbsolutePath());
        if (bothPort > 0) {
            ServerSocket both = new ServerSocket();
            both.setReuseAddress(true);
            both.bind(address(host, bothPort), 64);
            InetAddress target = https.getAddress().getAddress().isAnyLocalAddress()
                    ? InetAddress.getLoopbackAddress() : https.getAddress().getAddress();
            Thread t = new Thread(() -> mux(both, target, hp, pp), "both-port");
            t.setDaemon(false);
            t.start();
            System.out.println("stub-server: HTTPS and HTTP both on port " + both.getLocalPort());
        }
        System.out.println("stub-server: ready; log in with domain localhost"
                + (hp == 443 && pp == 80 ? "" : (bothPort > 0 ? ":" + bothPort : ":" + hp + " (uploads need port " + pp + ")"))
                + " and a user of the settings file (" + String.join(", ", store.users.keySet()) + ")");
    }

    private static InetSocketAddress address(String host, int port) {
        return host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
    }

    private SSLContext sslContext() throws Exception {
        String file = conf.getProperty("keystore.file", "target/stub-server/keystore.p12");
        char[] pw = conf.getProperty("keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(conf.getProperty("keystore.type", "PKCS12"));
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            ks.load(in, pw);
        } catch (NoSuchFileException e) {
            throw new IOException("keystore " + file + " is missing; start the server with stubs/server/run.sh, which makes it", e);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * One port for both schemes: the client sends uploads as plain HTTP to the same host:port it
     * sends everything else to over TLS. A first byte of 0x16 (a TLS handshake) goes to the HTTPS
     * listener, anything else to the HTTP one.
     */
    private static void mux(ServerSocket both, InetAddress target, int httpsPort, int httpPort) {
        while (true) {
            try {
                Socket in = both.accept();
                Thread t = new Thread(() -> {
                    try (Socket client = in) {
                        InputStream cin = client.getInputStream();
                        int first = cin.read();
                        if (first < 0) return;
                        try (Socket out = new Socket(target, first == 0x16 ? httpsPort : httpPort)) {
                            out.getOutputStream().write(first);
                            Thread back = new Thread(() -> pump(out, client));
                            back.setDaemon(true);
                            back.start();
                            pump(client, out);
                            back.join();
                        }
                    } catch (Exception ignored) { }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.err.println("stub-server: both-port accept failed: " + e);
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try { to.shutdownOutput(); } catch (IOException ignored) { }
        }
    }

    // ---- the endpoint ----------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            if (ex.getRequestURI().getPath().equals(STORE_PAGE)) {
                storePage(ex);
                return;
            }
            if (!ex.getRequestURI().getPath().equals(ENDPOINT)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String op = q.getOrDefault("do", "");
            switch (op) {
                case "download": download(ex, q); break;
                case "upload": upload(ex, q); break;
                case "link": link(ex, q); break;
                case "":
                    byte[] body = ex.getRequestBody().readAllBytes();
                    String reply = commands.handle(body, ex.getRequestHeaders().getFirst("Host"));
                    boolean bare = !reply.startsWith("<");
                    send(ex, 200, bare ? "text/plain" : "text/xml", reply.getBytes(StandardCharsets.UTF_8), null);
                    break;
                default:
                    send(ex, 200, "text/plain", "-1".getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (Exception e) {
            System.err.println("stub-server: " + ex.getRequestURI() + " failed: " + e);
        }
    }

    /** The store's details page: the version that store.version publishes, in the element the app reads; 404 without one. */
    private void storePage(HttpExchange ex) throws IOException {
        String version = conf.getProperty("store.version", "").trim();
        if (version.isEmpty()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String page = "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>";
        send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Replies with a fixed length (clients may speak HTTP/1.0), UTF-8 and no caching. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, String result) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type.startsWith("text/") ? type + "; charset=UTF-8" : type);
        h.set("Cache-Control", "no-store, no-cache");
        h.set("Pragma", "no-cache");
        if (result != null) h.set("Miraria-result", result);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** ?do=download: Miraria-result 0 and the bytes, or 1 (session), 2 (permission), 3 (no file) and no body. */
    private void download(HttpExchange ex, Map<String, String> q) throws IOException {
        ex.getRequestBody().readAllBytes();
        String key = q.getOrDefault("key", ""), result;
        Path file = null;
        long offset = Math.max(0, Commands.num(q.getOrDefault("offset", "0"), 0));
        synchronized (store) {
            String u = commands.user(q.get("session"));
            Store.Node n = store.node(key);
            Store.Version v = null;
            if (n == null && (n = store.fileOfVersion(key)) != null) v = Store.version(n, key);
            String priv = n == null ? null : store.priv(u == null ? "" : u, n);
            if (u == null) result = "1";
            else if (n == null || n.dir || n.pending || !store.live(n) || priv == null) result = "3";
            else if (!priv.contains("D")) result = "2";
            else {
                result = "0";
                file = store.blob(v != null ? v.blob : n.blob);
                store.log(u, "DOWNLOAD", n, n.name + " downloaded from " + store.path(u, store.parentOf(n)));
                store.save();
            }
        }
        if (file == null) {
            send(ex, 200, "application/octet-stream", new byte[0], result);
            return;
        }
        streamFile(ex, file, offset, result);
    }

    private static void streamFile(HttpExchange ex, Path file, long offset, String result) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "application/octet-stream");
        h.set("Cache-Control", "no-store, no-cache");
        h.set("Pragma", "no-cache");
        if (result != null) h.set("Miraria-result", result);
        long len = Math.max(0, Files.size(file) - offset);
        ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        if (len > 0) {
            try (InputStream in = Files.newInputStream(file)) {
                in.skipNBytes(offset);
                in.transferTo(ex.getResponseBody());
            }
        }
    }

    /** ?do=upload: the raw body becomes the content of key (a reserved key, or an existing file: a new version). */
    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        Path tmp = Files.createTempFile(store.tmp, "up", ".part");
        try {
            try (InputStream in = ex.getRequestBody(); OutputStream out = Files.newOutputStream(tmp)) {
                in.transferTo(out);
            }
            String u;
            synchronized (store) {
                u = commands.user(q.get("session"));
            }
            int status = u == null ? 401
                    : commands.finishUpload(u, q.getOrDefault("key", ""), tmp, Math.max(0, Commands.num(q.getOrDefault("offset", "0"), 0)));
            String body = status == 200 ? "1" : status == 401 ? "-3" : "-1";
            send(ex, status, "text/plain", body.getBytes(StandardCharsets.UTF_8), null);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /** ?do=link&id=: the download link of a mailed file, within its download count and expiry date. */
    private void link(HttpExchange ex, Map<String, String> q) throws IOException {
        ex.getRequestBody().readAllBytes();
        Path file = null;
        String name = null;
        synchronized (store) {
            Store.Mail m = store.d.mails.stream().filter(x -> x.token.equals(q.getOrDefault("id", ""))).findFirst().orElse(null);
            Store.Node n = m == null ? null : store.node(m.fileKey);
            int max = m == null ? 0 : Commands.num(m.count, Integer.MAX_VALUE);
            if (n != null && store.live(n) && !n.pending && m.downloads < max && !expired(m.expire)) {
                m.downloads++;
                file = store.blob(n.blob);
                name = n.name;
                store.log("guest", "DOWNLOAD", n, n.name + " downloaded through a mailed link (" + m.downloads + " of " + m.count + ")");
                store.save();
            }
        }
        if (file == null) {
            send(ex, 404, "text/plain", "This link is unknown, used up or expired.".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        streamFile(ex, file, 0, null);
    }

    /** EXPIRE is the date picker's yyyy/M/d; the link works through that whole day. */
    private static boolean expired(String expire) {
        try {
            LocalDate last = LocalDate.parse(expire.trim(), DateTimeFormatter.ofPattern("yyyy/M/d"));
            return LocalDate.now().isAfter(last);
        } catch (Exception e) {
            return false;
        }
    }
}
