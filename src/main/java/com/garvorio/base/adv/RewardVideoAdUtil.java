/*
 * Shows a rewarded video from one of two ad networks, GDT or CSJ, chosen by the channel of a
 * configured ad position. Load, click, reward, close and error events go to the caller's
 * OnRewardVideoListener and also to analytics events tagged with device brand, model and system
 * version. showRewardVideoAd looks up the position by name and dispatches, and each network path
 * shows its ad as soon as loading succeeds. Clicks and granted rewards call saveRewardPlayedToday,
 * and shouldPlayReward checks getRewardPlayedToday along with a daily free-use count. Within this
 * class, the static gdtRewardVideoAD field is the only state kept between calls.
 */
package com.garvorio.base.adv;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.garvorio.base.bean.AdvPosition;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAdUtil {

    /**
     * Holds the most recent GDT ad until it closes or fails to load. Each showGdtRewardVideo call
     * replaces it.
     */
    public static RewardVideoAD gdtRewardVideoAD;

    /**
     * Loads a CSJ rewarded video for the position's ad id and shows it from onRewardVideoAdLoad.
     * No reference to the ad is kept, so it lives only inside the SDK callbacks. The listener may
     * be null, and each callback checks it before use.
     */
    public static void showCsjRewardVideo(Activity activity, AdvPosition advPosition, OnRewardVideoListener listener) {
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advPosition.getAdId()) //广告位id
                .setRewardName("谱币") //奖励的名称
                .setRewardAmount(10)   //奖励的数量
                .setExpressViewAcceptedSize(500, 500)//期望模板广告view的size
                .setUserID("tag123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure reaches the caller only as onRewardVideoError; the code and
                // message go to the log and the analytics event.
                if (listener != null) {
                    listener.onRewardVideoError();
                }
                Log.e("peace", "showCsjRewardVideo onError " + code + " " + message);
                Map<String, String> maps = new HashMap<>();
                maps.put("code", "" + code);
                maps.put("msg", message);
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                maps.put("advid",advPosition.getAdId());
                MobclickAgent.onEvent(activity, "load_reward_fail_csj", maps);
            }

            //视频资源缓存完成的回调
            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e("peace", "showCsjRewardVideo onRewardVideoCached ");
            }

            //视频广告加载完成的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The interaction listener is set before showRewardVideoAd so the show, click,
                // close and reward callbacks of this showing are received.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        //广告展示
                        Log.e("peace", "showCsjRewardVideo onAdShow ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告的下载bar点击回调
                        if (listener != null) {
                            // A click on the download bar notifies the caller and also calls
                            // saveRewardPlayedToday, the same preferences state whose
                            // getRewardPlayedToday shouldPlayReward checks.
                            listener.onRewardClicked();
                        }
                        Log.e("peace", "showCsjRewardVideo onRewardVideoCached ");
                        Map<String, String> maps = new HashMap<>();
                        maps.put("brand", CommonUtil.getDeviceBrand());
                        maps.put("phone", CommonUtil.getSystemModel());
                        maps.put("sysversion", CommonUtil.getSystemVersion());
                        MobclickAgent.onEvent(activity, "reward_clicked_csj", maps);
                        SharePreferrencUtils.getInstance(activity).saveRewardPlayedToday();
                    }

                    @Override
                    public void onAdClose() {
                        //广告关闭
                        if (listener != null) {
                            listener.onRewardVideoAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕

                    }

                    @Override
                    public void onVideoError() {
                        // A playback failure is reported to the caller as a close, not as an
                        // error, so the caller gets the same end event as when the user closes the
                        // ad.
                        if (listener != null) {
                            listener.onRewardVideoAdClose();
                        }
                        Log.e("peace", "showCsjRewardVideo onVideoError ");
                        //视频播放失败
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // A reward the network failed to verify is not granted.
                        if (!rewardVerify) {
                            return;
                        }
                        //获取奖励
                        if (listener != null) {
                            listener.onGetReward();
                        }
                        Log.e("peace", "showCsjRewardVideo onRewardVerify " + rewardAmount + "  " + rewardName + " " + errorCode + " " + errorMsg);
                        Map<String, String> maps = new HashMap<>();
                        maps.put("brand", CommonUtil.getDeviceBrand());
                        maps.put("phone", CommonUtil.getSystemModel());
                        maps.put("sysversion", CommonUtil.getSystemVersion());
                        MobclickAgent.onEvent(activity, "reward_get_csj", maps);
                        SharePreferrencUtils.getInstance(activity).saveRewardPlayedToday();
                    }

                    @Override
                    public void onSkippedVideo() {
                        //用户跳过了视频
                    }
                });
                //加载完成后直接展示广告
                ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");

                // The load-success event is sent right after showRewardVideoAd is called, not when
                // the video finishes.
                Map<String, String> maps = new HashMap<>();
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                MobclickAgent.onEvent(activity, "load_reward_success_csj", maps);
            }
        });
    }

    /**
     * Creates the GDT ad, stores it in gdtRewardVideoAD, then starts loading. Showing happens
     * later in onADLoad, on the ad created here.
     */
    public static void showGdtRewardVideo(Activity activity, AdvPosition advPosition, OnRewardVideoListener listener) {
        // A one-element array lets the listener below refer to the ad created by the same
        // statement that passes that listener in. A local assigned by that statement could not be
        // read inside the listener, because it is not yet definitely assigned there.
        final RewardVideoAD[] ad = new RewardVideoAD[1];
        gdtRewardVideoAD = ad[0] = getGdtRewardVideoAD(activity, advPosition.getAdId(), new RewardVideoADListener() {
            /**
             * 激励视频广告页面展示
             */
            @Override
            public void onADExpose() {
                Log.e("peace", "showGdtRewardVideo onADExpose");
            }

            /**
             * 激励视频广告被点击
             */
            @Override
            public void onADClick() {
                if (listener != null) {
                    listener.onRewardClicked();
                }
                Log.e("peace", "showGdtRewardVideo onADClick");
                Map<String, String> maps = new HashMap<>();
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                maps.put("advid",advPosition.getAdId());
                MobclickAgent.onEvent(activity, "reward_clicked_gdt", maps);
                SharePreferrencUtils.getInstance(activity).saveRewardPlayedToday();
            }

            /**
             * 激励视频广告被关闭
             */
            @Override
            public void onADClose() {
                if (listener != null) {
                    listener.onRewardVideoAdClose();
                }
                // Clears the shared field only if it still holds this ad, so closing an older ad
                // does not drop a newer one started by a later call.
                if (gdtRewardVideoAD == ad[0]) {
                    gdtRewardVideoAD = null;
                }
                Log.e("peace", "showGdtRewardVideo onADClose");
            }

            /**
             * 激励视频广告视频缓存完成
             */
            @Override
            public void onVideoCached() {
                Log.e("peace", "showGdtRewardVideo onVideoCached");
            }

            /**
             * 激励视频广告播放完毕
             */
            @Override
            public void onVideoComplete() {
                Log.e("peace", "showGdtRewardVideo onVideoComplete");
            }

            /**
             * 广告加载成功
             */
            @Override
            public void onADLoad() {
                // showAD acts on the ad this load belongs to, even after a later
                // showGdtRewardVideo call has replaced gdtRewardVideoAD.
                Log.e("peace", "showGdtRewardVideo onADLoad");
                //在成功加载广告后进行广告展示
                ad[0].showAD();
                Map<String, String> maps = new HashMap<>();
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                MobclickAgent.onEvent(activity, "load_reward_success_gdt", maps);
            }

            /**
             * 广告颁发奖励
             */
            @Override
            public void onReward(Map<String, Object> map) {
                // The map from the SDK is not read: each onReward call notifies the caller and
                // calls saveRewardPlayedToday.
                if (listener != null) {
                    listener.onGetReward();
                }
                Log.e("peace", "showGdtRewardVideo onReward");
                Map<String, String> maps = new HashMap<>();
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                maps.put("advid", advPosition.getAdId());
                MobclickAgent.onEvent(activity, "reward_get_gdt", maps);
                SharePreferrencUtils.getInstance(activity).saveRewardPlayedToday();
            }

            /**
             * 激励视频广告加载失败
             */
            @Override
            public void onError(AdError adError) {
                Log.e("peace", "showGdtRewardVideo onError");
                Map<String, String> maps = new HashMap<>();
                maps.put("code", "" + adError.getErrorCode());
                maps.put("msg", adError.getErrorMsg());
                maps.put("brand", CommonUtil.getDeviceBrand());
                maps.put("phone", CommonUtil.getSystemModel());
                maps.put("sysversion", CommonUtil.getSystemVersion());
                maps.put("advid", advPosition.getAdId());
                MobclickAgent.onEvent(activity, "load_reward_fail_gdt", maps);
                if (listener != null) {
                    listener.onRewardVideoError();
                }
                if (gdtRewardVideoAD == ad[0]) {
                    gdtRewardVideoAD = null;
                }
            }

            /**
             * 激励视频广告页面展示
             */
            @Override
            public void onADShow() {
                Log.e("peace", "showGdtRewardVideo onADShow");
            }
        });
        //调用 loadAD 进行广告数据拉取。
        ad[0].loadAD();
    }


    /**
     * Returns false, and requests nothing, when no position has that name or its ad id is empty;
     * otherwise returns true. Channel 0 goes to GDT and 1 to CSJ, while any other channel requests
     * nothing yet still returns true. So true does not mean a video played or a reward was earned.
     */
    public static boolean showRewardVideoAd(Activity activity, String name, OnRewardVideoListener listener) {
        AdvPosition advPosition = AdvConfigManager.getInstance(activity).getAdvPositionByName(name);
        if (advPosition != null && !TextUtils.isEmpty(advPosition.getAdId())) {
            if (advPosition.getChannel() == 0) {
                showGdtRewardVideo(activity, advPosition, listener);
            } else if (advPosition.getChannel() == 1) {
                showCsjRewardVideo(activity, advPosition, listener);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a GDT ad without loading it; the caller must call loadAD and show it only after
     * onADLoad. isMuted is true, so false is passed as the fourth constructor argument. The
     * server-side verification options are built with no values set.
     */
    public static RewardVideoAD getGdtRewardVideoAD(Context context, String id, RewardVideoADListener listener) {
        boolean isMuted = true;
        RewardVideoAD rewardVideoAD = new RewardVideoAD(context, id, listener, !isMuted);
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().build();
        rewardVideoAD.setServerSideVerificationOptions(options);
        return rewardVideoAD;
    }

    /**
     * Returns true only when ParamsHolder.isAdvClose is false, today's free-use count has reached
     * the configured free allowance, getRewardPlayedToday is false, and the named position exists
     * with a non-empty ad id.
     */
    public static boolean shouldPlayReward(Activity activity, String name) {
        boolean flag = false;
        if (ParamsHolder.isAdvClose) {
            flag = false;
        } else {
            int rewardFreeUsedCountToday = SharePreferrencUtils.getInstance(activity).getRewardFreeUsedCountToday();
            int rewardFree = AdvConfigManager.getInstance(activity).getRewardFree();
            // The save runs before the comparison, on every call where isAdvClose is false,
            // whatever the result. The comparison uses the count read above. Example: with a free
            // allowance of 3, a read count of 2 gives false and a read count of 3 gives true,
            // provided no reward is marked today and the position has an id.
            SharePreferrencUtils.getInstance(activity).saveRewardFreeUsedCountToday();
            if (rewardFreeUsedCountToday >= rewardFree && !SharePreferrencUtils.getInstance(activity).getRewardPlayedToday()) {
                AdvPosition advPosition = AdvConfigManager.getInstance(activity).getAdvPositionByName(name);
                if (advPosition != null && !TextUtils.isEmpty(advPosition.getAdId())) {
                    flag = true;
                }
            }
        }
        return flag;
    }
}
