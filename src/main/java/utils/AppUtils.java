/*
 * Small static helpers: a TV check and error logging.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public final class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    public static boolean isTvDevice(Context context) {
        // Masking uiMode keeps only the device-type bits and drops the night-mode bits, so the
        // comparison holds whatever the night setting is.
        int uiModeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiModeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Caught exception", e);
    }
}
