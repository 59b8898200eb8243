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
import com.qq.e.comm.util.StringUtil;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.PhoneUtil;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

/**
 * First step of password reset: sends an SMS captcha, validates it, then passes the returned
 * resetId to ForgetResetPwdActivity.
 */
public class ForgetPwdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public EditText loginNameEdit;
    public EditText captchaEdit;
    public Button captchaButton;
    public View nextButton;
    public View backView;
    public int countDown = 60;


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
            // Back opens the login screen without finishing this one.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v == nextButton) {
            String phone = loginNameEdit.getText().toString();
            String captcha = captchaEdit.getText().toString();
            // The next step checks only that phone and captcha are non-empty. The phone format is
            // checked only when requesting a captcha.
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
                        intent.putExtra("resetId", forgetValidateReturnDto.getResetId());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        } else if (v == captchaButton) {
            if (!PhoneUtil.isPhoneNumber(loginNameEdit.getText().toString())) {
                Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_LONG).show();
            } else {
                // The button stays disabled for the countdown so a new captcha cannot be requested
                // early.
                captchaButton.setEnabled(false);
                countDown = 60;
                captchaButton.setText(60 + "秒后重发");
                final Timer timer = new Timer();
                // Timer tasks run off the main thread, so view updates are posted with
                // runOnUiThread. The first tick comes after 1000 ms and then every 1000 ms, so the
                // count goes 60, 59 … 0 over about 60 seconds before the button is restored.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDown--;
                                captchaButton.setText(countDown + "秒后重发");
                                if (countDown <= 0) {
                                    timer.cancel();
                                    captchaButton.setEnabled(true);
                                    captchaButton.setText("获取验证码");
                                }
                            }
                        });
                    }
                }, 1000, 1000);
                // The countdown starts before the request. A failed request cancels the timer and
                // restores the button at once.
                SendCaptchaDto dto = new SendCaptchaDto();
                dto.setPhone(loginNameEdit.getText().toString());
                ApiManager.getInstance(this).sendForgetPwdCaptcha(dto, new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiHandleUtil.httpException(e, ForgetPwdActivity.this, true);
                        timer.cancel();
                        captchaButton.setEnabled(true);
                        captchaButton.setText("获取验证码");
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
            }
        }
    }
}
