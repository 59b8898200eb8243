package com.tallavia.guitarmusic.application;

import com.garvorio.base.application.SltzBaseApplication;

/**
 * The app's Application (named in the manifest). Start-up, the deferred SDK init that MainActivity
 * calls (initApplication) and the back-to-front ads all come from SltzBaseApplication.
 */
public class MyApplication extends SltzBaseApplication {
}
