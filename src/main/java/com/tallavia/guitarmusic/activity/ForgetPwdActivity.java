/*
 * First step of password recovery: the user enters a phone number, requests a captcha for it, and
 * submits both for validation. A valid pair returns a reset id, which is passed to
 * ForgetResetPwdActivity before this screen closes. Requesting a captcha starts a countdown on the
 * button through CaptchaCountDown. The back button opens LoginActivity instead of finishing this
 * screen.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.ForgetValidateRequestDto;
import com.tallavia.guitarmusic.bean.ForgetValidateReturnDto;
import com.tallavia.guitarmusic.bean.SendCaptchaDto;
import com.tallavia.guitarmusic.util.CaptchaCountDown;
import com.qq.e.comm.util.StringUtil;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.PhoneUtil;

import rx.Subscriber;

public class ForgetPwdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public EditText loginNameEdit;
    public EditText captchaEdit;
    public Button captchaButton;
    public View nextButton;
    public View backView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        captchaEdit = (EditText) findViewById(R.id.captchaEdit);
        captchaButton = (Button) findViewById(R.id.getCaptchaBtn);
        captchaButton.setOnClickListener(this);
        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Back starts LoginActivity without calling finish, so this screen stays below it on
            // the back stack.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v == nextButton) {
            String phone = loginNameEdit.getText().toString();
            String captcha = captchaEdit.getText().toString();
            // Phone and captcha are only checked for emptiness here, and the server validates the
            // pair. The phone format is checked only when a captcha is requested.
            if (StringUtil.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.isEmpty(captcha)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                ForgetValidateRequestDto request = new ForgetValidateRequestDto();
                request.setPhone(phone);
                request.setCaptcha(captcha);
                ApiManager.getInstance(this).validateForgetPwdCaptcha(request, new Subscriber<ForgetValidateReturnDto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiHandleUtil.httpException(e, ForgetPwdActivity.this, true);
                    }

                    @Override
                    public void onNext(ForgetValidateReturnDto forgetValidateReturnDto) {
                        Intent intent = new Intent(ForgetPwdActivity.this, ForgetResetPwdActivity.class);
                        // The reset id from the server is the only value passed on. finish removes
                        // this screen, so going back from the reset screen skips it.
                        intent.putExtra("resetId", forgetValidateReturnDto.getResetId());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        } else if (v == captchaButton) {
            // The format check is left to PhoneUtil.isPhoneNumber. When it fails, no countdown
            // starts and no request is sent.
            if (!PhoneUtil.isPhoneNumber(loginNameEdit.getText().toString())) {
                Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_LONG).show();
            } else {
                final CaptchaCountDown countDown = CaptchaCountDown.start(this, captchaButton);
                // The countdown starts before the request. A failed request stops it and restores
                // the button at once.
                SendCaptchaDto dto = new SendCaptchaDto();
                dto.setPhone(loginNameEdit.getText().toString());
                // The captcha request and the countdown run independently; only onError links them
                // by stopping the countdown.
                ApiManager.getInstance(this).sendForgetPwdCaptcha(dto, new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiHandleUtil.httpException(e, ForgetPwdActivity.this, true);
                        countDown.stop();
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
            }
        }
    }
}
