/*
 * Acts as the app's Application: it installs MultiDex, gives each non-main process its own WebView
 * data directory, and returns early in processes whose names contain ":gtpwebview" or ":pushcore"
 * on API 28 and up. In other processes onCreate stores the context, records first use time,
 * pre-initialises Umeng analytics and tracks foreground and background through an activity start
 * counter. On each return to the foreground after the first launch it may show a splash or
 * interstitial ad and logs an analytics event bucketing the time spent away. initApplication does
 * the full analytics, ad and push setup separately, so a caller must invoke it after onCreate.
 */
package com.garvorio.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.garvorio.base.bean.AdvConfig;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class SltzBaseApplication extends Application {
    /**
     * Number of activities started but not yet stopped in this process; going from 0 to 1 marks a
     * return to the foreground and from 1 to 0 a move to the background.
     */
    public int activityStartCount = 0;
    /**
     * Stays true until the first move to the background, so the initial launch neither shows the
     * return ad nor logs the event.
     */
    public boolean isFirstStart = true;
    /**
     * Time of the last move to the background, set in onActivityStopped; until then it holds the
     * time the application object was built.
     */
    public long toBackTime = System.currentTimeMillis();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context exists before the extra dex files are loaded.
        MultiDex.install(this);
    }

    /**
     * Unlike onCreate, which only pre-initialises Umeng, this completes its setup and starts the
     * ad SDK; push and IM setup go to a worker thread.
     */
    public void initApplication() {
        final Context context = getApplicationContext();
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 配置场景统计的采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


        // 初始化广告总SDK
        AdvConfigManager.getInstance(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Push init starts a second after initApplication on its own thread; an
                    // interrupt only prints the trace and init still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long start = System.currentTimeMillis();
                JPushInterface.init(context);
                Log.e("peace", ">>>>> JPushInterface init cost time=" + (System.currentTimeMillis() - start));
                // 极光IM初始化
                JMessageClient.init(context.getApplicationContext());
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called before the process check so child processes also get their own WebView directory.
        initWebView();

        try {
            // On API 28 and up, returning here in the WebView or push child process skips
            // everything below, including the lifecycle callbacks, so those processes track no
            // foreground state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                Log.e("peace", "processName=" + processName);
                if (processName.contains(":gtpwebview")||processName.contains(":pushcore")) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConstantManager.context = this;
        SharePreferrencUtils.getInstance(this).saveFirstUseTime();

        //友盟预请求sdk
        UMConfigure.preInit(this, CommonUtil.getAppMetaData(this, "UMENG_APPKEY"), CommonUtil.getAppMetaData(this, "UMENG_CHANNEL"));

        // 监听后台切到前台的
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
                if (activityStartCount == 1) {
                    Log.e("MyApplication", ">>>>>>>>>>>>从后台切到前台 ");
                    // Threshold in seconds, 10 when no config has loaded; with 10, a 12 s absence
                    // gives 12000 > 10000 and may show an ad, while 8 s does not.
                    int advTime = AdvConfigManager.advConfig == null ? 10 : AdvConfigManager.advConfig.getBackToFrontAdvTime();
                    Log.e("MyApplication", "appBackToFrontAdvTime =  " + advTime);
                    if (!isFirstStart && System.currentTimeMillis() - toBackTime > advTime * 1000) {
                        if (!ParamsHolder.isAdvClose) {
                            boolean isExclude = false;
                            String[] excludes = ConstantManager.getInstance().
                                    getBackToFrontExcludeActivities();
                            for (String exclude : excludes) {
                                // Matches when an exclude entry contains the activity's local
                                // class name as a substring, not only on exact equality.
                                if (exclude.contains(activity.getLocalClassName())) {
                                    isExclude = true;
                                    break;
                                }
                            }
                            if (!isExclude) {
                                AdvConfigManager.getInstance(getApplicationContext()).startSpalshOrStartInterAd(activity,true);
                            }
                        }
                    }
                    if(!isFirstStart) {
                        Map<String, String> map = new HashMap<>();
                        map.put("brand", CommonUtil.getDeviceBrand());
                        map.put("phone", CommonUtil.getSystemModel());
                        map.put("sysversion", CommonUtil.getSystemVersion());
                        // Buckets the time away: 37 s gives 37000/10000 = 3, so "30-40s"; 7 min
                        // gives 7, so "7-8m"; 2.5 h gives 2, so "2-3h"; a day or more uses the
                        // fixed label.
                        long duration = System.currentTimeMillis() - toBackTime;
                        String msg;
                        if(duration<5*60*1000){
                            long minus = duration/(1000*10);
                            msg =  minus*10 +"-"+(minus+1)*10 +"s";
                        }else if(duration<30*60*1000){
                            long minus = duration/(1000*60);
                            msg =  minus +"-"+(minus+1) +"m";
                        }else if(duration<24*60*60*1000){
                            long minus = duration/(1000*60*60);
                            msg =  minus +"-"+(minus+1) +"h";
                        }else{
                            msg =  "大于1天";
                        }
                       Log.e("MyApplication", "msg= "+msg );
                        map.put("msg", msg);
                        MobclickAgent.onEvent(activity, "back_to_front", map);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                // The first time the count reaches zero clears isFirstStart, so every later return
                // to the foreground is measured from here.
                if (activityStartCount == 0) {
                    isFirstStart = false;
                    toBackTime = System.currentTimeMillis();
                    Log.e("MyApplication", "--------------------------从前台切到后台 ");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        //android 7.0 file uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Android 28 and up forbids several processes sharing one WebView data directory, so any
     * process whose name differs from the package gets a suffix of its process name; the main
     * process keeps the default.
     */
    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            final String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
