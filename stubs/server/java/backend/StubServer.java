// Stand-in for the app's server: a small working backend on 127.0.0.1 (JDK HttpServer + Gson, store from seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Start on its own: {@code java -cp <classes>:<gson.jar> backend.StubServer [port]} (port also from the system
 * property yinyuehui.port, default 8686; 0 = a free port). Requests are POSTs of a JSON map to base + mapping
 * (home/, user/, other/, find/, act/, adv/, sheet/), answered with {code, msg, data}. Files under files/ are
 * served by GET; uploads land in a temporary folder and are served under files/upload/. The store keeps media
 * paths relative (files/...); answers give them as full URLs on the address asked, and requests that send
 * such a URL back have it made relative again. The folder holding
 * seed.json and files/ comes from the system property yinyuehui.serverDir, else stubs/server or the current
 * folder. SMS codes are printed on the console.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static Store store;
    private static Path dir;
    private static Path uploads;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("yinyuehui.port", 8686);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + start(port) + "/");
    }

    /** Starts the server (once) with a fresh store, kept over a stop and start again; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            if (store == null) {
                dir = findDir();
                uploads = Files.createTempDirectory("yinyuehui-upload");
                store = new Store(dir.resolve("seed.json"));
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The live store; tests read and change it (synchronize on it while requests may run). */
    public static Store store() {
        return store;
    }

    /** Reloads the store from seed.json and forgets the SMS codes. */
    public static void reset() throws IOException {
        Store fresh = new Store(dir.resolve("seed.json"));
        synchronized (StubServer.class) {
            store = fresh;
        }
    }

    private static Path findDir() {
        String p = System.getProperty("yinyuehui.serverDir");
        if (p != null) {
            return Paths.get(p);
        }
        Path sub = Paths.get("stubs", "server");
        return Files.exists(sub.resolve("seed.json")) ? sub : Paths.get(".");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("files/") && !"POST".equals(ex.getRequestMethod())) {
                Path f = path.startsWith("files/upload/") ? uploads.resolve(path.substring(13)) : dir.resolve(path);
                Path base = path.startsWith("files/upload/") ? uploads : dir.resolve("files");
                if (!f.normalize().startsWith(base.normalize()) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(path), Files.readAllBytes(f));
                }
            } else if ("GET".equals(ex.getRequestMethod())) {
                String html = Api.page(current(), path, query(ex.getRequestURI().getRawQuery()));
                send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
                        (html == null ? "<p>404</p>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("other/upload/img") || path.equals("other/upload/music")) {
                String kind = path.endsWith("img") ? "imgPath" : "musicPath";
                String name = UUID.randomUUID().toString().substring(0, 8) + ext(ex, body);
                Files.write(uploads.resolve(name), filePart(ex, body));
                JsonObject data = new JsonObject();
                data.addProperty(kind, "files/upload/" + name);
                envelope(ex, 200, 0, "上传成功", data);
            } else {
                String base = base(ex);
                Api.Req req = new Api.Req(body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)
                                .replace("\"" + base + "files/", "\"files/")).getAsJsonObject(), base);
                Api.Handler h = Api.ROUTES.get(path);
                if (h == null) {
                    envelope(ex, 404, 404, "接口不存在: " + path, null);
                    return;
                }
                Store s = current();
                Object data;
                synchronized (s) {
                    data = h.run(s, req);
                }
                envelope(ex, 200, 0, req.msg, data);
            }
        } catch (Api.Fail f) {
            envelope(ex, 200, 1, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope(ex, 200, 500, "参数错误", null);
        } finally {
            ex.close();
        }
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private static synchronized Store current() {
        return store;
    }

    private static void envelope(HttpExchange ex, int status, int code, String msg, Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        // Non-ASCII goes out as \\u escapes, so the reply reads the same whatever charset the client assumes.
        StringBuilder sb = new StringBuilder();
        for (char c : GSON.toJson(o).replace("\"files/", "\"" + base(ex) + "files/").toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        send(ex, status, "application/json;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.addProperty(java.net.URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? java.net.URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    /** The bytes of the multipart part named "file"; a body without a boundary is the file itself. */
    private static byte[] filePart(HttpExchange ex, byte[] body) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + ct.substring(b + 9).replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).matches("(?is).*name=\"file[\";].*")) {
                String content = part.substring(head + 4);
                return content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Api.Fail("上传失败：缺少文件");
    }

    private static String ext(HttpExchange ex, byte[] body) {
        String text = new String(body, 0, Math.min(body.length, 600), StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})\"").matcher(text);
        if (m.find()) {
            return m.group(1).toLowerCase();
        }
        byte[] f = filePart(ex, body);
        String head = new String(f, 0, Math.min(f.length, 12), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") ? ".png" : head.startsWith("\u00ff\u00d8") ? ".jpg"
                : head.startsWith("RIFF") ? ".wav" : head.startsWith("ID3") || head.matches("(?s)\u00ff[\u00e0-\u00ff].*") ? ".mp3"
                : head.startsWith("ftyp", 4) ? ".m4a" : head.startsWith("[") ? ".lrc" : ".bin";
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".wav") ? "audio/wav"
                : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".lrc") ? "text/plain"
                : p.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
    }
}
