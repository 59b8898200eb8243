/*
 * Drives the JMessage-based chat screens against the in-process ImServer. setUp signs in as
 * kuqiao_1 and registers kuqiao_2 with an avatar. Each test then delivers messages with chosen
 * timestamps and opens the conversation list, the chat screen, a bare adapter row or the image
 * viewer. Most work lands on the main looper, so the tests idle it or use waitUntil before
 * checking views. The holders helper lays a RecyclerView out at a fixed size and returns its bound
 * rows of one holder type, top to bottom.
 */
package com.garvorio.base.im;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;

import com.garvorio.base.Ads;
import com.garvorio.base.im.jpush.adapter.JpushImChatMessageAdapter;
import com.garvorio.base.im.jpush.adapter.JpushImChatMessageItemHolder;
import com.garvorio.base.im.jpush.adapter.JpushImConversationListAdapter;
import com.garvorio.base.im.jpush.adapter.JpushImConversationListItemHolder;
import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.im.jpush.ui.JpushImChatActivity;
import com.garvorio.base.im.jpush.ui.JpushImConversationListActivity;
import com.garvorio.base.photobrowser.demo.ViewPagerForChatImageActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JpushImTest {
    private static final long MINUTE = 60000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A plain Application replaces the manifest one, so ConstantManager.context is set by hand
        // before JMessageClient.init.
        app = RuntimeEnvironment.getApplication();
        ConstantManager.context = app;
        JMessageClient.init(app);
        ImServer.signIn("kuqiao_1", "Me", null);
        ImServer.addUser("kuqiao_2", "Bob", null, png("bob.png"));
    }

    @Test
    public void conversationListShowsRowsAndOpensChat() throws Exception {
        ImServer.addUser("kuqiao_3", "Carl", null, null);
        // This image is 400 days old, so its row shows a full date instead of HH:mm; the length
        // check below expects 16 characters.
        ImServer.deliver("kuqiao_3", new ImageContent(png("old.png")), System.currentTimeMillis() - 400 * 24 * 60 * MINUTE);
        ImServer.deliver("kuqiao_2", new TextContent("hi"), System.currentTimeMillis() - MINUTE);
        long time = System.currentTimeMillis();
        ImServer.deliver("kuqiao_2", new TextContent("there"), time);
        final JpushImConversationListActivity activity =
                Robolectric.buildActivity(JpushImConversationListActivity.class).setup().get();
        // Three deliveries from two senders make two conversations. The list is filled in the
        // background, so the test waits for both.
        waitUntil(() -> activity.conversationList.size() == 2);
        List<JpushImConversationListItemHolder> rows = holders(activity.recyclerView, JpushImConversationListItemHolder.class);
        // Rows are in list order: the conversation with the newest message, Bob's "there", comes
        // first.
        JpushImConversationListItemHolder bob = rows.get(0);
        JpushImConversationListItemHolder carl = rows.get(1);
        assertEquals("Bob", bob.nameTv.getText().toString());
        assertEquals("there", bob.messageTv.getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(time)), bob.timeTv.getText().toString());
        // The badge counts both unread messages from Bob.
        assertEquals("2", bob.messageCountTv.getText().toString());
        // Carl has no avatar, so his row is drawn from the user info fetched from the server.
        assertEquals("Carl", carl.nameTv.getText().toString());
        assertEquals("[图片]", carl.messageTv.getText().toString());
        assertEquals(16, carl.timeTv.getText().length());

        // Opening the chat clears Bob's badge, so the only unread message left in total is Carl's
        // image.
        bob.layout.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(JpushImChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kuqiao_2", ((JpushImUser) chat.getSerializableExtra("user")).getUserName());
        assertEquals(View.INVISIBLE, bob.messageCountTv.getVisibility());
        assertEquals(1, JMessageClient.getAllUnReadMsgCount());

        // A message from a new user reloads the list.
        ImServer.addUser("kuqiao_4", "Dan", null, null);
        ImServer.deliver("kuqiao_4", new TextContent("new"), System.currentTimeMillis());
        // A sender with no conversation yet must make the open list reload to three rows.
        waitUntil(() -> activity.conversationList.size() == 3);
    }

    @Test
    public void avatarTapOpensPersonalPage() throws Exception {
        ImServer.deliver("kuqiao_2", new TextContent("hi"), System.currentTimeMillis());
        final JpushImConversationListActivity activity =
                Robolectric.buildActivity(JpushImConversationListActivity.class).setup().get();
        waitUntil(() -> activity.conversationList.size() == 1);
        holders(activity.recyclerView, JpushImConversationListItemHolder.class).get(0).icon.performClick();
        // The avatar tap starts from the activity, not the application, so its intent is read from
        // the activity's shadow.
        Intent personal = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tallavia.guitarmusic.activity.PersonalActivity", personal.getComponent().getClassName());
        assertEquals(2L, personal.getLongExtra("userId", 0));
    }

    @Test
    public void chatSendsReceivesAndOpensImageViewer() throws Exception {
        ImServer.deliver("kuqiao_2", new TextContent("old"), System.currentTimeMillis() - 10 * MINUTE);
        JpushImUser user = new JpushImUser();
        user.setUserName("kuqiao_2");
        user.setNickName("Bob");
        JpushImService.getInstance(app).startConversationActivity(user);
        // startConversationActivity only posts an intent; the chat activity is built from that
        // intent so it receives the same user extra.
        JpushImChatActivity chat = Robolectric.buildActivity(JpushImChatActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Opening the chat marks the older "old" message read.
        assertEquals(0, JMessageClient.getAllUnReadMsgCount());

        chat.inputEdit.setText("hello");
        chat.sendBtn.performClick();
        ImServer.deliver("kuqiao_2", new ImageContent(png("photo.png")), System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // An image arriving while its chat is open is read at once, so the count stays 0; sending
        // also emptied the input.
        assertEquals(0, JMessageClient.getAllUnReadMsgCount());
        assertEquals("", chat.inputEdit.getText().toString());
        // Blank input is not sent; another user's message stays unread in its own conversation.
        chat.inputEdit.setText("  ");
        chat.sendBtn.performClick();
        ImServer.addUser("kuqiao_3", "Carl", null, null);
        ImServer.deliver("kuqiao_3", new TextContent("not here"), System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // The blank send adds no row, and only the other user's message is unread.
        assertEquals(1, JMessageClient.getAllUnReadMsgCount());
        List<JpushImChatMessageItemHolder> rows = holders(chat.recyclerView, JpushImChatMessageItemHolder.class);
        // The three rows are the old text, the sent "hello" and the received image.
        assertEquals(3, rows.size());
        // Own messages sit at the right of a row as wide as the list.
        assertEquals(480, rows.get(1).itemView.getWidth());
        // layout1 holds a received message, so it is hidden only on the own message in the middle
        // row.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE),
                Arrays.asList(rows.get(0).layout1.getVisibility(), rows.get(1).layout1.getVisibility(), rows.get(2).layout1.getVisibility()));
        assertEquals("old", rows.get(0).contentTv1.getText().toString());
        assertEquals("hello", rows.get(1).contentTv2.getText().toString());
        assertEquals(View.VISIBLE, rows.get(2).imageView1.getVisibility());
        // The time shows after a gap of 5 minutes or more only.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE),
                Arrays.asList(rows.get(0).timeTv.getVisibility(), rows.get(1).timeTv.getVisibility(), rows.get(2).timeTv.getVisibility()));

        rows.get(2).imageView1.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewPagerForChatImageActivity.class.getName(), intent.getComponent().getClassName());
        ViewPagerForChatImageActivity viewer = Robolectric.buildActivity(ViewPagerForChatImageActivity.class, intent).setup().get();
        // The viewer downloads the original in the background; idling lets that finish before
        // urlList is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The thumbnail is replaced by the downloaded original.
        assertTrue(viewer.urlList.get(0).contains("/jmessage/images/"));
        assertTrue(new File(viewer.urlList.get(0)).length() > 0);
    }

    @Test
    public void unreadCountIsReportedAsMessagesArriveAndAreRead() throws Exception {
        final List<Integer> counts = new ArrayList<>();
        JpushImService service = JpushImService.getInstance(app);
        // Registering reports the current count once, which is the leading 0; each delivery then
        // adds one and the reset reports 0 again.
        service.addOnJpushUnreadMessageCountChangeListener(counts::add);
        ImServer.deliver("kuqiao_2", new TextContent("a"), System.currentTimeMillis());
        ImServer.deliver("kuqiao_2", new TextContent("b"), System.currentTimeMillis());
        service.setConversationUnreadCount(JMessageClient.getConversationList().get(0), 0);
        assertEquals(Arrays.asList(0, 1, 2, 0), counts);
    }

    @Test
    public void recycledConversationRowShowsOnlyItsLastConversation() throws Exception {
        ImServer.addUser("kuqiao_3", "Carl", null, null);
        ImServer.addUser("kuqiao_4", "Dan", null, png("dan.png"));
        ImServer.deliver("kuqiao_2", new TextContent("hi"), System.currentTimeMillis());
        ImServer.deliver("kuqiao_3", new TextContent("yo"), System.currentTimeMillis());
        // A bare adapter row with no activity behind it, so setData can be called directly in
        // quick succession.
        JpushImConversationListItemHolder row = new JpushImConversationListAdapter(app, null)
                .onCreateViewHolder(new FrameLayout(app), 0);
        // Scrolled on before Carl's user info and Bob's avatar arrive; Dan's conversation is empty.
        for (String name : new String[]{"kuqiao_3", "kuqiao_2", "kuqiao_4"}) {
            row.setData(Conversation.createSingleConversation(name, null));
        }
        // Only after all three binds do the pending lookups for earlier conversations finish; the
        // row must still show only the empty last one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", row.nameTv.getText().toString());
        assertFalse(row.icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void chatRowWhoseThumbnailDownloadFails() throws Exception {
        ImServer.addUser("kuqiao_3", "Carl", null, null);
        Message shown = ImServer.deliver("kuqiao_2", new ImageContent(png("a.png")), System.currentTimeMillis());
        Message message = ImServer.deliver("kuqiao_3", new ImageContent(png("p.png")), System.currentTimeMillis());
        JpushImChatMessageItemHolder row = new JpushImChatMessageAdapter(app, null, null)
                .onCreateViewHolder(new FrameLayout(app), 0);
        // A first bind that loads Bob's avatar, so the later rebind has a stale bitmap to clear.
        row.setData(shown, JMessageClient.getMyInfo(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.icon1.getDrawable() instanceof BitmapDrawable);
        // A file where the thumbnail folder belongs: the thumbnail can't be written, so its download fails.
        File thumbnails = new File(app.getCacheDir(), "jmessage/thumbnails");
        for (File file : thumbnails.listFiles()) {
            file.delete();
        }
        thumbnails.delete();
        // An empty file now sits at the thumbnails path, so nothing can be created under it.
        Files.write(thumbnails.toPath(), new byte[0]);
        // The recycled row shows neither Bob's avatar nor his picture, and its tap opens nothing.
        row.setData(message, JMessageClient.getMyInfo(), null);
        // The rebind clears the previous avatar at once, before any load for the new sender runs.
        assertFalse(row.icon1.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.imageView1.getVisibility());
        // The image view stays visible but empty, and its tap starts no viewer.
        assertNull(row.imageView1.getDrawable());
        row.imageView1.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chatImageViewerKeepsItsPagesAndSavesTheOneShowing() throws Exception {
        Message message = ImServer.deliver("kuqiao_2", new ImageContent(png("p0.png")), System.currentTimeMillis());
        // The viewer reads its message and content from these static fields, so they are set
        // before it is built.
        ViewPagerForChatImageActivity.imageContent = (ImageContent) message.getContent();
        ViewPagerForChatImageActivity.message = message;
        File second = png("p1.jpg");
        Intent intent = new Intent(app, ViewPagerForChatImageActivity.class).putExtra("songName", "__")
                .putExtra("urls", new ArrayList<>(Arrays.asList(png("p0.png").getPath(), second.getPath())));
        ViewPagerForChatImageActivity viewer = Robolectric.buildActivity(ViewPagerForChatImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The visible page is switched to the second image, so the download must save that page,
        // not the first.
        viewer.mViewPager.setCurrentItem(1);
        viewer.downBtn.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CommonUtil.getAppName(app)).listFiles();
        // The toast shows that the save finished; the saved file must match the second image byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /**
     * Writes a blank 300×200 picture into the cache folder. The last three letters of the name
     * pick the ImageIO format, so "p1.jpg" is written as JPEG. A repeated name overwrites the
     * earlier file.
     */
    private File png(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), file);
        return file;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // After the condition holds, idling the main looper runs any UI work the background step
        // posted.
        Ads.await(done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> List<T> holders(RecyclerView view, Class<T> type) {
        // Measuring 4000 px tall lets every row in these tests be laid out, not only those in a
        // normal screen height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            // Children of other holder types are skipped, so the result holds only the asked-for
            // rows.
            if (type.isInstance(holder)) {
                list.add(type.cast(holder));
            }
        }
        return list;
    }
}
