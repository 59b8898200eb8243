/*
 * Lets a user finishing a forgotten-password flow choose a new password. Clicks on the back and
 * reset views route through one onClick handler. A reset checks the typed length, then sends the
 * password with the "resetId" extra from the launching Intent through ApiManager, and the screen
 * closes only when the request reports a result.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.ForgetResetPasswordDto;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

import rx.Subscriber;

/**
 * 忘记密码新密码设置页面
 */
public class ForgetResetPwdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public View backButton;
    public View resetButton;
    public EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_reset_pwd);

        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        backButton = findViewById(R.id.backImage);
        backButton.setOnClickListener(this);
        resetButton = findViewById(R.id.resetBtn);
        resetButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.pwdEdit);
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the views stored in onCreate.
        if (v == backButton){
            finish();
        }else if (v == resetButton){
            String password = passwordEdit.getText().toString();
            // Fewer than six characters fails: "abcde" (5) shows the toast, "abcdef" (6) is sent.
            if (TextUtils.isEmpty(password) || password.length() < 6){
                Toast.makeText(this, "请输入六位以上的密码", Toast.LENGTH_LONG).show();
            }else {
                ForgetResetPasswordDto dto = new ForgetResetPasswordDto();
                // If the Intent carries no "resetId" extra, getStringExtra returns null and that
                // is sent.
                dto.setResetId(getIntent().getStringExtra("resetId"));
                dto.setPassword(password);
                ApiManager.getInstance(this).forgetRestPassword(dto, new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures stay on this screen so the user can retry.
                        ApiHandleUtil.httpException(e, ForgetResetPwdActivity.this, true);
                    }

                    @Override
                    public void onNext(String s) {
                        // Success shows a toast and closes the screen.
                        Toast.makeText(ForgetResetPwdActivity.this,
                            "重置密码成功，请使用新密码登录", Toast.LENGTH_LONG).show();
                        ForgetResetPwdActivity.this.finish();
                    }
                });
            }
        }
    }
}
