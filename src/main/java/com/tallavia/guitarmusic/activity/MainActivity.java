/*
 * Runs the app's entry screen: a privacy consent panel, then a one-time startup, then the main
 * navigation with an unread-message badge. The consent chain runs as showPrivacyPrompt, then
 * fetchFunctionSwitches after the user agrees (or straight away if they agreed before), then
 * checkStoragePermissions, then initAppOnce, either directly or through
 * onRequestPermissionsResult. initAppOnce ends with checkLatestVersion, which may open
 * showUpdateDialog. That dialog downloads an APK on a background thread and passes it to the
 * system installer only if isSignedLikeThisApp accepts it. The badge shows the sum of a server
 * unread count and a push unread count; both are kept in fields and redrawn through
 * updateMessageBadge.
 */
package com.tallavia.guitarmusic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.application.MyApplication;
import com.tallavia.guitarmusic.bean.AppVersion;
import com.tallavia.guitarmusic.bean.MessageNotRead;
import com.tallavia.guitarmusic.fragment.MineFragment;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.bean.FunctionSwitch;
import com.garvorio.base.im.jpush.listener.OnJpushUnreadMessageCountChangeListener;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.AdvConfigManager;
import com.garvorio.base.util.ClickableSpannableString;
import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.MainActionbarUtil;
import com.garvorio.base.util.NetUtils;
import com.garvorio.base.util.ParamsHolder;
import com.garvorio.base.util.SdcardUtil;
import com.garvorio.base.util.SharePreferrencUtils;

import lib.guitar.common.AppConfig;
import com.tallavia.guitarmusic.login.LoginGuard;
import lib.guitar.common.manager.StartupManager;
import com.tallavia.guitarmusic.util.AuditModeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Subscriber;

/**
 * Hosts the main tabs and listens for three things: clicks on the consent buttons, message-list
 * clicks from MineFragment, and push unread-count changes.
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener, MineFragment.OnMessageClickListener, OnJpushUnreadMessageCountChangeListener {

    /**
     * Views for the consent panel; the reject and agree buttons are routed to onClick.
     */
    public View privacyLayout;
    public View rejectButton, agreeButton;
    public TextView privacyTextView, privacyTitleView;
    public View actionBarView, logoLayout;
    public TextView messageCountView;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    public long lastBackPressTime;
    /**
     * Unread count from the server, kept apart from jpushUnreadCount; the badge shows their sum.
     */
    public int messageCount = 0;
    public int jpushUnreadCount = 0;

    /**
     * Set on the first run of initAppOnce, so later calls return at once.
     */
    public boolean initialized;

    /**
     * If all three permissions are already granted, startup runs at once; otherwise the request is
     * made only on the first launch of this version, and on later launches startup runs without
     * them.
     */
    public void checkStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initAppOnce();
        } else {
            // Only ask once per app version; afterwards start without the permissions
            if (SharePreferrencUtils.getInstance(this).getIsCurrentVersionFirstUse()) {
                // The flag is cleared before the request, so a dismissed dialog is not shown again
                // on later launches of this version.
                SharePreferrencUtils.getInstance(this).setCurrentVersionFirstUse(false);
                // Request code 111 must match the check in onRequestPermissionsResult, which is
                // what continues startup after the dialog.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 111);
            } else {
                initAppOnce();
            }
        }
    }

    @Override
    public void onMessageListClick() {
        // Only the server count is cleared; any push unread count stays, so the badge can remain
        // visible.
        messageCount = 0;
        updateMessageBadge();
    }

    @Override
    public void onBackPressed() {
        // Exits only on a second press within 3000 ms. For example, presses at 0 ms and 2500 ms
        // exit; presses at 0 ms and 4000 ms show the toast again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // Storing acceptance makes showPrivacyPrompt skip the panel on later launches and go
            // straight to fetchFunctionSwitches.
            privacyLayout.setVisibility(View.GONE);
            SharePreferrencUtils.getInstance(this).setPrivacyAccepted();
            fetchFunctionSwitches();
        } else if (v == rejectButton) {
            // Declining closes the screen, and onDestroy then ends the process.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler(getMainLooper());

        setContentView(R.layout.activity_main);

        privacyTitleView = findViewById(R.id.privacyTitleTv);
        privacyTitleView.setText("欢迎使用" + CommonUtil.getAppName(this));
        privacyLayout = findViewById(R.id.privacyLayout);
        privacyTextView = findViewById(R.id.privacyTv);

        rejectButton = findViewById(R.id.privacyRecjectBtn);
        rejectButton.setOnClickListener(this);
        agreeButton = findViewById(R.id.privacyOkBtn);
        agreeButton.setOnClickListener(this);

        actionBarView = findViewById(R.id.actionBar);
        logoLayout = findViewById(R.id.logoLayout);

        messageCountView = findViewById(R.id.messageCountTv);

        // Starts the consent chain; nothing else in startup runs until it moves on.
        showPrivacyPrompt();
    }

    @Override
    public void onDestroy() {
        // Destroying this activity ends the whole app process, not just this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onJpushUnreadMessageCountChange(int count) {
        Log.e("peace", "jpush onJpushUnreadMessageCountChange count=" + count);
        // Negative counts are clamped to 0, so they cannot lower the server count in the badge
        // sum.
        this.jpushUnreadCount = count < 0 ? 0 : count;
        updateMessageBadge();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Startup continues whatever the grant results are; denied permissions do not block it.
        if (requestCode == 111) {
            initAppOnce();
        }
    }

    /**
     * Builds and shows the consent panel on first use; once consent is stored, it goes directly to
     * fetchFunctionSwitches.
     */
    public final void showPrivacyPrompt() {
        if (!SharePreferrencUtils.getInstance(this).getIsPrivacyAccepted()) {
            logoLayout.setVisibility(View.VISIBLE);
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // App type 2 uses a different sentence about what is cached and adapted; the rest of
            // the text is the same for all types.
            if (AppConfig.appType.intValue() == 2) {
                privacyTextView.setText("欢迎来到" + CommonUtil.getAppName(this) + "，感谢您对" + CommonUtil.getAppName(this) + "的信任和支持！为了缓存节奏配置提高流畅度我们将向您申请读写文件权限，为了让界面适配您的手机屏幕我们将向您申请手机状态权限。具体内容请详阅");
            } else {
                privacyTextView.setText("欢迎来到" + CommonUtil.getAppName(this) + "，感谢您对" + CommonUtil.getAppName(this) + "的信任和支持！为了缓存歌谱提高流畅度我们将向您申请读写文件权限，为了让歌谱适配您的手机屏幕我们将向您申请手机状态权限。具体内容请详阅");
            }
            // Both links use the same colour and open PrivacyActivity; the second link adds the
            // extra type = 1 to pick the agreement page.
            ClickableSpannableString privacySpan = new ClickableSpannableString("《" + CommonUtil.getAppName(this) + "隐私政策》", Color.parseColor("#285c95"), new ClickableSpannableString.OnSpanClickListener() {
                @Override
                public void onSpanClick() {
                    startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                }
            });
            privacyTextView.append(privacySpan);
            privacyTextView.append("和");

            ClickableSpannableString protocolSpan = new ClickableSpannableString("《" + CommonUtil.getAppName(this) + "用户协议》", Color.parseColor("#285c95"), new ClickableSpannableString.OnSpanClickListener() {
                @Override
                public void onSpanClick() {
                    Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            privacyTextView.append(protocolSpan);
            privacyTextView.append("全文，我们已采取业内先进的信息保护措施，并会持续优化信息保护技术和安全管理流程，来保护您的个人信息安全。");
            // The panel is made visible only after the full text with both links has been built.
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            fetchFunctionSwitches();
        }
    }

    /**
     * Skips the server check if the user cancelled an update within the last three days. The
     * stored value is split on commas and its second part is read as a millisecond time. The limit
     * is 259,200,000 ms; for example, a cancel two days ago gives 172,800,000 and returns early.
     * Any parse error is ignored and the check goes ahead.
     */
    public final void checkLatestVersion() {
        String lastCancelVersion = SharePreferrencUtils.getInstance(this).getLastCancelUpdateInfo();
        if (!TextUtils.isEmpty(lastCancelVersion)) {
            try {
                // Skip the check for three days after the user cancelled an update
                String[] lastCancelVersionArray = lastCancelVersion.split(",");
                Long cancelTimeMillis = Long.parseLong(lastCancelVersionArray[1]);
                long interval = System.currentTimeMillis() - cancelTimeMillis;
                if (interval < 3 * 24 * 60 * 60 * 1000) {
                    return;
                }
            } catch (Exception e) {
            }
        }

        ApiManager.getInstance(this).getLatestVersion(new Subscriber<AppVersion>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ApiHandleUtil.httpException(e, MainActivity.this, true);
            }

            @Override
            public void onNext(AppVersion appVersion) {
                int currentVersion = CommonUtil.getVersion(MainActivity.this);
                // Prompts only when the server version code is strictly greater than the installed
                // one; an equal code shows nothing.
                if (currentVersion < appVersion.getVersionCode()) {
                    showUpdateDialog(appVersion);
                }
            }
        });
    }

    /**
     * Can be reached from several paths, both directly and through the permission callback. Being
     * synchronized and setting the flag before any work makes the body run at most once.
     */
    public final synchronized void initAppOnce() {
        if (initialized) return;

        initialized = true;

        ((MyApplication) getApplication()).initApplication();
        // Other app types call SD path setup with true and show the action bar; type 2 calls it
        // with false and does not touch the action bar.
        if (AppConfig.appType.intValue() != 2) {
            SdcardUtil.initSdPath(this, CommonUtil.getAppName(this), true);
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            SdcardUtil.initSdPath(this, CommonUtil.getAppName(this), false);
        }
        logoLayout.setVisibility(View.GONE);

        LoginGuard.getInstance(this).init();
        // After each login, the server unread count is fetched again.
        LoginGuard.getInstance(this).setOnLoginListener(() -> {
            fetchUnreadMessageCount();
        });

        // In audit mode, app type 1 hides the blog tab. fetchFunctionSwitches repeats the same
        // check when its response arrives.
        if (AppConfig.appType.intValue() == 1) {
            if (AuditModeUtil.isAuditMode(this)) {
                findViewById(R.id.blogLayout).setVisibility(View.GONE);
            }
        }

        // Wires the tab bar to the content container with its clicked and normal text colours,
        // then selects the home tab.
        MainActionbarUtil.initNavs(this, R.id.content, (ViewGroup) findViewById(R.id.actionBar), getResources().getColor(R.color.nav_text_click), getResources().getColor(R.color.nav_text));
        MainActionbarUtil.onClickNav(findViewById(R.id.homeLayout));
        StartupManager.init(this);

        // From here on, push count changes arrive in onJpushUnreadMessageCountChange.
        JpushImService.getInstance(this).addOnJpushUnreadMessageCountChangeListener(this);

        checkLatestVersion();
    }

    /**
     * Does nothing when logged out. Only a positive server count replaces messageCount; a count of
     * zero leaves the previous value in place.
     */
    public void fetchUnreadMessageCount() {
        if (!LoginGuard.getInstance(this).isLogin()) {
            return;
        }
        ApiManager.getInstance(this).getMessageNotReadCount(new Subscriber<MessageNotRead>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MessageNotRead t) {
                if (t.getCount() > 0) {
                    messageCount = t.getCount().intValue();
                    updateMessageBadge();
                }
            }
        });
    }

    /**
     * Sends the channel id and version code to fetch the function switches. It then calls
     * checkStoragePermissions right away without waiting for the response, so startup and the
     * switch response can finish in either order.
     */
    public final void fetchFunctionSwitches() {
        String chanelId = CommonUtil.getUmengChanel(this);
        int currentVersionCode = CommonUtil.getVersion(this);
        ApiManager.getInstance(this).getFunctionSwitch(chanelId, currentVersionCode, new Subscriber<List<FunctionSwitch>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<FunctionSwitch> functionSwitches) {

                if (functionSwitches != null && functionSwitches.size() > 0) {
                    for (FunctionSwitch s : functionSwitches) {
                        // Any entry of type 1 sets the ad-close flag; nothing here ever sets it
                        // back to false.
                        if (s.getType() == 1) {
                            ParamsHolder.isAdvClose = true;
                        }
                    }
                }

                // Runs after the loop, so any close flag is already set when ads are started.
                AdvConfigManager.getInstance(MainActivity.this).startSpalshOrStartInterAd(MainActivity.this, false);

                if (AppConfig.appType.intValue() == 1) {
                    if (AuditModeUtil.isAuditMode(MainActivity.this)) {
                        findViewById(R.id.blogLayout).setVisibility(View.GONE);
                    }
                }
            }
        });

        checkStoragePermissions();
    }

    /**
     * On confirm, downloads the APK to tmpDir/app.apk on a new thread; the download callbacks
     * switch back to the UI thread for toasts and the install. On cancel, the version is recorded
     * for checkLatestVersion.
     */
    public final void showUpdateDialog(final AppVersion version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本:" + version.getVersionName());
        builder.setMessage(version.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filePath = SdcardUtil.tmpDir + "/app.apk";
                Toast.makeText(MainActivity.this, "开始下载新版，请稍后", Toast.LENGTH_LONG).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetUtils.downloadFile(ConstantManager.getInstance().getQiniuFileBaseUrl() + version.getFilePath(), filePath, new NetUtils.DownloadListener() {
                            @Override
                            public void onError() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "下载新版失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onProcess(int process) {

                            }

                            @Override
                            public void onSuccessed() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = new File(filePath);
                                        // A file that fails the package and signature check is
                                        // deleted and reported as a failed download.
                                        if (!isSignedLikeThisApp(file)) {
                                            file.delete();
                                            Toast.makeText(MainActivity.this, "下载新版失败", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The read grant lets the installer open the content URI,
                                        // and NEW_TASK is set on the install intent.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI
                                        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                ? FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", file)
                                                : Uri.fromFile(file), "application/vnd.android.package-archive");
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
                // Writes through saveCancelUpdateInfo; checkLatestVersion reads it back with
                // getLastCancelUpdateInfo to apply the three-day pause.
                SharePreferrencUtils.getInstance(MainActivity.this).saveCancelUpdateInfo(version.getVersionCode() + "");
            }
        });
        builder.show();
    }

    /**
     * Returns true only when the archive parses, has this app's package name, and its signer set
     * equals the installed signer set. A missing or empty signer array on either side, or any
     * exception, returns false. Comparing as sets ignores order and duplicates.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSignatures)).equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts to the UI thread because it is called from push and network callbacks. For example, a
     * server count of 3 and a push count of 2 show "5". A total of 0 hides the badge with
     * INVISIBLE, so the layout keeps its space.
     */
    public final void updateMessageBadge() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageCount + jpushUnreadCount > 0) {
                    messageCountView.setVisibility(View.VISIBLE);
                    messageCountView.setText("" + (messageCount + jpushUnreadCount));
                } else {
                    messageCountView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
