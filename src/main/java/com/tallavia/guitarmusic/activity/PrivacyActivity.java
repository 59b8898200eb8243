package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallavia.guitarmusic.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        boolean agreement = getIntent().getIntExtra("type", 0) == 1;
        ((TextView) findViewById(R.id.titleTv)).setText(agreement ? "用户协议" : "隐私政策");
        ((TextView) findViewById(R.id.contentTv)).setText(
                readAsset(agreement ? "privacy/user_agreement.txt" : "privacy/privacy_policy.txt"));
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
