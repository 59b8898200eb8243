/*
 * Runs a blog's download button against ApiServer, an in-process HTTP stub whose file store serves
 * the blog's files, with downloads written under a temporary folder. The file base URL, download
 * directory and download singletons are pointed at this setup first, because the button and
 * DownloadSongsActivity read them. One blog then downloads to completion, another fails on a
 * missing file, and the downloaded list is opened to check that only the finished blog appears and
 * that its row opens the tab viewer.
 */
package com.tallavia.guitarmusic.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvorio.base.Ads;
import com.garvorio.base.download.DownloadHelper;
import com.garvorio.base.download.DownloadPreferrencUtils;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.SdcardUtil;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.DownloadSongsActivity;
import com.tallavia.guitarmusic.activity.GtpWebViewActivity;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import androidx.recyclerview.widget.RecyclerView;
import stub.api.ApiServer;

/** Downloading a blog's files from the file store, a failed download, and the list of downloaded tabs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLayoutForFullScreenTabTest {
    /**
     * A new folder per test, used as the download directory and deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a blog whose items name file store keys; keys ending in .png become type 1 items, all
     * others type 4.
     */
    static Blog blog(long id, String title, String... keys) {
        Blog blog = new Blog();
        blog.id = id;
        blog.title = title;
        blog.items = new ArrayList<>();
        for (String key : keys) {
            BlogItem item = new BlogItem();
            item.setT(key.endsWith(".png") ? 1 : 4);
            item.setC(key);
            blog.items.add(item);
        }
        return blog;
    }

    static DownloadLayoutForFullScreenTab button(Activity activity, Blog blog) {
        // Attached as content view before setUpBlog, which sets the button's text from the blog's
        // download state.
        DownloadLayoutForFullScreenTab button = new DownloadLayoutForFullScreenTab(activity, null);
        activity.setContentView(button);
        button.setUpBlog(blog);
        return button;
    }

    @Test
    public void downloadsABlogsFilesAndListsThem() throws Exception {
        // Port 0 lets the stub bind any free port; baseUrl() reports the one it got, and finally
        // stops it even when an assert fails.
        ApiServer server = ApiServer.start(0, "stubs/api-server/seed.json");
        try {
            // Seed 1 makes the same 300000 bytes every run; they are compared byte for byte with
            // the saved file.
            byte[] png = new byte[300000];
            new Random(1).nextBytes(png);
            server.files.put("tabs/a.png", png, null);
            server.files.put("tabs/b.gp5", "FICHIER GUITAR PRO v5.00".getBytes(), null);
            ConstantManager.context = RuntimeEnvironment.getApplication();
            // With this base URL a key k is fetched from baseUrl/file/k on the stub.
            ConstantManager.getInstance().setQiniuFileBaseUrl(server.baseUrl() + "/file/");
            SdcardUtil.downloadDir = tmp.getRoot().getPath();
            // Cleared singletons are rebuilt on next use, after the download directory above is in
            // place.
            DownloadHelper.instance = null;
            DownloadPreferrencUtils.instance = null;
            Activity activity = Robolectric.setupActivity(Activity.class);

            final DownloadLayoutForFullScreenTab button = button(activity, blog(5, "Blue/Sky", "tabs/a.png", "tabs/b.gp5"));
            assertEquals("下载", button.downloadTv.getText().toString());
            button.performClick();
            // The click only queues the download, shown as 等待 until the finished text appears.
            assertEquals("等待", button.downloadTv.getText().toString());
            Ads.await(() -> "已下载".equals(button.downloadTv.getText().toString()));
            String url = server.baseUrl() + "/file/tabs/a.png";
            // The '/' in the title becomes '_' in the folder name, and each file is named by the
            // MD5 of its URL with its extension kept.
            assertArrayEquals(png, Files.readAllBytes(new File(tmp.getRoot(), "Blue_Sky/" + CommonUtil.stringToMD5(url) + ".png").toPath()));
            // A new button for the same id, even with no items, reads as downloaded, so the state
            // is looked up by blog id.
            assertEquals("已下载", button(activity, blog(5, "Blue/Sky")).downloadTv.getText().toString());

            // One missing key fails the whole blog, and no folder is left behind for it.
            final DownloadLayoutForFullScreenTab broken = button(activity, blog(6, "Gone", "tabs/a.png", "tabs/none.png"));
            broken.performClick();
            Ads.await(() -> "下载失败".equals(broken.downloadTv.getText().toString()));
            assertFalse(new File(tmp.getRoot(), "Gone").exists());

            DownloadSongsActivity list = Robolectric.setupActivity(DownloadSongsActivity.class);
            // Only the finished blog is listed; the failed one is not.
            assertEquals(1, list.adapter.getItemCount());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // Measured and laid out by hand so the RecyclerView creates its row views.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            View row = null;
            // Keeps the last child that has a name view, skipping children without one.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.nameTv) != null) {
                    row = rows.getChildAt(i);
                }
            }
            assertEquals("Blue/Sky", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
            row.performClick();
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(GtpWebViewActivity.class.getName(), opened.getComponent().getClassName());
            // Opening the row passes the URL of the blog's gp5 item, not the png.
            assertEquals(server.baseUrl() + "/file/tabs/b.gp5", opened.getStringExtra("gtpUrl"));
        } finally {
            server.stop();
        }
    }
}
