package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Billing.BillingUi;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.R;

/**
 * Ok handler for the ad confirmation dialog built in showVideoDialog.
 */
class MerchantActivity$9 implements View.OnClickListener {
    final Dialog dialog;
    final MerchantActivity activity;

    public MerchantActivity$9(MerchantActivity merchantActivity, Dialog dialog) {
        this.activity = merchantActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        SoundManager.getInstance().play(R.raw.click);
        BillingUi.dismissOffer(dialog, "rewarded_selected");
        Log.d("ADS_DEBUG", "onclick");
        TextView freeGift = activity.freeGift;
        // The reward runs through triggerReward, whose guards keep a repeated callback from paying
        // twice. freeGift is bound as the view that shows the ad's progress.
        AdsFlow.rewarded(activity, AdPlacement.MERCHANT,
                MerchantActivity.getRewardOpportunityKey(activity),
                () -> MerchantActivity.triggerReward(activity),
                RewardedUi.bind(freeGift, freeGift));
    }
}
