/*
 * Drives MainActivity under Robolectric against a local ApiServer seeded from a JSON file and the
 * in-process ImServer. It covers the privacy prompt, the ad switch, the permission request, the
 * three nav tabs, the update offer, the unread badge and the back-press exit. setUp resets every
 * process-wide singleton the screen reads: ApiManager's instance and token, LoginGuard's instance
 * and the file base URL. Each test therefore starts logged out, with the fresh preference store
 * that Ads.fresh returns. Activities are built through start or startAccepted, which call settle
 * to drain the main looper while background replies come in. Launched screens are then read from
 * the application shadow with next, and helpers such as loginUserWithAFan set up server and IM
 * state in a fixed order.
 */
package com.tallavia.guitarmusic.activity;

import static com.garvorio.base.Ads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvorio.base.Ads;
import com.garvorio.base.activity.CsjSplashActivity;
import com.garvorio.base.activity.SplashActivity;
import com.garvorio.base.fragment.SelectableFragment;
import com.garvorio.base.im.jpush.ui.JpushImConversationListActivity;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.MainActionbarUtil;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.util.SharePreferrencUtils;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.ApiManagerService;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.UserEditDto;
import com.tallavia.guitarmusic.fragment.BlogFragment;
import com.tallavia.guitarmusic.fragment.MineFragment;
import com.tallavia.guitarmusic.login.LoginGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.ImServer;
import stub.api.ApiServer;

/** The main screen and its start, against api-server (stubs/api-server) and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Local HTTP back end, started per test on port 0 so it takes any free port; its baseUrl feeds
     * both the API client and the file URLs the screens build.
     */
    ApiServer server;
    Application app;
    /**
     * Preference wrapper returned by Ads.fresh; tests both seed it (privacy acceptance,
     * update-cancel info) and read back what the activity wrote into it.
     */
    SharePreferrencUtils sp;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server loaded from the same seed file, so server-side users and
        // versions never leak between tests.
        server = ApiServer.start(0, "stubs/api-server/seed.json");
        // The splash test calls Ads.fresh again with an ad configuration string in place of this
        // null.
        sp = Ads.fresh(server.baseUrl(), null);
        // Installed just now: no splash or interstitial in the first 10 seconds.
        sp.systemConfigShare.edit().putLong("app-first-use-time", System.currentTimeMillis()).commit();
        app = RuntimeEnvironment.getApplication();
        // Share text, downloads and image URLs are built from this base, which is why later
        // assertions expect URLs ending in /file/ plus a key.
        ConstantManager.getInstance().setQiniuFileBaseUrl(server.baseUrl() + "/file/");
        // ApiManager and LoginGuard are static singletons that outlive one Robolectric
        // application; clearing them makes each rebuild against this test's server and
        // preferences.
        ApiManager.instance = null;
        ApiManager.setToken(null);
        // LoginGuard's instance field is private, so it is nulled by reflection rather than
        // through a setter.
        Field guard = LoginGuard.class.getDeclaredField("instance");
        guard.setAccessible(true);
        guard.set(null, null);
        // Started on the new application before any activity exists; chatMessageArrives and the
        // badge tests rely on it.
        ImServer.start(app);
    }

    @After
    public void tearDown() {
        // Frees the port; each test's setUp starts a fresh server.
        server.stop();
    }

    /** Starts MainActivity as the launcher does and lets the back end answer. */
    MainActivity start() throws InterruptedException {
        // setup() runs the activity through create, start and resume, so views and start-up
        // requests exist before settle drains their replies.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** A later start: the privacy terms were accepted and the permissions granted. */
    MainActivity startAccepted() throws InterruptedException {
        // With privacy accepted the privacy layout stays hidden, as the third start in the privacy
        // test shows.
        sp.setPrivacyAccepted();
        // With all three permissions granted up front, tests using this helper reach the tabs
        // without answering a permission request by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return start();
    }

    /**
     * Alternates draining the main looper with 20 ms sleeps, 40 times (about 800 ms), so replies
     * produced on background threads and posted back to the main thread get handled; a single idle
     * would miss replies that land after it.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Pops the next intent the application recorded as started, or null when none was; tests use
     * null to prove that nothing was launched.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        // Compares only the target class name; extras and flags are checked separately by the
        // callers.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Registers a user with the SMS captcha the server sent, and logs in. */
    LoginResult register(String phone) {
        return BlogsTestBase.register(ApiManager.getInstance(app).getApiManagerService(), server, phone);
    }

    /** A user with a sign and one fan, whose follow left one unread message; logged in as LoginActivity does. */
    LoginResult loginUserWithAFan() {
        // Two distinct numbers make two users; the first becomes the followed one and the second
        // the fan.
        LoginResult me = register("13800000001");
        LoginResult fan = register("13800000002");
        ApiManagerService svc = ApiManager.getInstance(app).getApiManagerService();
        // The token decides who acts: with the fan's token, createUserCare records the fan
        // following me, which leaves me one unread server message.
        ApiManager.setToken(fan.getToken());
        svc.createUserCare(me.getUser().getId()).toBlocking().first();
        // Switched to my token so editUserInfo sets my own description, later shown as the sign in
        // the mine tab.
        ApiManager.setToken(me.getToken());
        UserEditDto edit = new UserEditDto();
        edit.setDescription("爱弹吉他");
        svc.editUserInfo(edit).toBlocking().first();
        // The token is cleared so the login reaches the app only through LoginGuard and the
        // broadcast below.
        ApiManager.setToken(null);
        LoginGuard.getInstance(app).saveLoginResult(me.getToken(), me.getUser(), true);
        // Screens listening for this action refresh on login; the badge test then waits for the
        // server count of 1.
        app.sendBroadcast(new Intent("action_login_success"));
        return me;
    }

    /** A chat message from another IM user arrives for the signed-in user. */
    static void chatMessageArrives() throws Exception {
        // Signs in kuqiao_1 and delivers one text from kuqiao_2 stamped now, which adds one to the
        // IM unread count.
        ImServer.signIn("kuqiao_1", "me", null);
        ImServer.addUser("kuqiao_2", "fan", null, null);
        ImServer.deliver("kuqiao_2", new TextContent("你好"), System.currentTimeMillis());
    }

    static SelectableFragment tab(MainActivity activity, int index) {
        // Nav bar children map to their fragments through MainActionbarUtil.viewFragmentMap, so
        // index 0, 1 and 2 are the tabs in bar order.
        ViewGroup bar = activity.findViewById(R.id.actionBar);
        return MainActionbarUtil.viewFragmentMap.get(bar.getChildAt(index));
    }

    static void selectTab(MainActivity activity, int index) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.actionBar)).getChildAt(index).performClick();
        settle();
    }

    @Test
    public void firstStartAsksForPrivacyWithTwoLinksThenRejectClosesAndAgreeGoesOn() throws Exception {
        // First start with nothing accepted, so the privacy layout must be visible.
        MainActivity first = start();
        assertEquals(View.VISIBLE, first.privacyLayout.getVisibility());
        Spanned text = (Spanned) first.privacyTextView.getText();
        // The privacy text carries exactly two clickable spans, one per terms document.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link opens PrivacyActivity with no type extra; the second passes type 1.
        // getIntExtra defaults to 0, so a missing extra would fail the check against 1.
        links[0].onClick(first.privacyTextView);
        Intent privacy = next();
        assertStarted(PrivacyActivity.class, privacy);
        assertFalse(privacy.hasExtra("type"));
        links[1].onClick(first.privacyTextView);
        assertEquals(1, next().getIntExtra("type", 0));
        // Rejecting finishes the activity and stores nothing, so the next start asks again.
        first.rejectButton.performClick();
        assertTrue(first.isFinishing());

        MainActivity again = start();
        assertEquals(View.VISIBLE, again.privacyLayout.getVisibility());
        // Agreeing hides the layout, stores acceptance and goes straight on to the permission
        // request with code 111.
        again.agreeButton.performClick();
        assertEquals(View.GONE, again.privacyLayout.getVisibility());
        assertTrue(sp.getIsPrivacyAccepted());
        assertEquals(111, shadowOf(again).getLastRequestedPermission().requestCode);

        MainActivity later = start();
        assertEquals(View.GONE, later.privacyLayout.getVisibility());
        // A start after acceptance never fills the privacy text, besides keeping the layout
        // hidden.
        assertEquals(0, later.privacyTextView.getText().length());
    }

    @Test
    public void aTypeOneSwitchClosesTheAdsOtherwiseTheSplashShows() throws Exception {
        // Re-creates the preferences with one splash entry, so the first accepted start launches a
        // splash screen.
        Ads.fresh(server.baseUrl(), "{\"ads\":{\"splash\":[{\"channel\":0,\"adId\":\"s1\",\"rate\":10000}]}}");
        startAccepted();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        String splash = next().getComponent().getClassName();
        // Either splash class counts, since the test accepts both SplashActivity and
        // CsjSplashActivity.
        assertTrue(splash, splash.equals(SplashActivity.class.getName()) || splash.equals(CsjSplashActivity.class.getName()));
        assertFalse(ParamsHolder.isAdvClose);

        // Setting the package's UMENG_CHANNEL metadata to huawei makes the next start turn ads
        // off: isAdvClose becomes true, no splash launches and the blog layout is hidden.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        MainActivity closed = start();
        await(() -> ParamsHolder.isAdvClose);
        assertNull(next());
        assertEquals(View.GONE, closed.findViewById(R.id.blogLayout).getVisibility());
    }

    @Test
    public void permissionsAreAskedOncePerVersionAndInitRunsWhateverTheAnswer() throws Exception {
        // Privacy accepted but no permissions granted, so start asks for them.
        sp.setPrivacyAccepted();
        MainActivity first = start();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // Initialization waits for the permission answer.
        assertFalse(first.initialized);
        // All three denied still initializes: the action bar shows and the logo layout goes away,
        // so the outcome does not depend on the grant.
        first.onRequestPermissionsResult(111, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(first.initialized);
        assertEquals(View.VISIBLE, first.actionBarView.getVisibility());
        assertEquals(View.GONE, first.logoLayout.getVisibility());

        // The request was recorded once for this version, so a later start asks nothing and
        // initializes at once.
        MainActivity later = start();
        assertNull(shadowOf(later).getLastRequestedPermission());
        assertTrue(later.initialized);
    }

    @Test
    public void theNavBarSwitchesTheThreeTabsEachSelectedOnFirstShow() throws Exception {
        MainActivity activity = startAccepted();
        // One map entry per tab, three in all.
        assertEquals(3, MainActionbarUtil.viewFragmentMap.size());
        // The first tab is shown on start while the others are added hidden.
        assertTrue(tab(activity, 0).isVisible());
        assertTrue(tab(activity, 1).isHidden());

        selectTab(activity, 1);
        assertTrue(tab(activity, 0).isHidden());
        BlogFragment blog = (BlogFragment) tab(activity, 1);
        assertTrue(blog.isVisible());
        // The blog fragment fetches its four sub-tabs on first show, so the count is awaited
        // rather than asserted.
        await(() -> blog.tabLayout.getTabCount() == 4);
        ViewGroup blogNav = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionBar)).getChildAt(1);
        // Child 1 of the nav item is its label; the selected tab's label takes the nav_text_click
        // colour.
        assertEquals(app.getResources().getColor(R.color.nav_text_click), ((TextView) blogNav.getChildAt(1)).getCurrentTextColor());

        selectTab(activity, 2);
        MineFragment mine = (MineFragment) tab(activity, 2);
        assertTrue(mine.isVisible());
        // Logged out, the mine tab shows its go-to-login text.
        assertEquals(View.VISIBLE, mine.goToLoginText.getVisibility());
        selectTab(activity, 0);
        assertTrue(tab(activity, 0).isVisible());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndCancelSkipsTheCheckForThreeDays() throws Exception {
        startAccepted();
        // The update check runs on start, and the server's newer version 2.1.4 makes the dialog
        // appear asynchronously.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:2.1.4", shadowOf(offer).getTitle().toString());
        // Cancel stores the version code and the cancel time, joined by a comma, as
        // "214,<millis>".
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.getLastCancelUpdateInfo().startsWith("214,"));

        // Within the three-day window no new dialog is shown, so the latest dialog is still the
        // same object.
        start();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        // Back-dating the stored cancel by 4 × 86,400,000 ms (four days) puts it past the
        // three-day window, so the next start offers the update again.
        sp.checkUpdateShare.edit().putString("cancel_info", "214," + (System.currentTimeMillis() - 4 * 86400000L)).commit();
        start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
    }

    @Test
    public void aDownloadedPackageNotSignedLikeTheAppIsDeletedNotInstalled() throws Exception {
        // Served bytes that are not a package, with no MIME type, so the signature check must
        // reject the download.
        server.files.put("apk/guitarmusic-2.1.4.apk", "not an apk".getBytes(), null);
        startAccepted();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the offer starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed download shows the failure toast, deletes app.apk from the temp dir and
        // launches no installer.
        await(() -> "下载新版失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(SdcardUtil.tmpDir, "app.apk").exists());
        assertNull(next());
    }

    @Test
    public void theBadgeAddsTheServerCountAfterALoginToTheImCount() throws Exception {
        MainActivity activity = startAccepted();
        // Before any login both counts are zero and the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.messageCountView.getVisibility());
        loginUserWithAFan();
        // The server count alone gives 1, from the fan's follow.
        await(() -> "1".contentEquals(activity.messageCountView.getText()));
        chatMessageArrives();
        // One IM message adds to the server count: 1 + 1 = 2.
        await(() -> "2".contentEquals(activity.messageCountView.getText()));
        assertEquals(View.VISIBLE, activity.messageCountView.getVisibility());
        // A later start restores the session, which counts as a login for the server count.
        MainActivity again = startAccepted();
        await(() -> "2".contentEquals(again.messageCountView.getText()));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        MainActivity activity = start();
        // The first press only toasts and stores lastBackPressTime.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the stored press 4000 ms into the past puts it outside the three-second window,
        // so the next press counts as a first press again and only toasts; the third press falls
        // inside the window and finishes.
        activity.lastBackPressTime -= 4000;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRemovedMineTabNoLongerHearsTheImCount() throws Exception {
        MainActivity activity = startAccepted();
        selectTab(activity, 2);
        // After the mine fragment is removed, an IM message is delivered and settled; the test has
        // no assertion and passes when nothing raises.
        activity.getSupportFragmentManager().beginTransaction().remove(tab(activity, 2)).commitNow();
        chatMessageArrives();
        settle();
    }

    @Test
    public void theMineTabLoggedOutGoesToLogin() throws Exception {
        MainActivity activity = startAccepted();
        selectTab(activity, 2);
        MineFragment mine = (MineFragment) tab(activity, 2);
        // Logged out, the header and fans entries both route to LoginActivity.
        mine.headerLayout.performClick();
        assertStarted(LoginActivity.class, next());
        mine.fansCountLayout.performClick();
        assertStarted(LoginActivity.class, next());
    }

    @Test
    public void theMineTabShowsTheUserWithBadgesAndOpensEachEntry() throws Exception {
        MainActivity activity = startAccepted();
        selectTab(activity, 2);
        MineFragment mine = (MineFragment) tab(activity, 2);
        assertEquals(View.VISIBLE, mine.goToLoginText.getVisibility());
        LoginResult me = loginUserWithAFan();
        chatMessageArrives();
        // After the fan's follow and one chat message, the tab shows fans 1, unread server
        // messages 1 and friend messages 1; the three are awaited together because they arrive
        // separately.
        await(() -> "1".contentEquals(mine.fansCountText.getText()) && "1".contentEquals(mine.messageNotReadCountText.getText())
                && "1".contentEquals(mine.friendMessageCountText.getText()));
        assertEquals(View.VISIBLE, mine.userInfoLayout.getVisibility());
        assertEquals(me.getUser().getName(), mine.nameText.getText().toString());
        // A new user is level 0; the sign is the description set in loginUserWithAFan.
        assertEquals("Lv.0", mine.levelView.getText().toString());
        assertEquals("爱弹吉他", mine.signText.getText().toString());
        await(() -> "2".contentEquals(activity.messageCountView.getText()));

        // Opening the message list clears the server unread count, so its badge hides and the
        // activity badge drops from 2 to 1, leaving only the IM count.
        mine.messageLayout.performClick();
        assertStarted(MessageListActivity.class, next());
        assertEquals(View.INVISIBLE, mine.messageNotReadCountText.getVisibility());
        assertEquals("1", activity.messageCountView.getText().toString());
        mine.friendMessageLayout.performClick();
        assertStarted(JpushImConversationListActivity.class, next());
        View[] pages = {mine.blogCountLayout, mine.collectionLayout, mine.careCountLayout, mine.fansCountLayout};
        // pageType is the index of the layout in pages, 0 to 3, and every PersonalActivity launch
        // carries my user id.
        for (int pageType = 0; pageType < 4; pageType++) {
            pages[pageType].performClick();
            Intent personal = next();
            assertStarted(PersonalActivity.class, personal);
            assertEquals(pageType, personal.getIntExtra("pageType", -1));
            assertEquals(me.getUser().getId().longValue(), personal.getLongExtra("userId", 0));
        }
        mine.downloadLayout.performClick();
        assertStarted(DownloadSongsActivity.class, next());
        mine.feedbackLayout.performClick();
        assertStarted(FeedbackActivity.class, next());
        mine.settingLayout.performClick();
        assertStarted(SettingActivity.class, next());
        mine.shareLayout.performClick();
        // Sharing starts a chooser asynchronously; the real send intent is inside it as
        // EXTRA_INTENT, and its text ends in the file URL of the 2.1.4 package.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/file/apk/guitarmusic-2.1.4.apk"));
        mine.supportLayout.performClick();
        // Support opens a dialog instead of a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Logout resets the tab: the go-to-login text returns and the fans count goes back to "0".
        LoginGuard.getInstance(app).logout(app);
        settle();
        assertEquals(View.VISIBLE, mine.goToLoginText.getVisibility());
        assertEquals("0", mine.fansCountText.getText().toString());
    }

    @Test
    public void auditModeHidesTheSocialPartsOfTheMineTab() throws Exception {
        // The ad-close flag is static and set before start, so the mine tab is built in audit mode
        // from the outset; every social view must be GONE while settings stay visible.
        ParamsHolder.isAdvClose = true;
        MainActivity activity = startAccepted();
        selectTab(activity, 2);
        View mine = tab(activity, 2).getView();
        for (int id : new int[]{R.id.addBlog, R.id.headerLayout, R.id.messageLayout, R.id.topLayout,
                R.id.friendMessageLayout, R.id.personalPageBtn, R.id.right}) {
            assertEquals(View.GONE, mine.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, mine.findViewById(R.id.settingLayout).getVisibility());
    }
}
