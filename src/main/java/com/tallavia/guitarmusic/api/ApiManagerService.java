/*
 * Retrofit interface for the app's HTTP endpoints. Each method maps to a path relative to the base
 * URL and returns an RxJava 1 Observable of the decoded response, and the request is sent when
 * that Observable is subscribed to. Paged lists come back as Page<T> and take a page index and
 * pageSize; the activities above send 0 for the first page. Query parameters of boxed types such
 * as Long, Boolean or Integer may be null, and Retrofit leaves out a @Query whose value is null,
 * so callers can skip optional filters. Enum arguments such as BlogType, RelationType and
 * SearchType are turned into query text by Retrofit's string conversion.
 */
package com.tallavia.guitarmusic.api;

import com.tallavia.guitarmusic.bean.Album;
import com.tallavia.guitarmusic.bean.AppVersion;
import com.tallavia.guitarmusic.bean.Banner;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogCollect;
import com.tallavia.guitarmusic.bean.BlogComment;
import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.DidPraiseBlogDto;
import com.tallavia.guitarmusic.bean.Feedback;
import com.tallavia.guitarmusic.bean.ForgetResetPasswordDto;
import com.tallavia.guitarmusic.bean.ForgetValidateRequestDto;
import com.tallavia.guitarmusic.bean.ForgetValidateReturnDto;
import com.tallavia.guitarmusic.bean.HomePageData;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.Message;
import com.tallavia.guitarmusic.bean.MessageNotRead;
import com.tallavia.guitarmusic.bean.Product;
import com.tallavia.guitarmusic.bean.QQLoginDto;
import com.tallavia.guitarmusic.bean.RelationType;
import com.tallavia.guitarmusic.bean.SearchType;
import com.tallavia.guitarmusic.bean.SendCaptchaDto;
import com.tallavia.guitarmusic.bean.ShoppingCategory;
import com.tallavia.guitarmusic.bean.ShoppingModule;
import com.tallavia.guitarmusic.bean.Singer;
import com.tallavia.guitarmusic.bean.TabTopic;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserCare;
import com.tallavia.guitarmusic.bean.UserEditDto;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.tallavia.guitarmusic.bean.UserSociality;
import com.tallavia.guitarmusic.bean.UserView;
import com.tallavia.guitarmusic.core.BlogType;
import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.bean.SystemConfig;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import rx.Observable;

/**
 * Retrofit builds the implementation of this interface at runtime, so each method here is only a
 * declaration of a request.
 */
public interface ApiManagerService {

    /**
     * 获取qq登录用户信息
     *
     * @return
     */
    @POST("v1/front/user/login-qq")
    Observable<LoginResult> loginByQq(@Body QQLoginDto loginDto);

    /**
     * 获取登录用户信息
     *
     * @return
     */
    @GET("v2/user/current-user")
    Observable<User> getCurrentUser();

    /**
     * Pages through messages; no user id is sent, so the result depends on the account the request
     * is made for.
     */
    @GET("v1/admin/message/mine")
    Observable<Page<Message>> getMessages(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Returns the unread message count for that same account, and takes no parameters.
     */
    @GET("v1/admin/message/notread-count")
    Observable<MessageNotRead> getMessageNotReadCount();


    /**
     * 编辑用户信息
     *
     * @return
     */
    @PUT("v1/user/mine")
    Observable<User> editUserInfo(@Body UserEditDto userEditDto);

    /**
     * 更新用户登录时间
     */
    @GET("v1/user/update-login-time")
    Observable<String> updateUserLoginTime();


    /**
     * Lists a user's relations, filtered by relationType; both filters are boxed, so passing null
     * leaves it out of the query string.
     */
    @GET("v2/sociality/list")
    Observable<Page<UserSociality>> getUserSocialityList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("userId") Long userId, @Query("relationType") RelationType relationType);

    /**
     * 获取轮播图列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v1/front/banner")
    Observable<Page<Banner>> getBanners(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取轮播图详情
     *
     * @param id
     * @return
     */
    @GET("v1/front/banner/{id}")
    Observable<Banner> bannerDetail(@Path("id") long id);


    /**
     * 获取商品列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v1/front/product/product-list")
    Observable<Page<Product>> getProducts(@Query("page") int page, @Query("pageSize") int pageSize, @Query("keyword") String keyword, @Query("sortType") int sortType, @Query("startPrice") Long startPrice, @Query("endPrice") Long endPrice, @Query("couponOnly") Boolean couponOnly);

    /**
     * 搜索商品
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v1/front/product/product-search")
    Observable<Page<Product>> searchProducts(@Query("page") int page, @Query("pageSize") int pageSize,
                                             @Query("keyword") String keyword, @Query("sortType") int sortType,
                                             @Query("startPrice") Long startPrice, @Query("endPrice") Long endPrice,
                                             @Query("couponOnly") Boolean couponOnly, @Query("saveHistory") Boolean saveHistory);

    /**
     * 获取推荐的热销关键字
     *
     * @return
     */
    @GET("v1/front/product/keywords-hot")
    Observable<List<String>> getHotKeywordsForProduct();

    /**
     * 获取推荐关键字
     *
     * @return
     */
    @GET("v2/front/keyword-recommend")
    Observable<String> getRecommendKeyword();

    /**
     * 获取热销关键字
     *
     * @return
     */
    @GET("v2/front/keywords-hot")
    Observable<List<String>> getHotKeywords();

    /**
     * 获取商品分类
     *
     * @param parentId
     * @param level
     * @return
     */
    @GET("v1/front/product/category")
    Observable<List<ShoppingCategory>> getShoppingCategory(@Query("parentId") Long parentId, @Query("level") Integer level);

    /**
     * 获取商品首页的模块列表
     *
     * @return
     */
    @GET("v1/front/product/modules")
    Observable<List<ShoppingModule>> getShoppingModules();


    /**
     * 获取我的博客
     *
     * @return
     */
    @GET("v1/admin/blog")
    Observable<Page<Blog>> getMyBlogs(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取我收藏的博客
     *
     * @return
     */
    @GET("v1/admin/blog/mycollection")
    Observable<Page<Blog>> getMyCollectBlogs(@Query("page") int page, @Query("pageSize") int pageSize);


    /**
     * 获取用户收藏的博客
     *
     * @param userId
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v2/blog/user-collect")
    Observable<Page<BlogCollect>> getUserCollectBlogs(@Query("userId") Long userId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 删除博客
     *
     * @param id
     * @return
     */
    @DELETE("v1/admin/blog/{id}")
    Observable<String> deleteBlog(@Path("id") Long id);

    /**
     * 推荐热门
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v2/blog/hot-taps")
    Observable<Page<Blog>> getHotTaps(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 热门练歌房
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v2/blog/hot-sing")
    Observable<Page<Blog>> getHotSingBlogs(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Fetches the home page data in one unpaged call.
     */
    @GET("v2/front/home-data")
    Observable<HomePageData> getHomePageData();

    /**
     * Forum blogs, paged; type is a primitive int, so it is always sent.
     */
    @GET("v2/blog/forum-list")
    Observable<Page<Blog>> getFriendCircleBlogs(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") int type);
    /**
     * 获取交友圈基础分类
     *
     * @return
     */
    @GET("v2/blog/forum-topics")
    Observable<List<TabTopic>> getFriendCircleTopics();

    /**
     * Every filter after pageSize is boxed and may be null, and Retrofit drops null values from
     * the URL; for example, getBlogs(0, 20, null, null, null, null, "x") sends only page, pageSize
     * and keyword.
     */
    @GET("v1/front/blog")
    Observable<Page<Blog>> getBlogs(@Query("page") int page, @Query("pageSize") int pageSize, @Query("userId") Long userId, @Query("blogType") BlogType blogType, @Query("isRecommend") Boolean isRecommend, @Query("isCare") Boolean isCare, @Query("keyword") String keyword);

    /**
     * Blogs of one user; the int type is always sent together with userId.
     */
    @GET("v2/blog/user-blogs")
    Observable<Page<Blog>> getBlogsForUser(@Query("page") int page, @Query("pageSize") int pageSize, @Query("userId") Long userId, @Query("type") int type);

    /**
     * Sends the blog as the request body and returns the Blog that the server sends back.
     */
    @POST("v1/admin/blog")
    Observable<Blog> createBlog(@Body Blog blog);

    /**
     * Sends the comment as the body and returns the comment as the server stores it.
     */
    @POST("v2/blog-comment/create")
    Observable<BlogComment> createBlogComments(@Body BlogComment blogComment);

    /**
     * A page of comments for one blog; blogId is the last parameter here.
     */
    @GET("v2/blog-comment")
    Observable<Page<BlogComment>> getBlogComments(@Query("page") int page, @Query("pageSize") int pageSize, @Query("blogId") Long blogId);

    /**
     * The id goes into the path, so id 42 requests v2/blog/42/detail.
     */
    @GET("v2/blog/{id}/detail")
    Observable<Blog> getBlogDetail(@Path("id") long id);

    /**
     * Sends the praise as the body and returns the praise the server created.
     */
    @POST("v1/admin/blog-praise")
    Observable<BlogPraise> createBlogPraise(@Body BlogPraise praise);

    /**
     * The order here is blogId, page, pageSize, which differs from getBlogComments, where blogId
     * comes last.
     */
    @GET("v2/blog-praise")
    Observable<Page<BlogPraise>> blogPraiseList(@Query("blogId") Long blogId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * A DELETE that sends blogId as a query parameter instead of a path segment; the response is
     * read as a String.
     */
    @DELETE("v1/admin/blog-collect/cancel")
    Observable<String> cancelBlogCollect(@Query("blogId") Long blogId);

    /**
     * Creates a collect from the body and returns the stored record.
     */
    @POST("v1/admin/blog-collect")
    Observable<BlogCollect> createBlogCollect(@Body BlogCollect blogCollect);

    /**
     * The Java parameter is called followUserId but is sent as relationUserId, the same name
     * createUserCare uses.
     */
    @DELETE("v2/sociality/cancel")
    Observable<String> cancelUserCare(@Query("relationUserId") Long followUserId);

    /**
     * A GET that sends both the blog id and the score in the query string.
     */
    @GET("v2/blog/update-score")
    Observable<String> updateScore(@Query("blogId") Long id, @Query("score") int score);

    /**
     * 用户登录
     *
     * @param loginDto
     * @return
     */
    @POST("v1/front/user/login")
    Observable<LoginResult> login(@Body LoginDto loginDto);

    /**
     * 用户注册
     *
     * @param loginDto
     * @return
     */
    @POST("v1/front/user/register")
    Observable<LoginResult> register(@Body LoginDto loginDto);

    /**
     * 反馈意见
     *
     * @param feedback
     * @return
     */
    @POST("v1/front/feedback")
    Observable<String> feedback(@Body Feedback feedback);

    /**
     * 获取系统配置
     *
     * @return
     */
    @GET("v1/system-config/find-name")
    Observable<SystemConfig> getSystemConfigByNmae(@Query("name") String name);

    /**
     * Fetches one fixed config entry, unlike getSystemConfigByNmae, which takes the name as a
     * query parameter.
     */
    @GET("v1/system-config/app-backtofront-advtime")
    Observable<SystemConfig> getAppBackToFrontAdvTime();


    /**
     * 获取最新版本
     *
     * @return
     */
    @GET("v2/app-version/latest-version")
    Observable<AppVersion> getLatestVersion();

    /**
     * 发送忘记密码验证码
     *
     * @param sendForgetPwdCaptchaDto
     * @return
     */
    @POST("v1/front/user/forget/forget-captcha-sms")
    Observable<String> sendForgetPwdCaptcha(@Body SendCaptchaDto sendForgetPwdCaptchaDto);

    /**
     * 忘记密码验证码验证
     *
     * @param validateForgetPwdCaptchaDto
     * @return
     */
    @POST("v1/front/user/forget/validate")
    Observable<ForgetValidateReturnDto> validateForgetPwdCaptcha(@Body ForgetValidateRequestDto validateForgetPwdCaptchaDto);

    /**
     * 发送注册验证码
     *
     * @param sendCaptchaDto
     * @return
     */
    @POST("v1/front/user/register/register-captcha-sms")
    Observable<String> sendRegisterCaptcha(@Body SendCaptchaDto sendCaptchaDto);

    /**
     * 重置密码
     *
     * @param forgetRestPasswordDto
     * @return
     */
    @POST("v1/front/user/forget/reset-password")
    Observable<String> forgetRestPassword(@Body ForgetResetPasswordDto forgetRestPasswordDto);

    /**
     * 获七牛上传token
     *
     * @return
     */
    @GET("v1/core/qiniu-uptoken")
    Observable<QiniuToken> qiniuUptoken();

    /**
     * 创建用户关注
     *
     * @return
     */
    @POST("v2/sociality/create")
    Observable<String> createUserCare(@Query("relationUserId") Long relationUserId);

    /**
     * 用户信息
     *
     * @param userId
     */
    @GET("v2/user/user-info")
    Observable<User> getUserInfo(@Query("userId") Long userId);

    /**
     * 获取歌手的博客列表
     *
     * @param page
     * @param pageSize
     * @param singerId
     * @return
     */
    @GET("v2/blog/singer-tabs")
    Observable<Page<Blog>> getSingerTabs(@Query("page") int page, @Query("pageSize") int pageSize, @Query("singerId") Long singerId);

    /**
     * 获取歌手列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v1/front/singer")
    Observable<Page<Singer>> getSingers(@Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Returns a plain List rather than a Page, so this call has no paging.
     */
    @GET("v2/blog/detail-recommends")
    Observable<List<Blog>> getBlogRecommends(@Query("blogId") long blogId);

    /**
     * Praise status for the blog whose id fills the path.
     */
    @GET("v1/front/blog/{id}/isPraised")
    Observable<DidPraiseBlogDto> getIsPraisedBlog(@Path("id") long blogId);

    /**
     * 获取访问数据
     *
     * @param userId   用户Id
     * @param page
     * @param pageSize
     * @return
     */
    @GET("v2/user-view")
    Observable<Page<UserView>> getUserViewList(@Query("userId") Long userId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 排行榜
     *
     * @param page
     * @param pageSize
     * @param rankingType
     * @return
     */
    @GET("v2/blog/blog-ranking")
    Observable<Page<Blog>> getBlogRankingList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") int rankingType);

    /**
     * 搜索博客
     *
     * @param page
     * @param pageSize
     * @param keyword
     * @return
     */
    @GET("v2/blog/blog-search")
    Observable<Page<Blog>> searchBlog(@Query("page") int page, @Query("pageSize") int pageSize, @Query("type") SearchType searchType, @Query("keyword") String keyword);

    /**
     * The id is a boxed Long put into the path; Retrofit throws when a path value is null, so
     * callers need a real id.
     */
    @GET("v2/album/{id}")
    Observable<Album> getAlbumDetail(@Path("id") Long id);

    /**
     * Takes no parameters and returns a UserSetting object.
     */
    @GET("v1/admin/user-setting/mine")
    Observable<UserSetting> myUserSetting();

    /**
     * The settings id goes into the path and the edited settings go in the body; the server's
     * UserSetting is returned.
     */
    @PUT("v1/admin/user-setting/{id}/edit")
    Observable<UserSetting> editUserSetting(@Path("id") Long id, @Body UserSetting userSetting);

    /**
     * Both platform and version are boxed or nullable, so either one can be left out of the query.
     */
    @GET("v1/front/functionswitch")
    Observable<List<FunctionSwitch>> getFunctionSwitch(@Query("platform") String platform, @Query("version") Long version);

    /**
     * A POST with no body; the product id in the path is the only data sent.
     */
    @POST("v1/front/product/{id}/view")
    Observable<String> viewProduct(@Path("id") Long productId);


    /**
     * 获取关注用户
     *
     * @param userId
     * @param page
     * @param pageSize
     * @param type
     * @return
     */
    @GET("v1/front/user-care")
    Observable<Page<UserCare>> getCareUserList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("userId") Long userId, @Query("type") Integer type);

    /**
     * Token request for the given user id; the reply is decoded into RongCloudToken.
     */
    @GET("v1/core/rongcloud-token")
    Observable<RongCloudToken> getRongCloudToken(@Query("userId") Long userId);


    /**
     * Account deletion is started with a plain GET that has no parameters.
     */
    @GET("v2/user/delete-me")
    Observable<String> deleteMe();

    /**
     * Paged user search by keyword; a null keyword is left out of the query.
     */
    @GET("v2/user/search")
    Observable<Page<User>> searchUser(@Query("page") int page, @Query("pageSize") int pageSize, @Query("keyword") String keyword);
}
