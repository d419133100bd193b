/*
 * Runs one deferred step picked by a byte tag, so one Runnable class can serve several callbacks.
 * Each instance holds a target object and an id, and run() casts the target and passes it to the
 * matching static method. Ids 0 to 4 call the five SplashActivity$2 steps. Any other id treats the
 * target as a MerchantActivity and gives the ad reward.
 */
package it.talnovio.heroesadventurecard.Activities;

public final class ActivityTaskRunner implements Runnable {
    public final byte id;
    public final Object instance;

    public ActivityTaskRunner(Object object, byte i) {
        this.id = i;
        this.instance = object;
    }

    @Override
    public final void run() {
        SplashActivity$2 splashCallback;
        byte b = this.id;
        Object instance = this.instance;
        // The target is cast without a type check, so an id paired with the wrong kind of object
        // fails with ClassCastException when run.
        switch (b) {
            case 0:
                splashCallback = (SplashActivity$2) instance;
                SplashActivity$2.runFirstStep(splashCallback);
                break;
            case 1:
                splashCallback = (SplashActivity$2) instance;
                SplashActivity$2.runSecondStep(splashCallback);
                break;
            case 2:
                splashCallback = (SplashActivity$2) instance;
                SplashActivity$2.runThirdStep(splashCallback);
                break;
            case 3:
                splashCallback = (SplashActivity$2) instance;
                SplashActivity$2.runFourthStep(splashCallback);
                break;
            case 4:
                splashCallback = (SplashActivity$2) instance;
                SplashActivity$2.runFifthStep(splashCallback);
                break;
            default:
                MerchantActivity$13.triggerGiveRewardFromAd((MerchantActivity) instance);
                break;
        }
    }
}
