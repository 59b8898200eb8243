/*
 * Uploads local files to Qiniu through one app-wide helper. The helper keeps an upload token from
 * the server and a lazily built UploadManager. upload uses the cached token, or fetches one first
 * and then uploads; a 401 result drops the token so the next upload fetches again. Completion
 * callbacks are posted to the main thread. prepare() can be called early so the first upload does
 * not wait for the token.
 */
package app.guitar.common.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garvorio.base.util.ConstantManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.api.QiniuToken;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uploads files to the Qiniu bucket with an upload token from the server (v1/core/qiniu-uptoken).
 * The upload host is the manifest setting sltz.base.qiniuUploadUrl; without it the SDK finds the
 * bucket's zone itself.
 */
public class QiniuUploadHelper {

    private static QiniuUploadHelper instance;

    private final Context context;
    private UploadManager uploadManager;
    private String token;

    public static QiniuUploadHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an Activity.
            instance = new QiniuUploadHelper(context.getApplicationContext());
        }
        return instance;
    }

    private QiniuUploadHelper(Context context) {
        this.context = context;
    }

    private UploadManager getUploadManager() {
        // Built once; a change to the upload-host setting after the first upload is not picked up.
        if (uploadManager == null) {
            Configuration.Builder builder = new Configuration.Builder();
            String host = ConstantManager.getInstance().getQiniuUploadUrl();
            if (!TextUtils.isEmpty(host)) {
                builder.zone(new FixedZone(new String[]{host.replaceFirst("^https?://", "")}))
                        .useHttps(host.startsWith("https"));
            }
            uploadManager = new UploadManager(builder.build());
        }
        return uploadManager;
    }

    /**
     * Fetches the upload token ahead of the first upload.
     */
    public void prepare() {
        // A null follow-up means the fetched token is only cached.
        fetchToken(null);
    }

    /**
     * Uploads localPath under key. The handlers run on the main thread; percent is 0..1.
     */
    public void upload(final String localPath, final String key, final UpCompletionHandler completionHandler,
                       final UpProgressHandler progressHandler) {
        // Fast path: a cached token is used directly, with no server call.
        if (token != null) {
            put(localPath, key, completionHandler, progressHandler);
            return;
        }
        // Each upload that starts while no token is cached sends its own token request.
        fetchToken(new Runnable() {
            @Override
            public void run() {
                // The token is still null after a failed fetch, so the caller gets an
                // invalid-token ResponseInfo instead of never hearing back.
                if (token == null) {
                    completionHandler.complete(key, ResponseInfo.invalidToken("no upload token"), null);
                } else {
                    put(localPath, key, completionHandler, progressHandler);
                }
            }
        });
    }

    private void put(String localPath, String key, final UpCompletionHandler completionHandler,
                     UpProgressHandler progressHandler) {
        // The progress handler goes to the SDK in the upload options; the other options are left
        // at these defaults.
        UploadOptions options = new UploadOptions(null, null, false, progressHandler, null);
        getUploadManager().put(localPath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(final String key, final ResponseInfo info, final org.json.JSONObject response) {
                // A 401 marks the cached token as expired.
                if (info != null && info.statusCode == 401) {
                    token = null; // expired: the next upload asks for a new one
                }
                // The SDK reports a failed request on its HTTP thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, response);
                    }
                });
            }
        }, options);
    }

    /**
     * The request runs on the IO scheduler, and its callbacks run on the main thread, so token is
     * written and then is run there.
     */
    private void fetchToken(final Runnable then) {
        ApiManager.getInstance(context).getApiManagerService().qiniuUptoken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QiniuToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (then != null) {
                            // then also runs on error, so upload can report the failure.
                            then.run();
                        }
                    }

                    @Override
                    public void onNext(QiniuToken qiniuToken) {
                        token = qiniuToken.getToken();
                        if (then != null) {
                            then.run();
                        }
                    }
                });
    }
}
