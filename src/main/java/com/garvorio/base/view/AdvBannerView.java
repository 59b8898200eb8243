/*
 * A banner-ad container that reads a positionName attribute, looks up its ad position in
 * AdvConfigManager, and hides itself when none is configured. Loading happens on each window
 * attach. The view sizes itself to the screen's shorter side, inflates its banner layout once and
 * wires the close button. It then requests an ad by the position's ad id, from UnifiedBannerView
 * for channel 0 or from the TTAdNative express banner for channel 1. Callbacks from either SDK
 * record MobclickAgent events and drive the close button, and the loaded ad is kept in bv or
 * csjBannerAd so detach can remove and destroy it. The host context must be an Activity, because
 * both load paths cast it to one.
 */
package com.garvorio.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.garvorio.base.R;
import com.garvorio.base.adv.CsjDislikeDialog;
import com.garvorio.base.bean.AdvPosition;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SharePreferrencUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告条广告view
 */
@SuppressLint("NewApi")
public class AdvBannerView extends LinearLayout {

	/**
	 * Container the ad views go into; it is looked up after inflation in onAttachedToWindow, and
	 * its null state also decides whether the layout still needs inflating.
	 */
	public LinearLayout bannerLayout;
	/**
	 * Shown on channel 1 after an ad is shown if the config allows closing, and hidden again by a
	 * render failure or a dislike choice.
	 */
	public View closeBtn;
	/**
	 * Resolved once in the constructor; null means no ad work happens and the view stays gone.
	 */
	public AdvPosition advPosition;
	public boolean isActivityPaused = false;
	public boolean isClicked = false;

	/**
	 * Set by onBannerLoaded the first time a channel-0 ad arrives while isClicked is false and
	 * atClick is true; once set it makes every later call return early.
	 */
	public boolean timerStarted = false;
	/**
	 * Set only by the channel-0 onADClosed callback and read through isAdClosed().
	 */
	public boolean isAdClosed = false;// 广告是否被关闭了
	public boolean atClick = true;
	public LayoutInflater inflater;
	/**
	 * Channel-0 banner, non-null from loadTencentAd until onDetachedFromWindow destroys it.
	 */
	public UnifiedBannerView bv;
	/**
	 * Channel-1 ad, assigned only when a load result arrives while the view is attached, and
	 * cleared on detach.
	 */
	public TTNativeExpressAd csjBannerAd;

	/**
	 * The lookup runs before the null check, so a missing positionName attribute (getString then
	 * gives null) or an unknown name hides the view at once.
	 */
	public AdvBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.AdvBannerView);
		String positionName = ta
				.getString(R.styleable.AdvBannerView_positionName);
		advPosition = AdvConfigManager.getInstance(context).getAdvPositionByName(positionName);
		ta.recycle();

		// 只有配置了广告位,才显示
		if (advPosition == null) {
			setVisibility(View.GONE);
			return;
		} else {
			init();
		}

	}

	public AdvBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdvBannerView(Context context) {
		this(context, null);
	}

	private void init() {

	}

	/**
	 * Notified only from the channel-0 onADClosed callback; the close button and the dislike paths
	 * do not call it.
	 */
	public interface AdvBannerViewListener {
		void onAdClose();
	}

	public AdvBannerViewListener listener;

	public void setListener(AdvBannerViewListener listener) {
		this.listener = listener;
	}

	public boolean isAdClosed() {
		return isAdClosed;
	}

	public void onActivityResume() {
		isActivityPaused = false;
	}

	public void onActivityPause() {
		isActivityPaused = true;
	}

	public void onActivityDestory() {
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();

		if (advPosition == null) {
			return;
		}

		Log.e("devlog", "adv onAttachedToWindow");

		// 屏幕长宽互换了。横屏时，自动调整
		ViewGroup.LayoutParams lp = getLayoutParams();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Width becomes the shorter display side in either orientation: a 1080x2340 display gives
		// 1080 in portrait, and rotated to 2340x1080 it still gives 1080.
		if (display.getWidth() > display.getHeight()) {
			lp.width = display.getHeight();
		} else {
			lp.width = display.getWidth();
		}
		this.setLayoutParams(lp);

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this as root, so the findViewById calls below only work after this line.
		// A view attached again keeps the layout of its first attach.
		if (bannerLayout == null) {
			inflater.inflate(R.layout.sltz_base_adv_banner, this);
		}

		bannerLayout = (LinearLayout) findViewById(R.id.adsMogoView);
		closeBtn = findViewById(R.id.closeBtn);

		// Close hides the whole view and empties the container; the ad object lives on until
		// detach destroys it, and listener is not told.
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				bannerLayout.removeAllViews();
			}
		});

		// The global switch is checked after inflation, so the layout and close button exist even
		// when the view is hidden here.
		if (ParamsHolder.isAdvClose) {// 关闭广告时，
			setVisibility(View.GONE);
			return;
		}

		if (advPosition == null) {
			setVisibility(View.GONE);
		}

		// Any channel other than 0 or 1 loads nothing and leaves the empty container visible.
		if (advPosition.getChannel() == 0) {// 腾讯广告
			loadTencentAd(bannerLayout);
		} else if (advPosition.getChannel() == 1) {// 穿山甲广告
			loadCsjBanner(bannerLayout);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each network's ad is destroyed only if its load path ran. Its views are removed from the
		// container before destroy, and the destroyed ad is let go.
		if (bv != null) {
			bannerLayout.removeAllViews();
			bv.destroy();
			bv = null;
		}
		
		if (csjBannerAd != null) {
			bannerLayout.removeAllViews();
			csjBannerAd.destroy();
			csjBannerAd = null;
		}
	}

	@Override
	public void onVisibilityChanged(android.view.View changedView,
			int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * 加载腾讯广告
	 */
	public void loadTencentAd(final ViewGroup bannerLayout){

		// A blank ad id hides the view instead of creating a banner.
		if(advPosition==null||TextUtils.isEmpty(advPosition.getAdId())){
			setVisibility(View.GONE);
			return;
		}
		
		// Clears whatever the container held so only the new banner is shown.
		bannerLayout.removeAllViews();
		
		Log.e("devlog", "bannerId=" + advPosition.getAdId());
		// The cast needs an Activity context; any other context throws ClassCastException here.
		bv = new UnifiedBannerView((Activity) getContext(),
				advPosition.getAdId(), new UnifiedBannerADListener() {

					@Override
					public void onADClicked() {
						Map<String, String> m = new HashMap<String, String>();
						m.put("brand", CommonUtil.getDeviceBrand());
						m.put("phone", CommonUtil.getSystemModel());
						m.put("sysversion", CommonUtil.getSystemVersion());
						MobclickAgent.onEvent(getContext(), "banner_clicked", m);// 统计点击广告

						// Clicks also call saveLastSplashTime, as every click handler in these ad
						// views does.
						SharePreferrencUtils.getInstance(getContext())
								.saveLastSplashTime();

					}

					@Override
					public void onADClosed() {
						Log.e("devlog", "onADClosed");
						// The flag is set before hiding, so isAdClosed() is already true when
						// listener.onAdClose runs.
						isAdClosed = true;
						setVisibility(View.GONE);

						if (listener != null) {
							listener.onAdClose();
						}
					}

					@Override
					public void onADCloseOverlay() {

					}

					@Override
					public void onADExposure() {

					}

					@Override
					public void onADLeftApplication() {

					}

					@Override
					public void onADOpenOverlay() {

					}

					@Override
					public void onADReceive() {
						Log.e("GDT", "ONBannerReceive");

						// Runs on every receive, including each 30-second refresh, but only the
						// first one while not clicked changes any state.
						onBannerLoaded();

						Map<String, String> m = new HashMap<String, String>();
						m.put("brand", CommonUtil.getDeviceBrand());
						m.put("phone", CommonUtil.getSystemModel());
						m.put("sysversion", CommonUtil.getSystemVersion());
						MobclickAgent.onEvent(getContext(),
								"load_banner_success", m);// 统计广告加载成功的数量

					}

					@Override
					public void onNoAD(AdError adError) {
						// A failed load only records the error code and message; the view stays
						// visible with the empty banner in place.
						Log.e("GDT", "banner onNoAD " + adError.getErrorMsg());

						Map<String, String> m = new HashMap<String, String>();
						m.put("code", adError.getErrorCode() + "");
						m.put("msg", adError.getErrorMsg());
						m.put("brand", CommonUtil.getDeviceBrand());
						m.put("phone", CommonUtil.getSystemModel());
						m.put("sysversion", CommonUtil.getSystemVersion());
						MobclickAgent.onEvent(getContext(),
								"load_banner_fail", m);// 统计广告加载失败的类型

					}
				});
		bv.setRefresh(30);// 自动刷新时间(秒)

		// The banner is added before loadAD, so it sits in the container whether the load succeeds
		// or fails.
		bannerLayout.addView(bv);
		bv.loadAD();
	}

	/**
	 * 广告加载成功，标记计时已启动
	 */
	private void onBannerLoaded() {
		// With the defaults (isClicked false, atClick true, timerStarted false), the first call
		// sets timerStarted and every later call returns at this guard.
		if (isClicked || !atClick || timerStarted) {// 已经点击或者已经启动了定时器，则不再进行计时
			return;
		}

		timerStarted = true;

	}

	/**
	 * 加载穿山甲广告
	 */
	private void loadCsjBanner(final ViewGroup bannerLayout) {
		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width=CommonUtil.px2dip(getContext(), dm.widthPixels);
		// The requested height keeps a 320:50 ratio to the width: a 1080 px wide screen asks for
		// 1080*50/320 = 168.75 px before px2dip converts it.
		int height=CommonUtil.px2dip(getContext(), dm.widthPixels*50f/320f);
		Log.e("devlog", "width="+width+" height="+height);

		// Exactly one ad is requested at the computed size, with deep links allowed.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(advPosition.getAdId())
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(width, height)
				.build();

		TTAdNative.NativeExpressAdListener mTTAdNativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {

			@Override
			public void onError(int i, String s) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("code", i + "");
				m.put("msg", s);
				m.put("brand", CommonUtil.getDeviceBrand());
				m.put("phone", CommonUtil.getSystemModel());
				m.put("sysversion", CommonUtil.getSystemVersion());
				MobclickAgent.onEvent(getContext(), "load_banner_fail_csj", m);// 统计广告加载失败的类型

			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// A null or empty result is dropped without any analytics event.
				if (ads == null || ads.size() <= 0) {
					return;
				}
				// An ad arriving after the view was detached is dropped, not shown.
				if (!isAttachedToWindow()) {
					ads.get(0).destroy();
					return;
				}

				csjBannerAd = ads.get(0);

				// 30 * 1000 ms, the same 30-second cycle as setRefresh(30) on channel 0.
				csjBannerAd.setSlideIntervalTime(30 * 1000);

				csjBannerAd
						.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
							@Override
							public void onAdClicked(View view, int type) {
								Map<String, String> m = new HashMap<String, String>();
								m.put("brand", CommonUtil.getDeviceBrand());
								m.put("phone", CommonUtil.getSystemModel());
								m.put("sysversion",
										CommonUtil.getSystemVersion());
								MobclickAgent.onEvent(getContext(),"banner_clicked_csj",m);// 统计点击广告三个平台点击数量的统计

								SharePreferrencUtils.getInstance(getContext())
										.saveLastSplashTime();

							}

							@Override
							public void onAdShow(View view, int type) {
								// The close button appears only once an ad is shown, and only if
								// the position config allows closing.
								if 	(AdvConfigManager.getInstance(getContext()).getIsShowAdvClose()) {
									closeBtn.setVisibility(VISIBLE);
								}
							}

							@Override
							public void onRenderFail(View view, String s,
									int i) {
								closeBtn.setVisibility(GONE);
							}

							@Override
							public void onRenderSuccess(View view, float v,
									float v1) {
								// A successful render replaces whatever the container held with
								// the rendered view, full width and centered.
								bannerLayout.removeAllViews();
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								params.gravity = Gravity.CENTER;
								bannerLayout.addView(view, params);
							}
						});
				// dislike设置
				csjBindDislike(csjBannerAd, false, bannerLayout);
				// The listener and dislike handling are bound before render, so the render
				// callbacks and dislike menu are in place when the ad view appears.
				csjBannerAd.render();

				// Counted as soon as the load returns, before it is known whether rendering
				// succeeds.
				Map<String, String> m = new HashMap<String, String>();
				m.put("brand", CommonUtil.getDeviceBrand());
				m.put("phone", CommonUtil.getSystemModel());
				m.put("sysversion", CommonUtil.getSystemVersion());
				MobclickAgent.onEvent(getContext(), "load_banner_success_csj",
						m);// 统计穿山甲广告加载成功的数量

			}

		};

		// 请求广告
		mTTAdNative.loadBannerExpressAd(adSlot, mTTAdNativeExpressAdListener);
	}

	/**
	 * 广告dislike设置
	 */
	private void csjBindDislike(TTNativeExpressAd ad, boolean customStyle,
			final ViewGroup mExpressContainer) {
		// This class always passes false, so only the default dislike popup below is used here.
		if (customStyle) {
			//使用自定义样式
			DislikeInfo dislikeInfo = ad.getDislikeInfo();
			// Without filter words the custom branch sets no dialog at all and returns.
			if (dislikeInfo == null || dislikeInfo.getFilterWords() == null
					|| dislikeInfo.getFilterWords().isEmpty()) {
				return;
			}
			final CsjDislikeDialog dislikeDialog = new CsjDislikeDialog(
					getContext(), dislikeInfo);
			dislikeDialog.setOnDislikeItemClick(new CsjDislikeDialog.OnDislikeItemClick() {
				@Override
				public void onItemClick(FilterWord filterWord) {
					//用户选择不喜欢原因后，移除广告展示
					mExpressContainer.removeAllViews();
				}
			});
			dislikeDialog.setOnPersonalizationPromptClick(new CsjDislikeDialog.OnPersonalizationPromptClick() {
				@Override
				public void onClick(PersonalizationPrompt personalizationPrompt) {
				}
			});
			ad.setDislikeDialog(dislikeDialog);
			return;
		}
		//使用默认模板中默认dislike弹出样式
		ad.setDislikeCallback((Activity) getContext(),
				new TTAdDislike.DislikeInteractionCallback() {
					@Override
					public void onSelected(int position, String value, boolean enforce) {
						mExpressContainer.removeAllViews();
						closeBtn.setVisibility(GONE);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onShow() {
					}

				});
	}

}
