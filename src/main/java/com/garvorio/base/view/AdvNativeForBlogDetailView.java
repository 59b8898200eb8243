/*
 * A native-ad block for a detail page. The constructor reads a positionNam attribute and looks up
 * the ad position. For a configured channel-0 position it inflates its layout and requests one
 * NativeExpressAD at full screen width and automatic height. The loaded ad view is added to the
 * container and rendered, and load results and clicks are reported through MobclickAgent. Unlike
 * the banner view, all of this happens at construction rather than on attach, and there is no
 * refresh cycle: each construction makes one request.
 */
package com.garvorio.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.garvorio.base.R;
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
 * 博客详情的原生广告
 */
@SuppressLint("NewApi")
public class AdvNativeForBlogDetailView extends LinearLayout {
	/**
	 * Null when the attribute names no configured position; init then never runs.
	 */
	public AdvPosition advPosition;
	public LayoutInflater inflater;
	/**
	 * Holder for the rendered ad, looked up in the inflated layout.
	 */
	public ViewGroup container;

	public AdvNativeForBlogDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.AdvNativeForBlogDetailView);
		String positionName = ta
				.getString(R.styleable.AdvNativeForBlogDetailView_positionNam);
		advPosition = AdvConfigManager.getInstance(context)
				.getAdvPositionByName(positionName);
		ta.recycle();

		// 只有配置了广告位,才显示
		if (advPosition == null) {
			setVisibility(View.GONE);
			return;
		} else {
			init();
		}
	}

	public AdvNativeForBlogDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdvNativeForBlogDetailView(Context context) {
		this(context, null);
	}

	private ADSize getMyADSize() {
		/*
		 * ADSize.FULL_WIDTH, 宽度为手机屏幕宽度 高度自适应 单位：dp
		 */
		return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Inflation comes before the global ad switch check, so the container exists even when the
	 * block is hidden.
	 */
	private void init() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.sltz_base_adv_native, this);
		container = (ViewGroup) findViewById(R.id.adView);

		CommonUtil.getUmengChanel(getContext());

		if (ParamsHolder.isAdvClose) {// 关闭广告时，
			setVisibility(View.GONE);
			return;
		}

		// Channels other than 0 load nothing, and the inflated layout stays visible but empty.
		if (advPosition.getChannel() == 0) {// 腾讯广告
			loadTencentAd();
		}

	}

	/**
	 * 加载腾讯广告
	 */
	private void loadTencentAd() {
		String nativeId = advPosition.getAdId();
		Log.e("devlog", "nativeId=" + nativeId);
		// The SDK gets the view's own context; unlike the banner view, no Activity cast is made
		// here.
		NativeExpressAD nativeExpressAD = new NativeExpressAD(getContext(),
				getMyADSize(), nativeId, new NativeExpressAD.NativeExpressADListener() {

					@Override
					public void onNoAD(AdError adError) {
						Log.e("devlog", "adError " + adError);

						Map<String, String> m = new HashMap<String, String>();
						m.put("code", adError.getErrorCode() + "");
						m.put("msg", adError.getErrorMsg());
						m.put("brand", CommonUtil.getDeviceBrand());
						m.put("phone", CommonUtil.getSystemModel());
						m.put("sysversion", CommonUtil.getSystemVersion());
						MobclickAgent.onEvent(getContext(),
								"load_blog_nativead_fail", m);// 统计详情页原生广告加载失败的类型

					}

					@Override
					public void onADLoaded(List<NativeExpressADView> ads) {
						// Only the first ad is used, and it is added to the container before
						// render() so it renders in place.
						NativeExpressADView adView = ads.get(0);
						container.addView(adView);
						adView.render();

						Log.e("devlog", "onADLoaded ");
						Map<String, String> m = new HashMap<String, String>();
						m.put("brand", CommonUtil.getDeviceBrand());
						m.put("phone", CommonUtil.getSystemModel());
						m.put("sysversion", CommonUtil.getSystemVersion());
						MobclickAgent.onEvent(getContext(),
								"load_blog_nativead_success", m);// 统计详情页原生广告加载成功的数量

					}

					@Override
					public void onRenderFail(NativeExpressADView adView) {
						Log.e("devlog", "onRenderFail ");

					}

					@Override
					public void onRenderSuccess(NativeExpressADView adView) {
						Log.e("devlog", "onRenderSuccess ");

					}

					@Override
					public void onADExposure(NativeExpressADView adView) {
						Log.e("devlog", "onADExposure ");

					}

					@Override
					public void onADClicked(NativeExpressADView adView) {
						Log.e("devlog", "onADClicked ");

						// Clicks call saveLastSplashTime, like the banner view's click handlers.
						SharePreferrencUtils.getInstance(getContext())
								.saveLastSplashTime();

					}

					@Override
					public void onADClosed(NativeExpressADView adView) {
						// Closing only logs; the ad view stays in the container.
						Log.e("devlog", "onADClosed ");
					}

					@Override
					public void onADLeftApplication(NativeExpressADView adView) {
						Log.e("devlog", "onADLeftApplication ");
					}

					@Override
					public void onADOpenOverlay(NativeExpressADView adView) {
						Log.e("devlog", "onADOpenOverlay ");
					}

					@Override
					public void onADCloseOverlay(NativeExpressADView adView) {
						Log.e("devlog", "onADCloseOverlay ");
					}
				});
		// Videos autoplay muted, and only on Wi-Fi.
		nativeExpressAD.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
				.setAutoPlayMuted(true).build());
		// Requests one ad, matching the single ads.get(0) taken in onADLoaded.
		nativeExpressAD.loadAD(1);
	}

}
