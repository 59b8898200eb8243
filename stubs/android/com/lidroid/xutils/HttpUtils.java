// Stand-in for com.lidroid.xutils.HttpUtils of xUtils 2 (not on Maven Central): sendSync hands the
// request on to OkHttp (file fields go as multipart/form-data). Unlike xUtils, which throws its
// HttpException, a failed request or a status of 300 or more throws IOException.
package com.lidroid.xutils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private final OkHttpClient client = new OkHttpClient();

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        RequestBody body = null;
        // GET requests send no parameters here, and every body field must be a File sent as
        // application/octet-stream; xUtils also sends string fields and query parameters.
        if (params != null && method != HttpRequest.HttpMethod.GET) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.getBodyParams().entrySet()) {
                File file = (File) entry.getValue();
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        }
        Response response = client.newCall(new Request.Builder().url(url).method(method.name(), body).build()).execute();
        if (response.code() >= 300) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return new ResponseStream(response);
    }
}
