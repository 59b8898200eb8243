/*
 * Chooses an interstitial ad network for a named position taken from AdvConfigManager and starts
 * one ad. showInterAd returns false when ParamsHolder.isAdvClose is set or the position has no ad
 * id. Otherwise it returns true and hands off to showGdtAd for channel 0 or CsjInterstitialAdUtil
 * for channel 1, so true only means a request was started. showGdtAd creates a
 * UnifiedInterstitialAD, applies video options through setVideoOption and getVideoPlayPolicy, and
 * loads it. Its listener shows the ad on receipt, destroys it on close, and reports load, failure
 * and click events to MobclickAgent.
 */
package com.garvorio.base.adv;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.garvorio.base.bean.AdvPosition;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InterAdUtil {
    /**
     * Shared by all calls: every showGdtAd replaces it. Each listener acts on the instance made
     * with it.
     */
    public static UnifiedInterstitialAD interstitialAD;

    /**
     * Maps an AutoPlayPolicy to the number passed to setVideoPlayPolicy: ALWAYS gives 1, NEVER
     * gives 2, WIFI gives 1 when Wi-Fi is connected and 2 otherwise, and any other value gives 0.
     * For example, WIFI on a phone using only mobile data gives 2.
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        if (autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
            return 1;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo(TYPE_WIFI) may return null, which is handled the same as a Wi-Fi
            // network that is not connected.
            NetworkInfo activeNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                return 1;
            } else {
                return 2;
            }
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.NEVER) {
            return 2;
        }
        return 0;
    }

    public static void setVideoOption(Context context, UnifiedInterstitialAD ad) {
        VideoOption.Builder builder=new VideoOption.Builder();
        builder.build();
        // The options always use ALWAYS with muted autoplay and a muted detail page, so the policy
        // passed below is always 1 here.
        VideoOption videoOption=builder.setAutoPlayMuted(true).setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).setDetailPageMuted(true).build();
        ad.setVideoOption(videoOption);
        //设置视频后验信息的最小值，单位为s
        ad.setMinVideoDuration(2);
        //设置视频后验信息的最大值，单位为s
        ad.setMaxVideoDuration(30);
        //设置广告视频播放策略（会复写setVideoOption的后验参数）
        ad.setVideoPlayPolicy(getVideoPlayPolicy(videoOption.getAutoPlayPolicy(), context));
    }

    /**
     * For a channel other than 0 or 1 the result is still true, yet no request is made.
     */
    public static  boolean showInterAd(final Activity activity, String positionName){
        if(ParamsHolder.isAdvClose){
            return false;
        }
        boolean result=false;
        AdvPosition advPosition=AdvConfigManager.getInstance(activity).getAdvPositionByName(positionName);
        // A missing position and an empty ad id are both treated as having no ad.
        if(advPosition==null || TextUtils.isEmpty(advPosition.getAdId())){
            result=false;
        }else {
            result=true;
            //0 广点通   1 穿山甲
            if(advPosition.getChannel()==0){
                showGdtAd(activity,advPosition);
            }else if(advPosition.getChannel()==1){
                new CsjInterstitialAdUtil(activity,advPosition.getAdId()).showAd();
            }
        }
        return result;
    }



    public static void showGdtAd(final Activity activity,final AdvPosition advPosition) {
        // The one-element array lets the anonymous listener reach an ad that can only be created
        // after the listener exists. A captured local variable must be effectively final, so it
        // could not be assigned later.
        final UnifiedInterstitialAD[] ad = new UnifiedInterstitialAD[1];
        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {

                // Any exception from showing or reporting is printed and caught here, so this
                // callback does not throw back into the SDK.
                try {
                    if (ad[0] != null) {
                        // getPopWindown returns a Boolean, so the null check avoids unboxing null;
                        // only an explicit true uses the popup form.
                        if (advPosition.getPopWindown() != null && advPosition.getPopWindown() == true)// 弹窗显示插屏
                            ad[0].showAsPopupWindow();
                        else
                            ad[0].show();
                    }

                    Log.e("GDT", "inter ad onADReceive");

                    Map<String ,String> params=new HashMap<>();
                    params.put("brand", CommonUtil.getDeviceBrand());
                    params.put("phone",CommonUtil.getSystemModel());
                    params.put("sysversion",CommonUtil.getSystemVersion());
                    params.put("advid",advPosition.getAdId());
                    MobclickAgent.onEvent(activity, "load_inter_success",params);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e("GDT", "inter ad  onNoAD " + error.getErrorMsg());
                Map<String ,String> params=new HashMap<>();
                params.put("code",""+error.getErrorCode());
                params.put("msg",error.getErrorMsg());
                params.put("brand",CommonUtil.getDeviceBrand());
                params.put("phone",CommonUtil.getSystemModel());
                params.put("sysversion",CommonUtil.getSystemVersion());
                params.put("advid",advPosition.getAdId());
                MobclickAgent.onEvent(activity, "load_inter_fail",params);
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                Log.e("GDT", "inter ad onADClosed");

                // The static field is not cleared, so it may still point at the destroyed ad until
                // the next showGdtAd.
                if (ad[0] != null) {
                    ad[0].destroy();
                }
            }

            @Override
            public void onADClicked() {
                Map<String ,String> params=new HashMap<>();
                params.put("brand",CommonUtil.getDeviceBrand());
                params.put("phone",CommonUtil.getSystemModel());
                params.put("sysversion",CommonUtil.getSystemVersion());
                params.put("advid",advPosition.getAdId());
                MobclickAgent.onEvent(activity, "inter_clicked",params);
                // Records the same click time as the click handler in CsjInterstitialAdUtil.
                SharePreferrencUtils. getInstance(activity).saveLastSplashTime();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
            }

        };

        // The new ad goes into both the array slot the listener reads and the static field used
        // for option setup and loading.
        interstitialAD = ad[0] = new UnifiedInterstitialAD(activity, advPosition.getAdId(), listener );
        setVideoOption(activity,interstitialAD);
        // loadAD is asynchronous; the ad appears later from onADReceive, not from this call.
        interstitialAD.loadAD();
    }
}
