/*
 * Static helpers that move data over HTTP, using HttpURLConnection or the xUtils HttpUtils client.
 * They can open a GET stream, read a remote length, decode images, read a page as text, post a
 * file and save a download to disk. getImageViewInputStream is the shared opener that both image
 * methods build on; the other methods open their own connections. Most methods catch their
 * exceptions and report failure as null, -1 or false, while getImageViewInputStream and upLoadFile
 * pass IOException to the caller. No state is kept between calls.
 */
package com.garvorio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 与网络相关的功能类
 *
 */
public class NetUtils {
    /**
     * 通过URL获取输入流，也可用来测试URL的可用性
     *
     * @param url
     * @return 如果URL无效或网络未连接返回null
     * @throws IOException
     */
    public static InputStream getImageViewInputStream(String url)
            throws IOException {
        // ins stays null for a null url or for any status other than 200, such as 404 or 500, so
        // those cases return null rather than throw; the caller owns a returned stream and must
        // close it.
        InputStream ins = null;
        if (url != null) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            // Only the connect phase is bounded by 3000 ms; no read timeout is set here.
            conn.setConnectTimeout(3000);
            // 设置允许输入
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // getResponseCode sends the request, so a network failure surfaces here as an
            // IOException thrown to the caller.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ins = conn.getInputStream();
            }
        }
        return ins;
    }
    /**
     * Returns the Content-Length header value, or -1 when the URL is malformed or the connection
     * fails.
     */
    public static int getNetFileLength(String url){
        int length=-1;
        try {
            URL bitUrl = new URL(url);
            HttpURLConnection conn=(HttpURLConnection)bitUrl.openConnection();
            // getContentLength also gives -1 when the server sends no length, so callers cannot
            // tell that case from a failure.
            length=conn.getContentLength();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 根据URL获取bitmap
     *
     * @param url
     * @return 如果URL无效或网络未连接返回null
     */
    public static Bitmap getNetImage(String url) {
        Bitmap bitmap = null;
        try {
            InputStream ins = getImageViewInputStream(url);
            // For a non-200 response ins is null and decodeStream returns null, so the method
            // returns null without an exception.
            bitmap = BitmapFactory.decodeStream(ins);
            if (ins != null) {
                ins.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getNetImageFitImageView(String url,int w,int h){
        // Returns null under the same conditions as getNetImage. The image is fetched twice: first
        // for its size only, then decoded scaled down by the whole factor that still covers w x h.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream ins = getImageViewInputStream(url);
            BitmapFactory.decodeStream(ins,null,opts);
            if (ins != null) {
                ins.close();
            }
            // Math.max keeps a zero w or h from dividing by zero. Example: a 1600x1200 image
            // fitted to 400x400 gives min(4, 3) = 3, which the decoder rounds down to the power of
            // two 2, so the result is 800x600.
            opts.inSampleSize = Math.min(opts.outWidth / Math.max(w, 1), opts.outHeight / Math.max(h, 1));
            opts.inJustDecodeBounds = false;
            // The first stream was used up by the bounds pass, so a new connection is needed for
            // the pixel data.
            ins = getImageViewInputStream(url);
            bitmap = BitmapFactory.decodeStream(ins,null,opts);
            if (ins != null) {
                ins.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取网页文本内容
     *
     * @param url
     * @return 如果URL无效或网络未连接返回null
     */
    public static String getUrlContent(String url) {
        String rs = null;
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            InputStream ins = conn.getInputStream();
            // InputStreamReader is built without a charset, so the text is decoded with the
            // platform default charset.
            BufferedReader bufr = new BufferedReader(new InputStreamReader(ins));
            StringBuffer buffer = new StringBuffer();
            char[] chars = new char[4096];
            int len = 0;
            // read returns -1 at end of stream, so the loop stops there; each chunk is at most
            // 4096 chars.
            while ((len = bufr.read(chars)) > 0) {
                buffer.append(chars, 0, len);
            }
            ins.close();
            bufr.close();
            rs = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        } finally {
            // conn is null only when URL parsing or openConnection failed; otherwise it is
            // disconnected whether reading succeeded or not.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return rs;
    }

    /**
     * 上传文件到服务器
     *
     * @param urlstr   提交到服务器url
     * @param fullName 文件完整路径
     * @return 服务器返回的内容
     * @throws IOException
     */

    public static String upLoadFile(String urlstr, String fullName)
            throws IOException {
        RequestParams f = new RequestParams();
        // The local file is attached as the body parameter named "file"; a missing file is not
        // checked before sending.
        f.addBodyParameter("file", new File(fullName));
        HttpUtils client = new HttpUtils();
        // sendSync blocks until the response arrives, so this method has to run off the Android
        // main thread.
        ResponseStream inputStream = client.sendSync(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, urlstr, f);
        BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream));
        String content = "";
        String curline;
        try {
            // readLine drops line terminators, so a response "a\nb" comes back as "ab".
            while ((curline = bfr.readLine()) != null) {
                content += curline;
            }
        } finally {
            // Both streams are closed even when reading throws; the IOException still reaches the
            // caller.
            inputStream.close();
            bfr.close();
        }
        return content;
    }

    /**
     * 下载网络上指定位置的文件到本地路径
     *
     * @param urlString 指定位置
     * @param fullName  下载到本地路径
     * @return 是否成功
     */
    public static boolean downloadFile(String urlString, String fullName) {
        // start is used only for the elapsed-time log after a successful copy.
        long start = System.currentTimeMillis();
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            InputStream inputstream = conn.getInputStream();
            FileOutputStream fileoutputstream = null;
            try {
                // FileOutputStream creates or truncates the file; a missing parent directory
                // throws FileNotFoundException, which ends in false.
                fileoutputstream = new FileOutputStream(new File(
                        fullName));
                byte buf[] = new byte[80 * 1024];
                int len;
                while (true) {
                    len = inputstream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fileoutputstream.write(buf, 0, len);
                }
                fileoutputstream.flush();
            } finally {
                if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
                inputstream.close();
            }
            Log.e("peace", "down filelist cost :" + (System.currentTimeMillis() - start));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callbacks run on the thread that calls downloadFile: onProcess with values from 0 to 100,
     * then onSuccessed after completion or onError on an exception.
     */
    public interface DownloadListener {
        void onProcess(int progress);

        void onError();

        void onSuccessed();
    }

    public static boolean downloadFile(String urlString, String fullName, DownloadListener listener) {
        int fileSize = 0;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // -1 when the server sends no Content-Length; the progress check below then skips
            // every percentage after the initial 0.
            fileSize = conn.getContentLength();
            InputStream inputstream = conn.getInputStream();
            FileOutputStream fileoutputstream = null;
            try {
                fileoutputstream = new FileOutputStream(new File(
                        fullName));
                if (listener != null) {
                    // 0 is reported before the first read, so a listener always sees a start, even
                    // without a known size.
                    listener.onProcess(0);
                }
                int readSize = 0;
                byte buf[] = new byte[80 * 1024];
                int len;
                while (true) {
                    len = inputstream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    readSize += len;
                    fileoutputstream.write(buf, 0, len);
                    if (listener != null && fileSize > 0) {
                        // Percentage of Content-Length read so far, e.g. 40960 of 81920 bytes gives
                        // 50. Without a Content-Length no percentage is reported.
                        listener.onProcess((int) (100.0f * readSize / fileSize));
                    }
                }
                fileoutputstream.flush();
            } finally {
                if (fileoutputstream != null) {
                    fileoutputstream.close();
                }
                inputstream.close();
            }
            if (listener != null) {
                // Runs only after both streams are closed, so the file is complete on disk when
                // this fires.
                listener.onSuccessed();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // onError also fires if a listener callback itself throws, because those calls sit
            // inside the same try, including onSuccessed.
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
    }
}
