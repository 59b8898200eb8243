/*
 * Two flows share the phone field. The captcha button checks the number, starts the countdown and
 * requests a register captcha. The register button checks all three fields and posts a LoginDto;
 * on success the token and user go to LoginGuard, phone and password are saved, and
 * action_login_success is broadcast before the screen closes. Failures of either request go
 * through ApiHandleUtil.httpException.
 */
package com.tallavia.guitarmusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.SendCaptchaDto;
import com.tallavia.guitarmusic.core.LoginUserType;
import com.tallavia.guitarmusic.login.LoginGuard;
import com.tallavia.guitarmusic.util.CaptchaCountDown;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.PhoneUtil;

import rx.Subscriber;

/**
 * Registration by phone: an SMS captcha (60 s before another), then phone, captcha and a password
 * of six characters or more. The new account is logged in as LoginActivity does.
 */
public class RegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public EditText loginNameEdit;
    public EditText captchaEdit;
    public EditText pwdEdit;
    public Button captchaButton;
    public View registerButton;
    public View backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
        captchaEdit = (EditText) findViewById(R.id.captchaEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        captchaButton = (Button) findViewById(R.id.getCaptchaBtn);
        captchaButton.setOnClickListener(this);
        registerButton = findViewById(R.id.registerBtn);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored fields, so each view given
        // this listener in onCreate must be one of these three.
        if (v == backView) {
            finish();
        } else if (v == captchaButton) {
            sendCaptcha();
        } else if (v == registerButton) {
            final String phone = loginNameEdit.getText().toString();
            final String password = pwdEdit.getText().toString();
            String captcha = captchaEdit.getText().toString();
            // Checks run in order: phone, captcha, password. The first failure shows its toast and
            // stops. Here the phone only has to be non-empty; the format check happens only in
            // sendCaptcha.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(captcha)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Length counts chars, spaces included: "12345" (5) is refused and "123456" (6)
            // passes.
            if (password.length() < 6) {
                Toast.makeText(this, "请输入六位以上的密码", Toast.LENGTH_LONG).show();
                return;
            }
            LoginDto dto = new LoginDto();
            dto.setLoginName(phone);
            dto.setPassword(password);
            dto.setCaptcha(captcha);
            // LoginUserType.APP and the version string 2.1.3 are sent as fixed values on every
            // registration.
            dto.setLoginUserType(LoginUserType.APP);
            dto.setVersionsNum("2.1.3");
            // phone and password are final so onNext can store them. ApiManager delivers onNext on
            // the main thread, so it can show toasts and finish.
            ApiManager.getInstance(this).register(dto, new Subscriber<LoginResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ApiHandleUtil.httpException(e, RegisterActivity.this, true);
                }

                @Override
                public void onNext(LoginResult result) {
                    // The login is saved before the broadcast is sent, so whatever the broadcast
                    // triggers runs after the new token and user are stored.
                    LoginGuard.getInstance(RegisterActivity.this).saveLoginResult(result.getToken(), result.getUser(), true);
                    LoginGuard.getInstance(RegisterActivity.this).saveCredentials(phone, password);
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent("action_login_success"));
                    finish();
                }
            });
        }
    }

    private void sendCaptcha() {
        // The toast asks for 11 digits; isPhoneNumber gates only the captcha request.
        if (!PhoneUtil.isPhoneNumber(loginNameEdit.getText().toString())) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        // Started before the request, so it covers the time the request is in flight. onError
        // stops it early so another captcha can be asked for without waiting.
        final CaptchaCountDown countDown = CaptchaCountDown.start(this, captchaButton);
        SendCaptchaDto dto = new SendCaptchaDto();
        dto.setPhone(loginNameEdit.getText().toString());
        ApiManager.getInstance(this).sendRegisterCaptcha(dto, new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, RegisterActivity.this, true);
                countDown.stop();
            }

            // Success needs no action; the countdown keeps running its full course.
            @Override
            public void onNext(String s) {

            }
        });
    }
}
