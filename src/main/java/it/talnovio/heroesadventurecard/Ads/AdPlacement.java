/*
 * Ties each ad slot in the game to an ad unit id, a placement tag string and an ad format. The
 * NO_META ids give one extra unit id per format, which noMetaAdUnitId picks from the entry's
 * format alone.
 */
package it.talnovio.heroesadventurecard.Ads;

public enum AdPlacement {
    /**
     * Each constant passes its unit id, placement tag and format, in that order, to the
     * constructor.
     */
    STARTING_BONUS("YOUR_STARTING_BONUS_AD_UNIT_ID", "starting_bonus", Format.REWARDED),
    MERCHANT("YOUR_MERCHANT_AD_UNIT_ID", "merchant_gift", Format.REWARDED),
    TREASURE("YOUR_TREASURE_AD_UNIT_ID", "treasure_gift", Format.REWARDED),
    TOWER_TREASURE("YOUR_TOWER_TREASURE_AD_UNIT_ID", "tower_treasure_gift", Format.REWARDED),
    EXP("YOUR_EXP_AD_UNIT_ID", "double_exp", Format.REWARDED),
    VOID_GIFT("YOUR_VOID_GIFT_AD_UNIT_ID", "void_gift", Format.REWARDED),
    VOID_REROLL("YOUR_VOID_REROLL_AD_UNIT_ID", "void_reroll", Format.REWARDED),
    TOWER_REVIVE("YOUR_TOWER_REVIVE_AD_UNIT_ID", "tower_revive", Format.REWARDED),
    TOWER_LIFT("YOUR_TOWER_LIFT_AD_UNIT_ID", "tower_lift", Format.REWARDED),
    TOWER_GIFT("YOUR_TOWER_GIFT_AD_UNIT_ID", "tower_merchant_gift", Format.REWARDED),
    TOWER_REROLL("YOUR_TOWER_REROLL_AD_UNIT_ID", "tower_bonus_reroll", Format.REWARDED),
    TOURNAMENT_MERCHANT("YOUR_TOURNAMENT_MERCHANT_AD_UNIT_ID", "tournament_merchant_gift", Format.REWARDED),
    /**
     * This is the only INTERSTITIAL entry, so it alone resolves to NO_META_INTERSTITIAL_ID.
     */
    TOURNAMENT_EXTRA_CARD("YOUR_TOURNAMENT_EXTRA_CARD_AD_UNIT_ID", "tournament_extra_card", Format.INTERSTITIAL),
    BANNER("YOUR_BANNER_AD_UNIT_ID", "banner_game", Format.BANNER);

    /**
     * These are kept per format, not per placement, so all twelve rewarded entries share one id.
     */
    public static final String NO_META_REWARDED_ID = "YOUR_NO_META_REWARDED_AD_UNIT_ID";
    public static final String NO_META_INTERSTITIAL_ID = "YOUR_NO_META_INTERSTITIAL_AD_UNIT_ID";
    public static final String NO_META_BANNER_ID = "YOUR_NO_META_BANNER_AD_UNIT_ID";

    public enum Format {REWARDED, INTERSTITIAL, BANNER}

    public final String adUnitId;
    public final String placement;
    public final Format format;

    AdPlacement(String adUnitId, String placement, Format format) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.format = format;
    }

    /**
     * For example, TOWER_REVIVE and MERCHANT are both REWARDED, so both return
     * NO_META_REWARDED_ID.
     */
    public String noMetaAdUnitId() {
        switch (format) {
            case REWARDED:
                return NO_META_REWARDED_ID;
            case INTERSTITIAL:
                return NO_META_INTERSTITIAL_ID;
            case BANNER:
            // The default shares the banner return, so any format without its own case gets the
            // banner id.
            default:
                return NO_META_BANNER_ID;
        }
    }
}
