/*
 * Exercises the personal page, profile editor, visitor and message lists, a user's blog list and
 * the photo viewer against the server from AccountTestBase. Users are created through the base's
 * login helpers before each screen is built, and whichever logged in last is the acting user for
 * svc calls. Screens start from explicit intents through start, replies from background threads
 * are polled with await, and private view state such as the pager's pages and their lists is
 * reached through field. picture writes a real PNG into the public pictures folder for the pickers
 * and the album, and choose selects dialog rows by value.
 */
package com.tallavia.guitarmusic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.dialog.ListDialog;
import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.im.jpush.ui.JpushImChatActivity;
import com.garvorio.base.photobrowser.demo.ViewPagerActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.google.android.material.tabs.TabLayout;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogCollect;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserEditDto;
import com.tallavia.guitarmusic.bean.UserSociality;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.core.Sex;
import com.tallavia.guitarmusic.core.UserStar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.guitar.common.upload.QiniuUploadHelper;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and social screens against the back-end stand-in: personal page, profile editing,
 * visitors, messages, a user's blog list and the photo viewer.
 */
public class ProfileScreensTest extends AccountTestBase {

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass fills in the component, so callers pass an intent holding only extras.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    PersonalActivity personal(long userId) throws Exception {
        PersonalActivity a = start(PersonalActivity.class, new Intent().putExtra("userId", userId));
        // The user name view stays empty until the profile reply arrives, so a non-empty name
        // means the page has loaded.
        await(() -> text(a, R.id.userNameTv).length() > 0);
        return a;
    }

    static File picture(String name) throws Exception {
        // Written into the public pictures directory, where the picker and the album look; the
        // image is an 80×60 black RGB PNG made with ImageIO on the host JVM.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static void choose(ListDialog dialog, String value) {
        assertTrue(dialog.isShowing());
        // Clicks every row whose value matches, passing i as both position and id; a value with no
        // row leaves the dialog untouched.
        for (int i = 0; i < dialog.data.size(); i++) {
            if (dialog.data.get(i).getValue().equals(value)) {
                dialog.listView.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void personalPageOfAnotherUserAndOfOneself() throws Exception {
        // The owner logs in first, so the profile edit and both posts are made as the owner.
        long owner = login("13900000001");
        UserEditDto dto = new UserEditDto();
        dto.setName("Ann");
        dto.setDescription("hello");
        dto.setSex(Sex.FEMALE);
        svc.editUserInfo(dto).toBlocking().first();
        post("mine", BlogType.FEELING, null);
        post("mine too", BlogType.FEELING, null);
        JMessageClient.init(app); // as the app's start does
        // After this login every svc call acts as the viewer.
        long viewer = loggedIn("13900000002").getUser().getId();
        JpushImService.instance = null;

        PersonalActivity a = personal(owner);
        assertEquals("Ann", text(a, R.id.userNameTv));
        assertEquals("Lv.0", text(a, R.id.levelView));
        // The count is 1 because the viewer opening this page is the only visit.
        assertEquals("来访：1", text(a, R.id.viewCountTv));
        assertEquals("hello", text(a, R.id.signTv));
        assertTrue(text(a, R.id.loginTime).endsWith("登录"));
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Tab labels are the count, a newline, then the label: 2 posts and, before the follow, 0
        // fans.
        assertEquals("2\n帖子", tabs.getTabAt(0).getText().toString());
        assertEquals("0\n粉丝", tabs.getTabAt(3).getText().toString());
        // The pager's pages are private, so they are read through field; page 0 holds the blog
        // list.
        View[] pages = field(field(a, "pagerAdapter"), "pages");
        List<Blog> blogs = field(pages[0], "blogs");
        await(() -> blogs.size() == 2);

        TextView care = a.findViewById(R.id.careBtn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.careLayout).getVisibility());
        assertEquals("+关注", care.getText().toString());
        // Following flips the button to the followed text and sets cared on the server; the fans
        // page then lists the viewer.
        care.performClick();
        await(() -> care.getText().toString().equals("已关注"));
        assertTrue(svc.getUserInfo(owner).toBlocking().first().getCared());
        tabs.getTabAt(3).select();
        List<UserSociality> fans = field(pages[3], "users");
        await(() -> fans.size() == 1);
        assertEquals(viewer, fans.get(0).getRelationUser().getId().longValue());
        // A second click unfollows and clears cared again.
        care.performClick();
        await(() -> care.getText().toString().equals("+关注"));
        assertFalse(svc.getUserInfo(owner).toBlocking().first().getCared());

        // The owner's message is in the conversation that 私信 opens, the one of the conversation list.
        ImServer.addUser("kuqiao_" + owner, "Ann", null, null);
        ImServer.deliver("kuqiao_" + owner, new TextContent("你好"), System.currentTimeMillis());
        JpushImChatActivity chat = tap(a.findViewById(R.id.chatBtn), JpushImChatActivity.class);
        JpushImUser peer = (JpushImUser) chat.getIntent().getSerializableExtra("user");
        assertEquals("kuqiao_" + owner, peer.getUserName());
        assertEquals("Ann", peer.getNickName());
        // The chat opens the one existing conversation, which already holds the delivered message.
        assertEquals(Arrays.asList(chat.conversation), JMessageClient.getConversationList());
        assertEquals(1, chat.messageList.size());

        // The viewer collects both of the owner's blogs, so the viewer's own page shows 2
        // collections.
        for (Blog blog : blogs) {
            BlogCollect collect = new BlogCollect();
            collect.blog = blog;
            svc.createBlogCollect(collect).toBlocking().first();
        }
        PersonalActivity mine = personal(viewer);
        // On one's own page the follow controls are GONE.
        assertEquals(View.GONE, mine.findViewById(R.id.careLayout).getVisibility());
        View collected = ((View[]) field(field(mine, "pagerAdapter"), "pages"))[1];
        TabLayout mineTabs = mine.findViewById(R.id.tabLayout);
        assertEquals("2\n收藏", mineTabs.getTabAt(1).getText().toString());
        mineTabs.getTabAt(1).select();
        await(() -> ((List<Blog>) field(collected, "blogs")).size() == 2);
    }

    @Test
    public void editOwnProfileAndHandItBack() throws Exception {
        long me = loggedIn("13900000011").getUser().getId();
        picture("me.png");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalActivity page = personal(me);
        page.findViewById(R.id.topLayout).performClick();
        // The top layout starts the editor for a result; that intent is reused to build the editor
        // and later to hand the result back.
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        EditInfoActivity e = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();

        e.nameEdit.setText("Bob");
        e.signEdit.setText("strum");
        // 101 is outside 0 to 100, so saving is refused with the age toast; 20 passes.
        e.ageEdit.setText("101");
        e.saveView.performClick();
        assertEquals("请输入正确的年龄(0-100)", ShadowToast.getTextOfLatestToast());
        e.ageEdit.setText("20");
        e.sexLayout.performClick();
        choose(e.sexDialog, "女");
        e.starLayout.performClick();
        choose(e.starDialog, "双子座");
        assertEquals("双子座", e.starText.getText().toString());
        e.headerLayout.performClick();
        // pickImages is used for both header and cover, so both are uploaded on save.
        pickImages(e, 1); // the newest picture, cropped
        e.coverLayout.performClick();
        pickImages(e, 1);
        e.saveView.performClick();
        // Saving uploads the images, sends the edit and finishes the editor.
        await(e::isFinishing);

        User saved = svc.getUserInfo(me).toBlocking().first();
        assertEquals("Bob", saved.getName());
        assertEquals(Integer.valueOf(20), saved.getAge());
        assertEquals(Sex.FEMALE, saved.getSex());
        assertEquals(UserStar.Gemini, saved.getStar());
        assertEquals("strum", saved.getDescription());
        // The header is stored as the uploaded file's key, and both stored files have a non-zero
        // size.
        assertEquals(e.headerFile.getQiniuFileName(), saved.getHeader());
        assertTrue(stored(saved.getHeader()) > 0);
        assertTrue(stored(saved.getCoverPath()) > 0);
        assertEquals(1, shadowOf(e).getResultCode());
        // The page receives result code 1 with the editor's data and updates name, sign and the
        // blurred cover without reloading.
        shadowOf(page).receiveResult(edit, 1, shadowOf(e).getResultIntent());
        assertEquals("Bob", text(page, R.id.userNameTv));
        assertEquals("strum", text(page, R.id.signTv));
        await(() -> ((ImageView) page.findViewById(R.id.topBackImage)).getDrawable() != null); // blurred cover
    }

    @Test
    public void anotherUsersProfileIsReadOnlyAndOpensTheHeader() throws Exception {
        long other = login("13900000021");
        UserEditDto dto = new UserEditDto();
        dto.setHeader("h.png");
        svc.editUserInfo(dto).toBlocking().first();
        loggedIn("13900000022");
        User user = svc.getUserInfo(other).toBlocking().first();

        // Passing another user's User makes the editor read-only: other title, no save, no cover,
        // name disabled.
        EditInfoActivity e = start(EditInfoActivity.class, new Intent().putExtra("user", user));
        assertEquals("Ta的资料", e.titleText.getText().toString());
        assertEquals(View.GONE, e.saveView.getVisibility());
        assertEquals(View.GONE, e.coverLayout.getVisibility());
        assertFalse(e.nameEdit.isEnabled());
        // Tapping the header opens the viewer with one URL, the file base plus the header key, at
        // index 0.
        e.headerImage.performClick();
        Intent viewer = shadowOf(e).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(server.baseUrl() + "/file/h.png"), viewer.getStringArrayListExtra("urls"));
        assertEquals(0, viewer.getIntExtra("index", -1));
    }

    @Test
    public void visitorsListPagesAndTellsWhenEmpty() throws Exception {
        long owner = login("13900000031");
        // 21 distinct users each fetch the owner's profile, and every fetch counts as one visit.
        for (int i = 0; i < 21; i++) {
            login("1390010" + (1000 + i));
            svc.getUserInfo(owner).toBlocking().first();
        }
        UserViewListActivity v = start(UserViewListActivity.class, new Intent().putExtra("userId", owner));
        // The first page holds 20. The first row is named with 1020, the suffix of the last
        // visitor's number (1000 + 20), so the newest visit comes first.
        await(() -> v.userViews.size() == 20);
        assertEquals("用户1020", v.userViews.get(0).getViewUser().getName());
        // The second load adds the one remaining visit; a third finds nothing more and marks the
        // last page.
        v.onLoadMore();
        await(() -> v.userViews.size() == 21);
        v.onLoadMore();
        assertTrue(v.page.isLastPage());
        assertEquals(View.GONE, v.noDataView.getVisibility());

        // No visits exist for owner + 1, so the list shows its empty view and toast.
        UserViewListActivity empty = start(UserViewListActivity.class, new Intent().putExtra("userId", owner + 1));
        await(() -> empty.page != null);
        assertEquals(View.VISIBLE, empty.noDataView.getVisibility());
        assertEquals("还没有人访问该主页哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageListRefreshesPagesAndShowsEmpty() throws Exception {
        long owner = login("13900000041");
        // Saved because each login below replaces the token.
        String ownerToken = ApiManager.token;
        for (int i = 0; i < 21; i++) {
            login("1390020" + (1000 + i));
            // 21 follows give the owner 21 messages, one more than a page of 20.
            svc.createUserCare(owner).toBlocking().first();
        }
        ApiManager.setToken(ownerToken);
        MessageListActivity m = start(MessageListActivity.class, new Intent());
        await(() -> m.messages.size() == 20);
        assertTrue(m.messages.get(0).getContent().endsWith("关注了你"));
        assertEquals(View.GONE, m.noDataLayout.getVisibility());
        m.onLoadMore();
        await(() -> m.messages.size() == 21);
        // Refresh drops the extra page and reloads the first 20, page number 0.
        m.onRefresh();
        await(() -> m.messages.size() == 20);
        assertEquals(0, m.currentPage.getNumber());

        login("13900000042");
        MessageListActivity empty = start(MessageListActivity.class, new Intent());
        await(() -> empty.currentPage != null);
        assertEquals(View.VISIBLE, empty.noDataLayout.getVisibility());
    }

    @Test
    public void usersBlogListFiltersByType() throws Exception {
        long me = loggedIn("13900000051").getUser().getId();
        // Four posts of three types; the default filter shows FEELING only, the second filter
        // shows both guitar tabs with the newer "tab2" first, and the third shows SING.
        post("feel", BlogType.FEELING, null);
        post("tab1", BlogType.GUITAR_MUSIC, null);
        post("tab2", BlogType.GUITAR_MUSIC, null);
        post("sing", BlogType.SING, null);
        PersonalActivity a = personal(me);
        View list = ((View[]) field(field(a, "pagerAdapter"), "pages"))[0];
        List<Blog> blogs = field(list, "blogs");
        await(() -> blogs.size() == 1);
        assertEquals("feel", blogs.get(0).getTitle());
        list.findViewById(R.id.secondFilter).performClick();
        await(() -> blogs.size() == 2);
        assertEquals("tab2", blogs.get(0).getTitle());
        list.findViewById(R.id.thirdFilter).performClick();
        await(() -> blogs.size() == 1 && blogs.get(0).getTitle().equals("sing"));
        list.findViewById(R.id.firstFilter).performClick();
        await(() -> blogs.size() == 1 && blogs.get(0).getTitle().equals("feel"));
    }

    /** Long-presses the first row of the user's blog list on their personal page. */
    boolean longPressFirstBlog(long userId) throws Exception {
        View list = ((View[]) field(field(personal(userId), "pagerAdapter"), "pages"))[0];
        await(() -> ((List<Blog>) field(list, "blogs")).size() == 1);
        // The row is created and bound by hand from the list's adapter, then long-pressed.
        RecyclerView.Adapter adapter = inner(list);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder((ViewGroup) list.findViewById(R.id.recyclerView), 0);
        adapter.onBindViewHolder(row, 0);
        new FrameLayout(app).addView(row.itemView); // an unhandled long press asks the parent for a context menu
        // Only one's own blog handles the press; then the confirm dialog's positive button deletes
        // it and the list empties.
        boolean handled = row.itemView.performLongClick();
        if (handled) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ((List<Blog>) field(list, "blogs")).isEmpty());
        }
        return handled;
    }

    @Test
    public void longPressDeletesOnlyOnesOwnBlog() throws Exception {
        long other = login("13900000071");
        post("theirs", BlogType.FEELING, null);
        long me = loggedIn("13900000072").getUser().getId();
        post("mine", BlogType.FEELING, null);
        // Another user's blog is not handled and opens no dialog.
        assertFalse(longPressFirstBlog(other));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(longPressFirstBlog(me));
        // The server confirms the deletion hit only my blog: 0 left for me, 1 for the other user.
        assertEquals(0, svc.getBlogsForUser(0, 20, me, 0).toBlocking().first().getTotalElements());
        assertEquals(1, svc.getBlogsForUser(0, 20, other, 0).toBlocking().first().getTotalElements());
    }

    @Test
    public void photoViewerPagesAndSavesToTheAlbum() throws Exception {
        login("13900000061");
        ArrayList<String> urls = new ArrayList<>();
        // Uploads three pictures; the callback stores the key or "failed", and the loop waits for
        // each before building its URL.
        for (int i = 0; i < 3; i++) {
            final String[] done = {null};
            QiniuUploadHelper.getInstance(app).upload(picture("p" + i + ".png").getPath(), "p" + i + ".png",
                    (key, info, response) -> done[0] = info.isOK() ? key : "failed", null);
            await(() -> done[0] != null);
            urls.add(server.baseUrl() + "/file/" + done[0]);
        }
        ViewPagerActivity p = start(ViewPagerActivity.class,
                new Intent().putStringArrayListExtra("urls", urls).putExtra("index", 1).putExtra("songName", "__"));
        assertEquals("2/3", p.pageTv.getText().toString());
        // The bitmap loads asynchronously; once it has loaded, the loading view is hidden.
        await(() -> p.currentBitmap != null);
        assertEquals(View.GONE, p.loadingView.getVisibility());
        p.mViewPager.setCurrentItem(2);
        assertEquals("3/3", p.pageTv.getText().toString());
        await(() -> p.currentBitmap != null);

        // Saving writes one file into a pictures subfolder named after the app and toasts on
        // success.
        p.downBtn.performClick();
        await(() -> "已存入相册".equals(ShadowToast.getTextOfLatestToast()));
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CommonUtil.getAppName(app));
        assertEquals(1, album.listFiles().length);
        assertTrue(album.listFiles()[0].length() > 0);
    }

    @Test
    public void chatTappedWhenTheProfileFailedToLoadWaits() throws Exception {
        loggedIn("13900000003");
        // Id 999 has no user, so loading fails with the not-found toast and chat has no profile to
        // open.
        PersonalActivity a = start(PersonalActivity.class, new Intent().putExtra("userId", 999L));
        awaitToast("用户不存在");
        a.findViewById(R.id.chatBtn).performClick();
        assertEquals("还在加载用户资料，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraOpensNoPhotoPicker() throws Exception {
        long me = loggedIn("13900000013").getUser().getId();
        EditInfoActivity e = start(EditInfoActivity.class, new Intent().putExtra("user", svc.getUserInfo(me).toBlocking().first()));
        // A denied first entry stops the header picker from starting.
        e.onRequestPermissionsResult(111, null, new int[]{PackageManager.PERMISSION_DENIED, 0, 0}); // for the header
        assertNull(shadowOf(e).getNextStartedActivityForResult());
    }

    @Test
    public void failedUploadsLeaveTheProfileUnsaved() throws Exception {
        long me = loggedIn("13900000012").getUser().getId();
        picture("me.png");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditInfoActivity e = start(EditInfoActivity.class, new Intent().putExtra("user", svc.getUserInfo(me).toBlocking().first()));
        e.ageEdit.setText("20");
        e.headerLayout.performClick();
        pickImages(e, 1);
        e.coverLayout.performClick();
        pickImages(e, 1);
        // The upload host is unreachable, so both images fail, the editor stays open and the
        // server keeps no header.
        ConstantManager.getInstance().qiniuUploadUrl = "http://127.0.0.1:1"; // the upload host out of reach
        e.saveView.performClick();
        await(() -> "上传失败".contentEquals(e.headerHover.getText()) && "上传失败".contentEquals(e.coverHover.getText()));
        assertFalse(e.isFinishing());
        assertNull(svc.getUserInfo(me).toBlocking().first().getHeader());
    }
}
