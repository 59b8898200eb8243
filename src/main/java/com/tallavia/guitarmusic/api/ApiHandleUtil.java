package com.tallavia.guitarmusic.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * api异常处理类
 */

public class ApiHandleUtil {

    /**
     * Shows the server's error message for failures of type HttpException whose body is a JSON object.
     * alertError controls the toast shown when the request fails on the network (an IOException) or
     * reading the body fails; other throwables are only printed.
     */
    public static void httpException(Throwable throwable, Context context, boolean alertError) {
        throwable.printStackTrace();
        if (throwable instanceof HttpException) {
            ResponseBody errorBody = ((HttpException) throwable).response().errorBody();
            try {
                String json = errorBody.source().readString(Charset.forName("utf-8"));
                Gson gson = new Gson();
                // An empty body is ignored silently.
                if (TextUtils.isEmpty(json))
                    return;
                // Only brace-wrapped bodies are parsed, so plain-text or array bodies show
                // nothing.
                if (json.startsWith("{") && json.endsWith("}")) {
                    ErrorCode error = gson.fromJson(json, ErrorCode.class);
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (alertError) {
                    Toast.makeText(context, "请求失败，请检查是否联网", Toast.LENGTH_LONG).show();
                }
            }
        } else if (alertError && throwable instanceof IOException) {
            Toast.makeText(context, "请求失败，请检查是否联网", Toast.LENGTH_LONG).show();
        }
    }
}
