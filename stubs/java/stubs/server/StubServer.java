// Stub server (stubs/): a small working replacement for the app's own HTTP services, which cannot be
// had here. The app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort), so
// every request arrives with its absolute URI and original host. Answers are computed from the
// request and from stubs/data/server.json; the SMS gateway is this server's log. It also stands in
// for WeChat's sign-in server over TLS on 127.0.0.1:443: the test JVM resolves api.weixin.qq.com
// from stubs/data/hosts and trusts stubs/data/wechat-trust.p12 (see the pom's surefire argLine).
package stubs.server;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Gson GSON = new Gson();
    private static StubServer running;

    public final JsonObject data;
    private final JsonObject settings;
    private final ServerSocket http;
    /** Latest SMS code sent to each mobile (the SMS gateway). */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Entries of article-appdownload.html. */
    public final List<Map<String, String>> appLogs = new ArrayList<Map<String, String>>();
    /** Work sheets received by the hotline, attachments decoded. */
    public final List<Map<String, Object>> worksheets = new ArrayList<Map<String, Object>>();
    /** Paths answered with an HTML error page and the given status, as a gateway in the way would. */
    public final Map<String, Integer> errorPages = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, Double> busLastPosition = new HashMap<String, Double>();
    private final Random random = new Random();
    private final Map<String, String> wechatTokens = new HashMap<String, String>();

    /** The taxi order received last. */
    public synchronized JsonObject lastOrder() {
        JsonObject last = null;
        for (JsonObject o : orders.values()) {
            last = o;
        }
        return last;
    }

    /** Starts the server on a free port and points the JVM's HTTP proxy at it (once per JVM). */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.http.getLocalPort()));
        }
        return running;
    }

    private StubServer() throws IOException {
        data = GSON.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("/server.json"), StandardCharsets.UTF_8), JsonObject.class);
        settings = data.getAsJsonObject("settings");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(0, 50, loopback);
        serve(http);
        try {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(StubServer.class.getResourceAsStream("/wechat-server.p12"), "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubpass".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            serve(tls.getServerSocketFactory().createServerSocket(443, 50, loopback));
        } catch (Exception e) {
            System.out.println("[stub server] no WeChat sign-in server on 127.0.0.1:443: " + e);
        }
    }

    private void serve(final ServerSocket server) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket s = server.accept();
                    new Thread(() -> exchange(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private String setting(String name) {
        return settings.get(name).getAsString();
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * One HTTP/1.1 exchange. The request line is read as Latin-1, so the raw UTF-8 bytes the app
     * puts in its queries survive; a proxied request names its absolute URI.
     */
    private void exchange(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String h; !(h = line(in)).isEmpty(); ) {
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                n += in.read(body, n, body.length - n);
            }
            String target = request[1].replaceFirst("^https?://[^/]*", "");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Integer error = errorPages.get(path);
            Object answer = error != null ? ("<html><body>" + error + "</body></html>").getBytes(StandardCharsets.UTF_8)
                    : answer(request[0], headers.get("host").replaceFirst(":\\d+$", ""), path, q < 0 ? null : target.substring(q + 1), new String(body, StandardCharsets.UTF_8));
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                    : answer == null ? "not found".getBytes(StandardCharsets.UTF_8) : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((error != null ? "HTTP/1.1 " + error + " Error" : answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private synchronized Object answer(String method, String host, String path, String query, String raw) throws IOException {
        Map<String, String> p = form(query);
        if (!raw.startsWith("{")) {
            p.putAll(form(raw));
        }
        System.out.println("[stub server] " + method + " " + host + path + " " + p);
        try {
            return route(host, path, p, raw);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Object route(String host, String path, Map<String, String> p, String raw) throws IOException {
        if (host.equals("api.weixin.qq.com")) {
            return wechat(path, p);
        }
        if (host.startsWith("img.") || host.startsWith("pic.")) {
            return file("img" + path.substring(path.lastIndexOf('/')));
        }
        if (host.equals("api.transit.example")) {
            if (path.startsWith("/CzAirport/")) {
                return flights();
            }
            return member(path.substring(1), p, raw);
        }
        if (host.equals("api.transit-app.example")) {
            if (path.startsWith("/files/")) {
                return file(path.substring(1));
            }
            return appService(path.substring(1), p, raw);
        }
        if (host.equals("api.busapp.example")) {
            return path.startsWith("/JTIM/") ? articles(path, p) : bus(path, p);
        }
        if (host.equals("api.taxi-platform.example")) {
            return taxi(path, p, raw);
        }
        if (host.equals("wx.transit.example")) {
            return lostFind(path, p, raw);
        }
        if (host.equals("api.licensing.example")) {
            return licensing(path, p);
        }
        if (path.equals("/Api/HotLine/WorkSheet/UploadWorksheetForeignInfo")) {
            return hotline(raw);
        }
        return null;
    }

    // ------------------------------------------------------------------ envelopes

    private static Map<String, Object> wx(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> res(int resCode, String resMsg, Object value, int total) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("resCode", resCode);
        m.put("resMsg", resMsg);
        m.put("value", value);
        m.put("Total", total);
        return m;
    }

    private static Map<String, Object> ok(Object value) {
        return res(10000, "成功", value, value instanceof JsonArray ? ((JsonArray) value).size() : 1);
    }

    /** appid and sign: the lowercase MD5 of the parameters before sign plus the secret. */
    private boolean signed(Map<String, String> p, String raw) {
        int at = raw.indexOf("&sign=");
        return at > 0 && setting("appid").equals(p.get("appid")) && md5(raw.substring(0, at) + setting("secret")).equals(p.get("sign"));
    }

    // ------------------------------------------------------------------ members

    private Object member(String page, Map<String, String> p, String raw) {
        if (!signed(p, raw)) {
            return wx(1001, "签名错误", null);
        }
        String mobile = p.get("mobile");
        switch (page) {
            case "member-sendsms.html": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("[stub server] SMS to " + mobile + ": 验证码 " + code);
                return wx(1000, "发送成功", "");
            }
            case "member-login.html": {
                JsonObject m;
                if ("weixin".equals(p.get("type"))) {
                    m = find("members", "unionid", p.get("unionid"));
                    if (m == null) {
                        JsonObject w = find("wechatUsers", "unionid", p.get("unionid"));
                        m = newMember("", w == null ? "" : w.get("nickname").getAsString(), p.get("unionid"));
                    }
                } else {
                    String code = p.get("varify_code");
                    if (!code.equals(smsCodes.get(mobile)) && !code.equals(setting("autoSignIn"))) {
                        return wx(1002, "验证码错误或已失效", null);
                    }
                    m = find("members", "mobile", mobile);
                    if (m == null) {
                        m = newMember(mobile, "", "");
                    }
                }
                return wx(1000, "登录成功", m);
            }
            case "member-bind.html": {
                if (!p.get("varify_code").equals(smsCodes.get(mobile))) {
                    return wx(1002, "验证码错误或已失效", null);
                }
                JsonObject wxMember = find("members", "member_id", p.get("member_id"));
                if (wxMember == null) {
                    return wx(1004, "用户不存在", null);
                }
                JsonObject owner = find("members", "mobile", mobile);
                if (owner != null && owner != wxMember) {
                    // The mobile already has an account: the WeChat sign-in moves to it.
                    owner.addProperty("unionid", wxMember.get("unionid").getAsString());
                    data.getAsJsonArray("members").remove(wxMember);
                    return wx(1010, "已绑定到该手机号的账号", "");
                }
                wxMember.addProperty("mobile", mobile);
                return wx(1000, "绑定成功", "");
            }
            case "member-updateuserinfo.html": {
                JsonObject m = find("members", "member_id", p.get("member_id"));
                if (m == null) {
                    return wx(1004, "用户不存在", null);
                }
                m.addProperty("real_name", p.get("real_name"));
                m.addProperty("sex", Integer.parseInt(p.get("sex")));
                return wx(1000, "修改成功", "");
            }
            case "member-updatechannelid.html": {
                JsonObject m = find("members", "member_id", p.get("member_id"));
                if (m != null) {
                    m.addProperty("channel_id", p.get("channel_id"));
                }
                return wx(m == null ? 1004 : 1000, m == null ? "用户不存在" : "成功", null);
            }
        }
        return null;
    }

    private JsonObject newMember(String mobile, String nickName, String unionid) {
        JsonArray members = data.getAsJsonArray("members");
        JsonObject m = new JsonObject();
        m.addProperty("member_id", String.format("M%04d", members.size() + 1 + random.nextInt(9000)));
        m.addProperty("nick_name", nickName);
        m.addProperty("real_name", "");
        m.addProperty("head_img", "");
        m.addProperty("mobile", mobile);
        m.addProperty("sex", 0);
        m.addProperty("isfrozen", 0);
        m.addProperty("unionid", unionid);
        members.add(m);
        return m;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (value != null && !value.isEmpty() && value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ version, logs, files

    private Object appService(String page, Map<String, String> p, String raw) {
        if (!signed(p, raw)) {
            return wx(1001, "签名错误", null);
        }
        if (page.equals("apkversion.html")) {
            JsonObject v = data.getAsJsonObject("version").deepCopy();
            v.addProperty("file_url", "http://api.transit-app.example/files/czx.apk");
            return wx(1000, "成功", v);
        }
        if (page.equals("article-appdownload.html")) {
            appLogs.add(p);
            return wx(1000, "成功", "");
        }
        return null;
    }

    /** A data file; a folder's name (the class path would list it) is not one, so it answers 404. */
    private byte[] file(String name) throws IOException {
        InputStream in = name.endsWith("/") ? null : StubServer.class.getResourceAsStream("/" + name);
        return in == null ? null : readAll(in);
    }

    // ------------------------------------------------------------------ bus

    /** A line in one direction: type 1 runs its stations in order, type 2 backwards. */
    private List<JsonObject> route(JsonObject line, int type) {
        List<JsonObject> stops = new ArrayList<JsonObject>();
        for (JsonElement id : line.getAsJsonArray("Stations")) {
            stops.add(find("stations", "Station_Id", id.getAsString()));
        }
        if (type == 2) {
            Collections.reverse(stops);
        }
        return stops;
    }

    private JsonObject lineJson(JsonObject line, int type) {
        List<JsonObject> stops = route(line, type);
        JsonObject l = new JsonObject();
        for (String k : new String[]{"Line_Id", "Line_Name", "Company", "Start_Time", "End_Time", "Ticket"}) {
            l.add(k, line.get(k));
        }
        l.addProperty("Line_Type", type);
        l.addProperty("Direction_Id", line.get("Line_Id").getAsString() + "-" + type);
        StringBuilder gps = new StringBuilder();
        JsonArray list = new JsonArray();
        double mile = 0;
        for (int i = 0; i < stops.size(); i++) {
            JsonObject s = stops.get(i);
            gps.append(i > 0 ? ";" : "").append(s.get("Lng").getAsDouble()).append(",").append(s.get("Lat").getAsDouble());
            if (i > 0) {
                mile += meters(stops.get(i - 1), s);
            }
            JsonObject ls = new JsonObject();
            ls.add("Line_Id", line.get("Line_Id"));
            ls.add("Line_Name", line.get("Line_Name"));
            ls.addProperty("Line_Type", String.valueOf(type));
            ls.add("Direction_Id", l.get("Direction_Id"));
            ls.add("Station_Id", s.get("Station_Id"));
            ls.add("Station_Name", s.get("Station_Name"));
            ls.addProperty("Sort", i + 1);
            ls.add("LatLng", latLng(s.get("Lat").getAsDouble(), s.get("Lng").getAsDouble()));
            list.add(ls);
        }
        l.addProperty("Gps", gps.toString());
        l.addProperty("Mile", Math.round(mile / 100) / 10.0);
        l.add("Start_Station_Name", stops.get(0).get("Station_Name"));
        l.add("End_Station_Name", stops.get(stops.size() - 1).get("Station_Name"));
        l.add("StationList", list);
        return l;
    }

    private Object bus(String path, Map<String, String> p) {
        if (path.endsWith("/Station/GetNearList")) {
            double lat = Double.parseDouble(p.get("Lat")), lng = Double.parseDouble(p.get("Lng"));
            List<JsonObject> near = new ArrayList<JsonObject>();
            for (JsonElement e : data.getAsJsonArray("stations")) {
                JsonObject s = e.getAsJsonObject();
                double d = meters(lat, lng, s.get("Lat").getAsDouble(), s.get("Lng").getAsDouble());
                if (d <= Double.parseDouble(p.get("Distance"))) {
                    JsonObject st = new JsonObject();
                    st.add("Station_Id", s.get("Station_Id"));
                    st.add("Station_Name", s.get("Station_Name"));
                    st.addProperty("Distance", Math.round(d));
                    st.add("LatLng", latLng(s.get("Lat").getAsDouble(), s.get("Lng").getAsDouble()));
                    JsonArray lines = new JsonArray();
                    for (JsonElement le : data.getAsJsonArray("lines")) {
                        if (le.getAsJsonObject().getAsJsonArray("Stations").contains(s.get("Station_Id"))) {
                            lines.add(lineJson(le.getAsJsonObject(), 1));
                            lines.add(lineJson(le.getAsJsonObject(), 2));
                        }
                    }
                    st.add("LineList", lines);
                    near.add(st);
                }
            }
            Collections.sort(near, (a, b) -> Long.compare(a.get("Distance").getAsLong(), b.get("Distance").getAsLong()));
            return ok(GSON.toJsonTree(near));
        }
        if (path.endsWith("/Line/GetList")) {
            JsonArray found = new JsonArray();
            String id = p.getOrDefault("Line_Id", ""), name = p.getOrDefault("Line_Name", "");
            for (JsonElement le : data.getAsJsonArray("lines")) {
                JsonObject line = le.getAsJsonObject();
                if (!id.isEmpty()) {
                    if (line.get("Line_Id").getAsString().equals(id)) {
                        found.add(lineJson(line, Integer.parseInt(p.get("Line_Type"))));
                    }
                } else if (!name.isEmpty() && line.get("Line_Name").getAsString().contains(name)) {
                    found.add(lineJson(line, 1));
                }
            }
            return ok(found);
        }
        if (path.endsWith("/Bus/GetList")) {
            JsonArray buses = new JsonArray();
            for (JsonElement be : data.getAsJsonArray("buses")) {
                JsonObject b = be.getAsJsonObject();
                if (b.get("Line_Id").getAsString().equals(p.get("Line_Id")) && b.get("Line_Type").getAsString().equals(p.get("Line_Type"))) {
                    buses.add(busNow(b));
                }
            }
            return ok(buses);
        }
        return null;
    }

    /** Where a bus is now: it runs along its line at busSpeed, from its phase, round and round. */
    private JsonObject busNow(JsonObject b) {
        JsonObject line = find("lines", "Line_Id", b.get("Line_Id").getAsString());
        List<JsonObject> stops = route(line, b.get("Line_Type").getAsInt());
        double[] at = new double[stops.size()];
        for (int i = 1; i < stops.size(); i++) {
            at[i] = at[i - 1] + meters(stops.get(i - 1), stops.get(i));
        }
        double length = at[stops.size() - 1];
        double s = (b.get("Phase").getAsDouble() * length + settings.get("busSpeed").getAsDouble() * System.currentTimeMillis() / 1000.0) % length;
        Double last = busLastPosition.put(b.get("BusId").getAsString(), s);
        int seg = 0;
        while (seg < stops.size() - 2 && at[seg + 1] <= s) {
            seg++;
        }
        double[] pos = point(stops, at, seg, s);
        boolean arriveNext = at[seg + 1] - s < 40, arriveHere = s - at[seg] < 40;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"BusId", "BusNo", "Line_Id", "Line_Type"}) {
            o.add(k, b.get(k));
        }
        o.add("Line_Name", line.get("Line_Name"));
        o.addProperty("Current_Station_Sort", arriveNext ? seg + 2 : seg + 1);
        o.addProperty("IsArrive", arriveNext || arriveHere ? 1 : 0);
        o.add("LatLng", latLng(pos[0], pos[1]));
        o.addProperty("Speed", settings.get("busSpeed").getAsDouble() * 3.6);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        o.addProperty("GpsTime", now);
        o.addProperty("RecTime", now);
        // The way since the last answer for this bus: its last point, the stops passed, this point.
        StringBuilder step = new StringBuilder();
        if (last != null && last <= s) {
            int from = 0;
            while (from < stops.size() - 2 && at[from + 1] <= last) {
                from++;
            }
            double[] lp = point(stops, at, from, last);
            step.append(lp[1]).append(",").append(lp[0]).append(";");
            for (int i = from + 1; i <= seg; i++) {
                step.append(stops.get(i).get("Lng").getAsDouble()).append(",").append(stops.get(i).get("Lat").getAsDouble()).append(";");
            }
        }
        step.append(pos[1]).append(",").append(pos[0]);
        o.addProperty("StepGps", step.toString());
        return o;
    }

    private static double[] point(List<JsonObject> stops, double[] at, int seg, double s) {
        JsonObject a = stops.get(seg), b = stops.get(seg + 1);
        double t = (s - at[seg]) / Math.max(1e-9, at[seg + 1] - at[seg]);
        return new double[]{a.get("Lat").getAsDouble() + (b.get("Lat").getAsDouble() - a.get("Lat").getAsDouble()) * t,
                a.get("Lng").getAsDouble() + (b.get("Lng").getAsDouble() - a.get("Lng").getAsDouble()) * t};
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }

    private static double meters(JsonObject a, JsonObject b) {
        return meters(a.get("Lat").getAsDouble(), a.get("Lng").getAsDouble(), b.get("Lat").getAsDouble(), b.get("Lng").getAsDouble());
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ------------------------------------------------------------------ articles

    private Object articles(String path, Map<String, String> p) {
        JsonArray types = data.getAsJsonArray("articleTypes");
        if (path.endsWith("/GetTypeList")) {
            JsonArray found = new JsonArray();
            for (JsonElement t : types) {
                if (t.getAsJsonObject().get("TypeName").getAsString().contains(p.getOrDefault("TypeName", ""))) {
                    found.add(t);
                }
            }
            return ok(found);
        }
        if (!setting("sourceId").equals(p.get("SourceId"))) {
            return res(10002, "来源错误", null, 0);
        }
        List<String> typeIds = p.containsKey("TypeIds") ? java.util.Arrays.asList(p.get("TypeIds").split(",")) : null;
        String title = p.getOrDefault("Title", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if ((typeIds == null || typeIds.contains(a.get("Typeid").getAsString())) && a.get("Title").getAsString().contains(title)) {
                for (JsonElement t : types) {
                    if (t.getAsJsonObject().get("Id").equals(a.get("Typeid"))) {
                        a.add("TypeName", t.getAsJsonObject().get("TypeName"));
                    }
                }
                found.add(a);
            }
        }
        Collections.sort(found, (a, b) -> b.get("PublishTime").getAsString().compareTo(a.get("PublishTime").getAsString()));
        int page = Integer.parseInt(p.get("Page")), rows = Integer.parseInt(p.get("Rows"));
        List<JsonObject> onPage = found.subList(Math.min(found.size(), (page - 1) * rows), Math.min(found.size(), page * rows));
        return res(10000, "成功", onPage, found.size());
    }

    // ------------------------------------------------------------------ taxi

    private Object taxi(String path, Map<String, String> p, String raw) {
        JsonObject body = raw.startsWith("{") ? GSON.fromJson(raw, JsonObject.class) : new JsonObject();
        // Orders (JSON bodies) carry their entity's credentials, queries the API's own.
        String userId = body.has("userId") ? body.get("userId").getAsString() : p.get("userId");
        String password = body.has("password") ? body.get("password").getAsString() : p.get("password");
        if (!setting("taxiUserId").equals(userId) || !setting(body.has("password") ? "taxiOrderPassword" : "taxiPassword").equals(password)) {
            return res(10003, "用户名或密码错误", null, 0);
        }
        if (path.endsWith("/Car/getNearTaxi")) {
            JsonArray cars = new JsonArray();
            for (JsonObject car : freeTaxis(Double.parseDouble(p.get("custLatitude")), Double.parseDouble(p.get("custLongitude")), Double.parseDouble(p.get("radius")))) {
                LatLng gps = gps(car);
                JsonObject c = new JsonObject();
                c.addProperty("carLatitude", gps.latitude);
                c.addProperty("carLongitude", gps.longitude);
                cars.add(c);
            }
            return ok(cars);
        }
        if (path.endsWith("/Order/addNewOrder")) {
            if (body.get("phone").getAsString().isEmpty() || body.get("gotonAddress").getAsString().isEmpty()) {
                return res(10004, "缺少乘客电话或上车地点", null, 0);
            }
            int id = 1000 + orders.size() + 1;
            body.addProperty("orderId", id);
            body.addProperty("state", 0);
            body.addProperty("carNo", "");
            body.addProperty("waitedCarTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            body.addProperty("createdAt", System.currentTimeMillis());
            orders.put(id, body);
            return ok(orderState(body));
        }
        if (path.endsWith("/Order/queryOrder") || path.endsWith("/Order/cancelOrder")) {
            JsonObject o = orders.get(path.endsWith("/cancelOrder") ? body.get("orderId").getAsInt() : Integer.parseInt(p.get("orderId")));
            if (o == null) {
                return res(10005, "订单不存在", null, 0);
            }
            if (path.endsWith("/cancelOrder")) {
                if (o.get("state").getAsInt() < 2) {
                    release(o, 2);
                }
            } else {
                advance(o);
            }
            return ok(orderState(o));
        }
        if (path.endsWith("/Order/queryHistory")) {
            long since = System.currentTimeMillis() - Long.parseLong(p.get("days")) * 86400000L;
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject o : orders.values()) {
                if (o.get("phone").getAsString().equals(p.get("phone")) && o.get("createdAt").getAsLong() >= since) {
                    found.add(0, o);
                }
            }
            found = found.subList(0, Math.min(found.size(), Integer.parseInt(p.get("recordNumber"))));
            return res(10000, "成功", found, found.size());
        }
        return null;
    }

    private List<JsonObject> freeTaxis(double lat, double lng, double radius) {
        List<JsonObject> free = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("taxis")) {
            JsonObject car = e.getAsJsonObject();
            if (!car.has("orderId") && meters(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble()) <= radius) {
                free.add(car);
            }
        }
        Collections.sort(free, (a, b) -> Double.compare(meters(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                meters(lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
        return free;
    }

    /**
     * Each query moves an order on. The first finds it waiting while drivers are asked; later ones
     * assign the nearest free car within reach (state 1), or, with none and after noCarSeconds of
     * waiting, give no car (3). An assigned car drives taxiStep metres toward the pickup at each
     * query, and once there the order is completed (4).
     */
    private void advance(JsonObject o) {
        double lat = o.get("custLatitude").getAsDouble(), lng = o.get("custLongitude").getAsDouble();
        int state = o.get("state").getAsInt();
        int queries = o.has("queries") ? o.get("queries").getAsInt() + 1 : 1;
        o.addProperty("queries", queries);
        if (state == 0 && queries > 1) {
            List<JsonObject> free = freeTaxis(lat, lng, settings.get("taxiReach").getAsDouble());
            if (free.isEmpty()) {
                if (System.currentTimeMillis() - o.get("createdAt").getAsLong() >= settings.get("noCarSeconds").getAsLong() * 1000) {
                    o.addProperty("state", 3);
                }
            } else {
                free.get(0).addProperty("orderId", o.get("orderId").getAsInt());
                o.addProperty("state", 1);
                o.add("carNo", free.get(0).get("carNo"));
            }
        } else if (state == 1) {
            JsonObject car = find("taxis", "carNo", o.get("carNo").getAsString());
            double d = meters(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble());
            double step = settings.get("taxiStep").getAsDouble();
            if (d <= step) {
                car.addProperty("lat", lat);
                car.addProperty("lng", lng);
                release(o, 4);
            } else {
                car.addProperty("lat", car.get("lat").getAsDouble() + (lat - car.get("lat").getAsDouble()) * step / d);
                car.addProperty("lng", car.get("lng").getAsDouble() + (lng - car.get("lng").getAsDouble()) * step / d);
            }
        }
    }

    private void release(JsonObject o, int state) {
        o.addProperty("state", state);
        JsonObject car = find("taxis", "carNo", o.get("carNo").getAsString());
        if (car != null) {
            car.remove("orderId");
        }
    }

    private JsonObject orderState(JsonObject o) {
        JsonObject s = new JsonObject();
        s.add("orderId", o.get("orderId"));
        s.add("state", o.get("state"));
        boolean assigned = o.get("state").getAsInt() == 1;
        JsonObject car = assigned ? find("taxis", "carNo", o.get("carNo").getAsString()) : null;
        s.addProperty("carNo", assigned ? o.get("carNo").getAsString() : "");
        LatLng at = car == null ? new LatLng(0, 0) : gps(car);
        s.addProperty("carLatitude", at.latitude);
        s.addProperty("carLongitude", at.longitude);
        return s;
    }

    /**
     * The platform keeps its cars on the map's coordinates, as the pickups come, but answers their
     * positions as GPS (WGS-84), which the app converts back: the GCJ-02 shift inverted by iteration.
     */
    private static LatLng gps(JsonObject car) {
        double lat = car.get("lat").getAsDouble(), lng = car.get("lng").getAsDouble();
        LatLng w = new LatLng(lat, lng);
        for (int i = 0; i < 10; i++) {
            LatLng g = CoordinateConverter.toGcj(w.latitude, w.longitude);
            w = new LatLng(w.latitude + lat - g.latitude, w.longitude + lng - g.longitude);
        }
        return w;
    }

    // ------------------------------------------------------------------ lost and found

    private Object lostFind(String path, Map<String, String> p, String raw) {
        if (!signed(p, raw)) {
            return wx(1001, "签名错误", null);
        }
        if (path.endsWith("/lost-select.html")) {
            return wx(1000, "成功", data.get("lostTypes"));
        }
        JsonArray all = data.getAsJsonArray(path.endsWith("/lost-lostlistapp.html") ? "losts" : "finds");
        List<String> cates = new ArrayList<String>();
        Matcher m = Pattern.compile("s:\\d+:\"(\\d+)\"").matcher(p.getOrDefault("cate_id", ""));
        while (m.find()) {
            cates.add(m.group(1));
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if ((cates.isEmpty() || cates.contains(o.get("cate_id").getAsString()))
                    && o.get("obj_name").getAsString().contains(p.getOrDefault("obj_name", ""))
                    && o.get("pickup_date").getAsString().startsWith(p.getOrDefault("date", ""))) {
                JsonObject cate = find("lostTypes", "id", o.get("cate_id").getAsString());
                o.add("cate_name", cate.get("cate_name"));
                found.add(o);
            }
        }
        int per = settings.get("lostPerPage").getAsInt(), page = Integer.parseInt(p.get("cur_page"));
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("total_record", found.size());
        list.put("cur_page", page);
        list.put("per_page_num", per);
        list.put("list", found.subList(Math.min(found.size(), (page - 1) * per), Math.min(found.size(), page * per)));
        return wx(1000, "成功", list);
    }

    // ------------------------------------------------------------------ licensing, flights, hotline

    private Object licensing(String path, Map<String, String> p) {
        if (path.endsWith("/Affair/GetList")) {
            String title = p.getOrDefault("Title", ""), departs = p.getOrDefault("DepartType", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("affairs")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("AffairName").getAsString().contains(title)
                        && (departs.isEmpty() || java.util.Arrays.asList(departs.split(",")).contains(a.get("DepartName").getAsString()))
                        && (!p.containsKey("AccountType") || a.get("AccountType").getAsString().equals(p.get("AccountType")))) {
                    found.add(a);
                }
            }
            return ok(found);
        }
        String[][] lookups = {{"/Apply/GetList", "applies", "BusinessCode", "未查询到该业务的办理信息"},
                {"/JtCar/GetList", "cars", "CarNo", "未查询到该车辆信息"}, {"/JtEmployee/GetList", "persons", "SFZH", "未查询到该人员信息"}};
        for (String[] l : lookups) {
            if (path.endsWith(l[0])) {
                JsonObject record = find(l[1], l[2], p.get(l[2]));
                return record == null ? res(10001, l[3], null, 0) : ok(record);
            }
        }
        return null;
    }

    /** The day's flights: estimated time is the schedule plus the delay; landed once that has passed. */
    private Object flights() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("flights")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"AORD", "FLNO", "OAPN", "DAPN", "REMC"}) {
                o.add(k, src.get(k));
            }
            try {
                Date planned = f.parse(today + " " + src.get("Time").getAsString());
                Date estimated = new Date(planned.getTime() + src.get("Delay").getAsLong() * 60000);
                boolean done = new Date().after(estimated), arrival = src.get("AORD").getAsString().equals("A");
                o.addProperty("STOD", f.format(planned));
                o.addProperty("ETAU", f.format(estimated));
                o.addProperty("LNDU", done ? f.format(estimated) : "");
                o.addProperty("STAT", done ? (arrival ? "ARR" : "DEP") : (src.get("Delay").getAsInt() > 0 ? "DLY" : "SCH"));
                o.addProperty("STATName", done ? (arrival ? "已到达" : "已起飞") : (src.get("Delay").getAsInt() > 0 ? "延误" : "计划"));
            } catch (java.text.ParseException ex) {
                throw new IllegalStateException(ex);
            }
            list.add(o);
        }
        return ok(list);
    }

    private Object hotline(String raw) {
        JsonObject sheet = GSON.fromJson(raw, JsonObject.class);
        for (String k : new String[]{"CallerName", "CallBackNumber", "AcceptContent"}) {
            if (!sheet.has(k) || sheet.get(k).getAsString().trim().isEmpty()) {
                return res(10006, "缺少" + k, null, 0);
            }
        }
        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> e : sheet.entrySet()) {
            if (!e.getKey().equals("WorksheetAttachment")) {
                stored.put(e.getKey(), e.getValue().getAsString());
            }
        }
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        for (JsonElement a : sheet.getAsJsonArray("WorksheetAttachment")) {
            files.put(a.getAsJsonObject().get("AttachName").getAsString(), Base64.getDecoder().decode(a.getAsJsonObject().get("FileData").getAsString()));
        }
        stored.put("attachments", files);
        worksheets.add(stored);
        return res(10000, "提交成功", null, 0);
    }

    // ------------------------------------------------------------------ WeChat sign-in

    /** A code the WeChat app issued buys a token once; the token reads its user's info. */
    private Object wechat(String path, Map<String, String> p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (path.equals("/sns/oauth2/access_token")) {
            // Unlike WeChat's own access_token endpoint, this one never looks at the grant_type
            // parameter that requests to it carry; only the code, appid and secret decide the
            // answer.
            String openid = WXAPIFactory.ISSUED_CODES.remove(p.getOrDefault("code", ""));
            if (openid == null || !setting("wechatAppId").equals(p.get("appid")) || !setting("wechatSecret").equals(p.get("secret"))) {
                m.put("errcode", 40029);
                m.put("errmsg", "invalid code");
                return m;
            }
            String token = Long.toHexString(random.nextLong());
            wechatTokens.put(token, openid);
            // The answer has no refresh_token, which WeChat's endpoint returns with every token,
            // so a refresh call made with it has nothing to send.
            m.put("access_token", token);
            // expires_in is a fixed 7200 seconds, but entries in wechatTokens are never removed,
            // so unlike WeChat, whose tokens lapse after that time, a token here stays valid for
            // as long as this server runs.
            m.put("expires_in", 7200);
            m.put("openid", openid);
            m.put("scope", "snsapi_userinfo");
            m.put("unionid", find("wechatUsers", "openid", openid).get("unionid").getAsString());
            return m;
        }
        if (path.equals("/sns/userinfo")) {
            String openid = wechatTokens.get(p.getOrDefault("access_token", ""));
            if (openid == null || !openid.equals(p.get("openid"))) {
                m.put("errcode", 40001);
                m.put("errmsg", "invalid credential");
                return m;
            }
            return find("wechatUsers", "openid", openid);
        }
        return null;
    }

    // ------------------------------------------------------------------ plumbing

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        // A raw query may carry UTF-8 bytes read as Latin-1 characters: read them back as UTF-8.
        if (s.chars().allMatch(c -> c < 256)) {
            s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(k, URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
