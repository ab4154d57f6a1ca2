/*
 * Replacement of the vendored xUtils library (xUtils 2 LogUtils), kept under the scrambled name
 * the app calls: Vt(String) writes a debug line, M(String, Throwable) an error line with its cause.
 */
package library.xutils.skw;

import android.util.Log;

public class Q7s {

    private static final String TAG = "xUtils";

    private Q7s() {
    }

    /** LogUtils.d */
    public static void Vt(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    /** LogUtils.e */
    public static void M(String content, Throwable tr) {
        Log.e(TAG, String.valueOf(content), tr);
    }
}
