package unnamed;

import android.util.Log;

/**
 * Argument failures, warnings and reports of the ads, billing and analytics code.
 */
public final class LogCompat {
    private static final String TAG = "LogCompat";

    private LogCompat() {
    }

    /** Always throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        fail(message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
