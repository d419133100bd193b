package it.talnovio.heroesadventurecard.Ads;

/**
 * The life of one ad request: waiting until shown (or until its deadline), then shown, displayed
 * and hidden; or ended early by a courtesy grant, a failure, a cancel or an abandon. The reward
 * is earned at most once and claimed at most once.
 */
final class RewardTransaction {
    enum Stage { WAITING, SHOWING, DISPLAYED, HIDDEN, COURTESY, FAILED, CANCELLED, ABANDONED }

    final long deadline;
    Stage stage = Stage.WAITING;
    private boolean earned;
    private boolean claimed;

    RewardTransaction(long deadline) {
        this.deadline = deadline;
    }

    boolean isWaiting() {
        return stage == Stage.WAITING;
    }

    /** Only a waiting request whose deadline has not passed may be shown. */
    boolean beginShow(long now) {
        if (stage != Stage.WAITING || now >= deadline) return false;
        stage = Stage.SHOWING;
        return true;
    }

    boolean displayed() {
        if (stage != Stage.SHOWING) return false;
        stage = Stage.DISPLAYED;
        return true;
    }

    /** Closing a shown ad; an interstitial has done its part once it is closed. */
    boolean hide(boolean interstitial) {
        if (stage != Stage.SHOWING && stage != Stage.DISPLAYED) return false;
        stage = Stage.HIDDEN;
        if (interstitial) earned = true;
        return true;
    }

    /** The network's reward, once, for an ad that was shown (it may come after the close). */
    boolean reward() {
        if (earned || (stage != Stage.SHOWING && stage != Stage.DISPLAYED && stage != Stage.HIDDEN)) return false;
        earned = true;
        return true;
    }

    /** A reward given without an ad, only while still waiting. */
    boolean courtesy() {
        if (stage != Stage.WAITING) return false;
        stage = Stage.COURTESY;
        earned = true;
        return true;
    }

    boolean claim() {
        if (!earned || claimed) return false;
        claimed = true;
        return true;
    }

    boolean hasEarned() {
        return earned;
    }

    void fail() {
        stage = Stage.FAILED;
    }

    void cancel() {
        stage = Stage.CANCELLED;
    }

    void abandon() {
        stage = Stage.ABANDONED;
    }
}
