/*
 * Completion handler that receives the throwable that ended some work, or null. A StopException
 * makes the tracker stop with that exception's reason. Then, if tracing is enabled and a name is
 * present, it ends the async trace section whose cookie is the hash code of the session id. From
 * API 29 a helper ends the section directly; earlier versions call the hidden Trace.asyncTraceEnd
 * via reflection. It always returns VoidResult.INSTANCE.
 */
package unnamed;

import android.os.Build;
import android.os.Trace;

import java.lang.reflect.Method;

public final class TraceEndCallback implements UnaryCallback {
    public final Stoppable tracker;
    public final boolean traceEnabled;
    public final String traceName;
    public final TraceSession traceSession;

    public TraceEndCallback(Stoppable tracker, boolean traceEnabled, String traceName, TraceSession traceSession) {
        this.tracker = tracker;
        this.traceEnabled = traceEnabled;
        this.traceName = traceName;
        this.traceSession = traceSession;
    }

    @Override
    public final Object invoke(Object exception) {
        Throwable it = (Throwable) exception;
        // A null argument fails instanceof, so normal completion skips stopping the tracker.
        if (it instanceof StopException) {
            this.tracker.stop(((StopException) it).reason);
        }
        if (this.traceEnabled) {
            String traceName = this.traceName;
            if (traceName != null) {
                // Async trace sections are matched by name and cookie, so this cookie and the
                // truncated name must equal the ones used when the section began.
                int cookie = this.traceSession.id.hashCode();
                if (Build.VERSION.SDK_INT >= 29) {
                    TraceApi29.endAsyncSection(cookie, TraceUtils.truncateName(traceName));
                } else {
                    String sectionName = TraceUtils.truncateName(traceName);
                    // Before API 29 the hidden asyncTraceEnd method is reached by reflection.
                    try {
                        Method method = TraceUtils.asyncTraceEndMethod;
                        // The reflected Method is looked up once and cached in a static field. Two
                        // concurrent first calls may simply both look it up.
                        if (method == null) {
                            Class[] parameterTypes = {long.class, String.class, int.class};
                            method = Trace.class.getMethod("asyncTraceEnd", parameterTypes);
                            TraceUtils.asyncTraceEndMethod = method;
                        }
                        method.invoke(null, TraceUtils.traceTag, sectionName, cookie);
                    } catch (Exception e) {
                        // Failures in either the lookup or the invocation go to
                        // handleReflectionFailure instead of propagating from here.
                        TraceUtils.handleReflectionFailure("asyncTraceEnd", e);
                    }
                }
            }
        }
        return VoidResult.INSTANCE;
    }
}
