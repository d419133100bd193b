/*
 * Defines the checkout analytics contract: the allowed stages, how event names and parameter
 * values are formed, and when purchase metadata may be attached. Event names prefix the stage with
 * checkout_, parameters are cut to 100 characters, and Play Pass state collapses to owned,
 * not_owned or unknown. PurchaseMetadata replaces the raw order id with its SHA-256 hex digest.
 */
package it.talnovio.heroesadventurecard.Analytics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.LogCompat;
import unnamed.LogHelper;

/** Client-side checkout event contract. */
public final class CheckoutSchema {
    public static final String ORDER_HASH_SCHEME = "play_order_sha256_v1";

    private static final Set<String> STAGES = new HashSet<>(Arrays.asList(
            "connection", "catalog", "tap", "launch", "pending", "purchased",
            "grant", "acknowledgement", "restore", "blocked"));

    private CheckoutSchema() {
    }

    /**
     * Requires the purchased stage, billing code 0, and an outcome of purchased or restored; any
     * other combination, including a null outcome, gives false.
     */
    public static boolean allowsPurchaseMetadata(String stage, int billingCode,
                                                 String correlatedOutcome) {
        return "purchased".equals(stage) && billingCode == 0 &&
                ("purchased".equals(correlatedOutcome) ||
                        "restored".equals(correlatedOutcome));
    }

    /**
     * An unknown or null stage is reported through LogCompat.fail, and the result is null rather
     * than an event name.
     */
    public static String eventName(String stage) {
        if (STAGES.contains(stage)) return LogHelper.concat("checkout_", stage);
        LogCompat.fail(LogHelper.concat("Unknown checkout stage: ", stage));
        return null;
    }

    /**
     * Null becomes an empty string; a 130-character value keeps only its first 100 characters.
     */
    public static String parameter(String value) {
        if (value == null) return "";
        return value.length() <= 100 ? value : value.substring(0, 100);
    }

    public static String playPassState(String value) {
        return "owned".equals(value) || "not_owned".equals(value) ? value : "unknown";
    }

    public static final class PurchaseMetadata {
        public final String orderHash;
        public final String orderType;
        public final long purchaseTimeMs;

        private PurchaseMetadata(String orderHash, String orderType, long purchaseTimeMs) {
            this.orderHash = orderHash;
            this.orderType = orderType;
            this.purchaseTimeMs = purchaseTimeMs;
        }

        public static PurchaseMetadata fromOrder(String orderId, String orderType,
                                                 long purchaseTimeMs) {
            // Only in-app and initial subscription orders are hashed, and they need a non-empty id
            // and a positive purchase time; anything else returns null.
            if (orderId == null || orderId.isEmpty() || purchaseTimeMs <= 0L ||
                    !("inapp".equals(orderType) ||
                            "subscription_initial".equals(orderType)))
                return null;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(orderId.getBytes(StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder(64);
                for (byte part : digest) {
                    // The byte widens to a sign-extended int, so the shifted value is masked back
                    // to one nibble. For example, byte 0xA3 (-93) yields 'a' then '3', and 32
                    // digest bytes make 64 lowercase hex characters.
                    builder.append(Character.forDigit((part >>> 4) & 0x0F, 16));
                    builder.append(Character.forDigit(part & 0x0F, 16));
                }
                return new PurchaseMetadata(builder.toString(), orderType, purchaseTimeMs);
            } catch (NoSuchAlgorithmException error) {
                LogCompat.report(error);
                return null;
            }
        }
    }
}
