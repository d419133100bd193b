/*
 * Reduces a GPP string and its section-id list to one applicability value and one opt-out
 * decision. read pulls the two values from a key/value map, and parse classifies the section ids
 * before validating the string's shape and header. Each supported section is then decoded through
 * GppModel. Per-section decisions are merged by Accumulator, where any opt-out wins and any
 * unknown blocks a clear "not opted out". Every malformed input or library exception resolves to
 * UNKNOWN rather than throwing.
 */
package it.talnovio.heroesadventurecard.Ads;

import com.iab.gpp.encoder.GppModel;
import com.iab.gpp.encoder.section.EncodableSection;
import com.iab.gpp.encoder.section.HeaderV1;
import com.iab.gpp.encoder.section.Sections;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Reads U.S. opt-out signals from an IAB GPP string and its section ids. */
public final class AdsUsPrivacy {
    public static final String GPP_STRING_KEY = "IABGPP_HDR_GppString";
    public static final String GPP_SID_KEY = "IABGPP_GppSID";

    public enum Applicability { UNKNOWN, NOT_US, US }
    public enum Decision { UNKNOWN, OPTED_OUT, NOT_OPTED_OUT }

    public static final class Result {
        public final Applicability applicability;
        public final Decision doNotSell;
        public final Decision metaLimitedDataUse;

        private Result(Applicability applicability, Decision doNotSell) {
            this.applicability = applicability;
            this.doNotSell = doNotSell;
            // The limited-data-use decision copies doNotSell only when the ids show a U.S.
            // section, and is UNKNOWN otherwise.
            metaLimitedDataUse = applicability == Applicability.US ? doNotSell : Decision.UNKNOWN;
        }
    }

    public static Result read(Map<String, ?> values) {
        if (values == null) {
            return unknown(Applicability.UNKNOWN);
        }
        Object rawString = values.get(GPP_STRING_KEY);
        Object rawSectionIds = values.get(GPP_SID_KEY);
        // Values that are missing or not strings are treated as null, which makes parse return
        // UNKNOWN.
        return parse(rawString instanceof String ? (String) rawString : null,
                rawSectionIds instanceof String ? (String) rawSectionIds : null);
    }

    public static Result parse(String gppString, String sectionIds) {
        Set<Integer> sections = parseSectionIds(sectionIds);
        if (sections == null) {
            return unknown(Applicability.UNKNOWN);
        }

        boolean hasUsSignal = false;
        boolean hasNonUsRegion = false;
        // Ids 6 to 23 count as a U.S. signal. Ids -1, 2 and 5 are neutral, and any other id marks
        // a non-U.S. region. Examples: "7_2" gives US, "2" gives NOT_US, and "2_30" gives UNKNOWN.
        for (int section : sections) {
            if (section >= 6 && section <= 23) {
                hasUsSignal = true;
            } else if (section != -1 && section != 2 && section != 5) {
                hasNonUsRegion = true;
            }
        }
        Applicability applicability = hasUsSignal ? Applicability.US
                : hasNonUsRegion ? Applicability.UNKNOWN : Applicability.NOT_US;
        if (!hasUsSignal) {
            return unknown(applicability);
        }
        if (gppString == null || gppString.isEmpty()) {
            return unknown(applicability);
        }

        try {
            // Each segment must be non-empty and use only URL-safe base64 characters, joined by
            // '.' or '~'. Anything else gives UNKNOWN before the library parses it.
            if (!gppString.matches("[A-Za-z0-9_-]+(?:[.~][A-Za-z0-9_-]+)*")) {
                return unknown(applicability);
            }
            String[] segments = gppString.split("~", -1);
            HeaderV1 header = new HeaderV1(segments[0]);
            if (!Integer.valueOf(3).equals(header.getFieldValue("Id"))
                    || !Integer.valueOf(1).equals(header.getFieldValue("Version"))) {
                return unknown(applicability);
            }

            List<?> sectionNames = Sections.SECTION_ORDER;
            List<Integer> declaredSections = (List<Integer>) header.getFieldValue("SectionIds");
            // The header must declare exactly one section per segment after the header itself.
            // Example: two declared ids require three '~'-separated segments.
            if (declaredSections.size() + 1 != segments.length) {
                return unknown(applicability);
            }

            GppModel data = new GppModel(gppString);

            Accumulator accumulator = new Accumulator();
            // Any non-U.S. region in the ids forces the merged decision to be at best UNKNOWN,
            // unless some section opts out.
            if (hasNonUsRegion) {
                accumulator.add(Decision.UNKNOWN);
            }
            for (int section : sections) {
                if (section == 2 || section == 5) {
                    continue;
                }
                // Id 6 still makes the result US, but its decision is always UNKNOWN because only
                // ids 7 to 23 are decoded.
                if (section < 7 || section > 23) {
                    accumulator.add(Decision.UNKNOWN);
                } else {
                    accumulator.add(readSection(data, section));
                }
            }
            return new Result(applicability, accumulator.decision());
        } catch (RuntimeException ignored) {
            return unknown(applicability);
        }
    }

    /**
     * Returns null when the value is blank, has a non-numeric part, contains 0, or mixes -1 with
     * other ids. Duplicates collapse while the order is kept, so "7_7_8" gives [7, 8]. An id too
     * large for int fails parseInt and also returns null.
     */
    private static Set<Integer> parseSectionIds(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        Set<Integer> sections = new LinkedHashSet<>();
        try {
            for (String section : value.split("_", -1)) {
                section = section.trim();
                if (!section.matches("-1|[0-9]+")) {
                    return null;
                }
                int id = Integer.parseInt(section);
                if (id == 0) {
                    return null;
                }
                sections.add(id);
            }
        } catch (NumberFormatException ignored) {
            return null;
        }
        if (sections.contains(-1) && sections.size() != 1) {
            return null;
        }
        return sections;
    }

    private static Decision readSection(GppModel data, int id) {
        try {
            EncodableSection section = data.getSection(id);
            if (section == null) {
                return Decision.UNKNOWN;
            }
            // A section whose version is not 1 is not decoded, and its decision is UNKNOWN.
            if (!Integer.valueOf(1).equals(section.getFieldValue("Version"))) {
                return Decision.UNKNOWN;
            }
            Accumulator accumulator = new Accumulator();
            accumulator.add(readOptOut(section, "SaleOptOut"));
            // Sale opt-out is always read. Sharing opt-out is read only for ids 7 and 8, and
            // targeted-ads opt-out for every id except 8.
            if (id == 7 || id == 8) {
                accumulator.add(readOptOut(section, "SharingOptOut"));
            }
            if (id != 8) {
                accumulator.add(readOptOut(section, "TargetedAdvertisingOptOut"));
            }
            // The GPC flag can only add an opt-out, and it counts only when its segment is marked
            // as included.
            if (section.hasField("Gpc")
                    && Boolean.TRUE.equals(section.getFieldValue("GpcSegmentIncluded"))
                    && Boolean.TRUE.equals(section.getFieldValue("Gpc"))) {
                accumulator.add(Decision.OPTED_OUT);
            }
            return accumulator.decision();
        } catch (RuntimeException ignored) {
            return Decision.UNKNOWN;
        }
    }

    private static Decision readOptOut(EncodableSection section, String field) {
        if (!section.hasField(field)) {
            return Decision.UNKNOWN;
        }
        Object value = section.getFieldValue(field);
        // Value 1 gives OPTED_OUT and 2 gives NOT_OPTED_OUT. Any other value, such as 0, gives
        // UNKNOWN.
        if (Integer.valueOf(1).equals(value)) {
            return Decision.OPTED_OUT;
        }
        return Integer.valueOf(2).equals(value) ? Decision.NOT_OPTED_OUT : Decision.UNKNOWN;
    }

    private static Result unknown(Applicability applicability) {
        return new Result(applicability, Decision.UNKNOWN);
    }

    public static final class Accumulator {
        private boolean seen;
        private boolean optOut;
        private boolean unknown;

        private Accumulator() {}

        public void add(Decision decision) {
            seen = true;
            optOut |= decision == Decision.OPTED_OUT;
            unknown |= decision == Decision.UNKNOWN;
        }

        public Decision decision() {
            // Examples: [NOT_OPTED_OUT, UNKNOWN] gives UNKNOWN, [UNKNOWN, OPTED_OUT] gives
            // OPTED_OUT, and no inputs at all gives UNKNOWN.
            return optOut ? Decision.OPTED_OUT : seen && !unknown ? Decision.NOT_OPTED_OUT : Decision.UNKNOWN;
        }
    }

    private AdsUsPrivacy() {}
}
