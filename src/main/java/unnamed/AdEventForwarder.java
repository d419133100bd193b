/*
 * Fans out ad SDK callbacks to up to four format-specific listeners held in public fields: banner,
 * interstitial, native and rewarded. Each forwarding method reads the field it needs once, skips
 * it when null, and calls the matching method, so a listener not wired for an event never sees it.
 * Any combination of listeners may be set, so one event can reach several of them in the order
 * written in that method. Pause, resume, expand, collapse, mute, unmute and refresh events are
 * accepted but forwarded nowhere.
 */
package unnamed;

public final class AdEventForwarder implements AdClickListener, AppEventListener, AdLifecycleListener, AdLoadListener, AdImpressionListener, AdShowListener, AdRewardListener, AdInteractionListener, AdFailureListener, AdVideoListener {
    /**
     * Set from outside the class. A null field silences that format, and a new value takes effect
     * on the next callback.
     */
    public BannerEventListener bannerListener;
    public InterstitialEventListener interstitialListener;
    public final EventListenerHolder nativeListenerHolder = new EventListenerHolder(this, (byte) 1);
    public NativeEventListener nativeListener;
    public RewardedEventListener rewardedListener;

    @Override
    public final void onRewardedVideoStarted() {
        // The field is copied to a local before the null check so that the check and the call use
        // the same reference even if the field is cleared in between. Every forwarding method
        // follows this pattern.
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoStarted();
        }
    }

    @Override
    public final void onRewardedVideoCompleted() {
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoCompleted();
        }
    }

    /**
     * The error code is forwarded unchanged, and only the rewarded listener hears about show
     * failures.
     */
    @Override
    public final void onRewardedAdFailedToShow(int errorCode) {
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onRewardedAdFailedToShow(errorCode);
        }
    }

    @Override
    public final void onAdPaused() {
    }

    @Override
    public final void onAdResumed() {
    }

    @Override
    public final void onAdExpanded() {
    }

    /**
     * This is the only event delivered to all four listeners, banner first and rewarded last. A
     * listener that throws stops delivery to the ones after it.
     */
    @Override
    public final void onAdClosed() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdClosed();
        }
        InterstitialEventListener interstitialListener = this.interstitialListener;
        if (interstitialListener != null) {
            interstitialListener.onAdClosed();
        }
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdClosed();
        }
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onAdClosed();
        }
    }

    @Override
    public final void onAdLeftApplication() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdLeftApplication();
        }
    }

    @Override
    public final void onRewardedAdOpened() {
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onRewardedAdOpened();
        }
    }

    /**
     * Load failures skip the interstitial listener. Banner, native and rewarded each get the same
     * failure object.
     */
    @Override
    public final void onAdFailedToLoad(AdFailureInfo failure) {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdFailedToLoad(failure);
        }
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdFailedToLoad(failure);
        }
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onAdFailedToLoad(failure);
        }
    }

    /**
     * Native is notified before banner here, the reverse of onAdOpened, onAdImpression and
     * onAdShown.
     */
    @Override
    public final void onAdInfoReceived(AdLoadInfo info) {
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdInfoReceived(info);
        }
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdInfoReceived(info);
        }
    }

    /**
     * Only the native listener learns of a successful load through this method.
     */
    @Override
    public final void onAdLoaded() {
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdLoaded();
        }
    }

    @Override
    public final void onAdCollapsed() {
    }

    @Override
    public final void onAdOpened() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdOpened();
        }
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdOpened();
        }
    }

    @Override
    public final void onAdMuted() {
    }

    @Override
    public final void onAdImpression() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdImpression();
        }
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdImpression();
        }
    }

    /**
     * App events, with their name and data strings, reach the banner listener only.
     */
    @Override
    public final void onAppEvent(String name, String data) {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAppEvent(name, data);
        }
    }

    @Override
    public final void onAdShown() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdShown();
        }
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onAdShown();
        }
    }

    /**
     * Clicks reach banner and interstitial only. Together with onAdClosed, this is one of just two
     * events the interstitial listener receives.
     */
    @Override
    public final void onAdClicked() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdClicked();
        }
        InterstitialEventListener interstitialListener = this.interstitialListener;
        if (interstitialListener != null) {
            interstitialListener.onAdClicked();
        }
    }

    @Override
    public final void onAdUnmuted() {
    }

    /**
     * The reward and both strings go to the native listener, not the rewarded one. The rewarded
     * listener instead gets the rewarded-video start, complete, open, close and show-failure
     * events.
     */
    @Override
    public final void onRewarded(RewardInfo reward, String text, String extra) {
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onRewarded(reward, text, extra);
        }
    }

    @Override
    public final void onAdSwiped() {
        BannerEventListener bannerListener = this.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdSwiped();
        }
    }

    @Override
    public final void onRewardedAdClosed() {
        RewardedEventListener rewardedListener = this.rewardedListener;
        if (rewardedListener != null) {
            rewardedListener.onRewardedAdClosed();
        }
    }

    /**
     * Plain video start and completion go to native only. The rewarded listener has its own
     * onRewardedVideoStarted and onRewardedVideoCompleted.
     */
    @Override
    public final void onVideoCompleted() {
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onVideoCompleted();
        }
    }

    @Override
    public final void onAdRefreshed() {
    }

    @Override
    public final void onVideoStarted() {
        NativeEventListener nativeListener = this.nativeListener;
        if (nativeListener != null) {
            nativeListener.onVideoStarted();
        }
    }
}
