/*
 * Shows a splash ad from the com.qq.e SplashAD SDK in a container and then finishes. startMe turns
 * a position name into an ad id through AdvConfigManager and launches the screen. onCreate
 * finishes at once if that id is empty; otherwise it sets the layout and logo, and fetchSplashAD
 * creates a SplashAD that fetches the ad into the container, with this activity as its listener.
 * canJump, switched by onPause and onResume, and next() finish the screen only when it is in the
 * foreground. isDestoryed keeps finish() from being called twice.
 */
package com.garvorio.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.garvorio.base.R;
import com.garvorio.base.bean.AdvPosition;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseAppCompatActivity implements SplashADZoomOutListener {
    public static final String TAG = "peace";
    public static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * fetchAndShowIn places the ad inside this view, so it must be found before showAdv runs.
     */
    public ViewGroup container;

    /**
     * A placeholder image that onADPresent hides once the ad is on screen.
     */
    public ImageView splashHolder;
    public String adId;
    public ImageView appLogoImg;


    /**
     * Trace: the first onResume sees false and sets it to true. A dismissal while the screen is in
     * front then finishes it. If a click opened another screen, onPause sets it to false, and a
     * dismissal only sets it back to true. The next onResume sees true and finishes.
     */
    public boolean canJump = false;

    public int timeDown = 5;

    //是否是切换前台和后台的时候跳转开屏广告
    public boolean backToFront = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        Log.e(TAG, "splash activiyt onCreate ---------------------->>>>>>>>>>>>>>>>>>>>>");
        super.onCreate(bundle);

        adId = getIntent().getStringExtra("adId");
        backToFront = getIntent().getBooleanExtra("backToFront", false);

        // startMe passes a null id when the position is not found. Returning here skips
        // setContentView, so no view lookups or ad requests run.
        if (TextUtils.isEmpty(adId)) {
            goToMainActivityIfNotDestory();
            return;
        }


        setContentView(R.layout.sltz_base_activity_splash);
        appLogoImg = findViewById(R.id.appLogoImg);

        try {
            // Same reflection lookup of splash_logo in the R class of the package that
            // ConstantManager names; any failure is printed and the image is left as the layout
            // set it.
            Class clazz = Class.forName(ConstantManager.getInstance().getrPackageName() + ".R$drawable");
            appLogoImg.setImageResource(clazz.getDeclaredField("splash_logo").getInt(clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
        container = findViewById(R.id.splash_container);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        // Must run after container is found, because the fetch shows the ad inside it.
        showAdv();
    }


    /**
     * 是否destory
     */
    public boolean isDestoryed = false;

    /**
     * The flag makes finish() run only once, even when both the dismissal path and the failure
     * path reach this method.
     */
    public void goToMainActivityIfNotDestory() {
        if (!isDestoryed) {
            isDestoryed = true;
            finish();
        }
    }

    /**
     * 先显示广告
     */
    private void showAdv() {
        loadTencentAd();
    }

    private void loadTencentAd() {
        Log.e("peace", "splashId=" + adId);
        // This activity is passed as both the activity that shows the ad and its listener.
        fetchSplashAD(this, container, adId, this, 0);
    }

    /**
     * 拉取开屏广告并展示。
     *
     * @param activity             展示广告的activity
     * @param adContainer          展示广告的大容器
     * @param adId                 广告位ID
     * @param adListener           广告状态监听器
     * @param fetchDelay           拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, String adId, SplashADListener adListener, int fetchDelay) {
        splashAD = new SplashAD(activity, adId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    public SplashAD splashAD;

    @Override
    public void onDestroy() {
        // Set before super so that callbacks arriving after destruction do not call finish()
        // again.
        isDestoryed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reaching this with true means the ad was dismissed while the screen was paused, so it
        // closes now.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as in the background, so a dismissal waits for the next onResume.
        canJump = false;
    }

    /**
     * 设置一个变量来控制当前开屏页面是否可以跳转，当开屏广告为普链类广告时，点击屏幕会打开一个广告落地页，此时开发者还不能打开自己的App主页。当从广告落地页返回以后，
     * 才可以跳转到开发者自己的App主页；当开屏广告是App类广告时只会下载App。
     */

    private void next() {
        // When the screen is in front this finishes it. Otherwise it only records that the next
        // onResume may finish it.
        if (canJump) {
            goToMainActivityIfNotDestory();
        } else {
            canJump = true;
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks Back and Home key presses as handled, so the default Back action,
        // which would finish the activity, does not run while the ad is shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 开屏广告加载成功回调
     *
     * @param expireTimestamp 广告有效截止时间
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // INVISIBLE keeps the placeholder's space in the layout while the ad is shown.
        splashHolder.setVisibility(View.INVISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("brand", CommonUtil.getDeviceBrand());
        map.put("phone", CommonUtil.getSystemModel());
        map.put("sysversion", CommonUtil.getSystemVersion());
        // backToFront only picks the event name; the brand, model and system version are sent
        // either way.
        if (backToFront)
            MobclickAgent.onEvent(this, "load_splash_back2front_success", map);
        else
            MobclickAgent.onEvent(this, "load_splash_success", map);

    }

    /**
     * 广告被点击时调用。
     */
    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");

        Map<String, String> map = new HashMap<>();
        map.put("brand", CommonUtil.getDeviceBrand());
        map.put("phone", CommonUtil.getSystemModel());
        map.put("sysversion", CommonUtil.getSystemVersion());
        MobclickAgent.onEvent(this, "splash_clicked", map);
    }

    @Override
    public void onADExposure() {
    }

    /**
     * 设置是否支持开屏zoomout特性。
     *
     * @return 是否支持开屏zoomout特性。
     */
    @Override
    public boolean isSupportZoomOut() {
        // Zoom-out is turned off, and the two zoom-out callbacks below do nothing.
        return false;
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onZoomOutPlayFinish() {
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
    }

    /**
     * 广告消失时调用。
     */
    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // Dismissal goes through next() so that the screen does not close while a clicked ad's
        // other screen is in front.
        next();
    }

    /**
     * 广告加载失败时调用，详细的错误说明请参见{@link AdError}。
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.e(TAG, "LoadSplashADFail, splashId eCode=" + adError.getErrorCode() + " " + adError.getErrorMsg());
        // finish() does not stop this method, so the failure event is still sent.
        goToMainActivityIfNotDestory();

        //输出失败的信息
        Map<String, String> map = new HashMap<>();
        map.put("code", adError.getErrorCode() + "");
        map.put("msg", adError.getErrorMsg());
        map.put("brand", CommonUtil.getDeviceBrand());
        map.put("phone", CommonUtil.getSystemModel());
        map.put("sysversion", CommonUtil.getSystemVersion());
        if (backToFront)
            MobclickAgent.onEvent(this, "load_splash_back2front_fail", map);
        else
            MobclickAgent.onEvent(this, "load_splash_fail", map);
    }

    public static void startMe(Context context, String positionName, boolean backToFront) {
        Intent intent = new Intent(context, SplashActivity.class);
        // The screen reads the ad id of the position.
        AdvPosition position = AdvConfigManager.getInstance(context).getAdvPositionByName(positionName);
        // A missing position puts a null "adId" extra, and onCreate then finishes straight away.
        intent.putExtra("adId", position == null ? null : position.getAdId());
        intent.putExtra("backToFront", backToFront);
        context.startActivity(intent);
    }

}
