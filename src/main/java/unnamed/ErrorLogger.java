package unnamed;

import android.util.Log;
import android.widget.TextView;

import java.util.List;

import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;

/**
 * Error logging for dialogs, pile counters, log lines and the tournament result rows.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Logs e under tag after the builder's text, e.g. "Dialog java.lang.NullPointerException". */
    public static void logError(Throwable e, StringBuilder sb, String tag) {
        Log.e(tag, sb.append(e).toString());
    }

    public static void logException(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    public static void log(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    public static void report(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    public static String join(String prefix, Object value) {
        return prefix + value;
    }

    /** Adds the line prefix + value + suffix to the fight log. */
    public static void appendLine(String prefix, Object value, String suffix, LineLimitedStringBuilder log) {
        StringFormatter.appendFormatted(prefix, value, suffix, log);
    }

    /** Shows the number of cards in a pile. */
    public static void updateCount(List<?> pile, TextView tv) {
        tv.setText(String.valueOf(pile.size()));
    }

    public static void refreshDiscardPile(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void showCardCount(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void showListSize(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void showSize(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void updateCountLabel(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void updateCountText(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void updateDiscardPile(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    public static void updateView(List<?> pile, TextView tv) {
        updateCount(pile, tv);
    }

    /**
     * A result row: the value view gets the font, and the label line starts as label + open, e.g.
     * "Kills (".
     */
    public static StringBuilder appendLabel(FontHelper fh, TextView value, String label, String open) {
        fh.setFont(value);
        return new StringBuilder(label).append(open);
    }

    /** Ends the label line with count + close and returns the bonus shown in the value view, "+N". */
    public static String appendCount(StringBuilder sb, Object count, String close, TextView label, int bonus) {
        label.setText(sb.append(count).append(close).toString());
        return "+" + bonus;
    }
}
