/*
 * Shows the user's five message notification switches and saves them as the user toggles them.
 * loadUserSetting fetches the setting object, applies it to the checkboxes, and only then attaches
 * the change listener. After that, each toggle calls saveUserSetting, which copies all five states
 * into the stored object and sends it back whole.
 */
package com.tallavia.guitarmusic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.UserSetting;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;

import rx.Subscriber;

public class MessageSettingActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public View backView;
    /**
     * newFansCheck maps to the MessageCareOn field, and careBlogCheck maps to MessageCareBlogOn.
     */
    public CheckBox commentCheck, praiseCheck, atMeCheck, newFansCheck, careBlogCheck;
    /**
     * Null until the first load succeeds; saving is skipped while it is null.
     */
    public UserSetting userSetting;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveUserSetting();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);

        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));

        backView = findViewById(R.id.backImage);
        backView.setOnClickListener(this);

        commentCheck = (CheckBox) findViewById(R.id.commentCheck);
        praiseCheck = (CheckBox) findViewById(R.id.praiseCheck);
        atMeCheck = (CheckBox) findViewById(R.id.atMeCheck);
        newFansCheck = (CheckBox) findViewById(R.id.newFansCheck);
        careBlogCheck = (CheckBox) findViewById(R.id.careBlogCheck);

        loadUserSetting();
    }

    public final void loadUserSetting() {
        ApiManager.getInstance(this).myUserSetting(new Subscriber<UserSetting>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, MessageSettingActivity.this, true);
            }

            @Override
            public void onNext(UserSetting setting) {
                // Stored before any listener is attached, so a save never runs without an object.
                userSetting = setting;
                commentCheck.setChecked(setting.getMessageCommentOn());
                praiseCheck.setChecked(setting.getMessagePraiseOn());
                atMeCheck.setChecked(setting.getMessageAtMeOn());
                newFansCheck.setChecked(setting.getMessageCareOn());
                careBlogCheck.setChecked(setting.getMessageCareBlogOn());
                // Listeners are attached after the initial state is applied so it is not saved back
                commentCheck.setOnCheckedChangeListener(MessageSettingActivity.this);
                praiseCheck.setOnCheckedChangeListener(MessageSettingActivity.this);
                atMeCheck.setOnCheckedChangeListener(MessageSettingActivity.this);
                newFansCheck.setOnCheckedChangeListener(MessageSettingActivity.this);
                careBlogCheck.setOnCheckedChangeListener(MessageSettingActivity.this);
            }
        });
    }

    /**
     * Overwrites all five flags on the stored object from the checkboxes and sends it under its
     * id. Each toggle sends its own request; the response is ignored, and errors go to
     * ApiHandleUtil.httpException.
     */
    public final void saveUserSetting() {
        if (userSetting == null) return;

        userSetting.setMessageCommentOn(commentCheck.isChecked());
        userSetting.setMessagePraiseOn(praiseCheck.isChecked());
        userSetting.setMessageAtMeOn(atMeCheck.isChecked());
        userSetting.setMessageCareOn(newFansCheck.isChecked());
        userSetting.setMessageCareBlogOn(careBlogCheck.isChecked());
        ApiManager.getInstance(this).editUserSetting(userSetting.getId(), userSetting, new Subscriber<UserSetting>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, MessageSettingActivity.this, true);
            }

            @Override
            public void onNext(UserSetting setting) {

            }
        });
    }
}
