/*
 * Checks NetUtils' download, multipart upload and fitted image decode against a JDK HttpServer on
 * a free loopback port, started afresh for each test. startServer fills a 200 KiB payload,
 * registers the handlers and stores the base URL that every request is built from. stopServer
 * shuts the server down after each test. The upload handler answers with two lines saying whether
 * the body held the file part header and the file's text, so a test can check what was sent by
 * reading what comes back.
 */
package com.garvorio.base.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * A 200 KiB payload served at /app.apk and compared byte for byte against the saved file.
     */
    private final byte[] apk = new byte[200 * 1024];

    @Before
    public void startServer() throws Exception {
        // Each byte keeps the low 8 bits of i*31: for example i=9 gives 279, which is stored as
        // 23. The file is therefore checked on its content, not only its length.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/upload", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Copies the whole request body before answering, so the multipart text can be
                // searched as one string.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            String text = body.toString("UTF-8");
            // Builds an answer such as "field=true\nhello=true" when the part header names the
            // field "file" with the file name "a.txt" and the content holds "hello".
            byte[] answer = ("field=" + text.contains("name=\"file\"; filename=\"a.txt\"") + "\nhello=" + text.contains("hello"))
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadFileWritesTheFileAndReportsProgress() throws Exception {
        File target = new File(tmp.getRoot(), "app.apk");
        List<Integer> progress = new ArrayList<>();
        // ends[0] counts onError calls and ends[1] counts onSuccessed calls; arrays let the
        // anonymous listener change them.
        final int[] ends = new int[2];
        boolean ok = NetUtils.downloadFile(base + "/app.apk", target.getPath(), new NetUtils.DownloadListener() {
            public void onProcess(int p) { progress.add(p); }
            public void onError() { ends[0]++; }
            public void onSuccessed() { ends[1]++; }
        });
        assertTrue(ok);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        assertEquals(0, (int) progress.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Exactly one success and no error were reported.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(ends[0], ends[1]));
    }

    @Test
    public void downloadOfAMissingFileFails() {
        final int[] errors = new int[1];
        // No context serves /none.apk, so the server answers 404 and the download must fail with
        // one onError call.
        boolean ok = NetUtils.downloadFile(base + "/none.apk", new File(tmp.getRoot(), "x").getPath(), new NetUtils.DownloadListener() {
            public void onProcess(int p) { }
            public void onError() { errors[0]++; }
            public void onSuccessed() { throw new AssertionError(); }
        });
        assertFalse(ok);
        assertEquals(1, errors[0]);
        // The overload without a listener must also return false for the same missing file.
        assertFalse(NetUtils.downloadFile(base + "/none.apk", new File(tmp.getRoot(), "y").getPath()));
    }

    @Test
    public void upLoadFileSendsTheFileFieldAndJoinsTheAnswerLines() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        // Expects "field=truehello=true": the newline between the server's two lines is gone, so
        // upLoadFile joins the response lines with nothing between them.
        assertEquals("field=truehello=true", NetUtils.upLoadFile(base + "/upload", file.getPath()));
    }

    @Test
    public void fitImageIsDecodedAtAboutTheViewSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        // The context is added after start, on the running server, for this test only.
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        // A 400x400 PNG asked to fit a 100x100 view must come back 100 pixels wide.
        assertEquals(100, NetUtils.getNetImageFitImageView(base + "/img.png", 100, 100).getWidth());
    }
}
