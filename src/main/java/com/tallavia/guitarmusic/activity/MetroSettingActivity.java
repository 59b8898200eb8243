/*
 * Runs the settings screen: every row is a stored view, and one onClick tells them apart by
 * comparing the clicked view with those fields. Checking for updates and sharing both ask
 * ApiManager for the latest AppVersion. The update path compares version codes and, when the
 * server's is newer, offers a dialog that downloads the APK on a worker thread and hands it to the
 * system installer. Other rows open the privacy, agreement or feedback screens or a support
 * dialog, and a hidden tap counter on the content area shows the channel and version.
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
import com.tallavia.guitarmusic.view.SupportUsDialog;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.NetUtils;
import com.garvorio.base.util.SdcardUtil;

import java.io.File;

import rx.Subscriber;

public class MetroSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Row views are kept as fields so onClick can identify the clicked view by reference; each is
     * found and given this listener in onCreate.
     */
    private View backImage;
    private View shareLayout;
    private View supportLayout;
    private View checkUpdateLayout;
    private View privacyLayout;
    private View agreementLayout;
    private View feedbackLayout;

    /**
     * Called only from the update check, after the server's version code is found to be newer.
     * Confirming starts the download; cancelling only closes the dialog.
     */
    private void showUpdateDialog(final AppVersion version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本:" + version.getVersionName());
        builder.setMessage(version.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The APK always goes to the same temp path, so the success callback below knows
                // which file to install.
                final String apkPath = SdcardUtil.tmpDir + "/app.apk";
                Toast.makeText(MetroSettingActivity.this, "开始下载新版，请稍后", Toast.LENGTH_LONG).show();

                // The download runs off the UI thread, so each listener callback posts back with
                // runOnUiThread before showing a Toast or starting an activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The download URL is the file base URL plus the server's relative path,
                        // the same link that sharing sends out.
                        String fileUrl = ConstantManager.getInstance().getQiniuFileBaseUrl() + version.getFilePath();
                        NetUtils.downloadFile(fileUrl, apkPath, new NetUtils.DownloadListener() {
                            @Override
                            public void onProcess(int percent) {

                            }

                            @Override
                            public void onError() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MetroSettingActivity.this, "下载新版失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccessed() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //安装apk
                                        File apkFile = new File(apkPath);
                                        // getUriForFile below needs a provider registered under
                                        // the authority packageName + ".fileprovider"; if none
                                        // matches, it throws instead of returning a URI.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // NEW_TASK lets the installer start from this callback as
                                        // its own task. The read grant lets it open the content
                                        // URI; without the grant it cannot read the file on
                                        // Android 7 and later.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI
                                        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                        ? FileProvider.getUriForFile(MetroSettingActivity.this, getPackageName() + ".fileprovider", apkFile)
                                                        : Uri.fromFile(apkFile),
                                                "application/vnd.android.package-archive");
                                        startActivity(intent);

                                    }

                                });
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Target of the hidden tap counter in onClick.
     */
    private View contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_setting);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));

        contentLayout = findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);

        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(this);

        checkUpdateLayout = findViewById(R.id.checkUpdateLayout);
        checkUpdateLayout.setOnClickListener(this);

        privacyLayout = findViewById(R.id.privacyLayout);
        privacyLayout.setOnClickListener(this);

        agreementLayout = findViewById(R.id.agreementLayout);
        agreementLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(this);

        feedbackLayout = findViewById(R.id.feedbackLayout);
        feedbackLayout.setOnClickListener(this);

        supportLayout = findViewById(R.id.supportLayout);
        supportLayout.setOnClickListener(this);

    }

    /**
     * Tap-counter state for contentLayout; a lastClickTime of 0 means no tap has been seen yet in
     * this activity instance.
     */
    int clickCount;
    long lastClickTime;

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        } else if (v == checkUpdateLayout) {
            // Request errors are handed to ApiHandleUtil, and onCompleted has nothing to do; only
            // onNext decides what is shown.
            ApiManager.getInstance(this).getLatestVersion(new Subscriber<AppVersion>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable error) {
                    ApiHandleUtil.httpException(error, MetroSettingActivity.this, true);
                }

                @Override
                public void onNext(AppVersion appVersion) {
                    // The installed code must be strictly lower to offer the update. For example,
                    // installed 12 against server 12 gives the "already latest" toast, while
                    // against 13 it opens the dialog.
                    if (CommonUtil.getVersion(MetroSettingActivity.this) >= appVersion.getVersionCode()) {
                        Toast.makeText(MetroSettingActivity.this, "已经是最新版本了", Toast.LENGTH_LONG).show();
                    } else {
                        showUpdateDialog(appVersion);
                    }
                }
            });
        } else if (v == contentLayout) {
            // six quick taps in a row show the channel and version
            if (lastClickTime == 0) {
                lastClickTime = System.currentTimeMillis();
            } else {
                // The first tap only records the time. Each later tap within 500 ms of the
                // previous one adds one, and a slower tap resets the count to 0 and starts a new
                // run. So taps two to six, each within 500 ms, bring the count to 5 on the sixth
                // tap.
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    clickCount = 0;
                } else {
                    clickCount++;
                }
                lastClickTime = System.currentTimeMillis();
                if (clickCount >= 5) {

                    String content = CommonUtil.getUmengChanel(this) + CommonUtil.getVersion(this);
                    Toast.makeText(this, content, Toast.LENGTH_LONG).show();
                    // Only the count is reset. lastClickTime stays, so five more quick taps show
                    // the toast again.
                    clickCount = 0;
                }
            }
        } else if (v == privacyLayout) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (v == agreementLayout) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            // Same screen as the privacy row, told apart by a "type" extra of 1; the privacy row
            // sends no extra.
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (v == shareLayout) {
            // Sharing fetches the latest version first because the shared link is built from its
            // file path; if the request fails, nothing is shared.
            ApiManager.getInstance(this).getLatestVersion(new Subscriber<AppVersion>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable error) {
                    ApiHandleUtil.httpException(error, MetroSettingActivity.this, true);
                }

                @Override
                public void onNext(AppVersion appVersion) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    intent.putExtra(Intent.EXTRA_TEXT, "我正在使用【" + CommonUtil.getAppName(MetroSettingActivity.this)
                            + "】，真的是一款非常优秀的应用，你也一起来试试吧^_^。 "
                            + ConstantManager.getInstance().getQiniuFileBaseUrl() + appVersion.getFilePath());
                    // createChooser shows the system picker every time instead of going to a
                    // remembered default app.
                    MetroSettingActivity.this.startActivity(Intent.createChooser(intent, "分享" + CommonUtil.getAppName(MetroSettingActivity.this)));

                }
            });

        } else if (v == feedbackLayout) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (v == supportLayout) {
            SupportUsDialog dialog = new SupportUsDialog(this);
            dialog.show();
        }
    }
}
