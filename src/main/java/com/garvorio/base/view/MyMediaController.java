/*
 * A MediaController that appends a download icon and a full-screen icon to the platform controller
 * bar whenever it is anchored. It finds the right row by reading the platform's private mEndTime
 * field by reflection and taking that label's parent. Callers get the two icons through the
 * getters and attach their own click handling. Two recursive helpers search a view tree: one hides
 * every ImageButton and the other finds a SeekBar's parent.
 */
package com.garvorio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.garvorio.base.R;
import com.garvorio.base.util.CommonUtil;

import java.lang.reflect.Field;

/**
 * 自定义的MediaController。在视频控制条上添加下载按钮和全屏按钮
 */
public class MyMediaController extends MediaController {

	/**
	 * Null until setAnchorView succeeds, and stays null if the reflective lookup fails, so callers
	 * must check before use.
	 */
	public ImageView downloadImage;
	public ImageView fullScreenImage;
	
	public MyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMediaController(Context context) {
		super(context);
	}

	public MyMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	public ImageView getDownloadImage(){
		return downloadImage;
	}
	
	public ImageView getFullScreenImage(){
		return fullScreenImage;
	}
	
	@Override
	public void setAnchorView(View view) {
		// super runs first so the controller's own views, including mEndTime, exist before the
		// field is read.
		super.setAnchorView(view);
		
		ViewGroup anchorGroup = (ViewGroup) view; //这里的view是VideoView
		// 通过反射获取mEndTime的父布局，即系统MediaController下面的横向LinearLayout
		try {
			
			// Depends on the platform's private field name; a missing field or a parent that is
			// not a LinearLayout lands in the catch before either icon is added.
			Field field = MediaController.class.getDeclaredField("mEndTime");
			field.setAccessible(true);
			
			View viewController=(View) field.get(this);
			
			 LinearLayout linearLayout = (LinearLayout) viewController.getParent();
			
			// Each icon is 32 dp square with 8 dp padding on every side, leaving a 16 dp area for
			// the FIT_XY image.
			int padding=CommonUtil.dip2px(getContext(), 8);
			
			// 创建下载小图
			downloadImage = new ImageView(getContext());
			downloadImage.setPadding(padding, padding, padding, padding);
			downloadImage.setScaleType(ImageView.ScaleType.FIT_XY);
			downloadImage.setImageResource(R.drawable.sltz_base_videoview_download);

			// 视频控制条 下载按钮
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dip2px(
					getContext(), 32), CommonUtil.dip2px(getContext(),32));
			// 竖直居中
			lp.gravity=Gravity.CENTER_VERTICAL;
			lp.setMargins(CommonUtil.dip2px(getContext(), 2), 0,
					CommonUtil.dip2px(getContext(), 0), 0);
			// Added after the row's existing children, so the row ends with end time, then
			// download, then full screen.
			linearLayout.addView(downloadImage, lp);

			// 全屏按钮
			fullScreenImage = new ImageView(getContext());
			fullScreenImage.setPadding(padding, padding,padding, padding);

			fullScreenImage
					.setImageResource(R.drawable.sltz_base_vidcontrol_fullscreen_on);
			fullScreenImage.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(CommonUtil.dip2px(getContext(), 32),
					CommonUtil.dip2px(getContext(), 32));
			llp.gravity=Gravity.CENTER_VERTICAL;
			// The 6 dp before and 12 dp after keep the full-screen icon clear of the download icon
			// and the row's right edge.
			llp.setMargins(CommonUtil.dip2px(getContext(), 6), 0,
					CommonUtil.dip2px(getContext(), 12), 0);
			linearLayout.addView(fullScreenImage, llp);

		} catch (Exception e) {
			// The error is only printed, so anchoring still completes without the extra icons.
			e.printStackTrace();
		}
	}

	/**
	 * 一直循环，直到子view没有ViewGroup
	 */
	private void findImageButtonAndHide(ViewGroup viewGroup) {
		// Descends through every nested ViewGroup and hides each ImageButton it finds, at any
		// depth.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);

			if (view instanceof ImageButton) {
				view.setVisibility(View.GONE);
			} else {
				if (view instanceof ViewGroup) {
					findImageButtonAndHide((ViewGroup) view);
				}
			}
		}
		
		
	}

	/**
	 * Returns the direct parent of a SeekBar found by depth-first search, or null when the tree
	 * holds none.
	 */
	private ViewGroup findSeekBarParent(ViewGroup viewGroup){
		ViewGroup parent=null;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			
			if (view instanceof SeekBar) {
				parent=(ViewGroup) view.getParent();
				break;
			} else {
				if (view instanceof ViewGroup) {
					parent= findSeekBarParent((ViewGroup) view);
				}
			}
		}
		
		return parent;
	}
	
}
