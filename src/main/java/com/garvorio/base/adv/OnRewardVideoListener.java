/*
 * Callbacks that tell the caller whether its rewarded video failed, was clicked, was closed or
 * earned its reward.
 */
package com.garvorio.base.adv;

/**
 * What became of a rewarded video started by RewardVideoAdUtil.showRewardVideoAd.
 */
public interface OnRewardVideoListener {
    void onRewardVideoError();

    void onRewardClicked();

    void onRewardVideoAdClose();

    void onGetReward();
}
