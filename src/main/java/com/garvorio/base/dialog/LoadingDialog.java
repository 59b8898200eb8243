/*
 * A static field holds one dialog tied to the context it was built with. show and dissmiss act on
 * that one dialog.
 */
package com.garvorio.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.garvorio.base.R;

/**
 * A spinner shown over a screen while it waits; one at a time, for the screen last asked.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    private final Context owner;

    public static synchronized LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity. A request from another context builds a new dialog
        // and drops the reference to the old one, which stays open if it was showing.
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public static void show(Context context) {
        getInstance(context).show();
    }

    public static void dissmiss(Context context) {
        // Only the owning context can close the dialog, so a late call from a screen that has been
        // replaced does nothing.
        if (instance != null && instance.owner == context && instance.isShowing()) {
            instance.dismiss();
        }
    }

    public LoadingDialog(Context context) {
        super(context);
        this.owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sltz_base_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
