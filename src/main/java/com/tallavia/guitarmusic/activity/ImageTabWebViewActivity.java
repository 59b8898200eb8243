/*
 * Shows a list of tab image URLs as one zoomable web page and lets the user auto-scroll it, rotate
 * it and rescale image height. onCreate wires the views, builds the page in loadImages off the UI
 * thread, and keeps the play button disabled until the WebViewClient reports the page finished.
 * That callback also sets playBtn's tag to 2. The tag is the shared play state (2 stopped, 1
 * scrolling), and a background thread reads it together with scrollDelay, which the speed SeekBar
 * sets, on every step. Page-side behaviour is driven by javascript: calls (goP, goL, scaleIH,
 * adClose) into the loaded page.
 */
package com.tallavia.guitarmusic.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.view.DownloadLayoutForFullScreenTab;
import com.garvorio.base.adv.OnRewardVideoListener;
import com.garvorio.base.adv.RewardVideoAdUtil;
import com.garvorio.base.dialog.LoadingDialog;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.view.AdvBannerView;
import com.garvorio.base.view.RewardAdvConfirmView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for every button and change listener for both SeekBars, telling the
 * sources apart by reference comparison.
 */
public class ImageTabWebViewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private WebView webView;
    private View playBtn;
    private ImageView playImage;
    private LinearLayout rotateLayout;
    private AdvBannerView advBannerView;
    private View optionLayout;
    private DownloadLayoutForFullScreenTab downloadLayout;
    private SeekBar speedSeekBar;
    /**
     * Taken from the launching Intent's imageUrls extra; each entry becomes one img tag in the
     * page.
     */
    private List<String> imageUrls;
    /**
     * True while optionLayout sits at bottom margin 0; it is flipped as soon as a slide animation
     * starts, not when it ends.
     */
    private boolean optionsShown = true;

    private View scaleImageHeightLayout;
    private View scaleImageHeightPanel;
    private View scaleImageHeightArrow;
    private ImageView scaleImageHeightImg;
    private SeekBar scaleImageHeightSeekBar;
    private TextView scaleImageHeightTv;

    /**
     * Milliseconds the scroll thread sleeps between one-pixel scroll steps, so a smaller value
     * scrolls faster; onProgressChanged rewrites it.
     */
    private int scrollDelay = 50;
    // Counts the scroll threads started; a thread stops once a newer one has started.
    private volatile int scrollRun;

    private ImageView optionHideShowBtn;

    /**
     * Entry point for callers; blog may be null, in which case onCreate hides the download layout.
     */
    public static void start(Context context, Blog blog, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ImageTabWebViewActivity.class);
        intent.putExtra("blog", blog);
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == playBtn) {
            // Tag 2 means stopped, so this starts scrolling; the tag is first set in
            // onPageFinished, and the button stays disabled until then.
            if ((int) playBtn.getTag() == 2) {
                playImage.setImageResource(R.drawable.gtp_pause);
                playBtn.setTag(1);
                // Taking a new run number makes any older scroll thread that is still sleeping
                // exit at its next check, so repeated play taps never leave two threads scrolling.
                final int run = ++scrollRun;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(scrollDelay);
                                // Checked after each sleep, so a pause (tag 2), closing the
                                // activity or a newer thread stops scrolling within one
                                // scrollDelay.
                                if (isFinishing() || run != scrollRun || (int) playBtn.getTag() == 2 || (int) playBtn.getTag() == 0) {
                                    return;
                                }
                                // The scroll must happen on the UI thread; webView is null after
                                // onDestroy, hence the guard inside the posted runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webView != null) {
                                            webView.scrollBy(0, 1);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else if ((int) playBtn.getTag() == 1) {
                playImage.setImageResource(R.drawable.gtp_play);
                playBtn.setTag(2);
            }
        } else if (v == rotateLayout) {
            // Any orientation other than landscape, including the initial unspecified one,
            // switches to landscape with the status bar hidden; the page is told which layout to
            // use via goL or goP.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                webView.loadUrl("javascript:goP()");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                webView.loadUrl("javascript:goL()");
            }
        } else if (v == scaleImageHeightLayout) {
            // Opens or closes the height-scaling panel, tinting the button's icon and label while
            // it is open.
            if (scaleImageHeightPanel.getVisibility() == View.GONE) {
                scaleImageHeightPanel.setVisibility(View.VISIBLE);
                scaleImageHeightArrow.setVisibility(View.VISIBLE);
                scaleImageHeightImg.setImageResource(R.drawable.gtp_press_click);
                scaleImageHeightTv.setTextColor(Color.parseColor("#d4237a"));
            } else {
                scaleImageHeightPanel.setVisibility(View.GONE);
                scaleImageHeightArrow.setVisibility(View.GONE);
                scaleImageHeightImg.setImageResource(R.drawable.gtp_press);
                scaleImageHeightTv.setTextColor(Color.parseColor("#000000"));
            }
        } else if (v == optionHideShowBtn) {
            if (optionsShown) {
                // Before the options slide away, an open scale panel is closed by reusing its own
                // click branch.
                if (scaleImageHeightPanel.getVisibility() == View.VISIBLE) {
                    onClick(scaleImageHeightLayout);
                }
                advBannerView.atClick = true;
                optionsShown = false;
                optionHideShowBtn.setImageResource(R.drawable.gtp_optionlayout_show1);
                // Animates bottomMargin from 0 to minus the bar's height over 300 ms, sliding it
                // below the screen edge; for example, a 120-pixel bar ends at margin -120.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -optionLayout.getHeight());
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) optionLayout.getLayoutParams();
                        int margin = (int) animation.getAnimatedValue();
                        lp.bottomMargin = margin;
                        optionLayout.setLayoutParams(lp);
                    }
                });
                valueAnimator.start();
            } else {
                optionsShown = true;
                optionHideShowBtn.setImageResource(R.drawable.gtp_optionlayout_hide1);
                // Reverse slide, from minus the height back to margin 0, making the bar fully
                // visible again.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(-optionLayout.getHeight(), 0);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) optionLayout.getLayoutParams();
                        int margin = (int) animation.getAnimatedValue();
                        lp.bottomMargin = margin;
                        optionLayout.setLayoutParams(lp);
                    }
                });
                valueAnimator.start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        setContentView(R.layout.activity_image_tab_webview);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        advBannerView = (AdvBannerView) findViewById(R.id.advBannerView);
        advBannerView.setListener(new AdvBannerView.AdvBannerViewListener() {
            @Override
            public void onAdClose() {
                // Calls the page's adClose function whenever the banner is closed.
                webView.loadUrl("javascript:adClose()");
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        playBtn = findViewById(R.id.playBtn);
        optionLayout = findViewById(R.id.optionLayout);

        optionHideShowBtn = (ImageView) findViewById(R.id.optionHideShowBtn);
        optionHideShowBtn.setOnClickListener(this);


        rotateLayout = (LinearLayout) findViewById(R.id.rotateLayout);
        rotateLayout.setOnClickListener(this);

        speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
        speedSeekBar.setOnSeekBarChangeListener(this);

        downloadLayout = (DownloadLayoutForFullScreenTab) findViewById(R.id.downloadLayout);
        // The download layout is shown only when a Blog was passed in the Intent.
        Blog blog = (Blog) getIntent().getSerializableExtra("blog");
        if (blog != null) {
            downloadLayout.setUpBlog(blog);
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }

        scaleImageHeightLayout = findViewById(R.id.scaleImageHeightLayout);
        scaleImageHeightLayout.setOnClickListener(this);
        scaleImageHeightImg = (ImageView) findViewById(R.id.scaleImageHeightImg);
        scaleImageHeightArrow = findViewById(R.id.scaleImageHeightArrow);
        scaleImageHeightPanel = findViewById(R.id.scaleImageHeightPanel);
        scaleImageHeightTv = (TextView) findViewById(R.id.scaleImageHeightTv);
        scaleImageHeightSeekBar = (SeekBar) findViewById(R.id.scaleImageHeightSeekBar);
        scaleImageHeightSeekBar.setOnSeekBarChangeListener(this);

        playImage = (ImageView) findViewById(R.id.playImage);

        playBtn.setOnClickListener(this);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The page-finished callback is the only place that enables play, sets the stopped tag 2
        // and dismisses the loading dialog shown at the end of onCreate.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                playBtn.setEnabled(true);
                playImage.setImageResource(R.drawable.gtp_play);
                LoadingDialog.getInstance(ImageTabWebViewActivity.this).dismiss();
                playBtn.setTag(2);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
            if (m != null) {
                m.invoke(webView.getSettings(), true);
            }
        } catch (Exception e) {
        }
        // Play stays disabled and the loading dialog stays up until onPageFinished runs for the
        // page that loadImages produces.
        disablePlayButton();
        LoadingDialog.getInstance(this).show();
        loadImages(imageUrls);

        final RewardAdvConfirmView rewardConfirmView = (RewardAdvConfirmView) findViewById(R.id.rewardConfirmView);
        // When a reward ad is due, the confirm view covers the tab: declining closes the activity,
        // while any ad outcome (reward, click, close or error) just hides the view. Otherwise an
        // interstitial is requested.
        if (RewardVideoAdUtil.shouldPlayReward(this, "reward")) {
            rewardConfirmView.show(new RewardAdvConfirmView.RewardAdvConfirmViewListener() {
                @Override
                public void onOk() {
                    RewardVideoAdUtil.showRewardVideoAd(ImageTabWebViewActivity.this, "reward", new OnRewardVideoListener() {
                        @Override
                        public void onGetReward() {
                            rewardConfirmView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRewardClicked() {
                            rewardConfirmView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRewardVideoAdClose() {
                            rewardConfirmView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRewardVideoError() {
                            rewardConfirmView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onReject() {
                    finish();
                }
            });
        } else {
            AdvConfigManager.getInstance(this);
            AdvConfigManager.showInterAd(this, "inter");
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Loads an empty page and stops loading before the view is detached and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if(viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.clearHistory();
            webView.destroy();
            // Nulling the field makes scroll and load runnables that arrive later find null and do
            // nothing.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        advBannerView.onActivityPause();
    }

    private void disablePlayButton() {
        playBtn.setEnabled(false);
    }

    private void loadImages(final List<String> imageUrls) {
        // Builds the img markup on a worker thread, then swaps it into the asset template's
        // {{images}} placeholder; an empty list replaces the placeholder with nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = "";
                for (String imageUrl : imageUrls) {
                    s += "<img src='" + escapeAttribute(imageUrl) + "'/>";
                }
                final String html = CommonUtil.readAssetsTxt(ImageTabWebViewActivity.this, "g/i.html").replace("{{images}}", s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the activity was destroyed while the template was being
                        // read.
                        if (webView != null) {
                            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        }
                    }
                });
            }
        }).start();
    }

    // Escapes characters that could close the src attribute or open markup
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added by later replacements are not
        // escaped a second time; for example, a'b&c becomes a&#39;b&amp;c.
        return value.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == speedSeekBar) {
            // Progress of 5 or less gives a 400 ms delay. Above that the delay is 2000/progress,
            // so 10 gives 200 ms, 50 gives 40 ms and 100 gives 20 ms, which is about 50 pixels a
            // second.
            if (progress <= 5) {
                scrollDelay = 400;
            } else {
                scrollDelay = (int) (2000.0f / progress);
            }
        } else if (seekBar == scaleImageHeightSeekBar) {
            // Maps progress linearly onto a scale from 40 to 100: progress 0 gives 40, progress 50
            // gives alpha 0.5 and scale 70, and progress 100 gives 100. The result is passed to
            // the page's scaleIH.
            float alpha = 1.0f * progress / 100.0f;
            int scale = (int) (40 + alpha * 60);
            webView.loadUrl("javascript:scaleIH(" + scale + ")");
        }
    }

    /**
     * Touch tracking is ignored; values apply continuously from onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
