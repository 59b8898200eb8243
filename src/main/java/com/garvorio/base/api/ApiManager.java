/*
 * Builds one shared Retrofit client for the backend's "/api/" path and exposes its service, plus
 * two helpers. One helper fetches a system config by name; the other fetches the function switches
 * for a platform and version. Every request passes through CommonInterceptor, which adds headers
 * for the app version, channel, device and package. Each helper runs its request on an IO thread
 * and delivers the result to the given Subscriber on the Android main thread.
 */
package com.garvorio.base.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.bean.SystemConfig;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.IdEncryptUtil;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiManager {

    public static ApiManager instance;

    public Context context;

    public ApiManagerService apiManagerService;

    /**
     * The first call creates the instance with its context, and every later call reuses it;
     * contexts passed on later calls are ignored.
     */
    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context);
        }
        return instance;
    }

    public class CommonInterceptor implements Interceptor {

        private CommonInterceptor() {
        }

        /**
         * Copies the outgoing request and sets each header, replacing any same-named header the
         * request already had, then keeps the original method and body. An IOException from the
         * network is printed and rethrown, so the call fails just as it would without the
         * interceptor.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // 公共请求头
            requestBuilder.header("version", CommonUtil.getVersion(context) + "");
            requestBuilder.header("channel", CommonUtil.getUmengChanel(context));
            // "validate" carries the app version, converted to a long and passed through
            // IdEncryptUtil.encrypt.
            requestBuilder.header("validate", IdEncryptUtil.encrypt((long) CommonUtil.getVersion(context)));
            requestBuilder.header("brand", CommonUtil.getDeviceBrand());
            requestBuilder.header("phone", CommonUtil.getSystemModel());
            requestBuilder.header("sysversion", CommonUtil.getSystemVersion());
            requestBuilder.header("packageName",context.getPackageName());
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            Request request = requestBuilder.build();
            Response response = null;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return response;
        }
    }


    public ApiManager(Context context) {
        this.context = context;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        // This Gson, which reads dates in the "yyyy-MM-dd HH:mm:ss" pattern, is the one given to
        // the converter below.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // 超时设置
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
        CommonInterceptor commonInterceptor = new CommonInterceptor();
        builder.interceptors().add(commonInterceptor);
        // Relative paths such as "v1/system-config/find-name" resolve under the "/api/" segment of
        // the base URL. The scalars converter is added first, so String bodies are taken as raw
        // text and other types fall through to Gson.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ConstantManager.getInstance().getBaseWebUrl() + "/api/")
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();
        apiManagerService = retrofit.create(ApiManagerService.class);
    }

    public ApiManagerService getApiManagerService() {
        return apiManagerService;
    }

    /**
     * Subscribes the listener at once. The returned Observable is the unsubscribed source, so
     * subscribing to it again sends another request.
     */
    public Observable<SystemConfig> getSystemConfigByNmae(String name, Subscriber<SystemConfig> listener) {
        Observable<SystemConfig> observable = getApiManagerService().getSystemConfigByNmae(name);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
        return observable;
    }

    /**
     * Works like getSystemConfigByNmae, for the function switch list.
     */
    public Observable<List<FunctionSwitch>> getFunctionSwitch(String platform, Long version, Subscriber<List<FunctionSwitch>> listener) {
        Observable<List<FunctionSwitch>> observable = getApiManagerService().getFunctionSwitch(platform, version);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
        return observable;
    }
}
