/*
 * Classifies Play Billing response codes: one helper says whether a failure is transient enough to
 * retry, the other maps a failed catalogue fetch to a numeric state.
 */
package it.talnovio.heroesadventurecard.Billing;

import com.android.billingclient.api.BillingClient;

/** Maps Play Billing response codes to retry decisions and catalogue states. */
final class BillingResultPolicy {
    private BillingResultPolicy() {}

    public static boolean isRetryable(int responseCode) {
        // Only these four codes are retryable; USER_CANCELED or ITEM_ALREADY_OWNED, for example,
        // give false.
        return responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR
                || responseCode == BillingClient.BillingResponseCode.ERROR;
    }

    /**
     * SERVICE_UNAVAILABLE gives 5, BILLING_UNAVAILABLE or ITEM_UNAVAILABLE give 4, and every other
     * code gives 6.
     */
    public static int forUnfetched(int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            return 5;
        }
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || responseCode
                        == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            return 4;
        }
        return 6;
    }
}
