package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 关注的用户. No member is read by the app so far.
 */
public class UserCare extends Identity {
}
