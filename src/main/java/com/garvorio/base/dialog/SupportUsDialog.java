package com.garvorio.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garvorio.base.R;

import java.util.List;

public class SupportUsDialog extends Dialog implements View.OnClickListener {
	public View cancelBtn;
	public View supportBtn;
	public Activity activity;

	/**
	 * The activity supplies the window width and is later used to launch the store.
	 */
	public SupportUsDialog(final Activity activity, String content) {
		super(activity, R.style.Theme_Dialog_From_Bottom);
		this.activity = activity;
		setContentView(R.layout.support_us_dialog);
		((TextView) findViewById(R.id.contentTv)).setText(content);
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		supportBtn = findViewById(R.id.supportBtn);
		supportBtn.setOnClickListener(this);
		
		fullScreen(activity);
	}

	private void fullScreen(Context context) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * True when at least one activity resolves an ACTION_VIEW intent for the URI.
	 */
	public boolean isIntentSafe(Activity activity, Uri uri) {
		// Create the intent with a default action
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);

		// Search for all apps that can handle this intent
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(mapIntent, 0);

		// Safe to start if there's at least one app to respond
		return activities.size() > 0;
	}

	@Override
	public void onClick(View view) {
		// Buttons are compared by identity with the stored views.
		if (view == cancelBtn) {
			dismiss();
		} else if (view == supportBtn) {
			// The store is launched before dismiss, and the dialog closes whether or not it
			// opened.
			startMarket(activity);
			dismiss();
		}
	}

	public void startMarket(Activity activity) {
		// Market page of this app
		Uri marketUri = Uri.parse("market://details?id="
				+ getContext().getPackageName());

		// Verify it resolves
		boolean isMarketSafe = isIntentSafe(activity, marketUri);

		if (isMarketSafe) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			// NEW_TASK puts the store in its own task.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(marketIntent);
		} else {
			Toast.makeText(getContext(), "无法打开应用市场",
					Toast.LENGTH_LONG).show();
		}
	}

}
