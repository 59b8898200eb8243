package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT (Tencent ads) SDK's GDTADManager: starting it always succeeds.
 */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context and app id are ignored here, while the GDT SDK sets itself up with them.
     */
    public boolean initWith(Context context, String appId) {
        return true;
    }
}
