/*
 * Builds Firebase Analytics events for ad loading and requests and logs MAX paid revenue. The
 * event overloads fill in defaults and pass down to one that adds an optional opportunity token,
 * all sharing eventParameters, which starts from MonetizationAnalytics common parameters. revenue
 * checks the revenue value and claims the impression in a static ImpressionLedger before logging,
 * and adLoaded feeds loaded ads into that same ledger.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Analytics.AdRevenuePolicy;
import it.talnovio.heroesadventurecard.Analytics.ImpressionLedger;
import it.talnovio.heroesadventurecard.Analytics.MonetizationAnalytics;

import java.util.Locale;

/** Loader analytics and paid-impression revenue reporting. */
public final class AdsAnalytics {
    /**
     * Static, so all adLoaded and revenue calls in the process share one ledger.
     */
    private static final ImpressionLedger REVENUE_CALLBACKS = new ImpressionLedger(4_096);

    private AdsAnalytics() {
    }

    /** Records a loaded ad in the revenue ledger. */
    public static void adLoaded(MaxAd ad) {
        REVENUE_CALLBACKS.loaded(ad);
    }

    /** Reports an event for the placement's configured ad unit. */
    public static void event(Context context, String event, AdPlacement placement,
                             String placementName, String requestToken, long latencyMs,
                             String networkClass, String outcome, int errorCode) {
        // The ad unit id comes from the AdsCoordinator for this context; the call then goes
        // through the ten-argument overload with an empty opportunity token.
        event(context, event, placement, AdsCoordinator.get(context).adUnitId(placement), placementName,
                requestToken, latencyMs, networkClass, outcome, errorCode);
    }

    /** Reports an event using the placement's own name and no request details. */
    public static void event(Context context, String event, AdPlacement placement, String outcome,
                             int errorCode) {
        // Uses the placement's own name, an empty request token and network and zero latency; the
        // empty strings are left out of the event by eventParameters.
        event(context, event, placement, placement.placement, "", 0L, "", outcome, errorCode);
    }

    /** Reports a loader event with its load token and source. */
    public static void loadEvent(Context context, String event, AdPlacement placement,
                                 String adUnitId, String placementName, String loadToken,
                                 long latencyMs, String networkClass, String outcome,
                                 int errorCode, String loadSource, String userRequestToken) {
        // Passes an empty request token so no request_token key is added; the caller's token goes
        // under load_token instead, and user_request_token is added only when present.
        Bundle params = eventParameters(context, placement, adUnitId, placementName, "", latencyMs,
                networkClass, outcome, errorCode);
        params.putString("load_token", loadToken);
        params.putString("load_source", loadSource);
        if (userRequestToken != null && !userRequestToken.isEmpty())
            params.putString("user_request_token", userRequestToken);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void event(Context context, String event, AdPlacement placement,
                             String adUnitId, String placementName, String requestToken, long latencyMs,
                             String networkClass, String outcome, int errorCode) {
        event(context, event, placement, adUnitId, placementName, requestToken, latencyMs,
        networkClass, outcome, errorCode, "");
    }

    public static void event(Context context, String event, AdPlacement placement,
                             String adUnitId, String placementName, String requestToken, long latencyMs,
                             String networkClass, String outcome, int errorCode,
                             String opportunityToken) {
        Bundle params = eventParameters(context, placement, adUnitId, placementName,
                requestToken, latencyMs, networkClass, outcome, errorCode);
        // An empty token, as passed by the shorter overloads, adds no opportunity_token key.
        if (opportunityToken != null && !opportunityToken.isEmpty())
            params.putString("opportunity_token", opportunityToken);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /** Reports a request event including its opportunity token and request timeout. */
    public static void event(Context context, String event, AdPlacement placement,
                             String adUnitId, String placementName, String requestToken, long latencyMs,
                             String networkClass, String outcome, int errorCode,
                             String opportunityToken, long timeoutMs) {
        // The opportunity token and timeout go through the public requestEventParameters, so this
        // path applies the same rules as any other caller of it.
        FirebaseAnalytics.getInstance(context).logEvent(event, requestEventParameters(
                MonetizationAnalytics.commonParameters(context), placement, adUnitId, placementName,
                requestToken, latencyMs, networkClass, outcome, errorCode, opportunityToken, timeoutMs));
    }

    /** Reports MAX paid revenue once per impression, plus a standard ad_impression when the policy asks for it. */
    public static void revenue(Context context, MaxAd ad) {
        // A null ad or a revenue value the policy rejects logs nothing; a null impression id from
        // the ledger also ends the call without logging.
        if (ad == null || !AdRevenuePolicy.validRevenue(ad.getRevenue()))
            return;
        String impressionId = REVENUE_CALLBACKS.claim(ad);
        if (impressionId == null)
            return;
        Bundle params = MonetizationAnalytics.commonParameters(context);
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("placement", ad.getPlacement());
        params.putString("provider", "max");
        params.putString("impression_id", impressionId);
        params.putString("network_ad_unit", ad.getNetworkPlacement());
        params.putString("revenue_precision", ad.getRevenuePrecision());
        params.putString("currency", "USD");
        params.putDouble("value", ad.getRevenue());
        SharedPreferences prefs = context.getSharedPreferences("monetization_analytics",
                Context.MODE_PRIVATE);
        // A missing preference counts as true, so Google's automatic ad_impression is assumed
        // present until the flag is saved as false.
        boolean googleAutomationPresent = prefs.getBoolean(
                "google_auto_ad_impression", true);
        // When the policy returns true the route is labelled manual_max and an ad_impression event
        // is also logged with the same parameters; otherwise only max_ad_revenue is logged.
        boolean manual = AdRevenuePolicy.emitStandardImpression(ad.getNetworkName(),
                googleAutomationPresent);
        params.putString("standard_route", manual ? "manual_max" : "automatic_google");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Logs a copy so the two events never share one Bundle instance.
        analytics.logEvent("max_ad_revenue", new Bundle(params));
        if (manual)
            analytics.logEvent("ad_impression", params);
    }

    private static Bundle eventParameters(Context context, AdPlacement placement,
                                          String adUnitId, String placementName, String requestToken, long latencyMs,
                                          String networkClass, String outcome, int errorCode) {
        return eventParameters(MonetizationAnalytics.commonParameters(context), placement,
                adUnitId, placementName, requestToken, latencyMs,
                networkClass, outcome, errorCode);
    }

    private static Bundle eventParameters(Bundle values, AdPlacement placement, String adUnitId,
                                          String placementName, String requestToken, long latencyMs,
                                          String networkClass, String outcome, int errorCode) {
        // Copies the given values so the caller's Bundle stays unchanged. requestToken,
        // networkClass and adUnitId must be non-null; an empty one leaves its key out, while
        // placement, outcome, error_code and latency_ms are always written.
        Bundle params = new Bundle(values);
        params.putString("provider", "max");
        // Locale.ROOT keeps the lowercased name stable on every device locale, e.g. INTERSTITIAL
        // becomes "interstitial" even under a Turkish locale.
        params.putString("format", placement.format.name().toLowerCase(Locale.ROOT));
        params.putString("placement", placementName);
        if (!requestToken.isEmpty())
            params.putString("request_token", requestToken);
        if (!networkClass.isEmpty())
            params.putString("network", networkClass);
        params.putLong("latency_ms", latencyMs);
        if (!adUnitId.isEmpty())
            params.putString("ad_unit", adUnitId);
        params.putString("outcome", outcome);
        params.putInt("error_code", errorCode);
        return params;
    }

    /** Adds opportunity and request-timeout parameters to the common event parameters. */
    public static Bundle requestEventParameters(Bundle values, AdPlacement placement,
                                                String adUnitId, String placementName, String requestToken,
                                                long latencyMs, String networkClass, String outcome,
                                                int errorCode, String opportunityToken, long timeoutMs) {
        Bundle params = eventParameters(values, placement, adUnitId, placementName,
                requestToken, latencyMs, networkClass, outcome, errorCode);
        if (opportunityToken != null && !opportunityToken.isEmpty())
            params.putString("opportunity_token", opportunityToken);
        // Banner events never carry a timeout, and a zero or negative timeout is left out; e.g. a
        // rewarded request with 5,000 ms adds request_timeout_ms 5000.
        if (placement.format != AdPlacement.Format.BANNER && timeoutMs > 0L)
            params.putLong("request_timeout_ms", timeoutMs);
        return params;
    }
}
