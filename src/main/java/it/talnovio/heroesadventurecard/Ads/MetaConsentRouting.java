package it.talnovio.heroesadventurecard.Ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks the ad units by consent: the units that include Meta where no consent is needed or Meta
 * (Google Additional Consent provider 89) was consented to, the units without Meta otherwise, and
 * none while consent is unknown.
 */
final class MetaConsentRouting {
    enum Consent { UNKNOWN, META, NO_META }

    /** Meta's id in Google's Additional Consent list. */
    private static final String META_PROVIDER = "89";

    private Consent consent = Consent.UNKNOWN;

    /**
     * Reads the consent the UMP form stored in the default preferences. manualFix is true when the
     * consent flow ended without error, so a missing TCF record then means the user was asked
     * nothing that limits Meta.
     */
    static Consent consent(Map<String, ?> preferences, boolean consentNotRequired, boolean manualFix) {
        if (consentNotRequired) return Consent.META;
        Object applies = preferences.get("IABTCF_gdprApplies");
        if (applies instanceof Integer && (Integer) applies == 0) return Consent.META;
        Object additional = preferences.get("IABTCF_AddtlConsent");
        if (!(additional instanceof String)) return manualFix && applies == null ? Consent.META : Consent.UNKNOWN;
        // "1~id.id.id" lists the consented providers; a later "~dv." part lists disclosed ones.
        String[] parts = ((String) additional).split("~");
        if (parts.length > 1) {
            for (String id : parts[1].split("\\.")) {
                if (META_PROVIDER.equals(id)) return Consent.META;
            }
        }
        return Consent.NO_META;
    }

    void update(Consent consent) {
        this.consent = consent;
    }

    boolean usesMetaUnits() {
        return consent == Consent.META;
    }

    /** "" when no unit may be used. */
    String adUnitId(AdPlacement placement) {
        switch (consent) {
            case META:
                return placement.adUnitId;
            case NO_META:
                return placement.noMetaAdUnitId();
            default:
                return "";
        }
    }

    /** An emulator serves ads only in the test environment the manifest declares. */
    boolean mayInitializeOnDevice(boolean emulator, boolean testEnvironment) {
        return !emulator || testEnvironment;
    }

    /** The units the SDK is initialised with: each distinct unit the routing gives. */
    List<String> beginInitialization() {
        List<String> units = new ArrayList<>();
        for (AdPlacement placement : AdPlacement.values()) {
            String unit = adUnitId(placement);
            if (!unit.isEmpty() && !units.contains(unit)) units.add(unit);
        }
        return units;
    }

    /** A test-mode SDK (test ads) is used only where test requests are allowed. */
    boolean allowRequestsInTestMode(boolean testRequestsAllowed, boolean sdkTestMode) {
        return !sdkTestMode || testRequestsAllowed;
    }
}
