/*
 * Chooses one of two asset texts from the launching intent and shows it under the matching title.
 * The back image is the only click target, and it closes the screen.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallavia.guitarmusic.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

/**
 * Shows the privacy policy, or the user agreement when started with the int extra "type" 1; the
 * texts are the assets privacy/privacy_policy.txt and privacy/user_agreement.txt.
 */
public class PrivacyActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        findViewById(R.id.backImage).setOnClickListener(this);
        // A missing extra reads as 0, so any launch without type 1, including other values, shows
        // the privacy policy.
        boolean agreement = getIntent().getIntExtra("type", 0) == 1;
        ((TextView) findViewById(R.id.titleTv)).setText(agreement ? "用户协议" : "隐私政策");
        ((TextView) findViewById(R.id.contentTv)).setText(
                CommonUtil.readAssetsTxt(this, agreement ? "privacy/user_agreement.txt" : "privacy/privacy_policy.txt"));
    }

    @Override
    public void onClick(View v) {
        // onClick is registered only on backImage, so any click that reaches here means back.
        finish();
    }
}
