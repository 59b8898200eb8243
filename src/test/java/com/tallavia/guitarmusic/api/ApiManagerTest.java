/*
 * Runs the client wrappers against an in-process JDK HTTP server on a free local port. The handler
 * records each request as a Seen and answers from replies, keyed by path, with a default of 200
 * ok. setUp points ConstantManager and a fresh ApiManager at that server. Result collects what
 * each wrapper delivers, so await can wait on done before the recorded request lines, headers and
 * bodies are compared with the parsed replies.
 */
package com.tallavia.guitarmusic.api;

import static com.garvorio.base.Ads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.IdEncryptUtil;
import com.sun.net.httpserver.HttpServer;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.Message;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.tallavia.guitarmusic.core.LoginUserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * The app's API client against a local HTTP server: request lines, bodies, common headers, the
 * login token, and the error toast of ApiHandleUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiManagerTest {

    /** One request as the server saw it: "METHOD /path?query", headers, body. */
    static class Seen {
        /**
         * Holds the method, a space, then the raw URI with its query included.
         */
        String line;
        /**
         * Header names are stored lowercased, with one value each.
         */
        Map<String, String> headers = new HashMap<>();
        String body;
    }

    private HttpServer server;
    private final List<Seen> seen = new ArrayList<>();
    private final Map<String, String> replies = new HashMap<>(); // path -> "status body"
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which setUp reads back to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            for (String name : exchange.getRequestHeaders().keySet()) {
                // Lowercasing makes lookups such as packagename independent of how the name was
                // cased on the wire. Only the first value of a repeated header is kept.
                s.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read stops returning a positive count, then decodes the whole body as
            // UTF-8.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            s.body = buf.toString("UTF-8");
            // The handler runs on the server's thread, not the test thread, so adds are
            // synchronized.
            synchronized (seen) {
                seen.add(s);
            }
            String reply = replies.getOrDefault(exchange.getRequestURI().getPath(), "200 ok");
            // A reply is three status digits, a space, then the body, so "403 {...}" sends status
            // 403 with the JSON that follows the space.
            byte[] out = reply.substring(4).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the body's byte count, so the client reads exactly these
            // bytes.
            exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        ConstantManager.context = app;
        // Nulling the singletons makes getInstance build fresh ones with this test's context and
        // base URL, instead of reusing any left by an earlier test.
        ConstantManager.instance = null;
        ConstantManager.getInstance().baseWebUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ApiManager.instance = null;
        // Clears any token so that the first request goes out without one.
        ApiManager.setToken(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the token again keeps it from leaking into the next test.
        ApiManager.setToken(null);
    }

    /** Records what a wrapper delivers on the main thread. */
    static class Result<T> extends Subscriber<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onCompleted() {
            // Completion and error both set done, so a wait on done ends whether the call succeeds
            // or fails.
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onNext(T t) {
            // Keeps only the last value delivered.
            value = t;
        }
    }

    @Test
    public void loginThenTokenGoesWithLaterRequests() throws Exception {
        replies.put("/api/v1/front/user/login", "200 {\"token\":\"tk-42\",\"user\":{\"id\":7,\"name\":\"Ann\"}}");
        replies.put("/api/v1/admin/message/mine",
                "200 {\"content\":[{\"id\":3}],\"number\":0,\"totalElements\":1,\"last\":true}");
        LoginDto dto = new LoginDto();
        dto.setLoginName("13800000000");
        dto.setPassword("pw");
        dto.setLoginUserType(LoginUserType.APP);
        dto.setVersionsNum("2.1.3");
        Result<LoginResult> login = new Result<>();
        ApiManager.getInstance(app).login(dto, login);
        await(() -> login.done);

        // Before any token is set, the request carries the common headers and no token header.
        // validate must equal IdEncryptUtil.encrypt of 1L.
        Seen first = seen.get(0);
        assertEquals("POST /api/v1/front/user/login", first.line);
        assertTrue(first.body, first.body.contains("\"loginName\":\"13800000000\"")
                && first.body.contains("\"loginUserType\":\"APP\""));
        assertEquals("1", first.headers.get("version"));
        assertEquals("local", first.headers.get("channel"));
        assertEquals(IdEncryptUtil.encrypt(1L), first.headers.get("validate"));
        assertEquals(app.getPackageName(), first.headers.get("packagename"));
        assertFalse(first.headers.containsKey("token"));
        assertEquals("tk-42", login.value.getToken());
        assertEquals(Long.valueOf(7), login.value.getUser().getId());

        // The test installs the returned token itself before making the next call.
        ApiManager.setToken(login.value.getToken());
        Result<Page<Message>> messages = new Result<>();
        ApiManager.getInstance(app).getMessages(0, 20, messages);
        await(() -> messages.done);
        // The paging arguments become the page and pageSize query parameters.
        assertEquals("GET /api/v1/admin/message/mine?page=0&pageSize=20", seen.get(1).line);
        assertEquals("tk-42", seen.get(1).headers.get("token"));
        assertEquals(1, messages.value.getTotalElements());
        // isLastPage reflects the last flag in the reply.
        assertTrue(messages.value.isLastPage());
        assertEquals(Long.valueOf(3), messages.value.getContent().get(0).getId());
    }

    @Test
    public void verbsPathsAndRenamedWrappers() throws Exception {
        replies.put("/api/v1/admin/user-setting/5/edit", "200 {\"id\":5,\"messageCareOn\":false}");
        UserSetting setting = new UserSetting();
        setting.setMessageCareOn(false);
        Result<UserSetting> edit = new Result<>();
        ApiManager.getInstance(app).editUserSetting(5L, setting, edit);
        await(() -> edit.done);
        Result<String> cancel = new Result<>();
        ApiManager.getInstance(app).cancelUserCare(9L, cancel);
        await(() -> cancel.done);
        Result<Page<BlogPraise>> praises = new Result<>();
        ApiManager.getInstance(app).getBlogPraiseList(11L, 1, 20, praises);
        await(() -> praises.done);

        assertEquals("PUT /api/v1/admin/user-setting/5/edit", seen.get(0).line);
        // Only the field that was set appears in the request body.
        assertEquals("{\"messageCareOn\":false}", seen.get(0).body);
        assertEquals(Boolean.FALSE, edit.value.getMessageCareOn());
        assertEquals("DELETE /api/v2/sociality/cancel?relationUserId=9", seen.get(1).line);
        // No reply is registered for this path, so the server's default body ok comes back as the
        // String value.
        assertEquals("ok", cancel.value);
        assertEquals("GET /api/v2/blog-praise?blogId=11&page=1&pageSize=20", seen.get(2).line);
    }

    @Test
    public void serverErrorMessageIsToasted() throws Exception {
        replies.put("/api/v2/user/delete-me", "403 {\"message\":\"请先登录\"}");
        Result<String> result = new Result<>();
        ApiManager.getInstance(app).deleteMe(result);
        await(() -> result.done);

        // With true as the last argument, httpException toasts the message field from the 403
        // body.
        ApiHandleUtil.httpException(result.error, app, true);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baseClientPassesANetworkErrorOn() throws Exception {
        // Port 1 on the loopback address, where no server in this test listens, so the connection
        // fails.
        ConstantManager.getInstance().baseWebUrl = "http://127.0.0.1:1";
        // The base client's singleton is reset before the call and again after it. This way the
        // client used here is created after the URL change, and later tests do not keep it.
        com.garvorio.base.api.ApiManager.instance = null;
        Result<com.garvorio.base.bean.SystemConfig> result = new Result<>();
        com.garvorio.base.api.ApiManager.getInstance(app).getSystemConfigByNmae("adv", result);
        await(() -> result.done);
        com.garvorio.base.api.ApiManager.instance = null;
        // The failure reaches onError as an IOException, not as an HTTP error.
        assertTrue(String.valueOf(result.error), result.error instanceof IOException);
    }
}
