/*
 * Collects free-text feedback and sends it to the server together with the app version. onCreate
 * binds the back button, the text box and the submit button. Submitting shows a loading overlay
 * while the request runs and, once the server answers, closes the screen with a thank-you toast.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Feedback;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

import rx.Subscriber;

public class FeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public View backView;
    public EditText feedbackEdit;
    public Button submitButton;
    public View loadingLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);

        feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
        submitButton = (Button) findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loadingLayout);
    }


    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == submitButton) {
            // Only a completely empty text is rejected; text made only of whitespace is still
            // sent.
            String feedback = feedbackEdit.getText().toString();
            if (TextUtils.isEmpty(feedback)) {
                Toast.makeText(this, "请填写您的意见或建议", Toast.LENGTH_LONG).show();
                return;
            }
            // The overlay covers the form until onCompleted or onError hides it, so a second tap
            // cannot be made while the request runs.
            loadingLayout.setVisibility(View.VISIBLE);
            Feedback feedbackData = new Feedback();
            // The version value is turned into a string by concatenation before sending.
            feedbackData.setAppVersion(CommonUtil.getVersion(this) + "");
            feedbackData.setContent(feedback);
            ApiManager.getInstance(this).feedback(feedbackData, new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    ApiHandleUtil.httpException(e, FeedbackActivity.this, true);
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onNext(String s) {
                    // On success the screen closes right after the toast.
                    Toast.makeText(FeedbackActivity.this, "提交成功，谢谢您的反馈，我们将尽快处理您的反馈。", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }
}
