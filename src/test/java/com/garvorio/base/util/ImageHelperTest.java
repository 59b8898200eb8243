/*
 * Points ConstantManager's qiniu base URL at a local HTTP server that records every request path
 * and answers each with the same small PNG. One test then calls each ImageHelper display method on
 * its own ImageView. It waits until all four requests arrive and the resized image is drawn, then
 * compares the exact paths the helper built.
 */
package com.garvorio.base.util;

import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.garvorio.base.Ads;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageHelperTest {
    private HttpServer server;
    private final Set<String> requested = ConcurrentHashMap.newKeySet();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×6 PNG encoded once and sent as the body of every response.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port; the base URL below reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        ConstantManager.context = RuntimeEnvironment.getApplication();
        ConstantManager.getInstance().qiniuFileBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/file/";
        // Clearing the singleton makes getInstance build a new helper in this test rather than
        // reuse an earlier one.
        ImageHelper.instance = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void qiniuNamesBecomeProcessingUrlsAndTheImageIsShown() throws Exception {
        ImageHelper helper = ImageHelper.getInstance(RuntimeEnvironment.getApplication());
        // A name unique per run, so no cached image from an earlier run can stand in for a
        // request.
        String name = "p" + System.nanoTime() + ".jpg";
        // UIL keeps only weak references to the views: hold them.
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(RuntimeEnvironment.getApplication());
        }
        ImageView resized = views[0];
        helper.disPlayQiniuImage(name, resized, 300, 200);
        helper.disPlayQiniuVidoImage(name, views[1], 200, 100);
        helper.disPlayQiniuImageWithImageStyle(name, views[2], "small");
        helper.disPlayQiniuImage(ConstantManager.getInstance().qiniuFileBaseUrl + "full-" + name, views[3]);

        // Waiting for four distinct requests shows that each call reached the server with its own
        // URL.
        Ads.await(() -> requested.size() >= 4 && resized.getDrawable() != null);
        // A size gives an imageView2 crop at 300×200 as JPEG quality 70. A video frame is taken at
        // offset 1 as PNG. A style is appended as "-small". A full URL is requested unchanged.
        assertEquals(new HashSet<>(Arrays.asList(
                "/file/" + name + "?imageView2/1/w/300/h/200/format/jpg/q/70",
                "/file/" + name + "?vframe/png/offset/1/w/200/h/100",
                "/file/" + name + "-small",
                "/file/full-" + name)), requested);
        assertNotNull(resized.getDrawable());
    }
}
