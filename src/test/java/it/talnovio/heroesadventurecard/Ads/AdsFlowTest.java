/*
 * Robolectric tests of the ad flows: rewarded ads, double EXP, unavailable placements, banners and
 * interstitials. Before each test, consent is gathered on a bare AppCompatActivity, and the test
 * waits until AdsCoordinator reports that it is initialized. Every flow then runs on that
 * activity. The rewarded flows record rewards in the shared earned counter and in the
 * RewardLedger, keyed by an opportunity string. The "save_adventure" flags purchasedRemoveAdsInapp
 * and interstitial_ads_enabled switch the flows' behaviour during a test.
 */
package it.talnovio.heroesadventurecard.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.ads.MaxAdView;

import it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager;
import it.talnovio.heroesadventurecard.Host;
import it.talnovio.heroesadventurecard.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {
    /**
     * JUnit makes a new instance for each test, so the earned counter starts at 0 in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences save = app.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
    /**
     * Counts the reward and close callbacks passed to the flows. A second grant for the same
     * opportunity would show up here.
     */
    private final AtomicInteger earned = new AtomicInteger();
    private AppCompatActivity activity;

    /** The launch consent flow (UMP stand-in: not required) lets the MAX stand-in initialise. */
    @Before
    public void consent() {
        Host.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The error callback is empty. The setup judges success only by polling below, waiting up
        // to 5 s.
        GoogleMobileAdsConsentManager.getInstance(activity).gatherConsent(activity, error -> { });
        assertTrue(Host.idleUntil(() -> AdsCoordinator.get(app).isInitialized(), 5000));
    }

    private void rewarded(AdPlacement placement, String opportunity) {
        // Each call binds a fresh TextView as the reward UI, so the tests check only the callback
        // count and the saved values.
        AdsFlow.rewarded(activity, placement, opportunity, earned::incrementAndGet,
                RewardedUi.bind(new TextView(activity)));
    }

    /** Job: a rewarded ad grants its reward once per opportunity, through the ledger. */
    @Test
    public void rewardedAdGrantsOncePerOpportunity() {
        rewarded(AdPlacement.TREASURE, "run:r1:treasure_gift:w:1:2:1");
        assertTrue(Host.idleUntil(() -> earned.get() == 1, 10000));
        // The same opportunity key a second time must not grant again. Idling the looper gives any
        // second grant the chance to show up before the count is checked.
        rewarded(AdPlacement.TREASURE, "run:r1:treasure_gift:w:1:2:1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, earned.get());
        assertTrue(new RewardLedger(app).isCompleted("run:r1:treasure_gift:w:1:2:1"));
    }

    /** Job: double EXP prepared for a game is added once. */
    @Test
    public void doubleExpIsAppliedOnce() {
        // Prepares 2500 EXP for the opportunity. After the reward, global_level goes from 1 to 2
        // and global_score is 500.
        AdsExpReward.prepare(app, "run:r1:exp", 2500, AdsExpReward.GAME_MARKER);
        rewarded(AdPlacement.EXP, "run:r1:exp");
        assertTrue(Host.idleUntil(() -> earned.get() == 1, 10000));
        assertEquals(2, save.getInt("global_level", 1));
        assertEquals(500, save.getInt("global_score", 0));
        rewarded(AdPlacement.EXP, "run:r1:exp");
        // A second reward and a direct apply for the same key both leave the score at 500, so the
        // EXP is added only once.
        AdsExpReward.apply(app, "run:r1:exp");
        ShadowLooper.idleMainLooper();
        assertEquals(500, save.getInt("global_score", 0));
        assertEquals(1, earned.get());
    }

    /** Job: a placement that can't show answers as the code says: a toast offline, a courtesy reward with remove-ads. */
    @Test
    public void placementThatCannotShowGivesTheCodesAnswer() {
        // A null active network makes the flow treat the device as offline. The flow then shows
        // the offline toast and grants nothing.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        rewarded(AdPlacement.MERCHANT, "run:r1:merchant_gift:w:1:3:1");
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ads_flow_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(0, earned.get());

        save.edit().putBoolean("purchasedRemoveAdsInapp", true).commit();
        // With remove-ads owned, a new opportunity key is granted even though the network is still
        // null. The new key keeps the ledger from blocking the grant.
        rewarded(AdPlacement.MERCHANT, "run:r1:merchant_gift:w:1:4:1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, earned.get());
    }

    /** Job: a banner attaches, and is hidden while remove-ads is owned. */
    @Test
    public void bannerAttachesAndHidesWithRemoveAds() {
        FrameLayout container = new FrameLayout(activity);
        // The container is set as the content view, so the banner is attached inside a live
        // window.
        activity.setContentView(container);
        BannerController.attach(activity, container, "cardpedia");
        assertTrue(Host.idleUntil(() -> container.getChildCount() == 1, 5000));
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        assertEquals(View.VISIBLE, container.getVisibility());

        // The controller is not called again, so hiding the banner follows from the preference
        // change alone once the looper runs.
        save.edit().putBoolean("purchasedRemoveAdsInapp", true).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    /** Rules: a closed interstitial counts as done (onClosed); one that can't be had runs onUnavailable. */
    @Test
    public void interstitialRunsOnClosedOrOnUnavailable() {
        AtomicInteger unavailable = new AtomicInteger();
        // An interstitial that opens and closes counts through the onClosed callback, and the test
        // waits up to 10 s for it.
        AdsFlow.interstitial(activity, AdPlacement.TOURNAMENT_EXTRA_CARD, "tournament:t1:extra",
                earned::incrementAndGet, unavailable::incrementAndGet);
        assertTrue(Host.idleUntil(() -> earned.get() == 1, 10000));
        AdsFlow.interstitial(activity, AdPlacement.STARTING_BONUS, "tournament:t1:wrong",
                earned::incrementAndGet, unavailable::incrementAndGet);
        // Across the STARTING_BONUS call and the call made with interstitials disabled, exactly
        // one onUnavailable runs and no further onClosed runs. The last toast is the unavailable
        // message.
        save.edit().putBoolean("interstitial_ads_enabled", false).commit();
        AdsFlow.interstitial(activity, AdPlacement.TOURNAMENT_EXTRA_CARD, "tournament:t1:extra2",
                earned::incrementAndGet, unavailable::incrementAndGet);
        ShadowLooper.idleMainLooper();
        assertEquals(1, earned.get());
        assertEquals(1, unavailable.get());
        assertEquals(app.getString(R.string.ads_flow_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
