// Stand-in for the game's server on loopback (test class path only); keeps no game rules. TCP: the
// client's line protocol (UTF-8 "name{json}\n" or "name\n"), answered from a scenario (command ->
// lines) plus lines a test pushes. HTTP: the server-list config and static files from a path map.
package serverstub;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final String CONFIG_PATH = "/config/servers.json";
    static final String[] LANGS = {"en", "ru"};

    /** One line the client sent: the server key it came in on, the command, the JSON ("" if none). */
    public record Received(String server, String name, String json) {
        public String toString() { return server + ":" + name + json; }
    }

    final String[] keys;
    final Map<String, ServerSocket> listeners = new LinkedHashMap<>();
    final List<Socket> connections = new CopyOnWriteArrayList<>();
    final List<Received> received = new ArrayList<>();
    final Map<String, List<String>> scenario = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    volatile String config;
    volatile boolean silent;
    HttpServer http;
    ScheduledExecutorService timer;
    ScheduledFuture<?> heartbeat;

    /** One TCP listener per server key (default "s1", "s2"); the config lists them in this order. */
    public StubServer(String... serverKeys) {
        keys = serverKeys.length > 0 ? serverKeys : new String[] {"s1", "s2"};
    }

    public StubServer start() throws IOException {
        return start(0, 0);
    }

    /** Ports 0 are ephemeral; otherwise the keys listen on tcpPort, tcpPort+1, ... */
    public StubServer start(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName(HOST);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            ServerSocket ss = new ServerSocket(tcpPort == 0 ? 0 : tcpPort + i, 50, loopback);
            listeners.put(key, ss);
            daemon(() -> accept(key, ss));
        }
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.equals(CONFIG_PATH) && config != null
                    ? config.getBytes(StandardCharsets.UTF_8) : files.get(path);
            String type = path.equals(CONFIG_PATH) ? "application/json" : URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            }
            ex.close();
        });
        http.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stub-heartbeat"); t.setDaemon(true); return t; });
        if (config == null) {
            config = defaultConfig();
        }
        files.putIfAbsent("/ping", "ok".getBytes(StandardCharsets.UTF_8));
        for (String kind : new String[] {"help", "tos", "news", "share"}) {
            for (String lang : LANGS) {
                files.putIfAbsent("/" + kind + "/" + lang + ".html", ("<html><body>" + kind + " " + lang + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
        for (String key : keys) {
            files.putIfAbsent("/servers/" + key + ".png", png(64));
        }
        files.putIfAbsent("/icons/g1.png", png(64));
        return this;
    }

    public void stop() {
        heartbeat(0);
        if (timer != null) timer.shutdownNow();
        for (ServerSocket ss : listeners.values()) close(ss);
        dropConnections();
        if (http != null) http.stop(0);
    }

    void accept(String key, ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                connections.add(s);
                daemon(() -> read(key, s));
            } catch (IOException e) {
                return;
            }
        }
    }

    void read(String key, Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) continue;
                int brace = line.indexOf('{');
                Received r = brace < 0 ? new Received(key, line, "") : new Received(key, line.substring(0, brace), line.substring(brace));
                synchronized (received) {
                    received.add(r);
                    received.notifyAll();
                }
                List<String> answer = scenario.get(r.name());
                if (answer != null && !silent) {
                    for (String a : answer) send(s, a);
                }
            }
        } catch (IOException ignored) {
        } finally {
            connections.remove(s);
            close(s);
        }
    }

    /** Sends one line (a "\n" is added unless present; "" is a bare heartbeat) in one write. */
    void send(Socket s, String line) {
        byte[] bytes = (line.endsWith("\n") ? line : line + "\n").getBytes(StandardCharsets.UTF_8);
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                connections.remove(s);
                close(s);
            }
        }
    }

    static void close(java.io.Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    // ---- test / start API ----

    /** Answer every received {@code command} with these lines (none: answer nothing). */
    public StubServer on(String command, String... lines) {
        scenario.put(command, List.of(lines));
        return this;
    }

    /** Sends a line to every open connection now. */
    public void push(String line) {
        for (Socket s : connections) send(s, line);
    }

    /** Sends a bare "\n" to every connection each {@code ms} (0 stops), unless silent. */
    public synchronized void heartbeat(long ms) {
        if (heartbeat != null) heartbeat.cancel(false);
        heartbeat = ms > 0 ? timer.scheduleAtFixedRate(() -> { if (!silent) push(""); }, ms, ms, TimeUnit.MILLISECONDS) : null;
    }

    /** Silent: lines are still recorded but get no answer and no heartbeat ("the server never answers"). */
    public void silent(boolean on) {
        silent = on;
    }

    /** Closes every open client connection (the listeners stay open). */
    public void dropConnections() {
        for (Socket s : connections) close(s);
        connections.clear();
    }

    public int connectionCount() {
        return connections.size();
    }

    /** Waits for the first line named {@code command} received since the last clear(); fails on timeout. */
    public Received await(String command, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Received r : received) {
                    if (r.name().equals(command)) return r;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("no '" + command + "' within " + timeoutMs + " ms; received " + received);
                received.wait(left);
            }
        }
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /** Serves {@code bytes} at this HTTP path (e.g. "/avatars/7.png"). */
    public StubServer file(String path, byte[] bytes) {
        files.put(path, bytes);
        return this;
    }

    /** Replaces the served server-list config (raw JSON). */
    public StubServer setConfig(String json) {
        config = json;
        return this;
    }

    public int tcpPort() {
        return tcpPort(keys[0]);
    }

    public int tcpPort(String key) {
        return listeners.get(key).getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String httpUrl() {
        return "http://" + HOST + ":" + httpPort();
    }

    public String configUrl() {
        return httpUrl() + CONFIG_PATH;
    }

    public String defaultConfig() {
        return config(1, 10000);
    }

    /**
     * The server-list config: every key at HOST and its own TCP port (weight 1 for the first, 0 for
     * the others, so the weighted pick always takes the first), one other game, and links, static
     * mirror and images on this HTTP server.
     */
    public String config(long shuffle, int reconnectInterval) {
        String base = httpUrl();
        StringBuilder sb = new StringBuilder("{\"shuffle_android\":").append(shuffle).append(",\"user\":{");
        for (int i = 0; i < keys.length; i++) {
            String name = "\"Server " + (i + 1) + "\"", image = "\"" + base + "/servers/" + keys[i] + ".png\"";
            sb.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":{\"name\":").append(langs(name))
                    .append(",\"image\":").append(langs(image)).append(",\"host\":\"").append(HOST)
                    .append("\",\"port\":").append(tcpPort(keys[i])).append(",\"weight\":").append(i == 0 ? 1 : 0).append('}');
        }
        sb.append("},\"games\":{\"status_android\":true,\"shuffle_android\":1,\"apps\":{\"g1\":{\"name\":")
                .append(langs("\"Other game\"")).append(",\"app\":{\"android\":\"com.example.othergame\"},\"icon\":{\"android\":\"")
                .append(base).append("/icons/g1.png\"},\"sort\":1}}}");
        for (String kind : new String[] {"help", "tos", "news", "share"}) {
            StringBuilder urls = new StringBuilder("{");
            for (String lang : LANGS) {
                urls.append(urls.length() > 1 ? "," : "").append('"').append(lang).append("\":\"").append(base).append('/').append(kind).append('/').append(lang).append(".html\"");
            }
            sb.append(",\"").append(kind).append("\":{\"android\":").append(urls).append("}}");
        }
        return sb.append(",\"avatar_size\":200,\"chat_img_size\":600,\"reconnect_interval\":").append(reconnectInterval)
                .append(",\"cache_config\":300,\"cache_static\":300,\"static_test\":\"/ping\",\"static\":[\"").append(base)
                .append("\"],\"achieves_count\":40}").toString();
    }

    static String langs(String jsonValue) {
        StringBuilder sb = new StringBuilder("{");
        for (String lang : LANGS) sb.append(sb.length() > 1 ? "," : "").append('"').append(lang).append("\":").append(jsonValue);
        return sb.append('}').toString();
    }

    /** A plain grey square PNG, for avatars and images a test serves. */
    public static byte[] png(int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
