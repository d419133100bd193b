package unnamed;

import android.util.Log;

/**
 * Reports an exception the caller recovers from.
 */
public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void handle(Throwable error) {
        Log.e("ExceptionHandler", String.valueOf(error), error);
    }
}
