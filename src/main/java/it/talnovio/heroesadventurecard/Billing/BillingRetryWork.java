package it.talnovio.heroesadventurecard.Billing;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.BackoffDelay;
import unnamed.BackoffPolicy;
import unnamed.CollectionUtils;
import unnamed.Constraints;
import unnamed.Enqueuer;
import unnamed.NetworkRequestHolder;
import unnamed.NetworkType;
import unnamed.Operation;
import unnamed.WorkManagerInstance;
import unnamed.WorkRequest;
import unnamed.WorkRequestBuilder;
import unnamed.WorkRequestLists;
import unnamed.WorkSpec;

/** Enqueues the named, network-constrained billing retry work with exponential backoff. */
final class BillingRetryWork {
    private BillingRetryWork() {}

    /**
     * The boot receiver casts the returned Operation to OperationHolder, so the concrete type
     * returned here matters.
     */
    public static Operation enqueue(Context context, String workName) {
        WorkRequestBuilder builder = new WorkRequestBuilder(BillingRetryWorker.class);
        LinkedHashSet triggers = new LinkedHashSet<>();
        NetworkRequestHolder networkRequest = new NetworkRequestHolder(null);
        Set contentUriTriggers = CollectionUtils.toSet(triggers);
        // The work runs only with a connected network, and the trigger set passed here is empty.
        Constraints constraints = new Constraints(networkRequest, NetworkType.CONNECTED,
                false, false, false, false, -1L, -1L, contentUriTriggers);
        ((WorkSpec) builder.workSpec).constraints = constraints;
        builder.backoffCriteriaSet = true;
        WorkSpec workSpec = (WorkSpec) builder.workSpec;
        workSpec.backoffPolicy = BackoffPolicy.EXPONENTIAL;
        // Ten seconds, clamped to the allowed 10 s .. 5 h backoff range.
        workSpec.backoffDelayDuration = BackoffDelay.clamp(10_000L, 10_000L, 18_000_000L);
        WorkRequest request = builder.build();
        WorkManagerInstance workManager = WorkManagerInstance.getInstance(context);
        List requests = WorkRequestLists.listOf(request);
        // Every call builds a fresh request under the given workName.
        return new Enqueuer(workManager, workName, requests).enqueue();
    }
}
