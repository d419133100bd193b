/*
 * WorkManager worker that runs the billing service's outstanding-receipt retry and turns the
 * outcome into a work result. retry returns success straight away when nothing is outstanding;
 * otherwise it starts the retry, blocks for up to 90 seconds for its callback, then checks again,
 * returning Result.retry while receipts remain so the work's backoff schedules another run.
 */
package it.talnovio.heroesadventurecard.Billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Retries outstanding billing receipts in the background. */
public final class BillingRetryWorker extends Worker {
    /**
     * Null for instances that WorkManager builds itself; the three-argument constructor lets a
     * caller supply the service.
     */
    private final BillingService injectedService;

    public BillingRetryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        this(context, params, null);
    }

    public BillingRetryWorker(@NonNull Context context, @NonNull WorkerParameters params,
                              BillingService service) {
        super(context, params);
        injectedService = service;
    }

    /**
     * completion runs only on success. Outstanding receipts return Result.retry() without running
     * it, so WorkManager runs the work again after its backoff.
     */
    private static ListenableWorker.Result finish(boolean retry, Runnable completion) {
        if (retry) return ListenableWorker.Result.retry();
        if (completion != null) completion.run();
        return ListenableWorker.Result.success();
    }

    public static ListenableWorker.Result retry(BillingService service, Runnable completion) {
        if (!service.hasOutstanding()) return finish(false, completion);
        CountDownLatch finished = new CountDownLatch(1);
        // The service's completion callback counts the latch down.
        service.retryOutstanding(finished::countDown);
        try {
            // The await result is ignored: after a timeout the outcome is still decided by the
            // hasOutstanding check below.
            finished.await(90, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and fails the work without running completion.
            Thread.currentThread().interrupt();
            return new ListenableWorker.Result.Failure();
        }
        return finish(service.hasOutstanding(), completion);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        BillingService service = injectedService != null
                ? injectedService
                : BillingService.get(getApplicationContext());
        return retry(service, null);
    }
}
