/*
 * Calls the app's ApiManager and upload helper against the stub API server run by BlogsTestBase,
 * turning each callback-style call into a blocking one. call hands a Subscriber to the request,
 * waits until onNext or onError has stored something and returns it; ok turns a stored error into
 * a test failure. The token set with ApiManager.setToken is global and goes on every later call,
 * so tests switch users by switching tokens.
 */
package stub;

import com.garvorio.base.Ads;
import com.garvorio.base.util.ConstantManager;
import com.qiniu.android.http.ResponseInfo;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.Page;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.Message;
import com.tallavia.guitarmusic.bean.MessageNotRead;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.tallavia.guitarmusic.core.LoginUserType;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.Consumer;

import app.guitar.common.upload.QiniuUploadHelper;
import okio.Okio;
import retrofit2.HttpException;
import rx.Subscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's ApiManager against api-server (stubs/api-server), started in-process on a free port.
 */
public class ApiServerTest extends BlogsTestBase {

    /**
     * Fetched before each test for the application the base class provides.
     */
    ApiManager api;

    @Before
    public void api() {
        api = ApiManager.getInstance(app);
    }

    /** Runs one ApiManager call and returns what its subscriber got: the value, or the error. */
    static <T> Object call(Consumer<Subscriber<T>> request) throws InterruptedException {
        // A one-slot array lets the anonymous subscriber write the result the outer method
        // returns.
        final Object[] got = new Object[1];
        request.accept(new Subscriber<T>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                // onNext and onError share the slot, so whichever comes last wins; a call that
                // only completes leaves it null and the wait below never sees a result.
                got[0] = e;
            }

            public void onNext(T t) {
                got[0] = t;
            }
        });
        // Blocks until the callback, which may come from another thread, has stored its value.
        Ads.await(() -> got[0] != null);
        return got[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T ok(Consumer<Subscriber<T>> request) throws InterruptedException {
        Object got = call(request);
        // Failing with the error as cause keeps the server's failure visible in the test report.
        if (got instanceof Throwable) throw new AssertionError(got);
        return (T) got;
    }

    static LoginDto dto(String phone, String password) {
        LoginDto dto = new LoginDto();
        dto.setLoginName(phone);
        dto.setPassword(password);
        dto.setLoginUserType(LoginUserType.APP);
        return dto;
    }

    /** Registers with the SMS captcha that the server sent, and logs in: the token goes on later calls. */
    LoginResult register(String phone) throws Exception {
        register(svc, server, phone);
        LoginResult login = ok(s -> api.login(dto(phone, "secret1"), s));
        // Every later request carries this token until setToken is called again.
        ApiManager.setToken(login.getToken());
        return login;
    }

    @Test
    public void registerLoginAndTokenOnLaterCalls() throws Exception {
        LoginResult login = register("13800000001");
        User me = ok(s -> api.getUserInfo(null, s));
        assertEquals(login.getUser().getId(), me.getId());
        assertTrue(me.getIsMine());

        // Without a token the settings call is refused, and the 401 arrives as an HttpException.
        ApiManager.setToken(null);
        Object got = ApiServerTest.<UserSetting>call(s -> api.myUserSetting(s));
        assertEquals(401, ((HttpException) got).code());
    }

    @Test
    public void followMakesAMessageWhenTheSettingAllows() throws Exception {
        LoginResult user = register("13800000001");
        Long followed = user.getUser().getId();
        LoginResult fan = register("13800000002");
        // The fan's token is active, so the follow comes from the fan and gives the followed user
        // one unread message.
        ApiServerTest.<String>ok(s -> api.createUserCare(followed, s));

        ApiManager.setToken(user.getToken());
        MessageNotRead unread = ok(s -> api.getMessageNotReadCount(s));
        assertEquals(1, unread.getCount().intValue());
        Page<Message> messages = ok(s -> api.getMessages(0, 20, s));
        assertEquals(1, messages.getTotalElements());
        UserSetting setting = ok(s -> api.myUserSetting(s));
        // With the care-message setting off, a later follow should create no message.
        setting.setMessageCareOn(false);
        ApiServerTest.<UserSetting>ok(s -> api.editUserSetting(setting.getId(), setting, s));

        ApiManager.setToken(fan.getToken());
        // Cancelling first makes the follow below a new one, which would have made a message if
        // the setting allowed it.
        ApiServerTest.<String>ok(s -> api.cancelUserCare(followed, s));
        ApiServerTest.<String>ok(s -> api.createUserCare(followed, s));
        ApiManager.setToken(user.getToken());
        MessageNotRead after = ok(s -> api.getMessageNotReadCount(s));
        assertEquals(0, after.getCount().intValue());
    }

    /** Uploads file under key through the app's helper and returns how the upload ended. */
    static ResponseInfo upload(QiniuUploadHelper helper, File file, String key) throws InterruptedException {
        final ResponseInfo[] got = new ResponseInfo[1];
        // Only the response info is kept; the key and response body passed to the callback are
        // ignored.
        helper.upload(file.getPath(), key, (k, info, response) -> got[0] = info, null);
        Ads.await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void uploadAndReadBackAFileAfterAnExpiredTokenIsRefused() throws Exception {
        register("13800000001");
        QiniuUploadHelper helper = QiniuUploadHelper.getInstance(app);
        // The helper keeps its upload token in a private field, so reflection is used to plant one
        // the server refuses.
        Field token = QiniuUploadHelper.class.getDeclaredField("token");
        token.setAccessible(true);
        // The token's last part is URL-safe Base64 of a policy whose deadline of 1 lies far in the
        // past, so the server treats it as expired.
        token.set(helper, "stub-access-key:c2ln:" + Base64.getUrlEncoder().encodeToString(
                "{\"scope\":\"guitarmusic\",\"deadline\":1}".getBytes(StandardCharsets.UTF_8)));
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello qiniu".getBytes(StandardCharsets.UTF_8));

        // The first attempt is refused with 401 because of the expired token.
        assertEquals(401, upload(helper, file, "notes/a.txt").statusCode);
        assertTrue(upload(helper, file, "notes/a.txt").isOK()); // the helper asked for a new token
        // The file is read back both plain and with an image-processing query, and both must give
        // the uploaded bytes.
        for (String query : new String[]{"", "?imageView2/2/w/100"}) {
            URL url = new URL(ConstantManager.getInstance().getQiniuFileBaseUrl() + "notes/a.txt" + query);
            assertArrayEquals(Files.readAllBytes(file.toPath()), Okio.buffer(Okio.source(url.openStream())).readByteArray());
        }
    }
}
