/*
 * Replacement of the vendored xUtils library (xUtils 2 LogUtils): d(String) writes a debug line,
 * e(String, Throwable) an error line with its cause.
 */
package library.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(TAG, String.valueOf(content), tr);
    }
}
