/*
 * Extends the JPush JCommonService unchanged, adding no fields or methods.
 */
package com.tallavia.guitarmusic.service;

import cn.jpush.android.service.JCommonService;

public class MyJPushService extends JCommonService {
}
