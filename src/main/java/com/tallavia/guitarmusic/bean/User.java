/*
 * Holds one user's profile: contact and avatar fields, location, counters for blog activity, and
 * flags that describe how the viewing user relates to this one. Every field is public and also has
 * a plain getter and setter, so callers may read or write either way and see the same value.
 * getUserHeaderUrl is the only accessor with logic: it builds an avatar URL from the uploaded
 * header key and otherwise falls back to the QQ avatar. Wrapper-typed fields (Integer, Double,
 * Boolean) may hold null when absent, while the int counters start at 0.
 */
package com.tallavia.guitarmusic.bean;

import android.text.TextUtils;

import com.tallavia.guitarmusic.core.Sex;
import com.tallavia.guitarmusic.core.UserStar;
import com.garvorio.base.bean.Identity;
import com.garvorio.base.util.ConstantManager;

import java.util.Date;

/**
 * 用户实体类
 */
public class User extends Identity {

    public String name;// 昵称
    public String header;// 用户头像
    public String coverPath;// 用户背景图
    public String phone;// 用户手机
    public String weixinHeadUrl;//微信的头像
    public String qqNumber;
    public String qqHeadUrl;//qq的头像
    public String description;// 简介
    public String city;// 用户所在城市
    /**
     * star and sex hold enum constants, whose numeric codes come from ValuedEnum.getValue and
     * whose labels come from getText.
     */
    public UserStar star;// 星座
    public Sex sex;// 用户性别
    /**
     * lat and lng are Double objects, so a missing location stays null rather than 0.0, which
     * would be a real coordinate.
     */
    public Double lat;//纬度
    public Double lng;//经度
    public Date loginTime;// 最近一次登录时间
    public String loginName;
    //账户余额
    public Integer balance;
    public Integer age;//年龄
    public String company;
    public String email;

    /**
     * These counters are primitive ints, so an absent value reads as 0 and cannot be told apart
     * from a real zero.
     */
    public int blogCount;/*博客数量*/
    public int viewCount;/*个人博客累计被浏览次数*/
    public int viewCountToday;/*个人博客今日被浏览次数*/
    public int praiseCount;/*个人博客累计被赞次数*/
    public int collectCount;/*个人博客累计被收藏*/
    public int careCount;/*关注他人数量*/
    public int fansCount;/*关注我的数量*/
    public int level;/*等级*/
    public String levelName;
    public int experience;/*经验值*/

    public int appType;//app分类

    /**
     * These three flags are Boolean objects: besides true and false they may be null, and using
     * one directly as an if condition unboxes it and throws NullPointerException when null.
     */
    public Boolean isCared;//我是否已经关注了该用户
    public Boolean isCaredMe;//该用户是否已经关注了我
    public Boolean isMine;//这是否是我

    public Integer getAge() {
        return age;
    }

    public int getAppType() {
        return appType;
    }

    public Integer getBalance() {
        return balance;
    }

    public int getBlogCount() {
        return blogCount;
    }


    public int getCareCount() {
        return careCount;
    }

    /**
     * getCared and getIsCared both return isCared, and setCared and setIsCared both write it.
     */
    public Boolean getCared() {
        return isCared;
    }

    public Boolean getCaredMe() {
        return isCaredMe;
    }

    public String getCity() {
        return city;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public String getCompany() {
        return company;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public int getExperience() {
        return experience;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getHeader() {
        return header;
    }

    public Boolean getIsCared() {
        return isCared;
    }

    /**
     * getIsMine and getMine both return isMine, and setIsMine and setMine both write it, so a
     * change through one name is seen through the other.
     */
    public Boolean getIsMine() {
        return isMine;
    }

    public Double getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public Double getLng() {
        return lng;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Returns the stored Date object itself, so mutating the result changes this user's loginTime.
     */
    public Date getLoginTime() {
        return loginTime;
    }

    public Boolean getMine() {
        return isMine;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public String getQqHeadUrl() {
        return qqHeadUrl;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public Sex getSex() {
        return sex;
    }

    public UserStar getStar() {
        return star;
    }

    /**
     * Picks the avatar URL in priority order. If header is non-empty it is appended to the base
     * URL from ConstantManager, followed by the suffix "-center200.jpg"; for header "abc" the
     * result is that base URL plus "abc-center200.jpg". If header is null or empty, a non-empty
     * qqHeadUrl is returned unchanged. Otherwise the result is null, so callers must handle null.
     * weixinHeadUrl is not consulted here.
     */
    public String getUserHeaderUrl() {
        if (!TextUtils.isEmpty(header))
            return ConstantManager.getInstance().getQiniuFileBaseUrl() + header + "-center200.jpg";
        else if (!TextUtils.isEmpty(qqHeadUrl))
            return qqHeadUrl;
        else
            return null;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getViewCountToday() {
        return viewCountToday;
    }

    public String getWeixinHeadUrl() {
        return weixinHeadUrl;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public void setBlogCount(int blogCount) {
        this.blogCount = blogCount;
    }

    public void setCareCount(int careCount) {
        this.careCount = careCount;
    }

    public void setCared(Boolean cared) {
        isCared = cared;
    }

    public void setCaredMe(Boolean caredMe) {
        isCaredMe = caredMe;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIsCared(Boolean isCared) {
        this.isCared = isCared;
    }

    public void setIsMine(Boolean mine) {
        isMine = mine;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public void setMine(Boolean mine) {
        isMine = mine;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setQqHeadUrl(String qqHeadUrl) {
        this.qqHeadUrl = qqHeadUrl;
    }

    public void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setStar(UserStar star) {
        this.star = star;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setViewCountToday(int viewCountToday) {
        this.viewCountToday = viewCountToday;
    }

    public void setWeixinHeadUrl(String weixinHeadUrl) {
        this.weixinHeadUrl = weixinHeadUrl;
    }
}
