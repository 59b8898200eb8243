package com.tallavia.guitarmusic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;

import java.util.List;

public class SupportUsDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public View cancelButton;
    public View supportButton;

    public SupportUsDialog(Activity activity) {
        super(activity, R.style.Theme_Dialog_From_Bottom);
        this.activity = activity;
        setContentView(R.layout.support_us_dialog);
        cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        supportButton = findViewById(R.id.supportBtn);
        supportButton.setOnClickListener(this);
        setDialogWidth(activity);
    }

    public final void setDialogWidth(Context context) {
        // Requires an Activity context; the width comes from the default display.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    //检测手机上是否有能打开该uri的应用
    public boolean isMarketAvailable(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> list = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        // A single matching activity is enough for the link to count as openable.
        return list.size() > 0;
    }

    public void openMarket(final Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        if (isMarketAvailable(activity, uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag makes the market activity start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(getContext(), "无法打开应用市场", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            dismiss();
        } else {
            if (view == supportButton) {
                openMarket(activity);
                // The dialog is dismissed right after the attempt, whether the market opened or
                // the toast was shown.
                dismiss();
            }
        }
    }
}
