/*
 * Data bean for one article, holding its text and links, its author and singer, counters and
 * flags, with plain accessors for every field. Several values come in two forms that the class
 * never keeps in step: a related object beside its id (singer and singerId, user and userId), and
 * a list beside a JSON string (items and itemsJson, outline and outlineJson). Child articles are
 * held only as childrenJson. Setters only assign, so filling one form leaves the other as it was.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.BlogLinkType;
import com.tallavia.guitarmusic.core.BlogType;
import com.tallavia.guitarmusic.core.TabType;
import com.garvorio.base.bean.Identity;

import java.util.Date;
import java.util.List;

/**
 * 园丁发布的文章
 */
public class Blog extends Identity{
	public String title;//文章标题
	public String cover;//封面
	public BlogType type; //文章类型
	/**
	 * Dates are mutable java.util.Date objects, stored and returned by reference.
	 */
	public Date createDate;
	public Date updateDate;
	public Date commentDate;
	/**
	 * Kept apart from singerId and singerName; setSinger does not update them.
	 */
	public Singer singer; //歌手
	public String singerName;
	public Long singerId;
	public List<BlogItem> items;//目录项
	public String itemsJson;
	public User user; //发布人
	public Long userId;
	public String linkUrl;//链接地址，每种类型的文章对应的链接地址不能，可以是html页面或者mp3的下载地址和在线播放地址
	/**
	 * Counters are primitive ints that start at 0, unlike the Boolean flags.
	 */
	public int viewCount;
	public int praiseCount;//点赞 数
	public int commentCount;
	public BlogLinkType linkType;//链接类型
	public int childCount;
	public String imageUrl;
	public String sourceUrl;
	/**
	 * isPraised and isCollected start as false, but isRecommend, hasRich and hideForum start as
	 * null. Unboxing a null flag in a condition throws NullPointerException.
	 */
	public Boolean isPraised = false;
	public int downloadCount;
	public int downloadCountWeek;
	public int downloadCountMonth;
	public Boolean isRecommend;
	public int score;
	public int collectCount;
	public Boolean isCollected = false;
	public Long songId;
	public String content;
	
	public String richText;
	public String source;
	public Boolean hasRich;//是否包含富文本
	public String outlineJson;
	public String childrenJson;//子文章的jsonString
	public List<BlogItem> outline;
	public TabType tabType;
	/**
	 * This is 0 when never set; Android never assigns 0 as a resource id.
	 */
	public int audioIconResourceId;
	public Boolean hideForum;
	
	public int getAudioIconResourceId() {
		return audioIconResourceId;
	}
	public int getChildCount() {
		return childCount;
	}
	public String getChildrenJson() {
		return childrenJson;
	}
	public int getCollectCount() {
		return collectCount;
	}
	/**
	 * These accessor names drop the is prefix. The JavaBeans property names are therefore
	 * collected, praised and recommend, while the public fields are isCollected, isPraised and
	 * isRecommend, so field-based and accessor-based mapping see different names.
	 */
	public Boolean getCollected() {
		return isCollected;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public Date getCommentDate() {
		return commentDate;
	}
	public String getContent() {
		return content;
	}
	public String getCover() {
		return cover;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public int getDownloadCount() {
		return downloadCount;
	}
	public int getDownloadCountMonth() {
		return downloadCountMonth;
	}
	public int getDownloadCountWeek() {
		return downloadCountWeek;
	}
	public Boolean getHasRich() {
		return hasRich;
	}
	public Boolean getHideForum() {
		return hideForum;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * Returns the stored list itself. It may be null and is never built from itemsJson.
	 */
	public List<BlogItem> getItems() {
		return items;
	}
	public String getItemsJson() {
		return itemsJson;
	}
	public BlogLinkType getLinkType() {
		return linkType;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	/**
	 * Returns the stored list as is. It is not parsed from outlineJson, so the two can differ.
	 */
	public List<BlogItem> getOutline() {
		return outline;
	}
	public String getOutlineJson() {
		return outlineJson;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public Boolean getPraised() {
		return isPraised;
	}
	public Boolean getRecommend() {
		return isRecommend;
	}
	public String getRichText() {
		return richText;
	}
	public int getScore() {
		return score;
	}
	public Singer getSinger() {
		return singer;
	}
	public Long getSingerId() {
		return singerId;
	}
	public String getSingerName() {
		return singerName;
	}
	public Long getSongId() {
		return songId;
	}
	public String getSource() {
		return source;
	}
	public String getSourceUrl() {
		return sourceUrl;
	}
	public TabType getTabType() {
		return tabType;
	}
	public String getTitle() {
		return title;
	}
	public BlogType getType() {
		return type;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public User getUser() {
		return user;
	}
	public Long getUserId() {
		return userId;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setAudioIconResourceId(int audioIconResourceId) {
		this.audioIconResourceId = audioIconResourceId;
	}
	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
	public void setChildrenJson(String childrenJson) {
		this.childrenJson = childrenJson;
	}
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}
	public void setCollected(Boolean isCollected) {
		this.isCollected = isCollected;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
	public void setDownloadCountMonth(int downloadCountMonth) {
		this.downloadCountMonth = downloadCountMonth;
	}
	public void setDownloadCountWeek(int downloadCountWeek) {
		this.downloadCountWeek = downloadCountWeek;
	}
	public void setHasRich(Boolean hasRich) {
		this.hasRich = hasRich;
	}
	public void setHideForum(Boolean hideForum) {
		this.hideForum = hideForum;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * Assigns only the list; itemsJson keeps its old value.
	 */
	public void setItems(List<BlogItem> items) {
		this.items = items;
	}
	public void setItemsJson(String itemsJson) {
		this.itemsJson = itemsJson;
	}
	public void setLinkType(BlogLinkType linkType) {
		this.linkType = linkType;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public void setOutline(List<BlogItem> outline) {
		this.outline = outline;
	}
	public void setOutlineJson(String outlineJson) {
		this.outlineJson = outlineJson;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public void setPraised(Boolean isPraised) {
		this.isPraised = isPraised;
	}
	public void setRecommend(Boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	public void setRichText(String richText) {
		this.richText = richText;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSinger(Singer singer) {
		this.singer = singer;
	}
	public void setSingerId(Long singerId) {
		this.singerId = singerId;
	}
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	public void setSongId(Long songId) {
		this.songId = songId;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public void setTabType(TabType tabType) {
		this.tabType = tabType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(BlogType type) {
		this.type = type;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	/**
	 * Sets only the object; userId keeps its old value.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	

	
}
