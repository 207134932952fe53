/*
 * Stand-in for the web API server the app talks to (com.BriteTor.Ta.webapi, the portal page, the
 * share link page), which can't be had here. Plain JDK, listening on 127.0.0.1 only. A bare socket
 * server rather than com.sun.net.httpserver: that one sends "Set-cookie", and the JDK's
 * HttpURLConnection (which the app uses under Robolectric) only finds "Set-Cookie".
 *
 * getDummy.jsp hands out a JSESSIONID cookie; the other interactions/*.jsp calls take query values
 * as HEX(AES-128/CBC/PKCS5Padding, zero IV, key = first 16 chars of the JSESSIONID) and answer
 * HEX(AES(utf-8 JSON)) with every value a string. Users, sessions and the fixed session settings
 * come from one properties file (stubs/data/webapi.properties describes its keys). The session
 * settings point at the conference stand-in: conferenceHost with dtsPort / cssPort.
 */
package stubs.webapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebApiServer {
    private static final String ROOM_LIST = "/sessions/msessionList.jsp";
    private static final String HTML = "text/html; charset=utf-8";
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized", 404, "Not Found");

    record Reply(int code, String type, String body, String cookie) {}

    record User(String id, String name, String password, String permission) {}

    record Session(String id, String name, String onTime, String password, String checkPassword, List<String> users) {}

    /** State of one JSESSIONID: its AES key and who logged in with it. */
    static final class Web {
        final String id;
        final String key;
        volatile User user;

        Web(String id) {
            this.id = id;
            key = id.substring(0, 16);
        }
    }

    private final ServerSocket socket;
    private final Map<String, User> users = new HashMap<>();          // by lower-case ID
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final String customUrl;
    private final String conferenceHost;
    private final int dtsPort;
    private final int cssPort;
    private final Map<String, Web> webSessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private WebApiServer(int port, Path dataFile, String conferenceHost, int dtsPort, int cssPort) throws IOException {
        this.conferenceHost = conferenceHost;
        this.dtsPort = dtsPort;
        this.cssPort = cssPort;

        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        customUrl = p.getProperty("customurl", "");
        for (String name : new TreeSet<>(p.stringPropertyNames())) {
            if (name.startsWith("setting.")) {
                settings.put(name.substring(8), p.getProperty(name));
            } else if (name.startsWith("user.") && name.endsWith(".password")) {
                String id = name.substring(5, name.length() - 9);
                users.put(id.toLowerCase(Locale.ROOT), new User(id, p.getProperty("user." + id + ".name", id),
                        p.getProperty(name), p.getProperty("user." + id + ".permission", "")));
            } else if (name.startsWith("session.") && name.endsWith(".name")) {
                String id = name.substring(8, name.length() - 5);
                String s = "session." + id + ".";
                sessions.put(id, new Session(id, p.getProperty(name), p.getProperty(s + "ontime", "1"),
                        p.getProperty(s + "password", ""), p.getProperty(s + "checkpassword", "0"),
                        Arrays.asList(p.getProperty(s + "users", "").split("\\s*,\\s*"))));
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static WebApiServer start(int port /*0=free*/, Path dataFile, String conferenceHost, int dtsPort, int cssPort) throws IOException {
        WebApiServer s = new WebApiServer(port, dataFile, conferenceHost, dtsPort, cssPort);
        new Thread(s::accept, "webapi-accept").start();
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        WebApiServer s = start(Integer.getInteger("webapi.port", 8080),
                Path.of(System.getProperty("webapi.data", "stubs/data/webapi.properties")),
                System.getProperty("conference.host", "127.0.0.1"),
                Integer.getInteger("dts.port", 15601), Integer.getInteger("css.port", 15603));
        System.out.println("web API stand-in on " + s.url());
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "webapi-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One GET per connection; headers are written exactly as spelled (the client looks up "Set-Cookie"). */
    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null) return;
            String target = line.split(" ")[1];
            List<String> cookies = new ArrayList<>();
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Cookie")) cookies.add(line.substring(colon + 1));
            }
            Reply r;
            try {
                r = handle(URI.create(target), webSession(cookies));
            } catch (IllegalStateException e) {
                r = new Reply(401, null, null, null);
            } catch (Exception e) {
                r = new Reply(400, null, null, null);
            }
            byte[] body = r.body() == null ? new byte[0] : r.body().getBytes(StandardCharsets.UTF_8);
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.code()).append(' ').append(REASONS.get(r.code())).append("\r\n");
            if (r.cookie() != null) h.append("Set-Cookie: ").append(r.cookie()).append("\r\n");
            if (r.type() != null) h.append("Content-Type: ").append(r.type()).append("\r\n");
            h.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away or sent no request line
        }
    }

    private Reply handle(URI uri, Web web) throws Exception {
        String path = uri.getPath();
        switch (path) {
            case "/interactions/getDummy.jsp": {
                if (web == null) {
                    byte[] b = new byte[16];
                    random.nextBytes(b);
                    web = new Web(HEX.formatHex(b));
                    webSessions.put(web.id, web);
                }
                // The id is kept while the client sends it back: the client's key must not change.
                return new Reply(200, "text/plain", "OK", "JSESSIONID=" + web.id + "; Path=/");
            }
            case "/interactions/getUserInfoJson.jsp": {
                Map<String, String> q = query(uri, web);
                User u = user(q.get("userID"));
                web.user = (u != null && u.password().equals(q.get("pwd"))) ? u : null;
                return reply(web, login(web.user, "userID", "userName", "permission"));
            }
            case "/interactions/getUserInfoJsonSSO.jsp": {
                User u = user(query(uri, web).get("userID"));
                web.user = u;
                return reply(web, login(u, "userid_", "username_", "permission_"));
            }
            case "/interactions/getSessionSettingInfoJson.jsp":
            case "/interactions/getSessionSettingInfoJsonDummy.jsp": {
                Map<String, String> q = query(uri, web);
                Session s = sessions.get(q.get("sessionID"));
                if (s == null) return new Reply(404, null, null, null);
                // The guest call names its own user first; the logged-in call its session's user.
                boolean guest = path.endsWith("Dummy.jsp");
                User u = guest ? user(q.get("userID")) : web.user;
                if (u == null) u = guest ? web.user : user(q.get("userID"));
                String userID = u != null ? u.id() : q.getOrDefault("userID", "");
                Map<String, Object> m = new LinkedHashMap<>(settings);
                m.put("sessionid", s.id());
                m.put("sessionname", s.name());
                m.put("isontime", s.onTime());
                m.put("password", s.password());
                m.put("checkpassword", s.checkPassword());
                m.put("userid", userID);
                m.put("username", u != null ? u.name() : userID);
                m.put("dtsip", conferenceHost);
                m.put("dtsport", String.valueOf(dtsPort));
                m.put("contentip", conferenceHost);
                m.put("contentport", String.valueOf(cssPort));
                return reply(web, Map.of("dataSet", m));
            }
            case "/interactions/getSvrInfoJson.jsp": {
                boolean dts = "D".equalsIgnoreCase(query(uri, web).get("serverType"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("result", "1");
                m.put("servertype", dts ? "D" : "C");
                m.put("serverip", conferenceHost);
                m.put("port", String.valueOf(dts ? dtsPort : cssPort));
                return reply(web, Map.of("dataSet", m));
            }
            case "/mobile/mobile_connect.jsp":
                return new Reply(200, HTML, "<!DOCTYPE html><html><body><p>Open this session in the app.</p></body></html>", null);
            default:
                if (path.equals(ROOM_LIST) || path.equals(customUrl)) {
                    return new Reply(200, HTML, portal(web == null ? null : web.user), null);
                }
                return new Reply(404, null, null, null);
        }
    }

    private Map<String, Object> login(User u, String idKey, String nameKey, String permissionKey) {
        // A wrong ID or password answers an empty ID, which the client takes as a failed login.
        Map<String, Object> dataSet = new LinkedHashMap<>();
        dataSet.put(idKey, u != null ? u.id() : "");
        dataSet.put(nameKey, u != null ? u.name() : "");
        dataSet.put(permissionKey, u != null ? u.permission() : "");
        Map<String, Object> m = new LinkedHashMap<>();
        if (!customUrl.isEmpty()) m.put("customurl", customUrl);
        m.put("dataSet", dataSet);
        return m;
    }

    private String portal(User u) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sessions</title></head><body>");
        if (u == null) {
            return h.append("<p>Your session has ended.</p><a href=\"tomms://portal?action=session_timeout\">Log in</a></body></html>").toString();
        }
        h.append("<h1>").append(html(u.name())).append("</h1><ul>");
        for (Session s : sessions.values()) {
            if (s.users().stream().noneMatch(id -> id.equalsIgnoreCase(u.id()))) continue;
            h.append("<li>").append(html(s.name()))
                    .append(" <a href=\"tomms://portal?action=join&amp;sessionid=").append(s.id()).append("\">Join</a>")
                    .append(" <a href=\"tomms://portal?action=share&amp;sessionid=").append(s.id()).append("\">Share</a></li>");
        }
        return h.append("</ul><a href=\"tomms://portal?action=logout\">Log out</a></body></html>").toString();
    }

    private User user(String id) {
        return id == null ? null : users.get(id.toLowerCase(Locale.ROOT));
    }

    /** The state of the request's JSESSIONID cookie (name matched ignoring case), or null. */
    private Web webSession(List<String> cookieHeaders) {
        for (String header : cookieHeaders) {
            for (String c : header.split("[;,]")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID")) {
                    Web web = webSessions.get(c.substring(eq + 1).trim().replace("\"", ""));
                    if (web != null) return web;
                }
            }
        }
        return null;
    }

    /** The decrypted query values; IllegalStateException when there is no session (no key). */
    private static Map<String, String> query(URI uri, Web web) throws Exception {
        if (web == null) throw new IllegalStateException("no JSESSIONID");
        Map<String, String> q = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), new String(aes(Cipher.DECRYPT_MODE, web.key, HEX.parseHex(kv.substring(eq + 1))), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Reply reply(Web web, Map<String, ?> json) throws Exception {
        return new Reply(200, "text/plain", HEX.formatHex(aes(Cipher.ENCRYPT_MODE, web.key, json(json).getBytes(StandardCharsets.UTF_8))), null);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    @SuppressWarnings("unchecked")
    private static String json(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            quote(sb, e.getKey()).append(':');
            if (e.getValue() instanceof Map) {
                sb.append(json((Map<String, ?>) e.getValue()));
            } else {
                quote(sb, String.valueOf(e.getValue()));
            }
        }
        return sb.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
