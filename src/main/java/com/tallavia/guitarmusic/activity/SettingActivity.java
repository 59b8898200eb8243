/*
 * Shows the settings screen and routes every row and button through one onClick. It covers logout,
 * account deletion behind a confirmation dialog, and links to message settings and the privacy or
 * agreement pages. An update check downloads a newer APK and hands it to the system installer. A
 * hidden rapid-tap counter on the content area shows the channel and version code. Audit mode
 * hides the account-deletion and message rows, and LoginGuard supplies login state and performs
 * logout.
 */
package com.tallavia.guitarmusic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.AppVersion;
import com.tallavia.guitarmusic.login.LoginGuard;
import com.tallavia.guitarmusic.util.AuditModeUtil;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.dialog.LoadingDialog;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.NetUtils;
import com.garvorio.base.util.SdcardUtil;

import java.io.File;

import rx.Subscriber;

public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public View backImage, logoutBtn, messageLayout,
            contentLayout,updatePwdLayout,checkUpdateLayout,privacyLayout,agreementLayout,cancelAccountLayout;

    /**
     * clickCount and lastClickTime drive the hidden tap counter on contentLayout; a lastClickTime
     * of 0 means no tap has been seen yet.
     */
    public int clickCount=0;
    public long lastClickTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CommonUtil.setToolBarPaddingAndHeight(SettingActivity.this, findViewById(R.id.toolbar));
        contentLayout=findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);
        logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        messageLayout = findViewById(R.id.messageLayout);
        messageLayout.setOnClickListener(this);
        updatePwdLayout=findViewById(R.id.updatePwdLayout);
        updatePwdLayout.setOnClickListener(this);
        checkUpdateLayout=findViewById(R.id.checkUpdateLayout);
        checkUpdateLayout.setOnClickListener(this);
        privacyLayout=findViewById(R.id.privacyLayout);
        privacyLayout.setOnClickListener(this);
        agreementLayout=findViewById(R.id.agreementLayout);
        agreementLayout.setOnClickListener(this);
        cancelAccountLayout=findViewById(R.id.zhuxiaoLayout);
        cancelAccountLayout.setOnClickListener(this);
        if(AuditModeUtil.isAuditMode(this)){
            cancelAccountLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }

        // The logout button is only ever switched to VISIBLE here; otherwise it keeps the
        // visibility the layout gives it.
        if(LoginGuard.getInstance(this).isLogin()){
            logoutBtn.setVisibility(View.VISIBLE);
        }
    }

    public final void showUpdateDialog(final AppVersion version){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本:"+version.getVersionName());
        builder.setMessage(version.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Every version is downloaded to this same fixed path in the temp directory.
                final String apkPath = SdcardUtil.tmpDir + "/app.apk";
                Toast.makeText(SettingActivity.this,"开始下载新版，请稍后",Toast.LENGTH_LONG).show();
                // The download runs on a plain background thread, off the UI thread. Its callbacks
                // go back through runOnUiThread before showing a toast or starting the installer.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The download URL is the configured file base URL with the version's file
                        // path appended directly.
                        NetUtils.downloadFile(ConstantManager.getInstance().getQiniuFileBaseUrl()+ version.getFilePath(), apkPath, new NetUtils.DownloadListener() {
                            @Override
                            public void onSuccessed() {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        File apkfile = new File(apkPath);
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        // The read grant lets the installer open the content URI
                                        // built below.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI
                                        i.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                ? FileProvider.getUriForFile(SettingActivity.this, getPackageName() + ".fileprovider", apkfile)
                                                : Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                                        startActivity(i);
                                    }
                                });
                            }

                            @Override
                            public void onProcess(int process) {

                            }

                            @Override
                            public void onError() {
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SettingActivity.this,"下载新版失败",Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
                    }
                }).start();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Deletion is confirmed first. The loading dialog stays up until the request completes or
     * fails, and it is dismissed in both cases.
     */
    public final void showCancelAccountDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销账号提醒");
        builder.setMessage("注销账号将导致该账号所有数据丢失，确定要注销当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoadingDialog.getInstance(SettingActivity.this).show();
                ApiManager.getInstance(SettingActivity.this).deleteMe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance(SettingActivity.this).dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance(SettingActivity.this).dismiss();
                        ApiHandleUtil.httpException(e,SettingActivity.this,true);
                    }

                    @Override
                    public void onNext(String o) {
                        //注销登陆状态
                        LoginGuard.getInstance(SettingActivity.this).logout(SettingActivity.this);
                        // Stored user data is cleared after logout, and only on success, so a
                        // failed deletion leaves the user logged in.
                        LoginGuard.getInstance(SettingActivity.this).clearUserData();

                        Toast.makeText(SettingActivity.this, "您已注销当前帐号", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v == logoutBtn) {
            // Plain logout calls only LoginGuard.logout, without the clearUserData step that
            // account deletion adds.
            LoginGuard.getInstance(this).logout(this);
            Toast.makeText(this, "您已退出当前帐号", Toast.LENGTH_SHORT).show();
            finish();
        } else if (v == backImage) {
            finish();
        } else if (v == messageLayout) {
            startActivity(new Intent(SettingActivity.this,MessageSettingActivity.class));
        }else if(v==updatePwdLayout){

        }else if(v==checkUpdateLayout){
            ApiManager.getInstance(SettingActivity.this).getLatestVersion(new Subscriber<AppVersion>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ApiHandleUtil.httpException(e, SettingActivity.this, true);
                }

                @Override
                public void onNext(final AppVersion version) {
                    // An update is offered only when the server's versionCode is strictly greater
                    // than the installed one; equal codes count as up to date.
                    int currentVersionCode = CommonUtil.getVersion(SettingActivity.this);
                    if (currentVersionCode>=version.getVersionCode()) {
                        Toast.makeText(SettingActivity.this, "已经是最新版本了", Toast.LENGTH_LONG).show();
                    } else {
                        showUpdateDialog(version);
                    }
                }
            });
        }else if(v==contentLayout){
            // The very first tap only records its time. A later tap within 500 ms of the previous
            // one adds 1 to clickCount, and a longer gap resets it to 0. So from a fresh screen it
            // takes six quick taps to reach 5, and after a reset five more quick taps do it again.
            if(lastClickTime==0){
                lastClickTime=System.currentTimeMillis();
                return;
            }else {
                if(System.currentTimeMillis()-lastClickTime>500){
                    clickCount=0;
                }else {
                    clickCount+=1;
                }
                lastClickTime=System.currentTimeMillis();
            }

            if(clickCount>=5){
                String channel= CommonUtil.getUmengChanel(SettingActivity.this);
                int currentVersionCode = CommonUtil.getVersion(SettingActivity.this);
                // Shows the channel name followed directly by the version code, with no separator,
                // then resets the counter.
                Toast.makeText(SettingActivity.this,channel+currentVersionCode,Toast.LENGTH_LONG).show();
                clickCount=0;
            }

        }else if(v==privacyLayout){
            startActivity(new Intent(SettingActivity.this,PrivacyActivity.class));
        }else if(v==agreementLayout){
            // A "type" extra of 1 opens the agreement; the privacy row opens the same activity
            // without the extra.
            Intent intent=new Intent(SettingActivity.this, PrivacyActivity.class);
            intent.putExtra("type",1);
            startActivity(intent);
        }else if(v==cancelAccountLayout){
            // Deletion requires a logged-in user; otherwise a toast asks the user to log in and no
            // dialog opens.
            if(!LoginGuard.getInstance(this).isLogin()){
                Toast.makeText(SettingActivity.this,"您还没有登录，请先登录",Toast.LENGTH_LONG).show();
                return;
            }
            showCancelAccountDialog();
        }
    }

}
