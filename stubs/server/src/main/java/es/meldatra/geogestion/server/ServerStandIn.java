/*
 * Stand-in for the company's back end, which cannot be had here: the web services (JSON posts with an
 * "op"), the uploads, the form renderer, the clock-in portal, the voice-check service, the log upload
 * and the tracking socket that the app talks to. It listens on this machine (127.0.0.1) only.
 */
package es.meldatra.geogestion.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the company's back end. Start it with
 * {@code java -jar geogestion-server-standin-3.14.0.jar [seed.json] [main geo orders upload socket]}
 * (the ports default to the code's: 8007, 9009, 9005, 8117 and the tracking socket's 9086), or from a
 * test with {@link #start()}, which takes free ports.
 * <p>
 * Every HTTP port serves the same back end: POST .../mobileController.m2m and .../tpController.m2m (a
 * JSON body with "op", or a multipart body with "op", "serial" and "imei" in headers), .../uploadJobFile,
 * /form/file, /form_renderer/save, /save_mobile_log, the voice-check calls (.../train/, verify/,
 * identify/, clear/, query/, list/); GET /form/render, /advanced-forms/render (and their _edit pages)
 * give the form renderer's page, any other GET the clock-in portal's. The tracking socket takes the
 * app's messages, each ended by "$", keeps them and answers each with "+ACK|&lt;ts&gt;$" (the time it
 * was received, in seconds), as CmdListener reads acknowledgements; {@link #sendCommand} writes a
 * command to the connected app.
 * <p>
 * Data: a store of JSON records per kind, filled by {@link #seed} (an object whose keys are kinds and
 * whose values are arrays of records) and by what the app posts. "licenses" holds the licences granted
 * earlier ({"serial", optional "imei", "config", "company", "holidays"}): every op needs one of them in
 * the "serial" it sends, and the ops that would grant one always refuse. Every post is kept in
 * "received" ({"path", "op", "body"}), every socket message in "reports" ({"text", "ts"}).
 */
public final class ServerStandIn {
    public static final int MAIN_PORT = 8007, GEO_PORT = 9009, ORDERS_PORT = 9005, UPLOAD_PORT = 8117, SOCKET_PORT = 9086;
    private static final String HOST = "127.0.0.1";
    private static final List<String> VOICE = List.of("train", "verify", "identify", "clear", "query", "list");

    private final Map<String, List<JSONObject>> store = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final int[] ports = new int[5];
    private final ServerSocket tracking;
    private final List<Socket> devices = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server-standin");
        t.setDaemon(true);
        return t;
    });
    private final BackEnd backEnd = new BackEnd(this);

    private ServerStandIn(int main, int geo, int orders, int upload, int socket) throws IOException {
        int[] wanted = {main, geo, orders, upload};
        for (int i = 0; i < wanted.length; i++) {
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, wanted[i]), 0);
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
            servers.add(server);
            ports[i] = server.getAddress().getPort();
        }
        tracking = new ServerSocket(socket, 50, InetAddress.getByName(HOST));
        ports[4] = tracking.getLocalPort();
        pool.execute(this::acceptDevices);
    }

    /** Starts on free ports. */
    public static ServerStandIn start() throws IOException {
        return start(0, 0, 0, 0, 0);
    }

    /** Starts on the given ports (0 takes a free one). */
    public static ServerStandIn start(int main, int geo, int orders, int upload, int socket) throws IOException {
        return new ServerStandIn(main, geo, orders, upload, socket);
    }

    /** Arguments: an optional seed file and up to five ports (main, geo, orders, upload, socket). */
    public static void main(String[] args) throws Exception {
        int[] p = {MAIN_PORT, GEO_PORT, ORDERS_PORT, UPLOAD_PORT, SOCKET_PORT};
        String seed = null;
        int n = 0;
        for (String a : args) {
            if (a.matches("\\d+") && n < p.length) p[n++] = Integer.parseInt(a);
            else seed = a;
        }
        ServerStandIn s = start(p[0], p[1], p[2], p[3], p[4]);
        if (seed != null) s.seedFile(seed);
        System.out.println("Back-end stand-in on " + HOST + ": main " + s.mainPort() + ", geo " + s.geoPort() + ", orders "
                + s.ordersPort() + ", uploads " + s.uploadPort() + ", tracking socket " + s.socketPort());
        Thread.currentThread().join();
    }

    public int mainPort() {
        return ports[0];
    }

    public int geoPort() {
        return ports[1];
    }

    public int ordersPort() {
        return ports[2];
    }

    public int uploadPort() {
        return ports[3];
    }

    public int socketPort() {
        return ports[4];
    }

    /** Base URLs, as the app's URL settings hold them ("http://127.0.0.1:port", no path). */
    public String mainUrl() {
        return "http://" + HOST + ":" + ports[0];
    }

    public String ordersUrl() {
        return "http://" + HOST + ":" + ports[2];
    }

    public String uploadUrl() {
        return "http://" + HOST + ":" + ports[3];
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
        try {
            tracking.close();
            for (Socket d : devices) d.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    // ----- Data -----

    /** Adds each kind's records: {"licenses": [...], "clients": [...], ...}. */
    public synchronized void seed(JSONObject seed) {
        for (String kind : BackEnd.keys(seed)) {
            JSONArray records = seed.optJSONArray(kind);
            for (int i = 0; records != null && i < records.length(); i++) kind(kind).add(BackEnd.copy(records.optJSONObject(i)));
        }
    }

    public void seed(String json) {
        seed(new JSONObject(json));
    }

    public void seedFile(String path) throws IOException {
        seed(new String(Files.readAllBytes(Paths.get(path)), UTF_8));
    }

    public synchronized void add(String kind, JSONObject record) {
        kind(kind).add(record);
    }

    /** A copy of the list of one kind's records (the records themselves are live). */
    public synchronized List<JSONObject> records(String kind) {
        return new ArrayList<>(kind(kind));
    }

    /** Every post the app made, oldest first. */
    public List<JSONObject> received() {
        return records("received");
    }

    /** The bodies of the posts with this op, oldest first. */
    public synchronized List<JSONObject> received(String op) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : kind("received")) if (op.equals(r.optString("op"))) out.add(r.optJSONObject("body"));
        return out;
    }

    /** The messages the app wrote to the tracking socket, without their "$", oldest first. */
    public synchronized List<String> reports() {
        List<String> out = new ArrayList<>();
        for (JSONObject r : kind("reports")) out.add(r.optString("text"));
        return out;
    }

    public boolean isConnected() {
        return !devices.isEmpty();
    }

    /** Writes a command (ended by "$") to every connected app; how many got it. */
    public int sendCommand(String command) {
        int sent = 0;
        for (Socket d : devices) if (write(d, command.endsWith("$") ? command : command + "$")) sent++;
        return sent;
    }

    synchronized List<JSONObject> kind(String kind) {
        return store.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // ----- Tracking socket -----

    private void acceptDevices() {
        while (!tracking.isClosed()) {
            try {
                Socket d = tracking.accept();
                devices.add(d);
                pool.execute(() -> readDevice(d));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readDevice(Socket d) {
        try (Reader in = new InputStreamReader(d.getInputStream(), UTF_8)) {
            StringBuilder message = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c != '$') {
                    if (c != '\n' && c != '\r') message.append((char) c);
                    continue;
                }
                String text = message.toString().trim();
                message.setLength(0);
                if (text.isEmpty()) continue;
                long ts = BackEnd.now();
                add("reports", new JSONObject().put("text", text).put("ts", ts));
                write(d, "+ACK|" + ts + "$");
            }
        } catch (IOException ignored) {
        } finally {
            devices.remove(d);
        }
    }

    private static boolean write(Socket d, String text) {
        try {
            synchronized (d) {
                d.getOutputStream().write(text.getBytes(UTF_8));
                d.getOutputStream().flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ----- HTTP -----

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] bytes = x.getRequestBody().readAllBytes();
        if ("GET".equals(x.getRequestMethod())) {
            page(x, path);
            return;
        }
        boolean multipart = type.startsWith("multipart/");
        JSONObject body, out;
        try {
            body = multipart ? multipart(bytes, type) : json(new String(bytes, UTF_8));
        } catch (Exception e) {
            send(x, 200, "application/json", new BackEnd.Refused(BackEnd.ERROR).answer.toString());
            return;
        }
        for (String h : new String[]{"op", "serial", "imei"})
            if (!body.has(h) && x.getRequestHeaders().getFirst(h) != null) body.put(h, x.getRequestHeaders().getFirst(h));
        String call = path.replaceAll(".*/([^/]+)/?$", "$1");
        synchronized (this) {
            kind("received").add(new JSONObject().put("path", path).put("op", body.optString("op")).put("body", body));
            if (path.endsWith(".m2m")) out = backEnd.answer(path, body, multipart);
            else if (path.endsWith("/uploadJobFile")) out = backEnd.upload(body);
            else if (path.endsWith("/form/file")) out = backEnd.formFile(body, multipart);
            else if (path.endsWith("/form_renderer/save")) out = backEnd.formSave(body);
            else if (path.endsWith("/save_mobile_log")) {
                kind("logs").add(body.put("ts", BackEnd.now()));
                out = BackEnd.ok();
            } else if (VOICE.contains(call)) out = backEnd.voice(call, body);
            else out = null;
        }
        if (out == null) send(x, 404, "application/json", new BackEnd.Refused(BackEnd.ERROR).answer.toString());
        else send(x, 200, "application/json", out.toString());
    }

    /** The form renderer's pages, and the clock-in portal for any other path. */
    private void page(HttpExchange x, String path) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        String licence = header(x, "license", query), imei = header(x, "imei", query), html;
        synchronized (this) {
            kind("received").add(new JSONObject().put("path", path).put("op", "").put("body", new JSONObject(query)
                    .put("license", licence).put("imei", imei)));
            html = path.matches(".*/(form|advanced-forms)/render(_edit)?") ? backEnd.formPage(path, query, licence, imei)
                    : backEnd.portalPage(licence, header(x, "user", query));
        }
        if (html == null) send(x, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>404</h1></body></html>");
        else send(x, 200, "text/html; charset=utf-8", html);
    }

    private static String header(HttpExchange x, String name, Map<String, String> query) {
        String v = x.getRequestHeaders().getFirst(name);
        return v != null ? v : query.getOrDefault(name, "");
    }

    private static JSONObject json(String text) {
        String t = text.trim();
        return t.isEmpty() ? new JSONObject() : t.startsWith("{") ? new JSONObject(t) : new JSONObject().put("raw", text);
    }

    /** Fields as strings; each file as {"filename", "size", "content" (Base64)}. */
    private static JSONObject multipart(byte[] bytes, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) throw new IllegalArgumentException(type);
        JSONObject out = new JSONObject();
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(bytes, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), data = part.substring(sep + 4);
            byte[] content = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) continue;
            if (f.find()) out.put(n.group(1), new JSONObject().put("filename", f.group(1)).put("size", content.length)
                    .put("content", Base64.getEncoder().encodeToString(content)));
            else out.put(n.group(1), new String(content, UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange x, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
