package it.talnovio.heroesadventurecard.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;


import com.android.billingclient.api.Purchase;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import gameserver.GameServer;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences save = app.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
    /** The paid store and the receipt server's port of a purchase made while that server is down. */
    private final PaidGateway store = new PaidGateway();
    private int port;

    /** Job: buying remove-ads through the real Play client (no store here: disconnected) ends unpaid, with the code's message. */
    @Test
    public void buyingRemoveAdsWithoutTheStoreEndsUnpaid() {
        Host.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicInteger ran = new AtomicInteger();
        BillingUi.buy(activity, BillingProducts.REMOVE_ADS, "merchant", ran::incrementAndGet);
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000);
        assertEquals(app.getString(R.string.billing_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ran.get());
        assertFalse(save.getBoolean("purchasedRemoveAds", false));
        assertEquals("not_owned", BillingService.get(app).offerEntitlementState(BillingProducts.REMOVE_ADS));
    }

    /** Job: a refresh while the store is unavailable keeps what is owned locally. */
    @Test
    public void refreshWithoutTheStoreKeepsOwnedPurchases() {
        Host.start();
        save.edit().putStringSet("billing_owned_products_v1",
                Collections.singleton(BillingProducts.REMOVE_ADS)).commit();
        BillingService service = BillingService.get(app);
        service.refresh();
        Host.idleUntil(() -> !service.isCatalogLoading(), 20000);
        assertFalse(service.isCatalogLoading());
        assertTrue(save.getBoolean("purchasedRemoveAdsInapp", false));
        assertEquals("owned", service.offerEntitlementState(BillingProducts.REMOVE_ADS));
        assertEquals(null, service.getOffer(BillingProducts.REMOVE_ADS));
    }

    /** Job: a receipt goes to the receipt server; when that fails, the retry worker sends it after boot. */
    @Test
    public void receiptThatFailedIsSentByTheRetryWorkAfterBoot() throws Exception {
        BillingService service = buyRemoveAdsWhileTheReceiptServerIsDown();
        WorkManager work = WorkManager.getInstance(app);
        assertTrue(save.getBoolean("purchasedRemoveAdsInapp", false));
        assertTrue(service.hasOutstanding());
        GameServer server = new GameServer(1).start(port);
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
            // the receipt leaves the outbox a moment before the work is marked finished
            assertTrue(Host.idleUntil(() -> !service.hasOutstanding()
                    && finished(work, "billing-receipt-outbox-boot"), 30000));
            List<java.util.Map<String, String>> receipts = server.receipts();
            assertEquals(1, receipts.size());
            assertEquals(BillingProducts.REMOVE_ADS, receipts.get(0).get("inapp"));
            assertEquals("sig-t1", receipts.get(0).get("cost"));
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }

    /**
     * Rules: while receipts remain, the retry work waits for its backoff, and a failed send does not start it again
     * early; once the receipt server is back, the work delivers the waiting receipts and ends.
     */
    @Test
    public void failedSendLeavesTheRetryWorkWaitingForItsBackoff() throws Exception {
        BillingService service = buyRemoveAdsWhileTheReceiptServerIsDown();
        WorkManager work = WorkManager.getInstance(app);
        WorkInfo waited = info(work);
        // a second purchase while the work waits: its post fails too (the first post, the work's and this one)
        store.buy(BillingProducts.DOUBLE_EXP, "t2");
        assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("FirebasePerf").stream()
                .filter(l -> l.msg.contains("inapp.php failed after")).count() == 3, 30000));
        ShadowLooper.idleMainLooper();
        WorkInfo after = info(work);
        assertEquals(waited.getId(), after.getId());
        assertEquals(WorkInfo.State.ENQUEUED, after.getState());
        assertEquals(1, after.getRunAttemptCount());
        GameServer server = new GameServer(1).start(port);
        try {
            // the backoff (10 s) ends: the work runs again
            assertTrue(Host.idleUntil(() -> finished(work, "billing-receipt-outbox"), 60000));
            assertEquals(WorkInfo.State.SUCCEEDED, info(work).getState());
            assertFalse(service.hasOutstanding());
            assertEquals(2, server.receipts().size());
        } finally {
            server.stop();
            System.clearProperty(ServerConfig.PROPERTY);
        }
    }

    /** Rules: the store's own OK answer replaces what is owned (a refund revokes); a pending purchase grants nothing. */
    @Test
    public void storeAnswerRevokesRefundsAndPendingGrantsNothing() throws Exception {
        Host.start();
        save.edit().putStringSet("billing_owned_products_v1",
                Collections.singleton(BillingProducts.REMOVE_ADS)).commit();
        PaidGateway store = new PaidGateway();
        BillingService service = new BillingService(app, listener -> {
            store.updates = listener;
            return store;
        });
        assertTrue(save.getBoolean("purchasedRemoveAdsInapp", false));
        service.refresh();
        ShadowLooper.idleMainLooper();
        assertFalse(save.getBoolean("purchasedRemoveAdsInapp", false));
        assertEquals("not_owned", service.offerEntitlementState(BillingProducts.REMOVE_ADS));

        Purchase pending = store.buy(BillingProducts.DOUBLE_EXP, "t2", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(Purchase.PurchaseState.PENDING, pending.getPurchaseState());
        assertFalse(save.getBoolean("purchasedDoubleExp", false));
        assertFalse(service.hasOutstanding());
    }

    /**
     * A paid remove-ads purchase while the receipt server (on {@link #port}) is down: the post and the retry work
     * that follows both fail, and the work waits for its backoff.
     */
    private BillingService buyRemoveAdsWhileTheReceiptServerIsDown() throws Exception {
        Host.start();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + port);
        BillingService service = new BillingService(app, listener -> {
            store.updates = listener;
            return store;
        });
        store.buy(BillingProducts.REMOVE_ADS, "t1");
        assertTrue(Host.idleUntil(() -> waiting(WorkManager.getInstance(app)), 30000));
        return service;
    }

    /** The receipt retry work as WorkManager holds it; null before it is enqueued. */
    private static WorkInfo info(WorkManager work) {
        try {
            List<WorkInfo> infos = work.getWorkInfosForUniqueWork("billing-receipt-outbox").get();
            return infos.isEmpty() ? null : infos.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The retry work has run once and waits for its backoff. */
    private static boolean waiting(WorkManager work) {
        WorkInfo info = info(work);
        return info != null && info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() == 1;
    }

    private static boolean finished(WorkManager work, String name) {
        try {
            List<WorkInfo> infos = work.getWorkInfosForUniqueWork(name).get();
            if (infos.isEmpty()) return false;
            for (WorkInfo info : infos) if (!info.getState().isFinished()) return false;
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
