/*
 * Builds one Retrofit service over OkHttp. Its interceptor stamps device and app headers, plus the
 * current token, on every call. Each service method is wrapped so that calling the wrapper both
 * starts the request and returns its observable. setToken only changes a static field that the
 * interceptor reads per request, so it takes effect on the next call without rebuilding anything.
 * JSON bodies go through Gson with a fixed date pattern, and plain-text bodies through the scalars
 * converter.
 */
package com.tallavia.guitarmusic.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tallavia.guitarmusic.bean.Album;
import com.tallavia.guitarmusic.bean.AppVersion;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogCollect;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.Feedback;
import com.tallavia.guitarmusic.bean.ForgetResetPasswordDto;
import com.tallavia.guitarmusic.bean.ForgetValidateRequestDto;
import com.tallavia.guitarmusic.bean.ForgetValidateReturnDto;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.Message;
import com.tallavia.guitarmusic.bean.MessageNotRead;
import com.tallavia.guitarmusic.bean.QQLoginDto;
import com.tallavia.guitarmusic.bean.RelationType;
import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.bean.SendCaptchaDto;
import com.tallavia.guitarmusic.bean.TabTopic;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserEditDto;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.tallavia.guitarmusic.bean.UserSociality;
import com.tallavia.guitarmusic.bean.UserView;
import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.bean.SystemConfig;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.IdEncryptUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's client of the server API (ApiManagerService), built like com.garvorio.base.api.ApiManager.
 * Each wrapper subscribes the listener at once (request on the IO scheduler, delivery on the main
 * thread) and returns the unscheduled observable.
 */
public class ApiManager {

    /**
     * Shared by all callers, so one OkHttp client and one service serve the whole app.
     */
    public static ApiManager instance;

    /**
     * The login token, sent in the "token" header of every request once set (see setToken).
     */
    public static String token;

    /**
     * Used only by the interceptor, for the version, channel and package-name headers.
     */
    public Context context;

    /**
     * Created once in the constructor; every wrapper reaches it through getApiManagerService().
     */
    public ApiManagerService apiManagerService;

    /**
     * Created on first use; the first context passed is kept.
     */
    public static ApiManager getInstance(Context context) {
        // Once the instance is built, later calls ignore their context, so the base URL read from
        // ConstantManager at that moment stays for the life of the process.
        if (instance == null) {
            instance = new ApiManager(context);
        }
        return instance;
    }

    /**
     * Sets the token of the logged-in user (null after logout).
     */
    public static void setToken(String token) {
        // Read by CommonInterceptor on each request, so a new value applies from the next request;
        // null or empty drops the header.
        ApiManager.token = token;
    }

    /**
     * Adds the common headers (as the base client) and the login token, when there is one.
     */
    public class CommonInterceptor implements Interceptor {

        private CommonInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // A new request is built from the original so headers can be added without changing
            // the request the chain handed in.
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // header replaces any earlier value of the same name instead of adding a second one.
            // The int version becomes text by concatenation, e.g. 213 becomes "213".
            requestBuilder.header("version", CommonUtil.getVersion(context) + "");
            requestBuilder.header("channel", CommonUtil.getUmengChanel(context));
            // The same version is sent again, as a long, through IdEncryptUtil.encrypt.
            requestBuilder.header("validate", IdEncryptUtil.encrypt((long) CommonUtil.getVersion(context)));
            requestBuilder.header("brand", CommonUtil.getDeviceBrand());
            requestBuilder.header("phone", CommonUtil.getSystemModel());
            requestBuilder.header("sysversion", CommonUtil.getSystemVersion());
            requestBuilder.header("packageName", context.getPackageName());
            // Checked per request rather than at build time, so requests sent before login go out
            // without a token header.
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.header("token", token);
            }
            // proceed sends the rebuilt request on; the response comes back unchanged.
            return chain.proceed(requestBuilder.build());
        }
    }

    /**
     * The base URL is the configured web URL plus "/api/".
     */
    public ApiManager(Context context) {
        this.context = context;
        // Date fields in JSON bodies are written in this pattern, and server dates in it are read
        // back as Date.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // A call fails with a timeout after 30 s trying to connect, 30 s on a write or 40 s on a
        // read; the timeout reaches the subscriber's onError.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
        // As an application interceptor it runs once per call, even when OkHttp follows redirects.
        builder.interceptors().add(new CommonInterceptor());
        // Retrofit rejects a base URL without a trailing slash, which "/api/" provides, and
        // service paths resolve relative to it. Converters are tried in the order added: scalars
        // first, so String and primitive bodies travel as plain text, and Gson handles everything
        // else.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstantManager.getInstance().getBaseWebUrl() + "/api/")
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Each proxy method returns a cold Observable; nothing is sent until something subscribes.
        apiManagerService = retrofit.create(ApiManagerService.class);
    }

    public ApiManagerService getApiManagerService() {
        return apiManagerService;
    }

    /**
     * Subscribes the listener to a scheduled wrapper, so the request starts before this returns.
     * The observable handed back has no schedulers; subscribing to it again sends the request
     * again, on the subscribing thread.
     */
    private static <T> Observable<T> subscribe(Observable<T> observable, Subscriber<T> listener) {
        // subscribeOn runs the network call on the IO pool, and observeOn delivers onNext, onError
        // and onCompleted on the main thread, so listeners may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener);
        return observable;
    }

    /**
     * Posts a LoginDto and yields a LoginResult; RegisterActivity reads getToken() and getUser()
     * from the same type.
     */
    public Observable<LoginResult> login(LoginDto loginDto, Subscriber<LoginResult> listener) {
        return subscribe(getApiManagerService().login(loginDto), listener);
    }

    /**
     * Returns the same result type as login, so both flows can be stored the same way.
     */
    public Observable<LoginResult> loginByQq(QQLoginDto loginDto, Subscriber<LoginResult> listener) {
        return subscribe(getApiManagerService().loginByQq(loginDto), listener);
    }

    /**
     * RegisterActivity sends the phone as login name, plus password, captcha, LoginUserType.APP
     * and a version number.
     */
    public Observable<LoginResult> register(LoginDto loginDto, Subscriber<LoginResult> listener) {
        return subscribe(getApiManagerService().register(loginDto), listener);
    }

    /**
     * Yields a String body through the scalars converter; RegisterActivity ignores it and acts
     * only on onError.
     */
    public Observable<String> sendRegisterCaptcha(SendCaptchaDto dto, Subscriber<String> listener) {
        return subscribe(getApiManagerService().sendRegisterCaptcha(dto), listener);
    }

    public Observable<ForgetValidateReturnDto> validateForgetPwdCaptcha(ForgetValidateRequestDto dto, Subscriber<ForgetValidateReturnDto> listener) {
        return subscribe(getApiManagerService().validateForgetPwdCaptcha(dto), listener);
    }

    public Observable<String> sendForgetPwdCaptcha(SendCaptchaDto dto, Subscriber<String> listener) {
        return subscribe(getApiManagerService().sendForgetPwdCaptcha(dto), listener);
    }

    public Observable<String> forgetRestPassword(ForgetResetPasswordDto dto, Subscriber<String> listener) {
        return subscribe(getApiManagerService().forgetRestPassword(dto), listener);
    }

    public Observable<String> feedback(Feedback feedback, Subscriber<String> listener) {
        return subscribe(getApiManagerService().feedback(feedback), listener);
    }

    public Observable<AppVersion> getLatestVersion(Subscriber<AppVersion> listener) {
        return subscribe(getApiManagerService().getLatestVersion(), listener);
    }

    public Observable<MessageNotRead> getMessageNotReadCount(Subscriber<MessageNotRead> listener) {
        return subscribe(getApiManagerService().getMessageNotReadCount(), listener);
    }

    /**
     * page and pageSize go straight to the service; the reply is one Page, whose isLastPage tells
     * when to stop asking for more.
     */
    public Observable<Page<Message>> getMessages(int page, int pageSize, Subscriber<Page<Message>> listener) {
        return subscribe(getApiManagerService().getMessages(page, pageSize), listener);
    }

    public Observable<UserSetting> myUserSetting(Subscriber<UserSetting> listener) {
        return subscribe(getApiManagerService().myUserSetting(), listener);
    }

    public Observable<UserSetting> editUserSetting(Long id, UserSetting userSetting, Subscriber<UserSetting> listener) {
        return subscribe(getApiManagerService().editUserSetting(id, userSetting), listener);
    }

    public Observable<SystemConfig> getSystemConfigByNmae(String name, Subscriber<SystemConfig> listener) {
        return subscribe(getApiManagerService().getSystemConfigByNmae(name), listener);
    }

    public Observable<Blog> createBlog(Blog blog, Subscriber<Blog> listener) {
        return subscribe(getApiManagerService().createBlog(blog), listener);
    }

    public Observable<String> deleteBlog(Long id, Subscriber<String> listener) {
        return subscribe(getApiManagerService().deleteBlog(id), listener);
    }

    public Observable<User> getUserInfo(Long userId, Subscriber<User> listener) {
        return subscribe(getApiManagerService().getUserInfo(userId), listener);
    }

    /**
     * Follow and unfollow both take the other user's id and yield a String body.
     */
    public Observable<String> createUserCare(Long relationUserId, Subscriber<String> listener) {
        return subscribe(getApiManagerService().createUserCare(relationUserId), listener);
    }

    public Observable<String> cancelUserCare(Long relationUserId, Subscriber<String> listener) {
        return subscribe(getApiManagerService().cancelUserCare(relationUserId), listener);
    }

    public Observable<User> editUserInfo(UserEditDto userEditDto, Subscriber<User> listener) {
        return subscribe(getApiManagerService().editUserInfo(userEditDto), listener);
    }

    public Observable<String> deleteMe(Subscriber<String> listener) {
        return subscribe(getApiManagerService().deleteMe(), listener);
    }

    public Observable<Page<UserView>> getUserViewList(Long userId, int page, int pageSize, Subscriber<Page<UserView>> listener) {
        return subscribe(getApiManagerService().getUserViewList(userId, page, pageSize), listener);
    }

    public Observable<Album> getAlbumDetail(Long id, Subscriber<Album> listener) {
        return subscribe(getApiManagerService().getAlbumDetail(id), listener);
    }

    /**
     * Argument order differs between wrappers: here page and pageSize come before the singer id,
     * while getUserViewList and getUserCollectBlogs take the user id first.
     */
    public Observable<Page<Blog>> getSingerTabs(int page, int pageSize, Long singerId, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().getSingerTabs(page, pageSize, singerId), listener);
    }

    public Observable<List<TabTopic>> getFriendCircleTopics(Subscriber<List<TabTopic>> listener) {
        return subscribe(getApiManagerService().getFriendCircleTopics(), listener);
    }

    public Observable<Page<Blog>> getFriendCircleBlogs(int page, int pageSize, int type, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().getFriendCircleBlogs(page, pageSize, type), listener);
    }

    public Observable<Page<BlogCollect>> getUserCollectBlogs(Long userId, int page, int pageSize, Subscriber<Page<BlogCollect>> listener) {
        return subscribe(getApiManagerService().getUserCollectBlogs(userId, page, pageSize), listener);
    }

    public Observable<Page<UserSociality>> getUserSocialityList(int page, int pageSize, Long userId, RelationType relationType, Subscriber<Page<UserSociality>> listener) {
        return subscribe(getApiManagerService().getUserSocialityList(page, pageSize, userId, relationType), listener);
    }

    public Observable<Page<Blog>> getBlogsForUser(int page, int pageSize, Long userId, int type, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().getBlogsForUser(page, pageSize, userId, type), listener);
    }

    public Observable<Page<Blog>> getHotSingBlogs(int page, int pageSize, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().getHotSingBlogs(page, pageSize), listener);
    }

    public Observable<Page<Blog>> getBlogRankingList(int page, int pageSize, int rankingType, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().getBlogRankingList(page, pageSize, rankingType), listener);
    }

    /**
     * searchType is passed as the SearchType enum, the same type whose names title
     * SearchResultAdapter's tabs.
     */
    public Observable<Page<Blog>> searchBlog(int page, int pageSize, SearchType searchType, String keyword, Subscriber<Page<Blog>> listener) {
        return subscribe(getApiManagerService().searchBlog(page, pageSize, searchType, keyword), listener);
    }

    public Observable<Page<User>> searchUser(int page, int pageSize, String keyword, Subscriber<Page<User>> listener) {
        return subscribe(getApiManagerService().searchUser(page, pageSize, keyword), listener);
    }

    public Observable<String> updateScore(Long blogId, int score, Subscriber<String> listener) {
        return subscribe(getApiManagerService().updateScore(blogId, score), listener);
    }

    /**
     * Callers name it getBlogPraiseList; the service calls it blogPraiseList.
     */
    public Observable<Page<BlogPraise>> getBlogPraiseList(Long blogId, int page, int pageSize, Subscriber<Page<BlogPraise>> listener) {
        return subscribe(getApiManagerService().blogPraiseList(blogId, page, pageSize), listener);
    }

    /**
     * version is a long so callers can pass the int versionCode.
     */
    public Observable<List<FunctionSwitch>> getFunctionSwitch(String platform, long version, Subscriber<List<FunctionSwitch>> listener) {
        return subscribe(getApiManagerService().getFunctionSwitch(platform, version), listener);
    }
}
