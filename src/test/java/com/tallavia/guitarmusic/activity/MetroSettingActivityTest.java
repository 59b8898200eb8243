/*
 * Checks MetroSettingActivity's entries, namely update check, install, share and support, against
 * the server and application supplied by AccountTestBase. Each test builds a fresh activity with
 * open, clicks one layout and waits for the asynchronous dialog, chooser or toast it produces.
 */
package com.tallavia.guitarmusic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tallavia.guitarmusic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MetroSettingActivityTest extends AccountTestBase {

    MetroSettingActivity open() {
        // setup() brings the activity to resumed so its layouts can be clicked at once.
        return Robolectric.buildActivity(MetroSettingActivity.class).setup().get();
    }

    @Test
    public void updateCheckGivesTheDialogForANewerVersion() throws Exception {
        MetroSettingActivity a = open();
        // The update check is a network call, so the dialog is awaited.
        a.findViewById(R.id.checkUpdateLayout).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:2.1.4", shadowOf(dialog).getTitle().toString());
        // The dialog's message carries the release notes the server returns for 2.1.4.
        assertEquals("1. 节拍器新增音色\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void acceptedUpdateIsHandedToTheInstallerThroughAContentUri() throws Exception {
        // Four bytes served with the package MIME type; the test later reads back the first of
        // them through the installer's URI.
        server.files.put("apk/guitarmusic-2.1.4.apk", new byte[]{'P', 'K', 3, 4}, "application/vnd.android.package-archive");
        MetroSettingActivity a = open();
        a.findViewById(R.id.checkUpdateLayout).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs in the background, so the installer launch is awaited.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        // The installer gets a content URI with a read grant, not a file path, and reading it
        // through the content resolver gives back the first downloaded byte.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals('P', a.getContentResolver().openInputStream(install.getData()).read());
    }

    @Test
    public void shareTextCarriesTheLatestApk() throws Exception {
        MetroSettingActivity a = open();
        a.findViewById(R.id.shareLayout).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is a fixed sentence followed by the file URL of the newest package.
        assertEquals("我正在使用【吉他曲谱】，真的是一款非常优秀的应用，你也一起来试试吧^_^。 "
                + server.baseUrl() + "/file/apk/guitarmusic-2.1.4.apk", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportDialogOpensTheMarketPage() throws Exception {
        MetroSettingActivity a = open();
        a.findViewById(R.id.supportLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.supportBtn).performClick();
        // Before any market is registered, nothing resolves the market intent, so the button only
        // toasts.
        awaitToast("无法打开应用市场"); // no market on the device
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // Registers a fake activity for ACTION_VIEW on the market URI, so the second attempt
        // resolves and starts it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "market.app";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);

        a.findViewById(R.id.supportLayout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.supportBtn).performClick();
        // With a market present, the activity is started with the market URI and the dialog is
        // dismissed.
        assertEquals(market, shadowOf(a).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }
}
