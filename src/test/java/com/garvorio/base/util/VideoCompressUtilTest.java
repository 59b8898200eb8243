/*
 * Runs VideoCompressUtil.compressVideoLow with a real ffmpeg command and checks both the listener
 * events and the size of the output. ShadowMediaMetadataRetriever supplies the width, height,
 * rotation and duration the util reads for a path, so that metadata is set by hand. ffmpeg and
 * ffprobe, found on the PATH, make and measure the actual files. compress records the events and
 * keeps running the main looper until an end event arrives.
 */
package com.garvorio.base.util;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCompressUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A template whose placeholders the util fills with the source, the result width and height,
     * and the destination.
     */
    private static final String CMD = "ffmpeg -y -i {{srcPath}} -c:v mpeg4 -s {{resultWidth}}x{{resultHeight}} {{destPath}}";

    /**
     * Returns the events in order of arrival, for example start, progress, …, success.
     */
    private List<String> compress(String src, String dest) throws Exception {
        List<String> events = new ArrayList<>();
        VideoCompressUtil.compressVideoLow(CMD, src, dest, new VideoCompressUtil.CompressListener() {
            public void onStart() { events.add("start"); }
            public void onSuccess() { events.add("success"); }
            public void onFail() { events.add("fail"); }
            public void onProgress(float percent) { events.add("progress"); }
        });
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s. Idling the main looper delivers callbacks posted to it, which a
        // paused Robolectric looper would otherwise hold back.
        while (!events.contains("success") && !events.contains("fail") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    private static void metadata(String path, int w, int h, int rotation) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // 1000 ms, matching the one second of video the test generates.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
    }

    /**
     * Runs a command with stderr merged into stdout and returns its trimmed output. It is used
     * both to make the source clip and to read the output size.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    @Test
    public void rotatedHdVideoIsScaledTo640AndSwapped() throws Exception {
        String src = new File(tmp.getRoot(), "in.mp4").getPath();
        String dest = new File(tmp.getRoot(), "out.mp4").getPath();
        // Makes one second of 1280x720 test pattern at 10 frames per second.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=10", "-t", "1", "-c:v", "mpeg4", src);
        // The metadata reports 1280x720 with a 90 degree rotation.
        metadata(src, 1280, 720, 90);

        List<String> events = compress(src, dest);

        assertEquals("start", events.get(0));
        assertEquals("success", events.get(events.size() - 1));
        assertTrue(events.contains("progress"));
        // Scaling 1280x720 so its long side is 640 gives 640x360, and the 90 degree rotation swaps
        // that to 360x640. ffprobe prints it as width x height.
        assertEquals("360x640", run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", dest));
    }

    @Test
    public void ffmpegErrorIsReportedAsFail() throws Exception {
        String src = new File(tmp.getRoot(), "missing.mp4").getPath();
        // The metadata exists but the file does not, so the metadata reads succeed and only ffmpeg
        // fails.
        metadata(src, 640, 480, 0);
        List<String> events = compress(src, new File(tmp.getRoot(), "out.mp4").getPath());
        assertEquals("fail", events.get(events.size() - 1));
    }
}
