/*
 * Signs the user in either with a login name and password or through QQ. On success it stores the
 * returned token and user, broadcasts action_login_success and closes. Both login paths, and
 * registration, refuse to proceed until the privacy checkbox is ticked, and that choice is
 * persisted and restored on the next launch. QQ login returns through onActivityResult, which
 * hands the result to QqLoginListener; that listener adds the city and coordinates from
 * requestLocation if the background lookup has finished by then.
 */
package com.tallavia.guitarmusic.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.LoginDto;
import com.tallavia.guitarmusic.bean.LoginResult;
import com.tallavia.guitarmusic.bean.QQLoginDto;
import com.tallavia.guitarmusic.core.LoginUserType;
import com.qq.e.comm.util.StringUtil;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.LocationUtils;
import com.garvorio.base.util.SharePreferrencUtils;

import com.tallavia.guitarmusic.login.LoginGuard;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import androidx.core.app.ActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private EditText loginNameEdit;
    private EditText pwdEdit;
    private View loginBtn;
    private View qqLoginBtn;
    private View qqLoginBack;
    private View registerBtn;
    private View forgetPwdBtn;
    private String loginName;
    private String password;
    private View backView;

    /**
     * QQ SDK instance, and the single listener used both by tencent.login and by onActivityResult,
     * so the login result always reaches QqLoginListener.
     */
    private Tencent tencent;
    private QqLoginListener qqListener;

    /**
     * Written by the requestLocation thread and null until that finishes; while it is null, QQ
     * login sends no location.
     */
    private LocationUtils.LocationInfo locationInfo;

    private View loadingLayout;

    private TextView privacyTv;

    private CheckBox privacyCheckBox;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("peace", "-------------onActivityResult");
        // Forwarding to the SDK is what delivers the QQ login screen's result to qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order (login name, password, then privacy consent); the first failure
        // shows a toast and stops before any request is sent.
        if (v == loginBtn) {
            loginName = loginNameEdit.getText().toString();
            password = pwdEdit.getText().toString();
            if (StringUtil.isEmpty(loginName)) {
                Toast.makeText(this, "请输入登录名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!privacyCheckBox.isChecked()){
                Toast.makeText(this, "请勾选‘同意《" + getResources().getString(R.string.app_name) + "隐私政策》！’", Toast.LENGTH_SHORT).show();
                return;
            }
            LoginDto loginDto = new LoginDto();
            loginDto.setLoginName(loginName);
            loginDto.setPassword(password);
            loginDto.setLoginUserType(LoginUserType.APP);
            loginDto.setVersionsNum("2.1.3");
            // On success, both the token/user and the typed credentials are stored, and onCreate
            // reads the credentials back to prefill the form; failures go to ApiHandleUtil.
            ApiManager.getInstance(this).login(loginDto, new Subscriber<LoginResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ApiHandleUtil.httpException(e, LoginActivity.this, true);
                }

                @Override
                public void onNext(LoginResult result) {
                    LoginGuard.getInstance(LoginActivity.this).saveLoginResult(result.getToken(), result.getUser(), true);
                    LoginGuard.getInstance(LoginActivity.this).saveCredentials(loginName, password);
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    LoginActivity.this.sendBroadcast(new Intent("action_login_success"));
                    finish();
                }
            });
        } else if (v == registerBtn) {
            if (!privacyCheckBox.isChecked()){
                Toast.makeText(this, "请勾选‘同意《" + getResources().getString(R.string.app_name) + "隐私政策》！’", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registration replaces this screen rather than stacking on top of it.
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            finish();
        } else if (v == forgetPwdBtn) {
            // The password field is cleared before opening password recovery.
            pwdEdit.setText("");
            startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
        } else if (v == qqLoginBtn || v == qqLoginBack) {
            // Both QQ views start the same SDK login with scope all, after the privacy check; the
            // result comes back through onActivityResult.
            if (!privacyCheckBox.isChecked()){
                Toast.makeText(this, "请勾选‘同意《" + getResources().getString(R.string.app_name) + "隐私政策》！’", Toast.LENGTH_SHORT).show();
                return;
            }
            tencent.login(LoginActivity.this, "all", qqListener);
        } else if (v == backView) {
            finish();
        } else if (v == privacyTv){
            startActivity(new Intent(LoginActivity.this, PrivacyActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        loadingLayout = findViewById(R.id.loadingLayout);
        privacyTv = (TextView)findViewById(R.id.privacyTv);
        privacyTv.setOnClickListener(this);
        privacyTv.setText("《" + CommonUtil.getAppName(this) + "隐私政策》");
        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);
        loginNameEdit = (EditText) findViewById(R.id.loginNameEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        loginBtn = findViewById(R.id.loginBtn);
        qqLoginBtn = findViewById(R.id.qqLoginBtn);
        qqLoginBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        qqLoginBack = findViewById(R.id.qqLoginBack);
        qqLoginBack.setOnClickListener(this);
        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        forgetPwdBtn = findViewById(R.id.forgetPwdBtn);
        forgetPwdBtn.setOnClickListener(this);

        // Prefills the form from the values saved by a previous successful password login.
        loginNameEdit.setText(LoginGuard.getInstance(this).getSavedLoginName());
        pwdEdit.setText(LoginGuard.getInstance(this).getSavedPassword());

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        qqListener = new QqLoginListener();
        // QQ login sends the city and position once location may be read (onRequestPermissionsResult).
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        privacyCheckBox = (CheckBox)findViewById(R.id.checkBox);
        // Each toggle is saved immediately, and a saved acceptance re-ticks the box on the next
        // launch; ticking it here also fires this listener, which rewrites the same value.
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferrencUtils.getInstance(LoginActivity.this).setPrivacyLoginAccepted(isChecked);
            }
        });
        if (SharePreferrencUtils.getInstance(this).getIsPrivacyLoginAccepted()){
            privacyCheckBox.setChecked(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the location lookup for request 1 whatever the user chose in the permission
        // dialog.
        if (requestCode == 1) {
            requestLocation();
        }
    }

    private void requestLocation() {
        // The lookup runs off the UI thread; its result is read only later, by QqLoginListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationInfo = LocationUtils.getCNBylocation(LoginActivity.this, null);
            }
        }).start();
    }

    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                // The SDK response is read as JSON; a missing access_token throws JSONException,
                // which is only logged, and no request is sent.
                JSONObject jsonObject = (JSONObject) response;
                String accessToken = jsonObject.getString("access_token");
                QQLoginDto qqLoginDto = new QQLoginDto();
                qqLoginDto.setLoginUserType(LoginUserType.APP);
                qqLoginDto.setVersionsNum("2.1.3");
                qqLoginDto.setAccessToken(accessToken);
                // City and coordinates are sent only if the location lookup has already produced
                // them; longitude and latitude additionally need a non-null location.
                if (locationInfo != null) {
                    qqLoginDto.setCity(locationInfo.getCity());
                    if (locationInfo.getLocation() != null) {
                        qqLoginDto.setLng(locationInfo.getLocation().getLongitude());
                        qqLoginDto.setLat(locationInfo.getLocation().getLatitude());
                    }
                }
                ApiManager.getInstance(LoginActivity.this).loginByQq(qqLoginDto, new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        // loadingLayout is hidden on every outcome of the request: completion,
                        // error or success.
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiHandleUtil.httpException(e, LoginActivity.this, true);
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(LoginResult result) {
                        LoginGuard.getInstance(LoginActivity.this).saveLoginResult(result.getToken(), result.getUser(), true);
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        LoginActivity.this.sendBroadcast(new Intent("action_login_success"));
                        loadingLayout.setVisibility(View.GONE);
                        finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Failure and cancellation are only logged; the screen stays open for another attempt.
         */
        @Override
        public void onError(UiError uiError) {
            Log.e("peace", "-------------onError");
        }

        @Override
        public void onCancel() {
            Log.e("peace", "-------------onCancel");
        }
    }

}
