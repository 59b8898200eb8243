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

import h.q.a_2;
import h.q.b_2;
import h.q.e_2;
import h.q.l;
import h.q.m;
import h.q.p;
import h.q.q;

import java.util.List;

import rx.Observable;

/**
 * Server endpoints used across the app. Each method returns an Observable, and list endpoints
 * return a Page and take a page number and page size. Callers in the activities start page numbers
 * at 0. Primitive parameters must always be given, while boxed Long, Integer and Boolean
 * parameters may be null.
 */
public interface ApiManagerService {

    /**
     * 获取qq登录用户信息
     *
     * @return
     */
    @l("v1/front/user/login-qq")
    Observable<LoginResult> loginByQq(@a_2 QQLoginDto loginDto);

    /**
     * 获取登录用户信息
     *
     * @return
     */
    @e_2("v2/user/current-user")
    Observable<User> getCurrentUser();

    /**
     * Takes only paging arguments, no user id.
     */
    @e_2("v1/admin/message/mine")
    Observable<Page<Message>> getMessages(@q("page") int page, @q("pageSize") int pageSize);

    @e_2("v1/admin/message/notread-count")
    Observable<MessageNotRead> getMessageNotReadCount();


    /**
     * 编辑用户信息
     *
     * @return
     */
    @m("v1/user/mine")
    Observable<User> editUserInfo(@a_2 UserEditDto userEditDto);

    /**
     * 更新用户登录时间
     */
    @e_2("v1/user/update-login-time")
    Observable<String> updateUserLoginTime();


    /**
     * userId and relationType are object types, so either may be null.
     */
    @e_2("v2/sociality/list")
    Observable<Page<UserSociality>> getUserSocialityList(@q("page") int page, @q("pageSize") int pageSize, @q("userId") Long userId, @q("relationType") RelationType relationType);

    /**
     * 获取轮播图列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v1/front/banner")
    Observable<Page<Banner>> getBanners(@q("page") int page, @q("pageSize") int pageSize);

    /**
     * 获取轮播图详情
     *
     * @param id
     * @return
     */
    @e_2("v1/front/banner/{id}")
    Observable<Banner> bannerDetail(@p("id") long id);


    /**
     * 获取商品列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v1/front/product/product-list")
    Observable<Page<Product>> getProducts(@q("page") int page, @q("pageSize") int pageSize, @q("keyword") String keyword, @q("sortType") int sortType, @q("startPrice") Long startPrice, @q("endPrice") Long endPrice, @q("couponOnly") Boolean couponOnly);

    /**
     * 搜索商品
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v1/front/product/product-search")
    Observable<Page<Product>> searchProducts(@q("page") int page, @q("pageSize") int pageSize,
                                             @q("keyword") String keyword, @q("sortType") int sortType,
                                             @q("startPrice") Long startPrice, @q("endPrice") Long endPrice,
                                             @q("couponOnly") Boolean couponOnly, @q("saveHistory") Boolean saveHistory);

    /**
     * 获取推荐的热销关键字
     *
     * @return
     */
    @e_2("v1/front/product/keywords-hot")
    Observable<List<String>> getHotKeywordsForProduct();

    /**
     * 获取推荐关键字
     *
     * @return
     */
    @e_2("v2/front/keyword-recommend")
    Observable<String> getRecommendKeyword();

    /**
     * 获取热销关键字
     *
     * @return
     */
    @e_2("v2/front/keywords-hot")
    Observable<List<String>> getHotKeywords();

    /**
     * 获取商品分类
     *
     * @param parentId
     * @param level
     * @return
     */
    @e_2("v1/front/product/category")
    Observable<List<ShoppingCategory>> getShoppingCategory(@q("parentId") Long parentId, @q("level") Integer level);

    /**
     * 获取商品首页的模块列表
     *
     * @return
     */
    @e_2("v1/front/product/modules")
    Observable<List<ShoppingModule>> getShoppingModules();


    /**
     * 获取我的博客
     *
     * @return
     */
    @e_2("v1/admin/blog")
    Observable<Page<Blog>> getMyBlogs(@q("page") int page, @q("pageSize") int pageSize);

    /**
     * 获取我收藏的博客
     *
     * @return
     */
    @e_2("v1/admin/blog/mycollection")
    Observable<Page<Blog>> getMyCollectBlogs(@q("page") int page, @q("pageSize") int pageSize);


    /**
     * 获取用户收藏的博客
     *
     * @param userId
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v2/blog/user-collect")
    Observable<Page<BlogCollect>> getUserCollectBlogs(@q("userId") Long userId, @q("page") int page, @q("pageSize") int pageSize);

    /**
     * 删除博客
     *
     * @param id
     * @return
     */
    @b_2("v1/admin/blog/{id}")
    Observable<String> deleteBlog(@p("id") Long id);

    /**
     * 推荐热门
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v2/blog/hot-taps")
    Observable<Page<Blog>> getHotTaps(@q("page") int page, @q("pageSize") int pageSize);

    /**
     * 热门练歌房
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v2/blog/hot-sing")
    Observable<Page<Blog>> getHotSingBlogs(@q("page") int page, @q("pageSize") int pageSize);

    /**
     * Returns a single HomePageData object rather than a Page.
     */
    @e_2("v2/front/home-data")
    Observable<HomePageData> getHomePageData();

    /**
     * type is a primitive int here, so a value must always be given.
     */
    @e_2("v2/blog/forum-list")
    Observable<Page<Blog>> getFriendCircleBlogs(@q("page") int page, @q("pageSize") int pageSize, @q("type") int type);
    /**
     * 获取交友圈基础分类
     *
     * @return
     */
    @e_2("v2/blog/forum-topics")
    Observable<List<TabTopic>> getFriendCircleTopics();

    /**
     * Every filter after pageSize is an object type, so any of them may be null.
     */
    @e_2("v1/front/blog")
    Observable<Page<Blog>> getBlogs(@q("page") int page, @q("pageSize") int pageSize, @q("userId") Long userId, @q("blogType") BlogType blogType, @q("isRecommend") Boolean isRecommend, @q("isCare") Boolean isCare, @q("keyword") String keyword);

    /**
     * Unlike getBlogs, type is a primitive int here and cannot be left null.
     */
    @e_2("v2/blog/user-blogs")
    Observable<Page<Blog>> getBlogsForUser(@q("page") int page, @q("pageSize") int pageSize, @q("userId") Long userId, @q("type") int type);

    @l("v1/admin/blog")
    Observable<Blog> createBlog(@a_2 Blog blog);

    @l("v2/blog-comment/create")
    Observable<BlogComment> createBlogComments(@a_2 BlogComment blogComment);

    /**
     * Argument order is page, pageSize, blogId. blogPraiseList below takes blogId first.
     */
    @e_2("v2/blog-comment")
    Observable<Page<BlogComment>> getBlogComments(@q("page") int page, @q("pageSize") int pageSize, @q("blogId") Long blogId);

    /**
     * The id is a primitive long, so it cannot be null, unlike deleteBlog's Long id.
     */
    @e_2("v2/blog/{id}/detail")
    Observable<Blog> getBlogDetail(@p("id") long id);

    @l("v1/admin/blog-praise")
    Observable<BlogPraise> createBlogPraise(@a_2 BlogPraise praise);

    /**
     * blogId comes before the paging arguments here, unlike getBlogComments.
     */
    @e_2("v2/blog-praise")
    Observable<Page<BlogPraise>> blogPraiseList(@q("blogId") Long blogId, @q("page") int page, @q("pageSize") int pageSize);

    @b_2("v1/admin/blog-collect/cancel")
    Observable<String> cancelBlogCollect(@q("blogId") Long blogId);

    @l("v1/admin/blog-collect")
    Observable<BlogCollect> createBlogCollect(@a_2 BlogCollect blogCollect);

    /**
     * Takes the same relationUserId key as createUserCare, though the Java parameter is named
     * followUserId.
     */
    @b_2("v2/sociality/cancel")
    Observable<String> cancelUserCare(@q("relationUserId") Long followUserId);

    /**
     * The blog id is the first argument, and score is a primitive int.
     */
    @e_2("v2/blog/update-score")
    Observable<String> updateScore(@q("blogId") Long id, @q("score") int score);

    /**
     * 用户登录
     *
     * @param loginDto
     * @return
     */
    @l("v1/front/user/login")
    Observable<LoginResult> login(@a_2 LoginDto loginDto);

    /**
     * 用户注册
     *
     * @param loginDto
     * @return
     */
    @l("v1/front/user/register")
    Observable<LoginResult> register(@a_2 LoginDto loginDto);

    /**
     * 反馈意见
     *
     * @param feedback
     * @return
     */
    @l("v1/front/feedback")
    Observable<String> feedback(@a_2 Feedback feedback);

    /**
     * 获取系统配置
     *
     * @return
     */
    @e_2("v1/system-config/find-name")
    Observable<SystemConfig> getSystemConfigByNmae(@q("name") String name);

    /**
     * Takes no name argument, unlike getSystemConfigByNmae.
     */
    @e_2("v1/system-config/app-backtofront-advtime")
    Observable<SystemConfig> getAppBackToFrontAdvTime();


    /**
     * 获取最新版本
     *
     * @return
     */
    @e_2("v2/app-version/latest-version")
    Observable<AppVersion> getLatestVersion();

    /**
     * 发送忘记密码验证码
     *
     * @param sendForgetPwdCaptchaDto
     * @return
     */
    @l("v1/front/user/forget/forget-captcha-sms")
    Observable<String> sendForgetPwdCaptcha(@a_2 SendCaptchaDto sendForgetPwdCaptchaDto);

    /**
     * 忘记密码验证码验证
     *
     * @param validateForgetPwdCaptchaDto
     * @return
     */
    @l("v1/front/user/forget/validate")
    Observable<ForgetValidateReturnDto> validateForgetPwdCaptcha(@a_2 ForgetValidateRequestDto validateForgetPwdCaptchaDto);

    /**
     * 发送注册验证码
     *
     * @param sendCaptchaDto
     * @return
     */
    @l("v1/front/user/register/register-captcha-sms")
    Observable<String> sendRegisterCaptcha(@a_2 SendCaptchaDto sendCaptchaDto);

    /**
     * 重置密码
     *
     * @param forgetRestPasswordDto
     * @return
     */
    @l("v1/front/user/forget/reset-password")
    Observable<String> forgetRestPassword(@a_2 ForgetResetPasswordDto forgetRestPasswordDto);

    /**
     * 获七牛上传token
     *
     * @return
     */
    @e_2("v1/core/qiniu-uptoken")
    Observable<QiniuToken> qiniuUptoken();

    /**
     * 创建用户关注
     *
     * @return
     */
    @l("v2/sociality/create")
    Observable<String> createUserCare(@q("relationUserId") Long relationUserId);

    /**
     * 用户信息
     *
     * @param userId
     */
    @e_2("v2/user/user-info")
    Observable<User> getUserInfo(@q("userId") Long userId);

    /**
     * 获取歌手的博客列表
     *
     * @param page
     * @param pageSize
     * @param singerId
     * @return
     */
    @e_2("v2/blog/singer-tabs")
    Observable<Page<Blog>> getSingerTabs(@q("page") int page, @q("pageSize") int pageSize, @q("singerId") Long singerId);

    /**
     * 获取歌手列表
     *
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v1/front/singer")
    Observable<Page<Singer>> getSingers(@q("page") int page, @q("pageSize") int pageSize);

    /**
     * Returns a plain List rather than a Page, so there is no paging.
     */
    @e_2("v2/blog/detail-recommends")
    Observable<List<Blog>> getBlogRecommends(@q("blogId") long blogId);

    /**
     * The blog id is a primitive long and cannot be null.
     */
    @e_2("v1/front/blog/{id}/isPraised")
    Observable<DidPraiseBlogDto> getIsPraisedBlog(@p("id") long blogId);

    /**
     * 获取访问数据
     *
     * @param userId   用户Id
     * @param page
     * @param pageSize
     * @return
     */
    @e_2("v2/user-view")
    Observable<Page<UserView>> getUserViewList(@q("userId") Long userId, @q("page") int page, @q("pageSize") int pageSize);

    /**
     * 排行榜
     *
     * @param page
     * @param pageSize
     * @param rankingType
     * @return
     */
    @e_2("v2/blog/blog-ranking")
    Observable<Page<Blog>> getBlogRankingList(@q("page") int page, @q("pageSize") int pageSize, @q("type") int rankingType);

    /**
     * 搜索博客
     *
     * @param page
     * @param pageSize
     * @param keyword
     * @return
     */
    @e_2("v2/blog/blog-search")
    Observable<Page<Blog>> searchBlog(@q("page") int page, @q("pageSize") int pageSize, @q("type") SearchType searchType, @q("keyword") String keyword);

    /**
     * Takes a boxed Long id, unlike getBlogDetail's primitive long.
     */
    @e_2("v2/album/{id}")
    Observable<Album> getAlbumDetail(@p("id") Long id);

    @e_2("v1/admin/user-setting/mine")
    Observable<UserSetting> myUserSetting();

    /**
     * The setting id is a separate argument alongside the UserSetting object.
     */
    @m("v1/admin/user-setting/{id}/edit")
    Observable<UserSetting> editUserSetting(@p("id") Long id, @a_2 UserSetting userSetting);

    /**
     * version is a boxed Long and may be null.
     */
    @e_2("v1/front/functionswitch")
    Observable<List<FunctionSwitch>> getFunctionSwitch(@q("platform") String platform, @q("version") Long version);

    @l("v1/front/product/{id}/view")
    Observable<String> viewProduct(@p("id") Long productId);


    /**
     * 获取关注用户
     *
     * @param userId
     * @param page
     * @param pageSize
     * @param type
     * @return
     */
    @e_2("v1/front/user-care")
    Observable<Page<UserCare>> getCareUserList(@q("page") int page, @q("pageSize") int pageSize, @q("userId") Long userId, @q("type") Integer type);

    @e_2("v1/core/rongcloud-token")
    Observable<RongCloudToken> getRongCloudToken(@q("userId") Long userId);


    /**
     * Takes no arguments, so no user id is passed from the client.
     */
    @e_2("v2/user/delete-me")
    Observable<String> deleteMe();

    /**
     * Same paging arguments as the other list endpoints, plus a keyword.
     */
    @e_2("v2/user/search")
    Observable<Page<User>> searchUser(@q("page") int page, @q("pageSize") int pageSize, @q("keyword") String keyword);
}
