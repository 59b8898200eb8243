/*
 * Stores one user's message-notification switches, each with a getter and a setter. Each switch is
 * a Boolean, so it can be true, false or null when unset. Callers that treat a switch as a
 * primitive must check for null before unboxing.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

public class UserSetting extends Identity {

	public Long userId;
	public Boolean messageAtMeOn;//at我的消息通知
	public Boolean messageCommentOn;//评论消息通知
	public Boolean messageCareOn;//关注消息通知
	public Boolean messagePraiseOn;//赞消息通知
	public Boolean messageCareBlogOn; //关注博客消息通知

	public Boolean getMessageAtMeOn() {
		return messageAtMeOn;
	}

	public Boolean getMessageCareBlogOn() {
		return messageCareBlogOn;
	}

	public Boolean getMessageCareOn() {
		return messageCareOn;
	}

	public Boolean getMessageCommentOn() {
		return messageCommentOn;
	}

	public Boolean getMessagePraiseOn() {
		return messagePraiseOn;
	}

	public Long getUserId() {
		return userId;
	}

	/**
	 * Setters store the argument as given, including null, with no check.
	 */
	public void setMessageAtMeOn(Boolean messageAtMeOn) {
		this.messageAtMeOn = messageAtMeOn;
	}

	public void setMessageCareBlogOn(Boolean messageCareBlogOn) {
		this.messageCareBlogOn = messageCareBlogOn;
	}

	public void setMessageCareOn(Boolean messageCareOn) {
		this.messageCareOn = messageCareOn;
	}

	public void setMessageCommentOn(Boolean messageCommentOn) {
		this.messageCommentOn = messageCommentOn;
	}

	public void setMessagePraiseOn(Boolean messagePraiseOn) {
		this.messagePraiseOn = messagePraiseOn;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
