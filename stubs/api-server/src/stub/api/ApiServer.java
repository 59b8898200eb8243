/*
 * Stands in for the app's own back end (the REST API that ApiManagerService reaches under
 * sltz.base.baseWebUrl + "/api/") and, on the same port, for Qiniu's upload host and file CDN
 * (QiniuStore). JDK HTTP server + Gson, data in memory, administrator data from seed.json.
 * Start: stubs/api-server/run.sh [port]; in tests: ApiServer.start(0, "stubs/api-server/seed.json").
 */
package stub.api;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** What a handler throws to answer with an error body {"message": ...}. */
    public static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One API request: path groups, query, JSON body and the user that the "token" header names. */
    public static class Req {
        Matcher path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        Long me;

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        Long qLong(String name) {
            String v = q(name);
            try {
                return v == null ? null : Long.valueOf(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误: " + name);
            }
        }

        int qInt(String name, int dflt) {
            Long v = qLong(name);
            return v == null ? dflt : v.intValue();
        }

        Long pathId() {
            return Long.valueOf(path.group(1));
        }

        String str(String field) {
            JsonElement e = body == null ? null : body.get(field);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long login() {
            if (me == null) throw new Fail(401, "请先登录");
            return me;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();

    final HttpServer http;
    public final Store store;
    public final QiniuStore files;
    final List<Object[]> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? args[1] : "seed.json");
        System.out.println("api-server on " + s.baseUrl() + "  (API " + s.baseUrl() + "/api/, files "
                + s.baseUrl() + "/file/, Qiniu form upload POST " + s.baseUrl() + "/)");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the seed file at seedPath. */
    public static ApiServer start(int port, String seedPath) throws IOException {
        return new ApiServer(port, new Store(seedPath));
    }

    ApiServer(int port, Store store) throws IOException {
        this.store = store;
        this.files = new QiniuStore();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/file/", ex -> files.serve(ex, ex.getRequestURI().getRawPath().substring("/file/".length())));
        http.createContext("/", ex -> {
            // Only Qiniu's form upload is answered; Qiniu's resumable (chunked) upload requests
            // fall through to the 404 below, though Qiniu's own upload host accepts them.
            if ("POST".equals(ex.getRequestMethod()) && "/".equals(ex.getRequestURI().getPath())) {
                files.upload(ex, readAll(ex.getRequestBody()));
            } else {
                send(ex, 404, "application/json", "{\"error\":\"no such entry\"}".getBytes(StandardCharsets.UTF_8));
            }
        });
        routes();
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void on(String method, String path, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(path.replace("{id}", "(\\d+)")), h});
    }

    /** The endpoints of ApiManagerService that the app calls; verbs and paths as annotated there. */
    void routes() {
        Store s = store;
        on("GET", "v1/system-config/find-name", r -> s.systemConfig(r.q("name")));
        on("GET", "v1/front/functionswitch", r -> s.functionSwitches(r.q("platform"), r.qLong("version")));
        on("GET", "v2/app-version/latest-version", r -> s.latestVersion());
        on("POST", "v1/front/user/login", r -> s.login(r.str("loginName"), r.str("password")));
        on("POST", "v1/front/user/login-qq", s::loginByQq);
        on("POST", "v1/front/user/register/register-captcha-sms", r -> s.sendCaptcha("register", r.str("phone")));
        on("POST", "v1/front/user/register", s::register);
        on("POST", "v1/front/user/forget/forget-captcha-sms", r -> s.sendCaptcha("forget", r.str("phone")));
        on("POST", "v1/front/user/forget/validate", r -> s.validateForget(r.str("phone"), r.str("captcha")));
        on("POST", "v1/front/user/forget/reset-password", r -> s.resetPassword(r.str("resetId"), r.str("password")));
        on("GET", "v2/user/user-info", r -> s.userInfo(r.me, r.qLong("userId")));
        on("PUT", "v1/user/mine", s::editUser);
        on("GET", "v2/user/delete-me", r -> s.deleteUser(r.login()));
        on("POST", "v2/sociality/create", r -> s.follow(r.login(), r.qLong("relationUserId")));
        on("DELETE", "v2/sociality/cancel", r -> s.unfollow(r.login(), r.qLong("relationUserId")));
        on("GET", "v2/user-view", s::userViews);
        on("GET", "v2/sociality/list", s::socialities);
        on("GET", "v1/admin/message/mine", r -> s.messages(r.login(), r.qInt("page", 0), r.qInt("pageSize", 20)));
        on("GET", "v1/admin/message/notread-count", r -> s.unreadCount(r.login()));
        on("GET", "v1/admin/user-setting/mine", r -> s.setting(r.login()));
        on("PUT", "v1/admin/user-setting/{id}/edit", s::editSetting);
        on("POST", "v1/front/feedback", r -> s.feedback(r.me, r.str("appVersion"), r.str("content")));
        on("GET", "v2/blog/forum-topics", r -> s.topics());
        on("GET", "v2/blog/forum-list", s::forumBlogs);
        on("GET", "v2/blog/user-blogs", s::userBlogs);
        on("POST", "v1/admin/blog", s::createBlog);
        on("DELETE", "v1/admin/blog/{id}", r -> s.deleteBlog(r.login(), r.pathId()));
        on("GET", "v2/blog/blog-ranking", s::ranking);
        on("GET", "v2/blog/hot-sing", s::hotSing);
        on("GET", "v2/blog/blog-search", s::search);
        on("GET", "v2/front/keywords-hot", r -> s.hotKeywords());
        on("GET", "v2/blog/update-score", r -> s.updateScore(r.login(), r.qLong("blogId"), r.qInt("score", 0)));
        on("GET", "v2/blog-praise", s::praises);
        on("GET", "v2/blog/user-collect", s::userCollects);
        on("POST", "v1/admin/blog-collect", r -> s.collect(r.login(), r));
        on("POST", "v1/admin/blog-praise", r -> s.praise(r.login(), r.str("blogId") == null ? null : Long.valueOf(r.str("blogId"))));
        on("GET", "v2/user/search", s::searchUsers);
        on("GET", "v1/front/singer", s::singers);
        on("GET", "v2/blog/singer-tabs", s::singerTabs);
        on("GET", "v2/album/{id}", r -> s.album(r.me, r.pathId()));
        on("GET", "v1/core/qiniu-uptoken", r -> {
            r.login();
            JsonObject o = new JsonObject();
            o.addProperty("token", files.uploadToken());
            return o;
        });
    }

    void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        Object out;
        try {
            Req r = new Req();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) r.body = JsonParser.parseString(body).getAsJsonObject();
            synchronized (store) {
                r.me = store.userOfToken(ex.getRequestHeaders().getFirst("token"));
                out = dispatch(ex.getRequestMethod(), path, r);
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("message", f.getMessage());
            out = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("message", "服务器错误");
            out = o;
        }
        System.out.println(ex.getRequestMethod() + " /api/" + path + " -> " + status);
        if (out instanceof String) {
            send(ex, status, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    Object dispatch(String method, String path, Req r) {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route[0].equals(method)) continue;
            r.path = m;
            return ((Handler) route[2]).handle(r);
        }
        throw pathKnown ? new Fail(405, "不支持的请求方式") : new Fail(404, "接口不存在");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
