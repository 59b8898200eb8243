/*
 * Shows a swipeable, zoomable gallery of the images passed in the launching intent, and saves the
 * page on screen to the photo album. onCreate builds one PhotoView per image up front, and the
 * pager adapter only attaches and detaches those views. An image is requested only when its page
 * is selected, from a cached download file if one exists or else from the network. The image
 * loader calls back into this activity to drive the single loading overlay and to keep the first
 * bitmap of each page. The save button writes that bitmap from a worker thread, onDestroy recycles
 * the kept bitmaps, and both take the loadedBitmaps lock.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 带有多图浏览功能的图片显示，支持本地图片与在线资源
 * 
 */
public class ViewPagerActivityOld extends Activity implements ImageLoadingListener, ImageLoadingProgressListener, View.OnClickListener {
	/**
	 * Image sources from the "urls" extra, which must be present. Its size fixes both the page
	 * count and the number of PhotoViews.
	 */
	public List<String> urlList;
	public ViewPager mViewPager;
	/**
	 * One view per image, built once in onCreate and reused by the adapter, so position i always
	 * maps to photoViews.get(i).
	 */
	public List<PhotoView> photoViews = new ArrayList<PhotoView>();
	/**
	 * Page to open first, from the "index" extra. It must be below urlList.size(), since it
	 * indexes both lists.
	 */
	public int index = 0;
	public TextView pageTv;
	public TextView loadingTv;
	public View loadingView,downBtn;
	/**
	 * Folder name under the download directory where cached copies are looked up. It must be
	 * non-null, as playImage calls replace on it.
	 */
	public String songName;
	public AdvBannerView advBannerView;
	/**
	 * Keyed by page position, taken from the PhotoView tag. Holds the first bitmap loaded for each
	 * page so the save button can write it without fetching it again. onDestroy recycles these
	 * bitmaps. Guarded by its own lock, as the save thread reads it.
	 */
	public Map<Integer,Bitmap> loadedBitmaps = new HashMap<Integer, Bitmap>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sltz_base_activity_photo_viewer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		advBannerView = (AdvBannerView) findViewById(R.id.advBannerView);

		loadingView = findViewById(R.id.loading);
		loadingTv = (TextView) findViewById(R.id.loadingTv);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		downBtn = findViewById(R.id.downBtn);
		downBtn.setOnClickListener(this);
		pageTv = (TextView) findViewById(R.id.pageTv);
		urlList = this.getIntent().getStringArrayListExtra("urls");
		index = this.getIntent().getIntExtra("index", 0);
		songName = this.getIntent().getStringExtra("songName");
		// The counter is shown only for two or more images; for example, index 2 of 5 shows "3/5".
		if (urlList.size() > 1) {
			pageTv.setText((index + 1) + "/" + urlList.size());
			pageTv.setVisibility(View.VISIBLE);
		}

		for (int position = 0; position < urlList.size(); position++) {
			PhotoView photoView = new PhotoView(this);
			photoView.setOnPhotoViewClickListener(new PhotoView.OnPhotoViewClickListener() {
				
				@Override
				public void onClick(float arg0, float arg1) {
					// Any tap on a photo closes the viewer.
					ViewPagerActivityOld.this.finish();
				}
			});
			// The position tag lets onLoadingComplete file each bitmap under its page.
			photoView.setTag(position);
			photoViews.add(photoView);
		}

		mViewPager.setAdapter(new SamplePagerAdapter());
		// A pager already at page 0 fires no onPageSelected for setCurrentItem(0), so the first
		// page is loaded here. Any other start page is loaded by the listener when setCurrentItem
		// runs below, which is why the listener is added before that call.
		if (index == 0) {
			playImage(urlList.get(index), photoViews.get(index));
		}
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				pageTv.setText((index + 1) + "/" + urlList.size());
				playImage(urlList.get(index), photoViews.get(index));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mViewPager.setCurrentItem(index);
	}
	
	private void playImage(String url, ImageView imageView) {
		String extention = FileUtils.getExtension(url);
		// The name is the MD5 of the URL plus its extension, so the same URL always looks up the
		// same cached file.
		String fileName = CommonUtil.stringToMD5(url) + "." + extention;
		// Slashes in the song name become underscores, so "a/b" gives the folder "a_b" and the
		// path stays one directory deep.
		String downloadPath = SdcardUtil.downloadDir + '/'+ songName.replace("/", "_") + '/' + fileName;
		// An empty file counts as missing, and the image is then fetched from the network.
		if (FileUtils.isFileExists(downloadPath)  && FileUtils.getFileLength(downloadPath) > 0) {
			Log.e("peace", " >>>>>>>>>>>>>>read downloadPath image>>>>>" + url);
			ImageHelper.getInstance(ViewPagerActivityOld.this).displayLocalImageCompletly(downloadPath, imageView, this);
		} else {
			Log.e("peace", " >>>>>>>>>>>play net image>>>>>" + url);
			ImageHelper.getInstance(ViewPagerActivityOld.this).displayNetImageCompletly(url, imageView, this, this);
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
			// A View can have only one parent and addView throws otherwise, so a reused view is
			// first detached from any container it is still in.
			ViewGroup parent = (ViewGroup) photoView.getParent();
			if(parent != null)
				parent.removeView(photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in photoViews with its image and is added again if
			// its page comes back.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the view.
			return view == object;
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// One overlay serves every page, so it shows whichever load reported last.
		loadingView.setVisibility(View.VISIBLE);
		loadingTv.setText("正在加载...");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// The overlay stays visible and shows the failure text.
		loadingTv.setText("加载失败！");
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadingView.setVisibility(View.GONE);
		synchronized (loadedBitmaps) {
			// A load that finishes after destruction is recycled at once, because onDestroy has
			// already gone over the map and would never see this bitmap.
			if(isDestroyed() && !loadedImage.isRecycled()){
				loadedImage.recycle();
			}else if(!loadedBitmaps.containsKey(view.getTag())){
				loadedBitmaps.put((Integer)view.getTag(), loadedImage);
			}
		}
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
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// Gives a truncated percentage; for example, 512 of 2048 gives 25 and shows "正在加载...25%".
		loadingTv.setText("正在加载..." + (int)(current * 100.0f / total) + "%");
	}
	
	@Override
	public void onClick(View v) {
		if(v == this.downBtn){
			// Saving runs off the main thread and the toast is posted back to it. If the current
			// page has no bitmap yet, or onDestroy has recycled it, the image is saved from its URL.
			new Thread(new Runnable(){
				@Override
				public void run() {
					// The lock is held only while the kept bitmap is written, so onDestroy waits for
					// that and no more.
					boolean saved = false;
					synchronized (loadedBitmaps) {
						Bitmap bitmap = loadedBitmaps.get(mViewPager.getCurrentItem());
						if(bitmap != null && !bitmap.isRecycled()){
							// A fresh random UUID name gives each save its own file.
							CommonUtil.saveBitmap(ViewPagerActivityOld.this, bitmap, UUID.randomUUID().toString() + ".jpg");
							Log.e("peace", "save loaded bitmap");
							saved = true;
						}
					}
					if(!saved){
						CommonUtil.saveBitmap(ViewPagerActivityOld.this, urlList.get(mViewPager.getCurrentItem()), UUID.randomUUID().toString() + ".jpg");
						Log.e("peace", "save not  loaded bitmap!!!!!!!!!!");
					}
					ViewPagerActivityOld.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(ViewPagerActivityOld.this, "已存入相册", Toast.LENGTH_SHORT).show();
						}});
				}}).start();
		}
	}
	
	@Override
	public void onDestroy() {
		synchronized (loadedBitmaps) {
			for(Bitmap bitmap : loadedBitmaps.values()){
				// Null or already-recycled entries are skipped, so no bitmap is recycled twice.
				if(bitmap != null && !bitmap.isRecycled()){
					Log.e("peace", "recyle bitmap");
					bitmap.recycle();
				}
			}
		}
		// Only requests a collection once the bitmaps are recycled; the runtime decides whether
		// one runs.
		System.gc();
		super.onDestroy();
	}
}
