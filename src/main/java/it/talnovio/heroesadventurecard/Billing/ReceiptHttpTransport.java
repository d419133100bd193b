/*
 * Posts purchase receipts as multipart form data over OkHttp and reports the outcome through
 * BillingService.ReceiptTransport.Callback. Instances come from two factories. defaultTransport
 * returns either the shared failing transport or a client for a fixed HTTPS endpoint, and loopback
 * accepts only a narrowly checked local endpoint. send builds the request, enqueues it through
 * Firebase performance tracing, and turns network errors or unreadable bodies into onFailure.
 */
package it.talnovio.heroesadventurecard.Billing;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import it.talnovio.heroesadventurecard.Helper.ServerConfig;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.LogCompat;

final class ReceiptHttpTransport implements BillingService.ReceiptTransport {
    private static final BillingService.ReceiptTransport DISABLED = new DisabledReceiptTransport();

    private final HttpUrl endpoint;
    private final OkHttpClient http;

    private ReceiptHttpTransport(HttpUrl endpoint, OkHttpClient http) {
        this.endpoint = endpoint;
        this.http = http;
    }

    /**
     * Ignores every receipt field and just signals failure; DisabledReceiptTransport delegates
     * here.
     */
    public static void notifyFailure(String inapp, String user, String screen, String receipt,
                                     String signature, BillingService.ReceiptTransport.Callback callback) {
        callback.onFailure();
    }

    public static BillingService.ReceiptTransport defaultTransport(boolean enabled) {
        if (!enabled) {
            return DISABLED;
        }

        HttpUrl endpoint = HttpUrl.get("https://receipts.example/inapp.php");
        // callTimeout bounds the whole call, from connecting through reading the body, to 20
        // seconds.
        return new ReceiptHttpTransport(endpoint, new OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build());
    }

    public static BillingService.ReceiptTransport loopback(String serverUrl) {
        HttpUrl parsed = null;
        try {
            // A null URL becomes an empty string, which HttpUrl.get rejects; the
            // IllegalArgumentException is swallowed so parsed stays null and the check below
            // fails.
            parsed = HttpUrl.get(serverUrl == null ? "" : serverUrl);
        } catch (IllegalArgumentException ignored) {
        }

        // Only a plain http://127.0.0.1:<port>/inapp.php URL without credentials, query or fragment is accepted
        boolean validEndpoint = false;
        if (parsed != null
                && "http".equals(parsed.scheme())
                && "127.0.0.1".equals(parsed.host())
                && parsed.port() != 80
                && parsed.username().isEmpty()
                && parsed.password().isEmpty()) {
            // Only a missing query counts as "no query"; any query string, even an empty one,
            // fails the check.
            String query = parsed.query();
            validEndpoint = query == null
                    && parsed.fragment() == null
                    && "/inapp.php".equals(parsed.encodedPath());
        }
        if (!validEndpoint) {
            // On rejection the problem goes to LogCompat.illegalArgument and null is returned, so
            // callers must cope with a null transport.
            LogCompat.illegalArgument("An explicit http://127.0.0.1:<port>/inapp.php endpoint is required");
            return null;
        }

        // Redirects and proxies are turned off so the request goes straight to the checked
        // loopback address.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS)
                .followRedirects(false).followSslRedirects(false).proxy(Proxy.NO_PROXY).build();
        return new ReceiptHttpTransport(parsed, client);
    }

    @Override
    public void send(String inapp, String user, String screen, String signedData, String signature,
                     BillingService.ReceiptTransport.Callback callback) {
        // The signed purchase data goes in the json field and the signature in the cost field.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("inapp", inapp)
                .addFormDataPart("user", user)
                .addFormDataPart("source", screen)
                .addFormDataPart("json", signedData)
                .addFormDataPart("cost", signature)
                .build();
        Request request = new Request.Builder().url(ServerConfig.url(endpoint.toString())).post(body).build();
        FirebasePerfOkHttpClient.enqueue(http.newCall(request), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException ignored) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path; a missing body is passed
                // on as null, and an IOException while reading it is reported as failure instead
                // of a response.
                try (Response closedResponse = response) {
                    callback.onResponse(closedResponse.code(),
                            closedResponse.body() == null ? null : closedResponse.body().string());
                } catch (IOException ignored) {
                    callback.onFailure();
                }
            }
        });
    }
}
