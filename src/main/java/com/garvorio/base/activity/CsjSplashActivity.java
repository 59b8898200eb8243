/*
 * Shows a full-screen splash ad from the TTAdSdk ad network and then closes itself, so whatever
 * screen lies beneath it shows again. onCreate reads the ad id and flags from the launching
 * Intent, sets the layout and logo, creates the ad loader, and then loadSplashAd requests the ad
 * with a 3000 ms timeout. The end paths are a load error, a timeout, a skip, the end of the
 * countdown, a missing view, and a resume after the activity was stopped. Each of them goes
 * through goToMainActivity, which only calls finish(). Load results and clicks are sent to
 * MobclickAgent, and backToFront selects the event names.
 */
package com.garvorio.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.garvorio.base.R;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CsjSplashActivity extends Activity {
    public static final String TAG = "SplashActivity";

    //开屏广告加载超时时间,这里设置了3000ms
    public static final int AD_TIME_OUT = 3000;
    /**
     * Set first from the "adId" extra and then replaced in getExtraInfo by a non-empty
     * "splash_rit" extra.
     */
    public String mCodeId;
    /**
     * Chooses between setExpressViewAcceptedSize and setImageAcceptedSize when the AdSlot is
     * built.
     */
    public boolean mIsExpress = false; //是否请求模板广告
    public boolean mIsHalfSize = false; //是否自定义开屏的大小
    public FrameLayout mSplashContainer;
    /**
     * Set in onStop and read in onResume, so that returning to this screen after it was fully
     * hidden closes it.
     */
    public boolean mForceGoMain;//判断是否强制跳转到主页面

    /**
     * Must be created before loadSplashAd runs, because the load is made through it.
     */
    public TTAdNative mTTAdNative;
    public TTSplashAd mSplashAd;
    public SplashClickEyeListener mSplashClickEyeListener;

    public ImageView appLogoImg;

    //是否是从background切换到active的时候加载的
    public boolean backToFront = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a starting value; getExtraInfo may override it before the ad is requested.
        mCodeId = getIntent().getStringExtra("adId");

        backToFront = getIntent().getBooleanExtra("backToFront", false);


        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.sltz_base_activity_splash_ks);
        appLogoImg = findViewById(R.id.appLogoImg);

        try {
            // The logo drawable is looked up by reflection in the R class of the package that
            // ConstantManager names. If the class or the splash_logo field is missing, the
            // exception is printed and the image is left as the layout set it.
            Class clazz = Class.forName(ConstantManager.getInstance().getrPackageName() + ".R$drawable");
            appLogoImg.setImageResource(clazz.getDeclaredField("splash_logo").getInt(clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }


        mSplashContainer = (FrameLayout) findViewById(R.id.splash_ad_container);

        //创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        //解析参数
        getExtraInfo();
        //请求广告
        loadSplashAd();
    }

    /**
     * 解析参数
     */
    private void getExtraInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // An absent or empty value keeps the earlier id. For example, adId "A" with splash_rit ""
        // stays "A", and adId "A" with splash_rit "B" becomes "B".
        String codeId = intent.getStringExtra("splash_rit");
        if (!TextUtils.isEmpty(codeId)) {
            mCodeId = codeId;
        }
        mIsExpress = intent.getBooleanExtra("is_express", false);
        mIsHalfSize = intent.getBooleanExtra("is_half_size", false);
        // The field is declared lower in the class, which Java allows.
        mIsSplashClickEye = intent.getBooleanExtra("is_splash_click_eye", false);
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Both branches ask for 1080 by 1920. They differ only in whether the size is given as an
        // express view size or an image size.
        AdSlot adSlot = null;
        if (mIsExpress) {
            //模板广告需要传入期望广告view的宽、高
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setExpressViewAcceptedSize(1080.0F, 1920.0F)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.valueOf(message));
                // finish() does not stop this method, so the failure event below is still sent
                // after the screen starts closing.
                goToMainActivity();

                //输出失败的信息
                Map<String, String> map = new HashMap<>();
                // Appending "" turns the int error code into the String the map needs.
                map.put("code", code + "");
                map.put("msg", message);
                map.put("brand", CommonUtil.getDeviceBrand());
                map.put("phone", CommonUtil.getSystemModel());
                map.put("sysversion", CommonUtil.getSystemVersion());
                // backToFront only picks the event name; the map sent is the same either way.
                if (backToFront)
                    MobclickAgent.onEvent(CsjSplashActivity.this, "load_splash_b2f_fail_csj", map);
                else
                    MobclickAgent.onEvent(CsjSplashActivity.this, "load_splash_fail_csj", map);
            }

            @MainThread
            @Override
            public void onTimeout() {
                // A timeout closes the screen without sending any analytics event.
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                mSplashAd = ad;
                View splashView = ad.getSplashView();
                initSplashClickEyeData(mSplashAd, splashView);
                // Both sizes show the view in the container, which leaves the logo below it. A view
                // is never attached to an activity that is already finishing. A null view or
                // container also ends the splash.
                if (splashView != null && mSplashContainer != null && !CsjSplashActivity.this.isFinishing()) {
                    mSplashContainer.setVisibility(View.VISIBLE);
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                } else {
                    goToMainActivity();
                }

                //设置广告互动监听回调
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        Map<String, String> map = new HashMap<>();
                        map.put("brand", CommonUtil.getDeviceBrand());
                        map.put("phone", CommonUtil.getSystemModel());
                        map.put("sysversion", CommonUtil.getSystemVersion());
                        MobclickAgent.onEvent(CsjSplashActivity.this, "splash_clicked_csj", map);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    // hasShow becomes true on the first onDownloadActive and then stays true; the
                    // other download callbacks do nothing.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        public boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }

                // This success event is sent even when the view or container was null and
                // goToMainActivity already ran above.
                Map<String, String> map = new HashMap<>();
                map.put("brand", CommonUtil.getDeviceBrand());
                map.put("phone", CommonUtil.getSystemModel());
                map.put("sysversion", CommonUtil.getSystemVersion());
                if (backToFront)
                    MobclickAgent.onEvent(CsjSplashActivity.this, "load_splash_b2f_success_csj", map);
                else
                    MobclickAgent.onEvent(CsjSplashActivity.this, "load_splash_success_csj", map);

            }
        }, AD_TIME_OUT);


    }

    private void initSplashClickEyeData(final TTSplashAd splashAd, final View splashView) {

    }


    @Override
    public void onResume() {
        // The first onResume sees false and keeps the ad. After onStop, for example when a clicked
        // ad opened another screen, the next onResume finishes this one.
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // No other activity is started here; closing this one reveals the screen beneath it.
        finish();
    }

    /**
     * Set by getExtraInfo from the "is_splash_click_eye" extra.
     */
    public boolean mIsSplashClickEye = false;

    /**
     * Holds the ad, its container and the activity. The activity is held through a SoftReference,
     * so the listener alone does not keep it from being collected. The animation-start hook runs
     * startSplashAnimationStart only when the listener was built with isFromSplashClickEye true.
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {
        public boolean mIsFromSplashClickEye = false;
        public TTSplashAd mSplashAd;
        public SoftReference<Activity> mActivity;
        public View mSplashContainer;

        public SplashClickEyeListener(
                Activity activity,
                TTSplashAd splashAd,
                View splashContainer,
                boolean isFromSplashClickEye) {
            this.mActivity = new SoftReference<>(activity);
            this.mSplashAd = splashAd;
            this.mSplashContainer = splashContainer;
            this.mIsFromSplashClickEye = isFromSplashClickEye;
        }

        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            // Returns false whatever value the SDK passes in.
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            if (mIsFromSplashClickEye) {
                startSplashAnimationStart();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
        }

        private void finishActivity() {
            // If the activity has already been collected, this returns without doing anything.
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().finish();
        }

        private void startSplashAnimationStart() {

        }
    }
}
