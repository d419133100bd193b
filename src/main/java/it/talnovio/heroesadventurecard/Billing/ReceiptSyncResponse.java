/*
 * Decides whether a receipt upload was accepted: a 2xx status and a non-null body that, once
 * trimmed, equals OK or duplicate row, or starts with OK followed by a sending message notice.
 */
package it.talnovio.heroesadventurecard.Billing;

final class ReceiptSyncResponse {
    private ReceiptSyncResponse() {
    }

    public static boolean isAccepted(int statusCode, String responseBody) {
        if (statusCode < 200 || statusCode >= 300 || responseBody == null) {
            return false;
        }

        String trimmedResponse = responseBody.trim();
        // Example: 200 with " OK\n" passes, while 302 with "OK" or 200 with "ok" fails.
        return trimmedResponse.equals("OK")
                || trimmedResponse.equals("duplicate row")
                || trimmedResponse.startsWith("OKsending message to ")
                || trimmedResponse.startsWith("OK\nsending message to ")
                || trimmedResponse.startsWith("OK\r\nsending message to ");
    }
}
