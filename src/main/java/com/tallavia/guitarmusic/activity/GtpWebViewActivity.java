/*
 * Hosts a local HTML guitar-tab player in a WebView and mirrors the player's state in native
 * toolbar controls. onCreate loads p.html from the app assets with the tab file URL as a query
 * parameter. It registers the activity as the "android" JavaScript interface and shows a loading
 * dialog until the page reports back. The page then calls onGtpLoaded, onSetScaleBtns and
 * onSetSpeedBtns with JSON, which the activity uses to build the track, scale and speed panels,
 * and calls onPlayerReady/Playing/Paused to swap the play icon. Native taps travel the other way
 * as "javascript:" URLs that call page functions. Page callbacks arrive off the UI thread, so each
 * one hops to runOnUiThread before touching views.
 */
package com.tallavia.guitarmusic.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.view.AdvBannerView;
import com.garvorio.base.view.RewardAdvConfirmView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every toolbar group and as the checked-change listener
 * for the stave radio group, so both callbacks dispatch on which view fired.
 */
public class GtpWebViewActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Pairs each toolbar button group with the popup panel it opens; filled at the end of onCreate
     * and walked by togglePanel and by the hide/show branch of onClick. HashMap order is not
     * insertion order, but every caller visits all entries, so order does not matter.
     */
    public Map<ViewGroup, ViewGroup> scalePanelHashMap = new HashMap<>();
    public WebView mWebView;
    public View playBtn;
    public RelativeLayout scaleLayout;
    public LinearLayout scalePanel;
    public LinearLayout metronomeLayout;
    public LinearLayout rotateLayout;
    public LinearLayout staveIdPanel;
    public RelativeLayout staveIdLayout;
    public RadioGroup staveIdRadioGroup;
    public LinearLayout tracksPanel;
    public LinearLayout tracksPanelLayout;
    public RelativeLayout tracksLayout;
    public RelativeLayout speedLayout;
    public LinearLayout speedPanel;
    public ImageView playImage;
    public DownloadLayoutForFullScreenTab downloadLayout;
    public View optionLayout;
    public ImageView optionHideShowBtn;
    /**
     * True while the option bar is on screen; only the optionHideShowBtn branch flips it, and its
     * value picks the slide direction and the button icon.
     */
    public boolean optionShow = true;

    /**
     * Relative tab paths get the base URL from ConstantManager prepended; anything starting with
     * "http" (which also covers "https") passes through unchanged, e.g. "tabs/a.gp5" becomes base
     * + "tabs/a.gp5". gtp must be non-null or startsWith throws, while blog may be null and simply
     * hides the download bar.
     */
    public static void start(Context context, Blog blog, String gtp) {

        if (!gtp.startsWith("http")) {
            gtp = ConstantManager.getInstance().getQiniuFileBaseUrl() + gtp;
        }
        Intent intent = new Intent(context, GtpWebViewActivity.class);
        intent.putExtra("gtpUrl", gtp);
        intent.putExtra("blog", blog);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gtp_webview);
        // Keeps the display awake for the life of this window, so it does not sleep while the user
        // reads or plays along.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AdvBannerView advBannerView = (AdvBannerView) findViewById(R.id.advBannerView);

        TextView titleTv = findViewById(R.id.titleTv);
        mWebView = (WebView) findViewById(R.id.webView);
        playBtn = findViewById(R.id.playBtn);
        optionLayout = findViewById(R.id.optionLayout);
        optionHideShowBtn = findViewById(R.id.optionHideShowBtn);
        optionHideShowBtn.setOnClickListener(this);

        scaleLayout = (RelativeLayout) findViewById(R.id.scaleLayout);
        scaleLayout.setOnClickListener(this);

        scalePanel = (LinearLayout) findViewById(R.id.scalePanel);

        metronomeLayout = (LinearLayout) findViewById(R.id.metronomeLayout);
        metronomeLayout.setOnClickListener(this);
        downloadLayout = (DownloadLayoutForFullScreenTab) findViewById(R.id.downloadLayout);
        // The Blog extra is optional; the download bar is set up and shown only when one was
        // passed to start.
        Blog blog = (Blog) getIntent().getSerializableExtra("blog");
        if (blog != null) {

            downloadLayout.setUpBlog(blog);
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        rotateLayout = (LinearLayout) findViewById(R.id.rotateLayout);
        rotateLayout.setOnClickListener(this);


        staveIdPanel = (LinearLayout) findViewById(R.id.staveIdPanel);
        staveIdLayout = (RelativeLayout) findViewById(R.id.staveIdLayout);
        staveIdLayout.setOnClickListener(this);
        staveIdRadioGroup = (RadioGroup) findViewById(R.id.staveIdRadioGroup);
        staveIdRadioGroup.setOnCheckedChangeListener(this);

        tracksPanel = (LinearLayout) findViewById(R.id.tracksPanel);
        tracksPanelLayout = (LinearLayout) findViewById(R.id.tracksPanelLayout);
        tracksLayout = (RelativeLayout) findViewById(R.id.tracksLayout);
        tracksLayout.setOnClickListener(this);


        speedLayout = (RelativeLayout) findViewById(R.id.speedLayout);
        speedLayout.setOnClickListener(this);
        speedPanel = (LinearLayout) findViewById(R.id.speedPanel);


        playImage = (ImageView) findViewById(R.id.playImage);

        playBtn.setOnClickListener(this);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the player page to run and for the "javascript:" URLs below to
        // reach it.
        webSettings.setJavaScriptEnabled(true);

        // Installing any WebViewClient keeps navigation inside this WebView instead of handing it
        // off to an external browser; onPageFinished only delegates.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Let the local player page load the remote tab file
        Method m = null;
        // The setter is found by reflection and invoked with true; any exception is swallowed, so
        // the page still loads when the call fails.
        try {
            m = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (m != null) {
                m.invoke(mWebView.getSettings(), true);
            }
        } catch (Exception e) {
        }
        String gtpUrl = getIntent().getStringExtra("gtpUrl");
        Log.e("peace", "gtpUrl = " + gtpUrl);
        // The tab URL is appended as-is as the fileName query parameter, which is how the asset
        // page is told which file to open.
        mWebView.loadUrl("file:///android_asset/g/p.html?fileName=" + gtpUrl);

        // Only the methods marked @JavascriptInterface below can be reached from page script
        // through the name "android".
        mWebView.addJavascriptInterface(this, "android");
        // Greys out the icons of all six toolbar groups before any panel exists; toggleGroup and
        // setGroupState change them again later, one group at a time.
        disableControls();
        // Only the four groups with popup panels go into the map; metronome and rotate act in
        // place and have no panel.
        scalePanelHashMap.put(scaleLayout, scalePanel);
        scalePanelHashMap.put(tracksLayout, tracksPanel);
        scalePanelHashMap.put(staveIdLayout, staveIdPanel);
        scalePanelHashMap.put(speedLayout, speedPanel);

        // Stays up until onGtpLoaded dismisses it, so it remains visible if the page never makes
        // that call.
        LoadingDialog.getInstance(GtpWebViewActivity.this).show();

        final RewardAdvConfirmView rewardConfirmView = (RewardAdvConfirmView) findViewById(R.id.rewardConfirmView);
        // When a reward is due, the confirm view asks first: accepting plays a reward video, and
        // any of its four outcomes just hides the confirm view, while rejecting closes the
        // activity. Otherwise an interstitial ad is shown instead.
        if (RewardVideoAdUtil.shouldPlayReward(this, "reward")) {
            rewardConfirmView.show(new RewardAdvConfirmView.RewardAdvConfirmViewListener() {
                @Override
                public void onOk() {
                    RewardVideoAdUtil.showRewardVideoAd(GtpWebViewActivity.this, "reward", new OnRewardVideoListener() {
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
                    GtpWebViewActivity.this.finish();
                }
            });
        } else {
            // getInstance is called before the static showInterAd, and its return value is not
            // kept.
            AdvConfigManager.getInstance(this);
            AdvConfigManager.showInterAd(this, "inter");
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == staveIdRadioGroup) {
            switch (staveIdRadioGroup.getCheckedRadioButtonId()) {
                case R.id.staveId5:

                    mWebView.loadUrl("javascript:changeStaveId(1)");
                    break;
                case R.id.staveId6:

                    mWebView.loadUrl("javascript:changeStaveId(0)");
                    break;
                case R.id.staveIdAll:

                    mWebView.loadUrl("javascript:changeStaveId(2)");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playBtn) {
            mWebView.loadUrl("javascript:clickPlay()");
        } else if (v == metronomeLayout) {
            mWebView.loadUrl("javascript:clickMetronome()");
            // The group's highlight is flipped locally right after the call, with no reply from
            // the page.
            toggleGroup(metronomeLayout);
        } else if (v == rotateLayout) {
            // Compares the requested orientation, not the current one, so on the first tap
            // (nothing requested yet) the screen goes to landscape. Landscape also hides the
            // status bar; going back to portrait clears that flag.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }


        } else if (v == scaleLayout) {

            togglePanel(scaleLayout);

        } else if (v == staveIdLayout) {

            togglePanel(staveIdLayout);

        } else if (v == tracksLayout) {

            togglePanel(tracksLayout);

        } else if (v == speedLayout) {
            togglePanel(speedLayout);
        } else if (v == optionHideShowBtn) {

            // Every popup panel is closed and its button un-highlighted before sliding, so no
            // panel is left open over a hidden bar.
            for (Iterator<ViewGroup> iter = scalePanelHashMap.keySet().iterator(); iter.hasNext(); ) {
                ViewGroup scaleBtn = iter.next();
                ViewGroup scalePanel = scalePanelHashMap.get(scaleBtn);
                scalePanel.setVisibility(View.GONE);
                setGroupState(scaleBtn, false);
            }

            if (optionShow) {
                optionShow = false;
                optionHideShowBtn.setImageResource(R.drawable.gtp_optionlayout_show1);

                // Slide the option bar down out of view
                ValueAnimator va = ValueAnimator.ofInt(0, -optionLayout.getHeight());
                va.setDuration(300);
                va.setRepeatCount(0);
                // Each frame writes the animated value into bottomMargin over 300 ms, e.g. for a
                // 120 px bar the margin goes 0, -60 halfway, -120 at the end, which pushes the bar
                // below its parent. Height is read at tap time, and the cast needs optionLayout's
                // parent to be a RelativeLayout.
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getOptionLayout(GtpWebViewActivity.this).getLayoutParams();
                        params.bottomMargin = (Integer) animation.getAnimatedValue();
                        getOptionLayout(GtpWebViewActivity.this).setLayoutParams(params);
                    }
                });
                va.start();
            } else {
                optionShow = true;
                optionHideShowBtn.setImageResource(R.drawable.gtp_optionlayout_hide1);

                // Slide the option bar back up into view
                ValueAnimator va = ValueAnimator.ofInt(-optionLayout.getHeight(), 0);
                va.setDuration(300);
                va.setRepeatCount(0);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getOptionLayout(GtpWebViewActivity.this).getLayoutParams();
                        params.bottomMargin = (Integer) animation.getAnimatedValue();
                        getOptionLayout(GtpWebViewActivity.this).setLayoutParams(params);
                    }
                });
                va.start();

            }
        }
    }

    /**
     * Walks the six toolbar groups, disabling every direct ImageView child and every ImageView one
     * level down inside a LinearLayout child. Text children keep their colour.
     */
    public final void disableControls() {
        List<ViewGroup> groups = new ArrayList<>();
        groups.add(scaleLayout);
        groups.add(tracksLayout);

        groups.add(staveIdLayout);
        groups.add(speedLayout);
        groups.add(metronomeLayout);
        groups.add(rotateLayout);

        for (ViewGroup group : groups) {
            for (int i = 0; i < group.getChildCount(); ++i) {
                View v = group.getChildAt(i);
                if (v instanceof ImageView) {
                    v.setEnabled(false);
                } else if (v instanceof LinearLayout) {
                    ViewGroup tmp = (ViewGroup) v;
                    for (int j = 0; j < tmp.getChildCount(); ++j) {
                        View v2 = tmp.getChildAt(j);
                        if (v2 instanceof ImageView) {
                            v2.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The first pass sets the new state to the inverse of the last ImageView child's enabled flag;
     * the second pass applies it to all image children and colours every other child. Example:
     * icon enabled, so imageEnabled is false, the icon becomes disabled and the text turns black.
     * Every non-image child is cast to TextView, so a group's layout must hold only these two
     * kinds.
     */
    public final void toggleGroup(ViewGroup group) {
        boolean imageEnabled = false;
        for (int i = 0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            if (v instanceof ImageView) {

                imageEnabled = !v.isEnabled();
            }
        }
        for (int i = 0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            if (v instanceof ImageView) {
                v.setEnabled(imageEnabled);
            } else {
                if (imageEnabled) {
                    ((TextView) v).setTextColor(Color.parseColor("#d4237a"));
                } else {
                    ((TextView) v).setTextColor(Color.rgb(0, 0, 0));
                }
            }
        }
    }

    /**
     * Direct ImageView children are shown or hidden rather than enabled, and every other direct
     * child is cast to LinearLayout. Inside those, images get enabled or disabled and the rest are
     * cast to TextView and coloured, so the group layouts must keep this two-level shape.
     */
    public final void setGroupState(ViewGroup group, boolean stateTrueOrFalse) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            View v = group.getChildAt(i);
            if (v instanceof ImageView) {
                if (stateTrueOrFalse) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            } else {
                LinearLayout tmp = (LinearLayout) v;
                for (int j = 0; j < tmp.getChildCount(); ++j) {
                    View v2 = tmp.getChildAt(j);
                    if (v2 instanceof ImageView) {
                        v2.setEnabled(stateTrueOrFalse);
                    } else {
                        if (stateTrueOrFalse) {
                            ((TextView) v2).setTextColor(Color.parseColor("#d4237a"));
                        } else {
                            ((TextView) v2).setTextColor(Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from page script on a WebView thread, not the UI thread, hence the runOnUiThread hop;
     * ready means the play icon is shown.
     */
    @JavascriptInterface
    public void onPlayerReady() {
        Log.e("peace", "onPlayerReady");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playImage.setImageResource(R.drawable.gtp_play);
            }
        });


    }

    /**
     * While playing, the icon shows pause; the same playBtn then sends clickPlay again, and the
     * page answers with onPlayerPaused.
     */
    @JavascriptInterface
    public void onPlayerPlaying() {
        Log.e("peace", "onPlayerPlaying");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playImage.setImageResource(R.drawable.gtp_pause);
            }
        });
    }

    @JavascriptInterface
    public void onPlayerPaused() {
        Log.e("peace", "onPlayerPaused");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playImage.setImageResource(R.drawable.gtp_play);
            }
        });
    }

    @JavascriptInterface
    public void onGtpLoaded(final String json) {
        Log.e("peace", "onGtpLoaded  " + json);

        final LayoutInflater inflater = LayoutInflater.from(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before parsing, so malformed JSON still clears the
                // loading state.
                LoadingDialog.getInstance(GtpWebViewActivity.this).dismiss();
                // Clearing first means a repeated callback rebuilds the track rows instead of
                // appending duplicates.
                tracksPanelLayout.removeAllViews();
                try {
                    JSONObject rootObject = new JSONObject(json);
                    JSONArray tracksArray = rootObject.getJSONArray("tracks");
                    for (int i = 0; i < tracksArray.length(); ++i) {
                        JSONObject trackObject = (JSONObject) tracksArray.get(i);
                        // Inflating with a null parent drops the layout params of the item's root,
                        // so addView gives it LinearLayout defaults.
                        View trackItemView = inflater.inflate(R.layout.gtp_track_item, null);
                        final TextView trackNameTv = (TextView) trackItemView.findViewById(R.id.trackNameTv);
                        final TextView instrumentNameTv = (TextView) trackItemView.findViewById(R.id.instrumentNameTv);
                        final TextView soloBtn = (TextView) trackItemView.findViewById(R.id.soloBtn);
                        final TextView muteBtn = (TextView) trackItemView.findViewById(R.id.muteBtn);


                        final String name = trackObject.getString("Name");
                        Log.e("peace", "track name=" + name);
                        trackNameTv.setText(name);
                        instrumentNameTv.setText(trackObject.getString("ZhName"));
                        SeekBar seekBar = (SeekBar) trackItemView.findViewById(R.id.seekBar);
                        // Converts the page's 0..32 volume to a 0..100 progress in float and then
                        // truncates, e.g. Volume 16 becomes 16/32*100 = 50 and Volume 5 becomes
                        // 15.625, giving 15.
                        seekBar.setProgress((int) (trackObject.getJSONObject("PlaybackInfo").getInt("Volume") * 1.0f / 32 * 100));
                        CheckBox checkBox = (CheckBox) trackItemView.findViewById(R.id.checkBox);
                        // Only the track with Index 0 starts checked. Both this and setProgress
                        // run before the listeners are attached, so the initial values send
                        // nothing to the page.
                        final int trackIndex = trackObject.getInt("Index");
                        if (trackIndex == 0) {
                            checkBox.setChecked(true);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackVisiable(" + trackIndex + ",true)");
                                } else {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackVisiable(" + trackIndex + ",false)");
                                }
                            }
                        });

                        // The reverse conversion runs on every progress change, e.g. progress 50
                        // becomes 50*32/100 = 16 and progress 33 becomes 10.56, sent as 10. A
                        // round trip can therefore land one step below the original volume.
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                getWebView(GtpWebViewActivity.this).loadUrl("javascript:changeVolume(" + trackIndex + "," + (int) (progress * 32.0 / 100) + ")");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });

                        soloBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag holds the solo state as a Boolean; a null tag on the
                                // first tap counts as off, so the first tap turns solo on and
                                // colours the label.
                                if (soloBtn.getTag() != null && (boolean) soloBtn.getTag()) {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackSolo(" + trackIndex + ",false)");
                                    soloBtn.setTag(false);
                                    soloBtn.setTextColor(Color.parseColor("#ffffff"));
                                } else {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackSolo(" + trackIndex + ",true)");
                                    soloBtn.setTag(true);
                                    soloBtn.setTextColor(Color.parseColor("#d4237a"));
                                }
                            }
                        });
                        // Same tag-based toggle as solo, but for mute; each row keeps its own
                        // state because the tag lives on that row's button.
                        muteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (muteBtn.getTag() != null && (boolean) muteBtn.getTag()) {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackMute(" + trackIndex + ",false)");
                                    muteBtn.setTag(false);
                                    muteBtn.setTextColor(Color.parseColor("#ffffff"));
                                } else {
                                    getWebView(GtpWebViewActivity.this).loadUrl("javascript:setTrackMute(" + trackIndex + ",true)");
                                    muteBtn.setTag(true);
                                    muteBtn.setTextColor(Color.parseColor("#d4237a"));
                                }
                            }
                        });
                        tracksPanelLayout.addView(trackItemView);


                    }
                    // Appends 40 dp of empty space after the last track row.
                    View view = new View(GtpWebViewActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(GtpWebViewActivity.this, 40));
                    tracksPanelLayout.addView(view, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Opens the given button's panel if it is hidden, or closes it if it is showing, and closes
     * every other panel. Example: with the scale panel open, tapping speed closes scale and opens
     * speed, and setGroupState moves the highlight accordingly.
     */
    public final void togglePanel(ViewGroup scaleBtn) {

        for (Iterator<ViewGroup> iter = scalePanelHashMap.keySet().iterator(); iter.hasNext(); ) {
            ViewGroup scaleBtn1 = iter.next();
            ViewGroup scalePanel = scalePanelHashMap.get(scaleBtn1);
            if (scaleBtn1 == scaleBtn) {
                if (scalePanel.getVisibility() == View.VISIBLE) {
                    scalePanel.setVisibility(View.GONE);
                    setGroupState(scaleBtn1, false);
                } else {
                    scalePanel.setVisibility(View.VISIBLE);
                    setGroupState(scaleBtn1, true);

                }
            } else {
                scalePanel.setVisibility(View.GONE);
                setGroupState(scaleBtn1, false);
            }
        }

    }

    /**
     * @param scaleObjectsJSON JSON array of buttons, each with "title", "scale" and "select"
     */
    @JavascriptInterface
    public void onSetScaleBtns(final String scaleObjectsJSON) {

        Log.e("peace", "btnsJSON=" + scaleObjectsJSON);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first lets the page resend its scale list at any time without piling up
                // buttons.
                scalePanel.removeAllViews();
                try {
                    JSONArray scaleBtns = new JSONArray(scaleObjectsJSON);
                    for (int i = 0; i < scaleBtns.length(); ++i) {
                        final JSONObject jsonObject = scaleBtns.getJSONObject(i);
                        final TextView btn = new TextView(GtpWebViewActivity.this);
                        // A select value of 1 marks the scale the player currently uses, and that
                        // button starts highlighted.
                        if (jsonObject.getInt("select") == 1) {
                            btn.setTextColor(Color.parseColor("#d4237a"));
                        } else {
                            btn.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // Each button gets a fixed 40 dp width and 4 dp left gap, centred
                        // vertically in the horizontal panel.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(GtpWebViewActivity.this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = CommonUtil.dip2px(GtpWebViewActivity.this, 4);
                        params.gravity = Gravity.CENTER;
                        scalePanel.addView(btn, params);
                        btn.setText(jsonObject.getString("title"));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Each listener keeps its own jsonObject, so a tap sends that
                                    // entry's scale as a double, e.g. clickScaleBtn(1.5). Then
                                    // every child is reset to white and only the tapped one is
                                    // highlighted, which needs the panel to hold only these
                                    // TextViews.
                                    mWebView.loadUrl("javascript:clickScaleBtn(" + (jsonObject.getDouble("scale")) + ")");
                                    for (int i = 0; i < scalePanel.getChildCount(); ++i) {
                                        ((TextView) scalePanel.getChildAt(i)).setTextColor(Color.parseColor("#ffffff"));
                                    }
                                    btn.setTextColor(Color.parseColor("#d4237a"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param speedObjectsJSON JSON array of buttons, each with "title", "speed" and "select"
     */
    @JavascriptInterface
    public void onSetSpeedBtns(final String speedObjectsJSON) {

        Log.e("peace", "btnsJSON=" + speedObjectsJSON);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same build-and-select scheme as the scale panel, driven by the "speed" key and
                // targeting speedPanel.
                speedPanel.removeAllViews();
                try {
                    JSONArray speedBtns = new JSONArray(speedObjectsJSON);
                    for (int i = 0; i < speedBtns.length(); ++i) {
                        final JSONObject jsonObject = speedBtns.getJSONObject(i);
                        final TextView btn = new TextView(GtpWebViewActivity.this);
                        if (jsonObject.getInt("select") == 1) {
                            btn.setTextColor(Color.parseColor("#d4237a"));
                        } else {
                            btn.setTextColor(Color.parseColor("#ffffff"));
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(GtpWebViewActivity.this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = CommonUtil.dip2px(GtpWebViewActivity.this, 4);
                        params.gravity = Gravity.CENTER;
                        speedPanel.addView(btn, params);
                        btn.setText(jsonObject.getString("title"));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Sends the tapped entry's speed as a double, e.g.
                                    // clickSpeedBtn(0.5), then moves the single highlight to this
                                    // button.
                                    mWebView.loadUrl("javascript:clickSpeedBtn(" + (jsonObject.getDouble("speed")) + ")");
                                    for (int i = 0; i < speedPanel.getChildCount(); ++i) {
                                        ((TextView) speedPanel.getChildAt(i)).setTextColor(Color.parseColor("#ffffff"));
                                    }
                                    btn.setTextColor(Color.parseColor("#d4237a"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Reloads the page when the activity pauses, so player state is not kept across a pause.
        // The panel builders clear their old children, so callbacks that come again rebuild the
        // panels rather than duplicating them.
        mWebView.reload();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Teardown order: blank the content, stop loading, detach from the parent, clear
            // history, destroy, then null the field. After this, getWebView returns null for any
            // listener that still fires.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.stopLoading();
            ViewParent viewParent = mWebView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mWebView);
            }
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Static accessors give the anonymous listeners a typed route to these fields; each one just
     * returns the field as it is at call time.
     */
    public static WebView getWebView(GtpWebViewActivity activity) {
        return activity.mWebView;
    }

    public static LinearLayout getScalePanel(GtpWebViewActivity activity) {
        return activity.scalePanel;
    }

    public static LinearLayout getSpeedPanel(GtpWebViewActivity activity) {
        return activity.speedPanel;
    }

    public static LinearLayout getTracksPanelLayout(GtpWebViewActivity activity) {
        return activity.tracksPanelLayout;
    }

    public static ImageView getPlayImage(GtpWebViewActivity activity) {
        return activity.playImage;
    }

    public static View getOptionLayout(GtpWebViewActivity activity) {
        return activity.optionLayout;
    }
}
