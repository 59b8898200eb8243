/*
 * Asks the system input method manager to open or close the keyboard, and does nothing when the
 * manager or the view is missing.
 */
package com.garvorio.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view.
 */
public class InputMethodUtil {

    /**
     * show: focuses view and opens the keyboard on it; otherwise closes the keyboard of the view's
     * window.
     */
    public static void setSoftInputShow(Activity activity, boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (show) {
            // Focus is taken first because the keyboard is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by window token, so any view attached to the window serves.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
