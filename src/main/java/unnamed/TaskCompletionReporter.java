/*
 * Event reporter that hands every report straight to an EventCallback on the calling thread as a
 * request code, a long value, an exception and a detail string, leaving unused slots null. The
 * base class receives false and the task of a fresh TaskCompletionSource that this class never
 * completes.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ExecutorService;

public final class TaskCompletionReporter extends EventReporter {
    public final EventCallback callback;

    public TaskCompletionReporter(Context context, ExecutorService executor, EventCallback callback) {
        super(context, executor, new TaskCompletionSource().getTask(), false);
        this.callback = callback;
    }

    @Override
    public final void reportEvent(int requestCode, long value) {
        this.callback.onEvent(requestCode, value, null, null);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.setResult(Boolean.TRUE);
        taskCompletionSource.getTask();
    }

    @Override
    public final void reportError(int requestCode, long value, Exception error) {
        // Errors use the same callback as plain events, with the exception placed in the third
        // slot.
        this.callback.onEvent(requestCode, value, error, null);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.setResult(Boolean.TRUE);
        taskCompletionSource.getTask();
    }

    @Override
    public final void reportMessage(int requestCode, String detail) {
        // Messages carry no numeric value, so -1 fills that slot.
        this.callback.onEvent(requestCode, -1, null, detail);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.setResult(Boolean.TRUE);
        taskCompletionSource.getTask();
    }
}
