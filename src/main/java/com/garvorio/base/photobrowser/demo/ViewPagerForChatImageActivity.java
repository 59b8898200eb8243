/*
 * Shows a swipeable, zoomable gallery for chat images, built the same way as the older viewer: one
 * PhotoView per entry of the "urls" extra, with each image requested when its page is selected.
 * Each image comes from a cached file named after the encoded URL, or else from the network. When
 * the static imageContent is set, onCreate also asks the JPush IM SDK for the original image. That
 * result can rewrite an entry of urlList, so urlList is the state shared by the download callback,
 * page loading and the save button. The isDestoryed flag, set in onDestroy, stops a late download
 * result from redrawing a closed viewer.
 */
package com.garvorio.base.photobrowser.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Message;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.garvorio.base.R;
import com.garvorio.base.photobrowser.uk.co.senab.photoview.PhotoView;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.FileUtils;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.view.AdvBannerView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 带有多图浏览功能的图片显示，支持本地图片与在线资源
 * 极光聊天的图片可能需要进行下载设置
 */
public class ViewPagerForChatImageActivity extends Activity implements ImageLoadingListener, ImageLoadingProgressListener, View.OnClickListener {
	/**
	 * Image sources from the "urls" extra. A successful original-image download replaces the entry
	 * at index with its local path.
	 */
	public List<String> urlList;
	public ViewPager mViewPager;
	public List<PhotoView> photoViews = new ArrayList<PhotoView>();
	public int index = 0;
	public TextView pageTv;
	public TextView loadingTv;
	public View loadingView,downBtn;
	public String songName;
	public AdvBannerView advBannerView;
	/**
	 * Written by onDestroy and read by the download callback in onCreate.
	 */
	public boolean isDestoryed = false;
	/**
	 * Static, so every instance shares this value and it stays set after this activity closes.
	 * onCreate reads it, and nothing here clears it.
	 */
	public static ImageContent imageContent;
	/**
	 * Passed along with imageContent to downloadOriginImage.
	 */
	public static Message message;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sltz_base_activity_photo_viewer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		advBannerView = (AdvBannerView) findViewById(R.id.advBannerView);

		loadingView = findViewById(R.id.loading);
		loadingTv = (TextView) findViewById(R.id.loadingTv);
		downBtn = findViewById(R.id.downBtn);
		downBtn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		pageTv = (TextView) findViewById(R.id.pageTv);
		urlList = this.getIntent().getStringArrayListExtra("urls");
		index = this.getIntent().getIntExtra("index", 0);
		songName = this.getIntent().getStringExtra("songName");
		// The counter appears only for two or more images; for example, index 0 of 3 shows "1/3".
		if (urlList.size() > 1) {
			pageTv.setText((index + 1) + "/" + urlList.size());
			pageTv.setVisibility(View.VISIBLE);
		}

		// No position tag is set, because this viewer keeps no bitmap per page.
		for (String url : urlList) {
			PhotoView photoView = new PhotoView(this);
			photoView.setOnPhotoViewClickListener(new PhotoView.OnPhotoViewClickListener() {
				
				@Override
				public void onClick(float arg0, float arg1) {
					ViewPagerForChatImageActivity.this.finish();
				}
			});
			photoViews.add(photoView);
		}

		mViewPager.setAdapter(new SamplePagerAdapter());
		// setCurrentItem(0) on a pager already at page 0 fires no onPageSelected, so page 0 is
		// loaded here. Other start pages load through the listener added just below.
		if (index == 0) {
			playImage(urlList.get(index), photoViews.get(index),this,this);
		}
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				pageTv.setText((index + 1) + "/" + urlList.size());
				playImage(urlList.get(index), photoViews.get(index),ViewPagerForChatImageActivity.this,ViewPagerForChatImageActivity.this);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mViewPager.setCurrentItem(index);
		
		// When chat image content is set, the original image is downloaded. Status 0 means
		// success; the entry at index then holds the downloaded file, and its page is redrawn from it.
		if(imageContent != null){
			imageContent.downloadOriginImage(message, new DownloadCompletionCallback(){
				@Override
				public void onComplete(int status, String desc, File path) {
					if(status == 0 && !isDestoryed){
						// This index is the start-page field, not the page now showing, so the
						// replaced entry is always the one the viewer opened on.
						urlList.set(index, path.getPath());
						playImage(urlList.get(index), photoViews.get(index),ViewPagerForChatImageActivity.this,ViewPagerForChatImageActivity.this);
					}
				}});
		}
	}
	private void playImage(String url, ImageView imageView,ImageLoadingListener completeListener,ImageLoadingProgressListener progressListener) {
		String downloadPath = SdcardUtil.downloadDir + '/'+ songName + '/' + URLEncoder.encode(url);
		if (FileUtils.isFileExists(downloadPath)  && FileUtils.getFileLength(downloadPath) > 0) {
			Log.e("peace", " >>>>>>>>>>>>>>read downloadPath image>>>>>" + url);
			// The cached copy is shown without listeners, so the loading overlay is not updated
			// for it.
			ImageHelper.getInstance(ViewPagerForChatImageActivity.this).displayLocalImage(downloadPath, imageView);
		} else {
			Log.e("peace", " >>>>>>>>>>>play net image>>>>>" + url);
			ImageHelper.getInstance(ViewPagerForChatImageActivity.this).displayNetImageCompletly(url, imageView, this, this);
		}
	}

	public class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = photoViews.get(position);
			// addView throws if the view still has a parent, so this relies on destroyItem having
			// detached it first.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in photoViews with its image for reuse.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		loadingView.setVisibility(View.VISIBLE);
		loadingTv.setText("正在加载...");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		loadingTv.setText("加载失败！");
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only hides the overlay. The bitmap is not kept, because saving reads urlList instead.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		advBannerView.onActivityResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		advBannerView.onActivityPause();
	}
	@Override
	public void onDestroy() {
		// The banner is told before the flag is set.
		if (advBannerView != null) {
			advBannerView.onActivityDestory();
		}
		isDestoryed = true;
		super.onDestroy();
	}
	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// Gives a truncated percentage; for example, 300 of 1200 gives 25 and shows "正在加载...25%".
		loadingTv.setText("正在加载..." + (int)(current * 100.0f / total) + "%");
	}
	
	@Override
	public void onClick(View v) {
		if(v == this.downBtn){
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Saves the entry of the page showing. After the original download that of
					// index is the local file.
					CommonUtil.saveBitmap(ViewPagerForChatImageActivity.this, urlList.get(mViewPager.getCurrentItem()), UUID.randomUUID().toString());
					// The toast must be shown on the main thread, so it is posted back with
					// runOnUiThread.
					ViewPagerForChatImageActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(ViewPagerForChatImageActivity.this, "已存入相册", Toast.LENGTH_SHORT).show();
						}});
				}}).start();
		}
	}
}
