/*
 * Answers whether audit mode is on by returning the static ParamsHolder.isAdvClose flag, so the
 * result is whatever was last stored there.
 */
package com.tallavia.guitarmusic.util;

import android.content.Context;

import com.garvorio.base.util.ParamsHolder;

/**
 * Store-review (audit) mode: on while the back end's function switches close this channel and
 * version (what MainActivity.fetchFunctionSwitches keeps in ParamsHolder.isAdvClose).
 */
public class AuditModeUtil {

    public static boolean isAuditMode(Context context) {
        return ParamsHolder.isAdvClose;
    }
}
