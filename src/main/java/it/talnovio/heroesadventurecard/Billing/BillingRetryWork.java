package it.talnovio.heroesadventurecard.Billing;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/** Enqueues the named, network-constrained billing retry work with exponential backoff. */
final class BillingRetryWork {
    private BillingRetryWork() {}

    /**
     * Keeps work already enqueued under the same name (KEEP, as WorkManager does by default).
     */
    public static Operation enqueue(Context context, String workName) {
        // The work runs only with a connected network; backoff starts at ten seconds.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BillingRetryWorker.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
                .build();
        return WorkManager.getInstance(context).enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, request);
    }
}
