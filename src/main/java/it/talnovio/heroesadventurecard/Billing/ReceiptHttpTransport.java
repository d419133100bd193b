package it.talnovio.heroesadventurecard.Billing;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ByteSequence;
import unnamed.CallHandle;
import unnamed.ClientBuilder;
import unnamed.ClientCall;
import unnamed.ContentType;
import unnamed.Equality;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpUtil;
import unnamed.LogCompat;
import unnamed.MultipartBodyBuilder;
import unnamed.MultipartPayload;
import unnamed.ParsedUrl;
import unnamed.QueryStrings;
import unnamed.RequestBuilder;
import unnamed.ResponseCallback;
import unnamed.UrlBuilder;

/**
 * Posts a purchase receipt as a multipart form to one fixed endpoint and reports the outcome
 * through the callback.
 */
final class ReceiptHttpTransport implements BillingService.ReceiptTransport {
    private static final BillingService.ReceiptTransport DISABLED = new DisabledReceiptTransport();

    private final ParsedUrl endpoint;
    private final HttpClient http;

    private ReceiptHttpTransport(ParsedUrl endpoint, HttpClient http) {
        this.endpoint = endpoint;
        this.http = http;
    }

    /**
     * Always reports failure at once and sends nothing; the receipt arguments are ignored.
     */
    public static void notifyFailure(String inapp, String user, String screen, String receipt,
                                     String signature, BillingService.ReceiptTransport.Callback callback) {
        callback.onFailure();
    }

    /**
     * When sending is off, every caller gets the one shared transport that fails all sends.
     */
    public static BillingService.ReceiptTransport defaultTransport(boolean enabled) {
        if (!enabled) {
            return DISABLED;
        }

        UrlBuilder urlBuilder = new UrlBuilder((byte) 0);
        urlBuilder.parse(null, "https://receipts.example/inapp.php");
        ParsedUrl endpoint = urlBuilder.build();
        ClientBuilder builder = new ClientBuilder();
        // 20 seconds, i.e. 20000 ms, for the whole call.
        builder.callTimeoutMillis = HttpUtil.checkedDurationMillis(20L, TimeUnit.SECONDS);
        return new ReceiptHttpTransport(endpoint, new HttpClient(builder));
    }

    public static BillingService.ReceiptTransport loopback(String serverUrl) {
        ParsedUrl parsed = null;
        // A parse error leaves parsed null, which then fails the check below.
        try {
            UrlBuilder urlBuilder = new UrlBuilder((byte) 0);
            urlBuilder.parse(null, serverUrl == null ? "" : serverUrl);
            parsed = urlBuilder.build();
        } catch (IllegalArgumentException ignored) {
        }

        // Only a plain http://127.0.0.1:<port>/inapp.php URL without credentials, query or fragment is accepted
        boolean validEndpoint = false;
        if (parsed != null
                && "http".equals(parsed.scheme)
                && "127.0.0.1".equals(parsed.host)
                && parsed.port != 80
                && parsed.username.isEmpty()
                && parsed.password.isEmpty()) {
            // Only a null query list counts as "no query"; any rebuilt query string, even an empty
            // one, fails the check.
            List queryParts = parsed.queryNamesAndValues;
            String query;
            if (queryParts == null) {
                query = null;
            } else {
                StringBuilder queryBuilder = new StringBuilder();
                QueryStrings.appendQuery(queryParts, queryBuilder);
                query = queryBuilder.toString();
            }
            validEndpoint = query == null
                    && parsed.fragment == null
                    && "/inapp.php".equals(parsed.encodedPath());
        }
        if (!validEndpoint) {
            LogCompat.illegalArgument("An explicit http://127.0.0.1:<port>/inapp.php endpoint is required");
            return null;
        }

        ClientBuilder builder = new ClientBuilder();
        builder.callTimeoutMillis = HttpUtil.checkedDurationMillis(20L, TimeUnit.SECONDS);
        // Redirects are off, so a reply cannot move the call away from the loopback address.
        builder.followRedirects = false;
        builder.followSslRedirects = false;
        Proxy proxy = Proxy.NO_PROXY;
        // Cached routes are dropped only when the proxy setting really changes.
        if (!Equality.areEqual(proxy, builder.proxy)) {
            builder.routeDatabase = null;
        }
        builder.proxy = proxy;
        return new ReceiptHttpTransport(parsed, new HttpClient(builder));
    }

    @Override
    public void send(String inapp, String user, String screen, String signedData, String signature,
                     BillingService.ReceiptTransport.Callback callback) {
        RequestBuilder request = new RequestBuilder();
        ParsedUrl endpoint = this.endpoint;
        request.url = endpoint;
        MultipartBodyBuilder body = new MultipartBodyBuilder((byte) 13);
        body.setType(MultipartPayload.FORM_DATA);
        body.addFormDataPart("inapp", inapp);
        body.addFormDataPart("user", user);
        body.addFormDataPart("source", screen);
        body.addFormDataPart("json", signedData);
        // The form names differ from the parameters: screen is sent as source, signedData as json
        // and signature as cost.
        body.addFormDataPart("cost", signature);
        // With five parts added this should not happen; if it did, nothing is sent and the
        // callback never fires.
        if (((ArrayList) body.parts).isEmpty()) {
            LogCompat.illegalState("Multipart body must have at least one part.");
        } else {
            request.method("POST", new MultipartPayload((ByteSequence) body.boundary, (ContentType) body.type,
                    HttpUtil.immutableCopy((ArrayList) body.parts)));
            HttpRequest httpRequest = request.build();
            HttpClient client = this.http;
            FirebasePerfOkHttpClient.enqueue(new ClientCall(client, httpRequest), new ResponseCallback() {
                @Override
                public void onFailure(CallHandle call, IOException ignored) {
                    callback.onFailure();
                }

                @Override
                public void onResponse(CallHandle call, HttpResponse response) {
                    // The response is closed on every path. A null body is passed on as null with
                    // its status code. A failed body read is reported as a failure.
                    try (HttpResponse closedResponse = response) {
                        callback.onResponse(closedResponse.code,
                                closedResponse.body == null ? null : closedResponse.body.string());
                    } catch (IOException ignored) {
                        callback.onFailure();
                    }
                }
            });
        }
    }
}
