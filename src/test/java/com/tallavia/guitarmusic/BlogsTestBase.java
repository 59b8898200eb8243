/*
 * Base for the blog screen tests. Before each test it starts the stub ApiServer with the seed
 * data, points ConstantManager's web, file and upload URLs at it, resets the static clients, and
 * builds svc, the API service the helpers call. The helpers then drive the app as a user would:
 * open the blog tab, select a page, tap into a screen, bind a row, pick images. They create data
 * through svc with blocking calls. await is the only wait; it advances the main looper until a
 * condition holds.
 */
package com.tallavia.guitarmusic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SdcardUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.ApiManagerService;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.SendCaptchaDto;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.core.LoginUserType;
import com.tallavia.guitarmusic.fragment.BlogFragment;
import com.tallavia.guitarmusic.view.BlogListView;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.guitar.common.upload.QiniuUploadHelper;
import stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blog screens' tests: the back-end stand-in on a free port, the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class BlogsTestBase {
    protected ApiServer server;
    protected Application app;
    protected ApiManagerService svc;

    @Before
    public void startServer() throws Exception {
        // Port 0 gives a free port for each test, so every URL below is read from
        // server.baseUrl().
        server = ApiServer.start(0, "stubs/api-server/seed.json");
        app = RuntimeEnvironment.getApplication();
        ConstantManager.context = app;
        ConstantManager.getInstance().setBaseWebUrl(server.baseUrl());
        ConstantManager.getInstance().setQiniuFileBaseUrl(server.baseUrl() + "/file/");
        // Uploads go to the server's root, while stored files are read under /file/.
        ConstantManager.getInstance().qiniuUploadUrl = server.baseUrl();
        // Clears the private static instance so that a helper left by an earlier test, built for
        // that test's server port, is not reused. ApiManager's instance and token are cleared for
        // the same reason.
        java.lang.reflect.Field helper = QiniuUploadHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ApiManager.instance = null;
        ApiManager.setToken(null);
        // Switches ads back on in case an earlier test turned them off; stopServer resets this
        // again.
        ParamsHolder.isAdvClose = false;
        SdcardUtil.initSdPath(app, "guitarmusic", true);
        // Taken last, after the URLs are set and ApiManager is reset, so the service talks to this
        // test's server.
        svc = ApiManager.getInstance(app).getApiManagerService();
    }

    @After
    public void stopServer() {
        server.stop();
        ParamsHolder.isAdvClose = false;
    }

    /** Runs the main looper (and its clock) until cond holds, for at most 10 s. */
    protected static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus 10 ms of looper clock, which is about 10 s of
        // both real and looper time. The sleep gives work on other threads time to finish.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks once more, so a condition that turns true on the last round still passes.
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The main screen's blog tab, selected, with its topics loaded. */
    protected static BlogFragment openBlogTab() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BlogFragment f = new BlogFragment();
        // commitNow attaches the fragment at once, so its views exist before onSelect.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.onSelect();
        // The test treats a non-null adapter as the sign that the topics have loaded.
        await(() -> f.adapter != null);
        return f;
    }

    /** The list of the blog tab's topic page at position (selecting it loads it) once n blogs are in. */
    protected static BlogListView select(BlogFragment f, int position, int n) throws Exception {
        f.viewPager.setCurrentItem(position);
        // The adapter's private pages array holds one list per topic page, indexed by position.
        BlogListView page = BlogsTestBase.<BlogListView[]>field(f.adapter, "pages")[position];
        // For example, n=2 waits until the page's inner adapter holds exactly two blogs.
        await(() -> inner(page).getItemCount() == n);
        return page;
    }

    /** Taps the view and starts the screen it opens, which must be of class cls. */
    protected <T extends Activity> T tap(View v, Class<T> cls) {
        v.performClick();
        // Takes the next activity start the application recorded and builds that screen from the
        // same intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(cls, open).setup().get();
    }

    /** Row i of the list's blogs as the app's adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    protected static View row(View list, int i) {
        RecyclerView.Adapter adapter = inner(list);
        // Creates a holder of view type 0 against the list's RecyclerView and binds position i
        // directly, so the row can be read without laying out or scrolling the list.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        adapter.onBindViewHolder(row, i);
        return row.itemView;
    }

    /** A private field of o (the pages a pager adapter holds). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) {
        try {
            // Walks from o's class up through its superclasses and returns the first declared
            // field with that name, so fields inherited from a superclass are found too.
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(o);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Turns reflection failures into unchecked exceptions, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** The app's own adapter of the list view (or the view holding it) with id recyclerView. */
    protected static RecyclerView.Adapter inner(View list) {
        // The RecyclerView's adapter wraps the app's adapter, which it holds in its innerAdapter
        // field.
        return field(((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter(), "innerAdapter");
    }

    /** The size of the file the server stores under key, or -1. */
    protected long stored(String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/file/" + key).openConnection();
        // A 200 answer returns its Content-Length; any other status means nothing is stored under
        // the key.
        return c.getResponseCode() == 200 ? c.getContentLengthLong() : -1;
    }

    /** Picks the cells (0 is the camera) in the image picker the caller started, submits, and hands back the result. */
    protected static void pickImages(Activity caller, int... cells) {
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
        // The grid is read from the picker's private gridView field rather than searched for.
        GridView grid = field(picker, "gridView");
        for (int cell : cells) {
            grid.performItemClick(null, cell, cell);
        }
        if (!picker.isFinishing()) { // the title bar's submit button
            ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(1).performClick();
        }
        // Hands the picker's result intent back to the caller as a RESULT_OK answer to the same
        // intent, as if the picker had returned.
        shadowOf(caller).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Registers the phone's user with the captcha the server sent, and logs in as them. */
    protected long login(String phone) {
        com.tallavia.guitarmusic.bean.LoginResult r = register(svc, server, phone);
        // Setting the token on ApiManager makes later calls through svc act as this user.
        ApiManager.setToken(r.getToken());
        return r.getUser().getId();
    }

    /** Registers the phone's user (password "secret1") with the captcha the server sent; the result is logged in. */
    public static com.tallavia.guitarmusic.bean.LoginResult register(ApiManagerService svc, ApiServer server, String phone) {
        SendCaptchaDto sms = new SendCaptchaDto();
        sms.setPhone(phone);
        // The captcha is requested first, so the server's store holds one for this phone.
        svc.sendRegisterCaptcha(sms).toBlocking().first();
        LoginDto dto = new LoginDto();
        dto.setLoginName(phone);
        dto.setPassword("secret1");
        dto.setLoginUserType(LoginUserType.APP);
        // Reads from the server's store the captcha it sent for "register" to this phone.
        dto.setCaptcha(server.store.sentCaptcha("register", phone));
        // toBlocking().first() waits for the single response, so registration is finished before
        // the helper returns.
        return svc.register(dto).toBlocking().first();
    }

    /** Posts a blog as the logged-in user, with one item per type code given (1 image, 2 video...). */
    protected Blog post(String title, BlogType type, String singer, int... itemTypes) {
        Blog blog = new Blog();
        blog.setTitle(title);
        blog.setType(type);
        blog.setSingerName(singer);
        blog.setItems(new ArrayList<BlogItem>());
        for (int t : itemTypes) {
            BlogItem item = new BlogItem();
            item.setT(t);
            // Each item's content is the title plus its type code; for example, title "A" with
            // codes 1 and 2 gives "A1" and "A2".
            item.setC(title + t);
            blog.getItems().add(item);
        }
        // Returns the blog as the server sent it back after creating it.
        return svc.createBlog(blog).toBlocking().first();
    }
}
