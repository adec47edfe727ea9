package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the app's backend server, which can't be had: one HTTP server on loopback that answers
 * every endpoint the app calls, routed on the last two path segments whatever the host or prefix
 * (the app's OkHttp client sends every request here when the JVM property {@code server.url} is set).
 * State lives in memory in {@link #data}, seeded from seed.json beside this file; every reply is
 * computed from the request and that state. Each area registers its endpoints in its own class.
 */
public class BackendStandIn {

    /** The reply text that makes the app log out (ToastUtil sends the exitlogin broadcast on it). */
    public static final String STALE_TOKEN = "账号已在其他设备登录，请重新登录！";

    /** An endpoint for a logged-in user: it gets the user whose current token the request carries. */
    public interface UserEndpoint {
        Object handle(Req req, JSONObject user) throws Exception;
    }

    public interface Endpoint {
        /** Returns a JSON value (sent as JSON), a String (sent as text/html) or byte[] (sent as a file). */
        Object handle(Req req) throws Exception;
    }

    /** A request: its path, its form / query / multipart fields and its uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Consumer<JSONObject>> paidHandlers = new HashMap<>();
    private final HttpServer server;
    /** All state: the seed at start, changed by the requests. */
    public JSONObject data;

    public BackendStandIn() throws IOException {
        reset();
        new ShellEndpoints(this);
        new AccountEndpoints(this);
        new MoneyEndpoints(this);
        new FlowEndpoints(this);
        new LotteryEndpoints(this);
        new VestEndpoints(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/seed.json")),
                StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint under the last two segments of its path, e.g. "appVisit/getVersion". */
    public void on(String tail, Endpoint endpoint) {
        routes.put(tail, endpoint);
    }

    /** Registers an endpoint of a logged-in user; a request without the user's current token gets {@link #stale()}. */
    public void onUser(String tail, UserEndpoint endpoint) {
        on(tail, req -> {
            JSONObject user = auth(req);
            return user == null ? stale() : endpoint.handle(req, user);
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] seg = path.split("/");
        String tail = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
        Req req = new Req(path);
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        Endpoint endpoint = routes.get(tail);
        int status = 200;
        Object reply;
        try {
            synchronized (this) {
                reply = endpoint == null ? null : endpoint.handle(req);
            }
            if (endpoint == null) {
                status = 404;
                reply = "no such endpoint: " + path;
            }
        } catch (Exception e) {
            status = 500;
            reply = "stand-in error: " + e;
        }
        byte[] out;
        String contentType;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            contentType = "application/octet-stream";
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            contentType = "text/html; charset=utf-8";
        } else {
            out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String form, Req req) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                String key = name; // several files under one part name: File, File#2, File#3 ...
                for (int n = 2; req.files.containsKey(key); n++) {
                    key = name + "#" + n;
                }
                req.files.put(key, new Part(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (name != null) {
                req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return head.substring(start, head.indexOf('"', start));
    }

    // ---- replies -------------------------------------------------------------------------------

    /** The code/msg form of the app/ api/ service/ shop/ ppinfo/ portal/ calls. */
    public static JSONObject reply(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    /** Code 100 with {@code returnInfo}. */
    public static JSONObject ok(Object returnInfo) {
        JSONObject o = reply(100, "成功");
        o.put("returnInfo", returnInfo);
        return o;
    }

    /** The status form of the hydbWS/json/hydb/*.ws calls (0 ok, 97 bad parameter, 99 no data, 100 error). */
    public static JSONObject status(int status, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("data", data);
        return o;
    }

    public static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.add(item);
        }
        return a;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** A fresh id from a counter kept in the state. */
    public int nextId() {
        int id = data.getIntValue("nextId") + 1;
        data.put("nextId", id);
        return id;
    }

    /** Items [from, from + size) of a 1-based page. */
    public static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---- users and tokens ----------------------------------------------------------------------

    public JSONArray users() {
        return data.getJSONArray("users");
    }

    /** The item of the state's list {@code key} whose {@code field} is this value, or null. */
    public JSONObject find(String key, String field, String value) {
        JSONArray items = data.getJSONArray(key);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (java.util.Objects.equals(items.getJSONObject(i).getString(field), value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject user(String userId) {
        return find("users", "userId", userId);
    }

    public JSONObject userByPhone(String phone) {
        return find("users", "userPhone", phone);
    }

    /** A new token for the user: the token of an earlier login stops working. */
    public String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        return token;
    }

    /** The user whose userId and token the request carries, or null. */
    public JSONObject auth(Req req) {
        JSONObject user = user(req.p("userId"));
        return user != null && req.p("token").equals(user.getString("token")) ? user : null;
    }

    /** The reply to a request whose token is not the user's current one (code 400 means a stale token). */
    public static JSONObject stale() {
        return reply(400, STALE_TOKEN);
    }

    /** Adds a bill line: kind is wallet, redPacket, integral or gold; type "1" is income. */
    public void addBill(JSONObject user, String kind, double sum, String desc) {
        JSONObject bill = new JSONObject(true);
        bill.put("id", String.valueOf(nextId()));
        bill.put("userId", user.getString("userId"));
        bill.put("kind", kind);
        bill.put("dealSum", money(sum));
        bill.put("dealType", sum >= 0 ? "1" : "2");
        bill.put("createDate", now());
        bill.put("dealDesc", desc);
        data.getJSONArray("bills").add(0, bill);
    }

    /** Changes a balance of the user (wallet, redPacket, integral, gold) and writes the bill line. */
    public void credit(JSONObject user, String kind, double sum, String desc) {
        user.put(kind, Math.round((user.getDoubleValue(kind) + sum) * 100) / 100.0);
        addBill(user, kind, sum, desc);
    }

    // ---- pay orders ----------------------------------------------------------------------------

    /** What to do when an order of this kind is paid (the order object is handed in). */
    public void onPaid(String kind, Consumer<JSONObject> handler) {
        paidHandlers.put(kind, handler);
    }

    /** An unpaid order; returns it (its traceno is the key the app polls with). */
    public JSONObject newOrder(String kind, JSONObject user, JSONObject fields) {
        JSONObject order = new JSONObject(true);
        order.putAll(fields);
        order.put("traceno", "T" + System.currentTimeMillis() + nextId());
        order.put("kind", kind);
        order.put("userId", user.getString("userId"));
        order.put("orderStatus", 0);
        order.put("createDate", now());
        data.getJSONArray("orders").add(order);
        return order;
    }

    public JSONObject order(String traceno) {
        return find("orders", "traceno", traceno);
    }

    /** The web pay page of an order (the app opens it in PayActivity). */
    public String payUrl(JSONObject order) {
        return url() + "/pay/page?traceno=" + order.getString("traceno");
    }

    /** Marks an order paid once, and lets its area settle it (balance, bills, state). */
    public synchronized boolean markPaid(String traceno) {
        JSONObject order = order(traceno);
        if (order == null || order.getIntValue("orderStatus") == 1) {
            return false;
        }
        order.put("orderStatus", 1);
        Consumer<JSONObject> handler = paidHandlers.get(order.getString("kind"));
        if (handler != null) {
            handler.accept(order);
        }
        return true;
    }
}
