/*
 * Splits a dot-separated encoded string into an ordered list of Segment objects and answers field
 * lookups against them, deferring all work until a field is queried. The byte type picks the
 * layout in both createSegments, which builds the segment list, and parseSegments, which sends
 * each part of the text to a segment. setEncoded stores new text and clears the decoded flag. The
 * next getFieldValue or hasField call then rebuilds the segment list from scratch. A segment
 * decodes its own part only when getFieldValue reads one of its fields, so encodedString, decoded
 * and segments have to stay in step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the raw text, the segment list built from it and a flag telling whether that list
 * already reflects the text.
 */
public final class PathResolver implements PathSource {
   /**
    * Null after the byte-only constructor; parseSegments treats null and "" alike and returns an
    * untouched default list.
    */
   public String encodedString;
   /**
    * True when segments matches encodedString; getFieldValue and hasField rebuild the list
    * whenever this is false.
    */
   public boolean decoded;
   /**
    * Raw List whose elements are cast to Segment; positions matter because parseSegments routes
    * parts by index into it.
    */
   public List segments;
   /**
    * Read by createSegments and parseSegments; values 0 to 19 have their own cases and any other
    * value falls to a single DefaultSegment.
    */
   public byte type;

   /**
    * Segments for the type are built first, then the text is stored, so parsing waits for the
    * first field query.
    */
   public PathResolver(String encodedString, byte type) {
      this(type);
      // Runs after this(type) has set decoded to true and flips it back to false, so the list
      // built by the delegated constructor is replaced on first lookup.
      setEncoded(encodedString);
   }

   /**
    * Only the text changes here; the next query calls parseSegments, which builds new Segment
    * objects, so state held by the current segments is not carried over.
    */
   public final void setEncoded(String encodedString) {
      this.encodedString = encodedString;
      this.decoded = false;
   }

   // Splits the encoded string on '.' and hands each part to the segment it belongs to
   public final ArrayList parseSegments(String encoded) {
      byte type = this.type;
      // Index used only by the positional cases; each case returns, so it is never reused between
      // cases.
      int i = 0;
      // Three routing styles: positional (0, 7, 18, 19, default) puts part k into segment k; types
      // 1 and 2 route each part by its first character; the other types read at most two parts and
      // record on segment 1 whether a second part was present.
      switch (type) {
         case 0: {
            // Each case starts from a fresh createSegments list, and for null or empty input that
            // list is returned as built.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               // String.split drops trailing empty strings but keeps leading and inner ones, so
               // "a..b" gives ["a", "", "b"] and "a.b." gives ["a", "b"].
               String[] parts = encoded.split("\\.");
               // The loop is bounded by the segment count, so extra parts are ignored: type 0 has
               // one segment and "x.y" sets only "x".
               for (; i < list.size(); i++) {
                  // Guards against fewer parts than segments; segments past the last part keep
                  // their constructed state.
                  if (parts.length > i) {
                     ((Segment) list.get(i)).setEncoded(parts[i]);
                  }
               }
            }
            return list;
         }
         case 1: {
            // List order here is variant 1, variant 3, variant 2 at indices 0, 1 and 2, which is
            // what the character ranges below index into.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               // Parts may come in any order; two parts with first characters in the same range
               // both go to one segment, and the later one is set last.
               for (int j = 0; j < parts.length; j++) {
                  String part = parts[j];
                  // Empty parts from a leading dot or ".." are skipped instead of being rejected.
                  if (!part.isEmpty()) {
                     // the first character selects the target segment
                     char first = part.charAt(0);
                     // 'A'-'H' goes to index 0, 'I'-'P' to index 2, and 'Y', 'Z' or 'a'-'f' to
                     // index 1; for example "Cx.Jy.bz" sets index 0 to "Cx", index 2 to "Jy" and
                     // index 1 to "bz".
                     if (first >= 'A' && first <= 'H') {
                        ((Segment) list.get(0)).setEncoded(parts[j]);
                     } else if (first >= 'I' && first <= 'P') {
                        ((Segment) list.get(2)).setEncoded(parts[j]);
                     } else {
                        // True when the character lies outside both Y-Z and a-f, so a part such as
                        // "Qx" or "7x" throws PathException with code 1 and no later parts are
                        // routed.
                        if ((first < 'Y' || first > 'Z') && (first < 'a' || first > 'f')) {
                           throw new PathException(StringUtil.concat("Invalid segment '", part, "'"), (byte) 1);
                        }
                        ((Segment) list.get(1)).setEncoded(parts[j]);
                     }
                  }
               }
            }
            return list;
         }
         case 2: {
            // Four PrefixedSegments at indices 0 to 3: 'A'-'H' goes to index 0, 'I'-'P' to 3,
            // 'Q'-'X' to 2, and 'Y', 'Z' or 'a'-'f' to 1; here "Qa" lands in index 2 rather than
            // throwing as it does in type 1.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               for (int j = 0; j < parts.length; j++) {
                  String part = parts[j];
                  if (!part.isEmpty()) {
                     // the first character selects the target segment
                     char first = part.charAt(0);
                     if (first >= 'A' && first <= 'H') {
                        ((Segment) list.get(0)).setEncoded(parts[j]);
                     } else if (first >= 'I' && first <= 'P') {
                        ((Segment) list.get(3)).setEncoded(parts[j]);
                     } else if (first >= 'Q' && first <= 'X') {
                        ((Segment) list.get(2)).setEncoded(parts[j]);
                     } else {
                        // Anything outside the four ranges, such as a digit or 'g', throws
                        // PathException with code 1.
                        if ((first < 'Y' || first > 'Z') && (first < 'a' || first > 'f')) {
                           throw new PathException(StringUtil.concat("Invalid segment '", part, "'"), (byte) 1);
                        }
                        ((Segment) list.get(1)).setEncoded(parts[j]);
                     }
                  }
               }
            }
            return list;
         }
         case 3: {
            ArrayList list = createSegments();
            // For null or empty input neither branch below runs, so "GpcSegmentIncluded" is never
            // set on segment 1.
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               // Only the first two parts are read; for "a.b.c" the "c" is ignored.
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type3Fields.fieldNames;
                  // The flag is written before the part is passed to setEncoded on the same
                  // segment; "abc.def" gives TRUE and segment 1 text "def".
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  // A single part such as "abc" sets only segment 0; segment 1 gets the FALSE flag
                  // and no text.
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type3Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 4: {
            // Same two-part rule as type 3, applied to the pair that createSegments builds for
            // type 4.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type4Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type4Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 5: {
            // Same two-part rule, over the type 5 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type5Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type5Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 6: {
            // Same two-part rule, over the type 6 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type6Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type6Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 7: {
            // Positional, with one segment, so only the first part is used.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               for (; i < list.size(); i++) {
                  if (parts.length > i) {
                     ((Segment) list.get(i)).setEncoded(parts[i]);
                  }
               }
            }
            return list;
         }
         case 8: {
            // Same two-part rule as type 3, over the type 8 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type8Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type8Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 9: {
            // Same two-part rule, over the type 9 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type9Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type9Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 10: {
            // Same two-part rule, over the type 10 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type10Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type10Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 11: {
            // Same two-part rule, over the type 11 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type11Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type11Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 12: {
            // Same two-part rule, over the type 12 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type12Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type12Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 13: {
            // Same two-part rule, over the type 13 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type13Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type13Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 14: {
            // Same two-part rule, over the type 14 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type14Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type14Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 15: {
            // Same two-part rule, over the type 15 pair.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type15Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type15Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 16: {
            // Same two-part rule; here index 1 is an ExtendedSegment, so the flag is written on
            // that type.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type16Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type16Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 17: {
            // Same two-part rule, over the two ExtendedSegments built for type 17.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               if (parts.length > 0) {
                  ((Segment) list.get(0)).setEncoded(parts[0]);
               }
               if (parts.length > 1) {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type17Fields.fieldNames;
                  segment.setFieldValue(Boolean.TRUE, "GpcSegmentIncluded");
                  ((Segment) list.get(1)).setEncoded(parts[1]);
               } else {
                  Segment segment = (Segment) list.get(1);
                  List fieldNames = Type17Fields.fieldNames;
                  segment.setFieldValue(Boolean.FALSE, "GpcSegmentIncluded");
               }
            }
            return list;
         }
         case 18: {
            // Positional over a single ExtendedSegment, so only the first part is used.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               for (; i < list.size(); i++) {
                  if (parts.length > i) {
                     ((Segment) list.get(i)).setEncoded(parts[i]);
                  }
               }
            }
            return list;
         }
         case 19: {
            // Positional over a single ExtendedSegment, as for type 18.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               for (; i < list.size(); i++) {
                  if (parts.length > i) {
                     ((Segment) list.get(i)).setEncoded(parts[i]);
                  }
               }
            }
            return list;
         }
         default: {
            // Any type outside 0 to 19 gets one DefaultSegment, and only the first part reaches
            // it.
            ArrayList list = createSegments();
            if (encoded != null && !encoded.isEmpty()) {
               String[] parts = encoded.split("\\.");
               for (; i < list.size(); i++) {
                  if (parts.length > i) {
                     ((Segment) list.get(i)).setEncoded(parts[i]);
                  }
               }
            }
            return list;
         }
      }
   }

   /**
    * Parses after any setEncoded, then walks segments in list order and returns from the first one
    * whose map holds the name, so a name held by two segments resolves to the earlier one.
    */
   public final Object getFieldValue(String fieldName) {
      if (!decoded) {
         this.segments = parseSegments(encodedString);
         decoded = true;
      }
      // Unchecked cast of the raw list; a non-Segment element would throw ClassCastException here.
      for (Segment segment : (List<Segment>) this.segments) {
         // The match is made on the map before that segment is decoded, so the key must already be
         // present in the map of an undecoded segment.
         if (segment.fields.containsKey(fieldName)) {
            FieldMap fields = segment.fields;
            // segments decode their own part lazily on first access
            if (!segment.decoded) {
               segment.decodeInto(segment.encoded, fields);
               segment.decoded = true;
            }
            // If decodeInto leaves the map without the name, the same code-5 exception is thrown
            // as for an unknown name.
            if (!fields.containsKey(fieldName)) {
               throw new PathException(StringUtil.concat("Invalid field: '", fieldName, "'"), (byte) 5);
            }
            // Returns getValue of the map entry; nothing is cached here beyond the segment's own
            // decoded flag.
            return fields.get(fieldName).getValue();
         }
      }
      // Reached when no segment's map has the name; createSegments always returns at least one
      // segment, so the loop runs at least once.
      throw new PathException(StringUtil.concat("Invalid field: '", fieldName, "'"), (byte) 5);
   }

   /**
    * Parses the same way as getFieldValue but never decodes a segment, so the answer comes from
    * field maps as they stand before decoding.
    */
   public final boolean hasField(String fieldName) {
      if (!decoded) {
         segments = parseSegments(encodedString);
         decoded = true;
      }
      for (Segment segment : (List<Segment>) segments) {
         // The first segment whose getFieldNames list contains the name decides the result; later
         // segments are not consulted even when this map lacks the key.
         if (segment.getFieldNames().contains(fieldName)) {
            return segment.fields.containsKey(fieldName);
         }
      }
      // False when no segment lists the name; unlike getFieldValue, this never throws for an
      // unknown field.
      return false;
   }

   /**
    * Returns a new list on each call, and its order fixes the indices that parseSegments writes
    * into. Every non-default case shares SegmentDecoder.INSTANCE. Type 2 uses
    * PrefixedSegmentEncoder.INSTANCE and the rest use SegmentEncoder.INSTANCE. The default
    * DefaultSegment gets no encoder or decoder here.
    */
   public final ArrayList createSegments() {
      switch (type) {
         case 0: {
            ArrayList list = new ArrayList<>();
            // Type 0 has a single segment, so positional parsing uses only the first part.
            SegmentVariant segment = new SegmentVariant((byte) 0);
            segment.encoder = SegmentEncoder.INSTANCE;
            segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            return list;
         }
         case 1: {
            ArrayList list = new ArrayList<>();
            // The order is variant 1, then variant 3, then variant 2; reordering these would
            // change which character range feeds which segment in parseSegments.
            SegmentVariant segment = new SegmentVariant((byte) 1);
            SegmentEncoder encoder = SegmentEncoder.INSTANCE;
            segment.encoder = encoder;
            SegmentDecoder decoder = SegmentDecoder.INSTANCE;
            segment.decoder = decoder;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 3);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            SegmentVariant third = new SegmentVariant((byte) 2);
            third.encoder = encoder;
            third.decoder = decoder;
            list.add(third);
            return list;
         }
         case 2: {
            ArrayList list = new ArrayList<>();
            // Four PrefixedSegments built with bytes 0 to 3 share one encoder and decoder, and
            // their list index equals their byte.
            PrefixedSegment segment = new PrefixedSegment((byte) 0);
            PrefixedSegmentEncoder encoder = PrefixedSegmentEncoder.INSTANCE;
            segment.encoder = encoder;
            SegmentDecoder decoder = SegmentDecoder.INSTANCE;
            segment.decoder = decoder;
            list.add(segment);
            PrefixedSegment second = new PrefixedSegment((byte) 1);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            PrefixedSegment third = new PrefixedSegment((byte) 2);
            third.encoder = encoder;
            third.decoder = decoder;
            list.add(third);
            PrefixedSegment fourth = new PrefixedSegment((byte) 3);
            fourth.encoder = encoder;
            fourth.decoder = decoder;
            list.add(fourth);
            return list;
         }
         case 3: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 4);
            // The chained assignment stores the shared instances on the first segment and keeps
            // them in locals for the second.
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 5);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 4: {
            ArrayList list = new ArrayList<>();
            // Type 4 pair, built like type 3 with the next two variant bytes.
            SegmentVariant segment = new SegmentVariant((byte) 6);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 7);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 5: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 8);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 9);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 6: {
            ArrayList list = new ArrayList<>();
            // Type 6 pair; types 3 to 15, apart from 7, follow this two-segment pattern, each with
            // its own pair of variant bytes.
            SegmentVariant segment = new SegmentVariant((byte) 10);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 11);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 7: {
            ArrayList list = new ArrayList<>();
            // Type 7 gets a single segment, which matches its positional parse.
            SegmentVariant segment = new SegmentVariant((byte) 12);
            segment.encoder = SegmentEncoder.INSTANCE;
            segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            return list;
         }
         case 8: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 13);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 14);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 9: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 15);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 16);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 10: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 17);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 18);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 11: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 19);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 20);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 12: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 21);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 22);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 13: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 23);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 24);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 14: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 25);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 26);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 15: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 27);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            SegmentVariant second = new SegmentVariant((byte) 28);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 16: {
            ArrayList list = new ArrayList<>();
            SegmentVariant segment = new SegmentVariant((byte) 29);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            // Type 16 mixes a SegmentVariant at index 0 with an ExtendedSegment at index 1, and
            // the flag from parseSegments lands on the latter.
            ExtendedSegment second = new ExtendedSegment((byte) 0);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 17: {
            ArrayList list = new ArrayList<>();
            // Type 17 uses two ExtendedSegments, with bytes 1 and 2.
            ExtendedSegment segment = new ExtendedSegment((byte) 1);
            SegmentEncoder encoder = segment.encoder = SegmentEncoder.INSTANCE;
            SegmentDecoder decoder = segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            ExtendedSegment second = new ExtendedSegment((byte) 2);
            second.encoder = encoder;
            second.decoder = decoder;
            list.add(second);
            return list;
         }
         case 18: {
            ArrayList list = new ArrayList<>();
            // Single ExtendedSegment, matching the positional parse of type 18.
            ExtendedSegment segment = new ExtendedSegment((byte) 3);
            segment.encoder = SegmentEncoder.INSTANCE;
            segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            return list;
         }
         case 19: {
            ArrayList list = new ArrayList<>();
            // Single ExtendedSegment with byte 4, for type 19.
            ExtendedSegment segment = new ExtendedSegment((byte) 4);
            segment.encoder = SegmentEncoder.INSTANCE;
            segment.decoder = SegmentDecoder.INSTANCE;
            list.add(segment);
            return list;
         }
         default: {
            ArrayList list = new ArrayList<>();
            // Fallback for unlisted types, parsed positionally with its one segment.
            list.add(new DefaultSegment());
            return list;
         }
      }
   }

   public PathResolver() {
      // Delegates with type 0, so the list holds one segment with no text.
      this((byte) 0);
   }

   /**
    * Sets decoded to true with null text so queries use the list built here without parsing;
    * segments start without encoded text.
    */
   public PathResolver(byte type) {
      this.type = type;
      this.encodedString = null;
      this.decoded = true;
      // Built at construction so getFieldValue and hasField never iterate a null list before the
      // first setEncoded.
      this.segments = createSegments();
   }
}
