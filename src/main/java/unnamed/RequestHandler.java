/*
 * Decides whether a request can be served and starts its fetch asynchronously. isEligible accepts
 * only specs whose payload carries data. fetchAsync hands this instance, the request and the spec
 * to a DeferredCall that runs on the injected executor. The context, session store, response
 * cache, clock and logger are kept as public fields on the instance that DeferredCall receives.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class RequestHandler implements RequestProcessor
{
    public final Context context;
    public final RequestTransport transport;
    public final Executor executor;
    public final SessionStore sessionStore;
    public final CachedResponses responseCache;
    public final TimeProvider clock;
    public final EventLogger logger;
    
    public RequestHandler(final RequestTransport transport, final Context context, final Executor executor, final SessionStore sessionStore, final CachedResponses responseCache, final TimeProvider clock, final EventLogger logger) {
        this.context = context;
        this.transport = transport;
        this.executor = executor;
        this.sessionStore = sessionStore;
        this.responseCache = responseCache;
        this.clock = clock;
        this.logger = logger;
    }
    
    @Override
    public final boolean isEligible(final RequestContext request, final RequestSpec spec) {
        final RequestPayload payload = spec.payload;
        return payload != null && payload.data != null;
    }
    
    @Override
    public final PendingResult fetchAsync(final RequestContext request, final RequestSpec spec) {
        return FutureUtils.transformAsync(CompletedFutures.EMPTY, new DeferredCall(this, request, spec, (byte) 5), this.executor);
    }

}
