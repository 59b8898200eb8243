/*
 * Full-screen viewer that pages through image URLs passed in the intent, starting at a given
 * index, with a page counter, a loading overlay and a save button. A fixed pool of PhotoViews is
 * reused across pages: the tag_use and tag_position tags mark whether a view is taken and which
 * page it holds. Images come from a local download folder when a non-empty copy exists there,
 * otherwise from the network, and this activity receives the loading and progress events.
 * currentBitmap holds the bitmap for the page on screen; onDestroy and the save thread both reach
 * it under the activity's lock.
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

import com.garvorio.base.R;
import com.garvorio.base.photobrowser.uk.co.senab.photoview.PhotoView;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.FileUtils;
import com.garvorio.base.util.ImageHelper;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.view.AdvBannerView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ViewPagerActivity extends Activity implements ImageLoadingListener, ImageLoadingProgressListener, View.OnClickListener {

    /**
     * The size of the PhotoView pool that instantiateItem draws from.
     */
    public static int INIT_ITEMS = 6;
    public ViewPager mViewPager;
    public List<String> urlList;
    public List<PhotoView> photoViews = new ArrayList<>();
    public AdvBannerView advBannerView;
    public View loadingView;
    public TextView loadingTv;
    /**
     * Makes instantiateItem load only the starting page, and only once; later pages are loaded
     * from onPageSelected.
     */
    public boolean firstPlayed;
    /**
     * Reset to null when a load starts and set only when the finished load belongs to the page on
     * screen.
     */
    public Bitmap currentBitmap;
    public TextView pageTv;
    public int index = 0;
    public View downBtn;
    public String songName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sltz_base_activity_photo_viewer);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        advBannerView = findViewById(R.id.advBannerView);
        loadingView = findViewById(R.id.loading);
        loadingTv = findViewById(R.id.loadingTv);
        mViewPager = findViewById(R.id.viewPager);
        downBtn = findViewById(R.id.downBtn);
        downBtn.setOnClickListener(this);
        pageTv = findViewById(R.id.pageTv);
        urlList = getIntent().getStringArrayListExtra("urls");
        index = getIntent().getIntExtra("index", 0);
        songName = getIntent().getStringExtra("songName");
        // For example, index 2 with 5 URLs shows "3/5"; with a single URL the counter is not
        // shown.
        if (urlList.size() > 1) {
            pageTv.setText((index + 1) + "/" + urlList.size());
            pageTv.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < ViewPagerActivity.INIT_ITEMS; i++) {
            PhotoView photoView = new PhotoView(this);
            // A free pooled view has tag_use false and tag_position -1, meaning it holds no page.
            photoView.setTag(R.id.tag_use, false);
            photoView.setTag(R.id.tag_position, -1);
            // Tapping anywhere on a photo closes the viewer.
            photoView.setOnPhotoViewClickListener(new PhotoView.OnPhotoViewClickListener() {
                @Override
                public void onClick(float x, float y) {
                    finish();
                }
            });
            photoViews.add(photoView);
        }
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageTv.setText((position + 1) + "/" + urlList.size());
                for (PhotoView photoView : photoViews) {
                    // Finds the pooled view that holds the newly selected page, so only that
                    // page's image is loaded.
                    int targetPos = (int) photoView.getTag(R.id.tag_position);
                    if (targetPos == position) {
                        playImage(urlList.get(position), photoView);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        // Views let go of their bitmaps before the current one is recycled.
        for (PhotoView view : photoViews) {
            view.setImageBitmap(null);
        }
        // Under the lock the save thread writes the bitmap with, so it is not recycled midway.
        synchronized (this) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
        }
        System.gc();
        super.onDestroy();
    }


    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The loop does not stop early, so the last free view in pool order is the one taken.
            PhotoView currentPhotoView = null;
            for (PhotoView photoView : photoViews) {
                if (!(boolean) photoView.getTag(R.id.tag_use)) {
                    currentPhotoView = photoView;
                }
            }
            currentPhotoView.setTag(R.id.tag_use, true);
            currentPhotoView.setTag(R.id.tag_position, position);
            // A view can have only one parent, so a reused view is detached from wherever it was
            // before.
            ViewGroup parent = (ViewGroup) currentPhotoView.getParent();
            if (parent != null) {
                parent.removeView(currentPhotoView);
            }
            // Clears the image from the view's previous page so it does not show under the new
            // position.
            currentPhotoView.setImageBitmap(null);
            container.addView(currentPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Only the starting page loads here; its later appearances load through
            // onPageSelected.
            if (index == position && !firstPlayed) {
                firstPlayed = true;
                playImage(urlList.get(index), currentPhotoView);
            }
            return currentPhotoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;
            // Returns the view to the pool so instantiateItem can pick it again.
            photoView.setTag(R.id.tag_use, false);
            photoView.setTag(R.id.tag_position, -1);
            container.removeView((View) object);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Until this load completes, a save falls back to downloading from the URL.
        currentBitmap = null;
        loadingView.setVisibility(View.VISIBLE);
        loadingTv.setText("正在加载...");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadingTv.setText("加载失败！");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loadingView.setVisibility(View.GONE);
        // When a load finishes after onDestroy, its bitmap is removed from the view and recycled
        // rather than kept.
        if (ViewPagerActivity.this.isDestroyed() && !loadedImage.isRecycled()) {
            ((ImageView) view).setImageBitmap(null);
            loadedImage.recycle();
        } else {
            // A load for a page that is no longer current does not replace the bitmap the save
            // button uses.
            int targetPos = (int) view.getTag(R.id.tag_position);
            if (targetPos == mViewPager.getCurrentItem()) {
                currentBitmap = loadedImage;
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


    private void playImage(final String url, ImageView imageView) {
        String fileExtension = FileUtils.getExtension(url);
        final String fileName = CommonUtil.stringToMD5(url) + "." + fileExtension;
        // The cached file is named by the URL's MD5 plus its extension, inside a folder named
        // after songName with each "/" replaced by "_", so "a/b" becomes "a_b".
        final String downloadPath = SdcardUtil.downloadDir + "/" + songName.replace("/", "_") + "/" + fileName;
        // Both existence and a length above zero are required before the local copy is used.
        if ((FileUtils.isFileExists(downloadPath)) && (FileUtils.getFileLength(downloadPath) > 0)) {
            Log.e("peace", " >>>>>>>>>>>>>>read downloadPath image>>>>>" + url);
            ImageHelper.getInstance(this).displayLocalImageCompletly(downloadPath, imageView, this);
        } else {
            Log.e("peace", " >>>>>>>>>>>play net image>>>>>" + url);
            ImageHelper.getInstance(this).displayNetImageCompletly(url, imageView, this, this);
        }
    }


    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // For example, current 512 and total 2048 give 25.0, shown as "25%".
        float progress = (float) current * 100 / total;
        loadingTv.setText("正在加载..." + (int) progress + "%");
    }


    @Override
    public void onClick(View v) {
        if (v == downBtn) {
            // Saving runs on a worker thread, and the toast is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The field is read once, so a concurrent reset in onLoadingStarted cannot
                    // change the choice midway. With no loaded bitmap, or one onDestroy has recycled,
                    // the current page's URL is passed instead.
                    boolean saved = false;
                    synchronized (ViewPagerActivity.this) {
                        Bitmap bitmap = currentBitmap;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            CommonUtil.saveBitmap(ViewPagerActivity.this, bitmap, UUID.randomUUID().toString() + ".jpg");
                            Log.e("peace", "save loaded bitmap");
                            saved = true;
                        }
                    }
                    if (!saved) {
                        // This path hands the URL of the current page to saveBitmap instead of a
                        // decoded bitmap.
                        CommonUtil.saveBitmap(ViewPagerActivity.this, urlList.get(mViewPager.getCurrentItem()), UUID.randomUUID().toString() + ".jpg");
                        Log.e("peace", "save not  loaded bitmap!!!!!!!!!!");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is shown after either path, without checking what
                            // saveBitmap did.
                            Toast.makeText(ViewPagerActivity.this, "已存入相册", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).start();
        }
    }
}
