/*
 * Runs one start-up chore, deleting the leftover update package. The activity argument is not
 * used, and a file that is absent is simply not deleted.
 */
package lib.guitar.common.manager;

import android.app.Activity;

import com.garvorio.base.util.SdcardUtil;

import java.io.File;

/**
 * Chores of the main screen's start, run once the app is initialised (MainActivity.initAppOnce).
 */
public class StartupManager {

    /**
     * Deletes the update package that an earlier update left in the tmp folder (MainActivity
     * downloads it to SdcardUtil.tmpDir + "/app.apk"): by the next start it was installed or
     * refused.
     */
    public static void init(Activity activity) {
        new File(SdcardUtil.tmpDir, "app.apk").delete();
    }
}
