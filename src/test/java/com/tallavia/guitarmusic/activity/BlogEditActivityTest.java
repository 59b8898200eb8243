/*
 * Exercises the blog editor for each kind of post: type 0 is a feeling with images, type 1 a tab
 * with a singer and a GTP file, and type 2 a sing-along with video and audio. Each test fills the
 * form, checks the refusal toast for each missing field, feeds in files through the
 * activity-result path, and publishes. It then reads the stored blog back from the service to
 * check item order, item types and stored sizes. pick must come right after the click that started
 * the picker, because it answers the next started-for-result intent.
 */
package com.tallavia.guitarmusic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvorio.base.dialog.ListDialog;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.view.DragGridView;
import com.tallavia.guitarmusic.BlogsTestBase;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;
import com.tallavia.guitarmusic.bean.QiniuFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlogEditActivityTest extends BlogsTestBase {

    /**
     * Grants camera and both storage permissions before the activity is built, so the editor can
     * start pickers and the camera at once. The type extra chooses the form, and setup() runs the
     * lifecycle up to resumed.
     */
    BlogEditActivity open(int type) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(BlogEditActivity.class,
                new Intent(app, BlogEditActivity.class).putExtra("type", type)).setup().get();
    }

    /** Taps publish and waits for the editor to close; returns the newest of my blogs of that type. */
    Blog publish(BlogEditActivity a, long me, int type) throws Exception {
        a.publishBtn.performClick();
        // Waits until the editor has finished itself; only then is the success toast required to
        // be the latest one.
        await(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Reads page 0 (size 20) of this user's blogs of the same type and takes element 0. This
        // relies on the service listing the newest blog first.
        return svc.getBlogsForUser(0, 20, me, type).toBlocking().first().getContent().get(0);
    }

    void refused(BlogEditActivity a, String message) {
        a.publishBtn.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // The button must stay enabled after a refusal, so the user can correct the form and tap
        // again.
        assertTrue(a.publishBtn.isEnabled());
    }

    /** The file picked for a GET_CONTENT request the editor started. */
    static void pick(BlogEditActivity a, File file) {
        // Takes the oldest unanswered started-for-result intent. receiveResult replies with the
        // request code that intent was started with, so onActivityResult sees the right request.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static File jpeg(File dir, String name, long padTo) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // A blank 64x48 RGB image that ImageIO encodes as a small JPEG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        if (padTo > 0) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
                // setLength pads the file with extra bytes up to padTo, so the image counts as
                // large by file size. For example, 900 * 1024 gives 921600 bytes. A padTo of 0
                // keeps the encoder's own size.
                r.setLength(padTo);
            }
        }
        return f;
    }

    static void touch(View v, int action, View at) {
        // The centre of the target child; getLeft and getTop are relative to the parent, so these
        // coordinates suit dispatching to the parent v.
        float x = at.getLeft() + at.getWidth() / 2f, y = at.getTop() + at.getHeight() / 2f;
        // Down time 0 and meta state 0; only the action and position matter to the grid.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** What the retriever reads of a 2 Mbit/s 320x240 video of 1 s, which the editor compresses. */
    static void metadata(File video) {
        // The shadow matches metadata by data source, so the editor must open the retriever with
        // this same path to see these values.
        DataSource source = DataSource.toDataSource(video.getPath());
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_BITRATE, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_DURATION};
        // The values are 2000000 bit/s, 320 by 240, rotation 0 and 1000 ms, in the same order as
        // the keys.
        String[] values = {"2000000", "320", "240", "0", "1000"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        }
    }

    @Test
    public void feelingWithPickedDraggedDeletedAndCompressedImages() throws Exception {
        long me = login("13800000020");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File big = jpeg(pictures, "big.jpg", 900 * 1024);
        // c gets a later modification time than b, which is what puts c ahead of b in the picker's
        // newest-first list.
        jpeg(pictures, "b.jpg", 0).setLastModified(2000000000000L);
        jpeg(pictures, "c.jpg", 0).setLastModified(2100000000000L);
        BlogEditActivity a = open(0);
        // Nothing has been typed or picked yet, so the title check is the first to refuse.
        refused(a, "请输入标题");

        a.imageBtn.performClick();
        pickImages(a, 1, 2, 3); // newest first: c, b, big
        // The editor's own list is held, so the drag and the delete below show up in files without
        // reading the field again.
        List<QiniuFile> files = a.imageFiles;
        assertEquals(3, files.size());
        QiniuFile c = files.get(0), b = files.get(1);

        DragGridView dragGrid = a.findViewById(R.id.dragGridView);
        // Waits for layout: until the children have widths, touch() would compute coordinates of 0
        // and hit the wrong cell.
        await(() -> dragGrid.getChildCount() == 3 && dragGrid.getChildAt(1).getWidth() > 0);
        touch(dragGrid, MotionEvent.ACTION_DOWN, dragGrid.getChildAt(0));
        // Holding the press for a second of main-looper time starts the drag; moving onto the
        // second cell and releasing swaps the first two images.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(dragGrid, MotionEvent.ACTION_MOVE, dragGrid.getChildAt(1));
        touch(dragGrid, MotionEvent.ACTION_UP, dragGrid.getChildAt(1));
        assertEquals(Arrays.asList(b, c), files.subList(0, 2));

        // Tapping b's thumbnail opens the preview. Deleting it needs the confirmation dialog's
        // positive button, and the idle lets the removal posted to the main looper run.
        b.getLayout().findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, a.previewLayout.getVisibility());
        a.previewDeleteBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(c), files.subList(0, 1));
        assertEquals(View.GONE, a.previewLayout.getVisibility());

        a.titleEdit.setText("今天练琴");
        Blog blog = publish(a, me, 0);
        assertEquals(2, blog.getItems().size());
        // c is uploaded as picked, so its item content is its upload name, and its hover label
        // shows upload progress.
        assertEquals(c.getQiniuFileName(), blog.getItems().get(0).c);
        assertTrue(c.getHoverTv().getText().toString().startsWith("上传:"));
        long compressed = stored(blog.getItems().get(1).c);
        // Only the 900 KiB image is compressed before upload, so its stored size must be positive
        // but below the padded length.
        assertTrue(compressed > 0 && compressed < big.length());
        assertEquals(0, new File(SdcardUtil.imageTmpDir).list().length); // the compressed copy is gone
    }

    @Test
    public void tabWithSingerAndGtpFile() throws Exception {
        long me = login("13800000021");
        BlogEditActivity a = open(1);
        a.titleEdit.setText("成都");
        refused(a, "请输入歌手姓名");
        a.singerNameEdit.setText("赵雷");
        refused(a, "请添加歌谱图片获取GTP文件");
        File gtp = new File(app.getFilesDir(), "chengdu.gp5");
        // Three bytes of content, so the stored-size check below proves the file was uploaded
        // unchanged.
        java.nio.file.Files.write(gtp.toPath(), "GP5".getBytes());
        a.gtpBtn.performClick();
        pick(a, gtp);
        assertEquals(gtp.getPath(), a.gtpPathTv.getText().toString());
        Blog blog = publish(a, me, 1);
        assertEquals("赵雷", blog.getSingerName());
        // The singer id comes from the back end; the form only supplies the name.
        assertEquals(Long.valueOf(3), blog.getSingerId());
        BlogItem item = blog.getItems().get(0);
        assertEquals(4, item.getT());
        assertEquals(3, stored(item.c));
    }

    @Test
    public void singAlongWithCompressedVideoAndAudio() throws Exception {
        long me = login("13800000022");
        File video = new File(app.getFilesDir(), "sing.mp4");
        // Needs an ffmpeg binary on the PATH. It renders a 1 s, 320x240, 10 frame/s test pattern
        // into a real MP4, so the editor's compressor has valid input.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        // Drains the merged output so the process cannot block on a full pipe before waitFor.
        ffmpeg.getInputStream().skip(Long.MAX_VALUE);
        assertEquals(0, ffmpeg.waitFor());
        metadata(video);
        File audio = new File(app.getFilesDir(), "sing.mp3");
        java.nio.file.Files.write(audio.toPath(), "ID3 audio".getBytes());

        BlogEditActivity a = open(2);
        a.titleEdit.setText("弹唱南方姑娘");
        refused(a, "请添弹唱视频或音频");
        // The editor loads its ffmpeg command asynchronously; the video is picked only after that
        // command has arrived, so compression uses it.
        await(() -> a.ffmpegCmd.contains("-r 20")); // the command from the back end's config
        a.videoBtn.performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        dialog.listView.performItemClick(null, 0, 0); // 本地视频
        pick(a, video);
        a.audioBtn.performClick();
        pick(a, audio);
        Blog blog = publish(a, me, 2);
        assertEquals(2, blog.getItems().size());
        // tmpVideoPath is the compressor's output; the uploaded video item must be exactly that
        // file's size.
        File compressed = new File(a.tmpVideoPath);
        assertTrue(compressed.length() > 0);
        assertEquals(compressed.length(), stored(blog.getItems().get(0).c));
        assertEquals(3, blog.getItems().get(1).getT());
        // Audio items (type 3) are stored at their picked size, with no compression step.
        assertEquals(audio.length(), stored(blog.getItems().get(1).c));
    }

    @Test
    public void aRecordingReturnedWithoutAnIntentIsRefused() {
        BlogEditActivity a = open(2);
        a.videoBtn.performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1); // 拍摄
        // The camera returns RESULT_OK with no data intent, so the editor has no path to read.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("解析文件路径失败！！", ShadowToast.getTextOfLatestToast());
        assertNull(a.videoFile);
    }

    @Test
    public void onlyEveryPermissionGrantedOpensThePickerOrTheCamera() {
        BlogEditActivity a = Robolectric.buildActivity(BlogEditActivity.class).setup().get();
        // PERMISSION_GRANTED is 0, so a zeroed array of three means every permission was granted;
        // this request then starts an activity and shows no toast.
        a.onRequestPermissionsResult(111, null, new int[3]); // all granted
        assertNull(ShadowToast.getTextOfLatestToast());
        // Consumes the activity the granted request started, so the final null check only sees
        // activities started afterwards.
        shadowOf(a).getNextStartedActivityForResult();
        int[] noCamera = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // With one permission denied, neither request code may start the picker or the camera.
        a.onRequestPermissionsResult(110, null, noCamera);
        a.onRequestPermissionsResult(111, null, noCamera);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedCompressionLetsPublishBeTappedAgain() throws Exception {
        File video = new File(app.getFilesDir(), "bad.mp4");
        java.nio.file.Files.write(video.toPath(), "not a video".getBytes());
        // Registering metadata makes the editor treat these text bytes as a video needing
        // compression, so the compressor runs and fails.
        metadata(video);
        BlogEditActivity a = open(2);
        a.titleEdit.setText("弹唱");
        a.videoBtn.performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
        pick(a, video);
        a.publishBtn.performClick();
        await(() -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the button is enabled again, so publishing can be retried.
        assertTrue(a.publishBtn.isEnabled());
    }
}
