/*
 * Reports monetization, entitlement and gameplay data to Firebase Analytics as events and user
 * properties. It also keeps a private SharedPreferences store holding the first telemetry time,
 * the last value sent for each user property, and offer configuration. Most events start from
 * commonParameters, which calls initialize so the first-run time and UTC cohort property are
 * recorded once before anything is logged. Checkout events layer checkoutParameters on top of
 * that. User properties go through property, which stages changes on a caller-owned editor the
 * caller must apply. ownershipResolution stores ent_resolution, which updateEntitlements later
 * reads to choose between "none" and "unknown".
 */
package it.talnovio.heroesadventurecard.Analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import unnamed.LogCompat;
import unnamed.Strings;

public final class MonetizationAnalytics {
    /**
     * Sent as telemetry_version on every bundle built by commonParameters.
     */
    public static final int TELEMETRY_VERSION = 2;

    private static final String PREFERENCES = "monetization_analytics";
    /**
     * Allowlist for gameplay: names outside it are logged as a warning and dropped without sending
     * an event.
     */
    private static final Set<String> GAMEPLAY_EVENTS = new HashSet<>(Arrays.asList(
            "tutorial_start", "tutorial_step_complete", "tutorial_complete",
            "first_combat_start", "first_boss_defeated", "run_start",
            "run_end", "save_load_failed"));

    private MonetizationAnalytics() {
    }

    /**
     * A response code of 0 is reported as "success" and any other code as "failed".
     */
    public static void acknowledgement(Context context, String intentId, String productId,
                                int responseCode, int attempt) {
        Bundle params = checkoutParameters(context, intentId, productId, "acknowledgement",
                responseCode, responseCode == 0
                        ? "success" : "failed");
        // Clamps the attempt to at least 1, so an attempt of 0 or a negative attempt is reported
        // as 1.
        params.putInt("attempt", Math.max(1, attempt));
        FirebaseAnalytics.getInstance(context).logEvent("checkout_acknowledgement", params);
    }

    /**
     * Leaves the bundle unchanged when metadata is null or CheckoutSchema.allowsPurchaseMetadata
     * rejects the product, response code and source. Otherwise it copies the order hash, order
     * type and purchase time. checkout passes its outcome as the source.
     */
    public static void applyPurchaseMetadata(Bundle params, String productId, int responseCode,
                                              String source, CheckoutSchema.PurchaseMetadata metadata) {
        if (metadata == null
                || !CheckoutSchema.allowsPurchaseMetadata(productId, responseCode, source)) {
            return;
        }
        params.putString("order_hash", metadata.orderHash);
        params.putString("order_hash_scheme", "play_order_sha256_v1");
        params.putString("order_type", metadata.orderType);
        params.putLong("purchase_time_ms", metadata.purchaseTimeMs);
    }

    /**
     * Buckets a count into a coarse label, so the user property changes only when a bucket
     * boundary is crossed. For example, 7 gives "5_14", 30 gives "30_plus", and -1 gives
     * "unknown".
     */
    private static String band(int value) {
        if (value < 0) {
            return "unknown";
        }
        if (value == 0) {
            return "0";
        }
        if (value < 5) {
            return "1_4";
        }
        if (value < 15) {
            return "5_14";
        }
        if (value < 30) {
            return "15_29";
        }
        return "30_plus";
    }

    public static void catalogResult(Context context, String productId, int responseCode,
                              boolean productFound, long priceAmountMicros, String priceCurrency) {
        // Passes an empty intent id, so purchase_intent_id is left out of catalog events.
        Bundle params = checkoutParameters(context, "", productId, "catalog", responseCode,
                productFound ? "available" : "unavailable");
        // A negative price is omitted, but the currency is still sent whenever the product was
        // found.
        if (productFound && priceAmountMicros >= 0) {
            params.putLong("price_micros", priceAmountMicros);
        }
        if (productFound) {
            params.putString("price_currency", CheckoutSchema.parameter(priceCurrency));
        }
        FirebaseAnalytics.getInstance(context).logEvent("checkout_catalog", params);
    }

    /**
     * eventProductId picks the event name and decides whether purchase metadata is allowed.
     * productId is only written as the product_id parameter.
     */
    public static void checkout(Context context, String eventProductId, String intentId,
                         String productId, String origin, int responseCode, String outcome,
                         CheckoutSchema.PurchaseMetadata metadata, String offerInstanceId) {
        Bundle params = checkoutParameters(context, intentId, productId, origin, responseCode, outcome);
        // offer_instance_id is added only when non-empty, so the shorter overloads, which pass "",
        // never include it.
        if (offerInstanceId != null && !offerInstanceId.isEmpty()) {
            params.putString("offer_instance_id", offerInstanceId);
        }
        params.putString("payment_status", "unverified");
        // acquisition_type is added only when metadata is allowed: outcome "restored" gives
        // "restore" and any other allowed outcome gives "store_callback".
        if (CheckoutSchema.allowsPurchaseMetadata(eventProductId, responseCode, outcome)) {
            params.putString("acquisition_type",
                    "restored".equals(outcome) ? "restore" : "store_callback");
        }
        applyPurchaseMetadata(params, eventProductId, responseCode, outcome, metadata);
        FirebaseAnalytics.getInstance(context).logEvent(CheckoutSchema.eventName(eventProductId), params);
    }

    /**
     * Same as the full form with no offer instance id.
     */
    public static void checkout(Context context, String eventProductId, String intentId,
                         String productId, String origin, int responseCode,
                         String outcome, CheckoutSchema.PurchaseMetadata metadata) {
        checkout(context, eventProductId, intentId, productId, origin, responseCode,
                outcome, metadata, "");
    }

    /**
     * Same as the full form with no purchase metadata and no offer instance id.
     */
    public static void checkout(Context context, String eventProductId, String intentId,
                         String productId, String origin, int responseCode, String outcome) {
        checkout(context, eventProductId, intentId, productId, origin, responseCode, outcome, null);
    }

    public static void checkoutOffer(Context context, String intentId, String productId, String origin,
                              String offerInstanceId, long priceAmountMicros,
                              String priceCurrency) {
        // Logged with response code 0 and outcome "available". Unlike checkout, the offer id,
        // price and currency are written unconditionally and without CheckoutSchema.parameter.
        Bundle params = checkoutParameters(context, intentId, productId, origin,
                0, "available");
        params.putString("offer_instance_id", offerInstanceId);
        params.putLong("price_micros", priceAmountMicros);
        params.putString("price_currency", priceCurrency);
        params.putString("payment_status", "unverified");
        params.putString("price_basis", "fresh_store_offer");
        FirebaseAnalytics.getInstance(context).logEvent("checkout_offer", params);
    }

    private static Bundle checkoutParameters(Context context, String intentId,
                                             String productId, String origin,
                                             int responseCode, String outcome) {
        Bundle params = commonParameters(context);
        // purchase_intent_id is omitted when the id is null or empty. The remaining strings are
        // passed through CheckoutSchema.parameter.
        if (intentId != null && !intentId.isEmpty()) {
            params.putString("purchase_intent_id", CheckoutSchema.parameter(intentId));
        }
        params.putString("product_id", CheckoutSchema.parameter(productId));
        params.putString("origin", CheckoutSchema.parameter(origin));
        params.putInt("response_code", responseCode);
        params.putString("outcome", CheckoutSchema.parameter(outcome));
        return params;
    }

    /**
     * Runs its body only while first_telemetry_ms is absent, so the cohort user property is set
     * once per preferences store. Being static synchronized stops concurrent first calls from both
     * setting it. Later calls return at the contains check.
     */
    public static synchronized void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.contains("first_telemetry_ms")) {
            return;
        }
        long now = System.currentTimeMillis();
        // apply updates the in-memory preferences immediately, so the contains check already sees
        // the key on the next call.
        preferences.edit().putLong("first_telemetry_ms", now).apply();
        // Locale.ROOT and UTC make the cohort a yyyyMMdd day that does not depend on the device
        // locale or time zone.
        SimpleDateFormat cohortFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        cohortFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        String cohort = cohortFormat.format(new Date(now));
        analytics.setUserProperty("telemetry_cohort", cohort);
    }

    private static void property(FirebaseAnalytics analytics, SharedPreferences store,
                                 SharedPreferences.Editor editor, String name, String value) {
        // Compares with the last value stored under the same name, defaulting to "". A matching
        // value skips the setUserProperty call. value must not be null because equals is called on
        // it.
        if (value.equals(store.getString(name, ""))) {
            return;
        }
        // Sets the user property and remembers the last value sent
        analytics.setUserProperty(name, value);
        // Only staged on the editor. If the caller does not apply it, the store keeps the old
        // value and the property is sent again next time.
        editor.putString(name, value);
    }

    /**
     * Only stores the flag in the shared preferences file; no event or user property is sent here.
     */
    public static void setGoogleAutomaticAdImpression(Context context, boolean automatic) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("google_auto_ad_impression", automatic)
                .apply();
    }

    public static void shopViewed(Context context, String origin) {
        Bundle params = commonParameters(context);
        params.putString("origin", CheckoutSchema.parameter(origin));
        FirebaseAnalytics.getInstance(context).logEvent("shop_viewed", params);
    }

    public static synchronized void updateEntitlements(Context context, boolean removeAds,
                                                boolean boostXp, boolean autoSell,
                                                boolean keepEquipment, String playPassProductId) {
        // Makes sure the cohort is recorded before any entitlement property is set.
        initialize(context);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences store = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        property(analytics, store, editor, "ent_remove_ads", removeAds ? "yes" : "no");
        property(analytics, store, editor, "ent_double_xp", boostXp ? "yes" : "no");
        // autoSell is reported as ent_power and keepEquipment as ent_legacy.
        property(analytics, store, editor, "ent_power", autoSell ? "yes" : "no");
        property(analytics, store, editor, "ent_legacy", keepEquipment ? "yes" : "no");
        property(analytics, store, editor, "ent_play_pass", CheckoutSchema.playPassState(playPassProductId));
        // The play pass state does not count toward payer_state or entitlement_state.
        boolean anyEntitlement = removeAds || boostXp || autoSell || keepEquipment;
        property(analytics, store, editor, "payer_state", anyEntitlement ? "entitled" : "free");
        // With no entitlement, the state is "none" only after ownershipResolution has stored
        // "resolved"; otherwise it is "unknown". The read goes to the store, so it sees only
        // applied values.
        property(analytics, store, editor, "entitlement_state",
                anyEntitlement ? "entitled"
                        : "resolved".equals(store.getString("ent_resolution", "unknown"))
                        ? "none" : "unknown");
        property(analytics, store, editor, "payment_status", "unverified");
        editor.apply();
    }

    public static void ownershipResolution(Context context, boolean productsResolved,
                                    boolean purchasesResolved) {
        SharedPreferences store = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        // Both resolved gives "resolved" and only products gives "partial". Purchases without
        // products, or neither, gives "unknown".
        property(FirebaseAnalytics.getInstance(context), store, editor, "ent_resolution",
                productsResolved && purchasesResolved ? "resolved"
                        : productsResolved ? "partial" : "unknown");
        editor.apply();
    }

    /**
     * Only records the policy fields in preferences; nothing is logged.
     */
    public static void offerPolicySnapshot(Context context, HomeOfferPolicy policy) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putInt("offer_config_frequency", policy.frequency)
                .putString("offer_config_source", policy.source)
                .putLong("offer_config_fetch_time_ms", policy.fetchTimeMs)
                .apply();
    }

    public static void homeOfferDecision(Context context, HomeOfferPolicy policy, int homeVisits,
                                  String outcome, String entitlementState) {
        // Starts from an empty bundle because offerEvent adds the common parameters. These values
        // are put in raw, without CheckoutSchema.parameter.
        Bundle params = new Bundle();
        params.putString("product_id", "it.talnovio.rogueadventure.removeads");
        params.putString("origin", "home_alert");
        params.putString("offer_policy_version", "home_frequency_v1");
        params.putInt("remove_ads_alert_frequency", policy.frequency);
        params.putString("config_source", policy.source);
        params.putLong("config_fetch_time_ms", policy.fetchTimeMs);
        params.putInt("home_visits", homeVisits);
        params.putString("outcome", outcome);
        params.putString("entitlement_state", entitlementState);
        params.putString("payment_status", "unverified");
        offerEvent(context, "offer_decision", params);
    }

    public static void progressionFromPreferences(Context context) {
        SharedPreferences save = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Checks void, then hell, then tower, so when several flags are 1 the earlier one wins,
        // e.g. void and hell both set gives "void".
        String mode = save.getInt("void_mode", 0) == 1
                ? "void" : save.getInt("hell_mode", 0) == 1
                ? "hell" : save.getInt("tower_mode", 0) == 1 ? "tower" : "classic";
        // A missing run counter becomes -1, which band reports as "unknown" rather than "0".
        int runs = save.contains("discord_prompt_finished_matches")
                ? save.getInt("discord_prompt_finished_matches", 0) : -1;
        // A missing level defaults to 1, which falls in the "1_4" band.
        progression(context, mode, runs, save.getString("player_class", "unknown"),
                save.getInt("global_level", 1));
    }

    public static synchronized void progression(Context context, String mode, int runs,
                                         String className, int level) {
        initialize(context);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences store = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        // Mode and class go through CheckoutSchema.parameter. Runs and level are bucketed by band,
        // so each property is resent only when its value or bucket changes.
        property(analytics, store, editor, "game_mode", CheckoutSchema.parameter(mode));
        property(analytics, store, editor, "class_id", CheckoutSchema.parameter(className));
        property(analytics, store, editor, "run_progression", band(runs));
        property(analytics, store, editor, "player_level_band", band(level));
        editor.apply();
    }

    public static void offerEvent(Context context, String eventName, Bundle details) {
        Bundle params = commonParameters(context);
        // putAll runs after the common parameters, so a details key with the same name overrides
        // the common value.
        params.putAll(details);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public static void offerShown(Context context, String productId, String origin) {
        Bundle params = commonParameters(context);
        params.putString("product_id", CheckoutSchema.parameter(productId));
        params.putString("origin", CheckoutSchema.parameter(origin));
        FirebaseAnalytics.getInstance(context).logEvent("offer_shown", params);
    }

    public static void gameplay(Context context, String name, String runId, String gameMode,
                         String classId, String outcome) {
        if (!GAMEPLAY_EVENTS.contains(name)) {
            LogCompat.warn(Strings.concat("Unknown gameplay event: ", name));
            return;
        }
        Bundle params = commonParameters(context);
        // run_id is omitted when the id is null or empty.
        if (runId != null && !runId.isEmpty()) {
            params.putString("run_id", CheckoutSchema.parameter(runId));
        }
        params.putString("game_mode", CheckoutSchema.parameter(gameMode));
        params.putString("class_id", CheckoutSchema.parameter(classId));
        params.putString("outcome", CheckoutSchema.parameter(outcome));
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static Bundle commonParameters(Context context) {
        // Calls initialize on every bundle so the first-run record exists before any event is
        // sent. The version and build values below are fixed constants.
        initialize(context);
        Bundle params = new Bundle();
        params.putInt("telemetry_version", TELEMETRY_VERSION);
        params.putInt("monetization_schema_version", 3);
        params.putInt("app_build", 237);
        params.putString("app_version", "4.1.7");
        return params;
    }
}
