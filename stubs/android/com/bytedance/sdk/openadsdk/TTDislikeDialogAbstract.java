package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the CSJ SDK's TTDislikeDialogAbstract: the base of an app's own dislike dialog.
 */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
