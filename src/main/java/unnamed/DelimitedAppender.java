package unnamed;

import android.content.res.Resources;
import android.widget.TextView;

import java.util.List;

/**
 * String building for saved "|" lists, "life/max" labels and log lines, and a plain list lookup.
 * Each member appends its values to the given builder in order.
 */
public final class DelimitedAppender {
    private DelimitedAppender() {
    }

    /** Appends an id and its delimiter: ("3|", 7, "|") gives "3|7|". */
    public static String append(StringBuilder sb, Object value, String delimiter) {
        return sb.append(value).append(delimiter).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return append(sb, value, suffix);
    }

    public static String appendDelimited(StringBuilder sb, Object value, String delimiter) {
        return append(sb, value, delimiter);
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return StringFormatter.concat(sb, first, second);
    }

    /** Appends the string resource {@code id} and returns the whole text. */
    public static String appendResource(Resources res, int id, StringBuilder sb) {
        return sb.append(res.getString(id)).toString();
    }

    /** Starts a log line: (3, "Applied ", " Poison to ") gives "Applied 3 Poison to ". */
    public static StringBuilder appendPrefixed(Object value, String prefix, String suffix) {
        return StringFormatter.build(value, prefix, suffix);
    }

    public static StringBuilder begin(Object value, String prefix, String suffix) {
        return appendPrefixed(value, prefix, suffix);
    }

    /** Shows the builder's text followed by the value, e.g. "12/" and 50 show "12/50". */
    public static void appendDelimited(StringBuilder sb, Object value, TextView tv) {
        StringFormatter.appendAndSetText(sb, value, tv);
    }

    public static void appendAndSet(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void appendAndSetText(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void appendTimes(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void appendTo(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void appendToView(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void appendValue(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void setText(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void setTextWithMax(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void setTextWithValue(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    public static void setValueText(StringBuilder sb, Object value, TextView tv) {
        appendDelimited(sb, value, tv);
    }

    /** The element at {@code index} of the list (the list's own object, not a copy). */
    public static Object elementAt(int index, List<?> list) {
        return list.get(index);
    }

    public static Object getCardFrom(int index, List<?> list) {
        return elementAt(index, list);
    }

    public static Object getElement(int index, List<?> list) {
        return elementAt(index, list);
    }

    public static Object itemAt(int index, List<?> list) {
        return elementAt(index, list);
    }

    public static Object pickAt(int index, List<?> list) {
        return elementAt(index, list);
    }

    public static Object takeCard(int index, List<?> list) {
        return elementAt(index, list);
    }
}
