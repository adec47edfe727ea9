package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the MiFi router (a device, not rebuilt): its admin pages on loopback. The app reaches it
 * through the JVM property {@code mifi.url} instead of http://192.168.1.1.
 * A visitor without a known session gets the cookie {@code SESSIONID=mifi-<token>}; Forms/config takes
 * that token as {@code token}, logs the session in with the admin password and changes the WiFi name or
 * passphrase (a WiFi restart drops every session). Pages are built from the state below.
 */
public class MifiRouterStandIn {

    private final HttpServer server;
    /** The router's state; reset() puts it back. */
    public String adminPassword;
    public String ssid;
    public String passPhrase;
    /** The connected WiFi users: {name, MAC, IP}. */
    public final List<String[]> users = new ArrayList<>();
    /** Session token → logged in. */
    private final Map<String, Boolean> sessions = new HashMap<>();

    public MifiRouterStandIn() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void reset() {
        adminPassword = "admin";
        ssid = "MiFi_4G_8A2C";
        passPhrase = "12345678";
        users.clear();
        users.add(new String[]{"android-phone", "3C:5A:B4:11:22:33", "192.168.1.100"});
        users.add(new String[]{"LAPTOP-WORK", "A4:83:E7:44:55:66", "192.168.1.101"});
        sessions.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        int at = cookie == null ? -1 : cookie.indexOf("SESSIONID=mifi-");
        String token = at < 0 ? null : cookie.substring(at + 15).split(";")[0].trim();
        if (token == null || !sessions.containsKey(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, false);
            ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=mifi-" + token + "; Path=/");
        }
        boolean in = sessions.get(token);
        String form = "<form id=\"%s\" action=\"/Forms/config\"><input type=\"hidden\" name=\"token\" value=\"" + token
                + "\"><input type=\"hidden\" name=\"ok_redirect\" value=\"%s\"><input type=\"hidden\" name=\"err_redirect\" value=\"%<s\">";
        switch (ex.getRequestURI().getPath()) {
            case "/index.html":
                StringBuilder page = new StringBuilder("<ul id=\"nav_status\"><li>WiFi: " + esc(ssid) + "</li><li>连接用户: "
                        + users.size() + "</li>");
                page.append(in ? "<li><a href=\"/security.html\">WiFi设置</a></li><li><a href=\"/wifiuser.html\">连接用户</a></li><li>已登录</li></ul>"
                        : "<li>未登录</li></ul>" + String.format(form, "login_form", "/index.html")
                        + "管理密码 <input type=\"password\" name=\"session.password\"><input type=\"submit\" value=\"登录\"></form>");
                send(ex, 200, page.toString());
                return;
            case "/security.html":
                if (in) {
                    send(ex, 200, String.format(form, "passwords_form", "/security.html")
                            + "WiFi名称 <input id=\"wifi_SSID\" name=\"wifi.SSID\" value=\"" + esc(ssid) + "\">"
                            + "WiFi密码 <input id=\"passwords_wifi_passPhrase\" name=\"wifi.passPhrase\" value=\""
                            + esc(passPhrase) + "\"><input type=\"submit\" value=\"保存\"></form>");
                    return;
                }
                break;
            case "/wifiuser.html":
                if (in) {
                    StringBuilder rows = new StringBuilder("<form id=\"users_form\"><table><tr><th>名称</th><th>MAC</th><th>IP</th></tr>");
                    for (String[] u : users) {
                        rows.append("<tr><td>").append(esc(u[0])).append("</td><td>").append(esc(u[1])).append("</td><td>")
                                .append(esc(u[2])).append("</td></tr>");
                    }
                    send(ex, 200, rows.append("</table></form>").toString());
                    return;
                }
                break;
            case "/Forms/config":
                String ssidIn = q.get("wifi.SSID");
                String passIn = q.get("wifi.passPhrase");
                boolean ok = token.equals(q.get("token"));
                if (ok && q.containsKey("session.password")) {
                    ok = adminPassword.equals(q.get("session.password"));
                    sessions.put(token, ok);
                } else if (ok) {
                    ok = in && (ssidIn == null || !ssidIn.isEmpty() && ssidIn.getBytes(StandardCharsets.UTF_8).length <= 32)
                            && (passIn == null || passIn.length() >= 8 && passIn.length() <= 63);
                    if (ok) {
                        ssid = ssidIn == null ? ssid : ssidIn;
                        passPhrase = passIn == null ? passPhrase : passIn;
                        if (q.containsKey("wifi.restart")) {
                            sessions.clear();
                        }
                    }
                }
                String to = q.get(ok ? "ok_redirect" : "err_redirect");
                redirect(ex, to == null ? "/index.html" : to);
                return;
            case "/success.json":
            case "/error.json":
                send(ex, 200, "{\"success\":" + ex.getRequestURI().getPath().equals("/success.json") + "}");
                return;
            default:
                send(ex, 404, "Not Found");
                return;
        }
        redirect(ex, "/index.html"); // not logged in: back to the first page
    }

    private static void redirect(HttpExchange ex, String to) throws IOException {
        ex.getResponseHeaders().set("Location", to);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = (body.startsWith("{") ? body : "<html><head><meta charset=\"utf-8\"><title>MiFi</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
