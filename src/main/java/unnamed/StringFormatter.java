/*
 * Builds text for labels, fight log lines, result rows and enemy attack intents. Many methods are
 * aliases that pass their arguments straight to one core method, so a format changed in that core
 * method changes it for all its aliases. Every builder-taking method appends to the caller's
 * StringBuilder in place, so a reused builder keeps text from earlier calls. The intent methods
 * ask GameActivity.checkEnemyDamageWeak for the damage the player actually receives instead of
 * showing the enemy's raw attack.
 */
package unnamed;

import android.widget.TextView;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;

/**
 * String building for labels, log lines, result rows and enemy attack intents. Each member
 * appends its values to the given builder in order.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** Shows builder + value + suffix, e.g. "Normal\n" + 120 + " pt". */
    public static void appendAndSetText(StringBuilder sb, Object value, String suffix, TextView tv) {
        tv.setText(sb.append(value).append(suffix).toString());
    }

    /**
     * This method and the three below it give the same output as appendAndSetText with a suffix.
     */
    public static void setFormatted(StringBuilder sb, Object value, String suffix, TextView tv) {
        appendAndSetText(sb, value, suffix, tv);
    }

    public static void setCountText(StringBuilder sb, Object value, String suffix, TextView tv) {
        appendAndSetText(sb, value, suffix, tv);
    }

    public static void setDefeatRow(StringBuilder sb, Object value, String suffix, TextView tv) {
        appendAndSetText(sb, value, suffix, tv);
    }

    public static void setTextWithBonus(StringBuilder sb, Object value, String suffix, TextView tv) {
        appendAndSetText(sb, value, suffix, tv);
    }

    /** Shows builder + value. */
    public static void appendAndSetText(StringBuilder sb, Object value, TextView tv) {
        tv.setText(sb.append(value).toString());
    }

    /**
     * Both title setters below add no suffix, so for example "12/" and 50 show "12/50".
     */
    public static void setFormattedTitle(StringBuilder sb, Object value, TextView tv) {
        appendAndSetText(sb, value, tv);
    }

    public static void setTitleText(StringBuilder sb, Object value, TextView tv) {
        appendAndSetText(sb, value, tv);
    }

    /**
     * Passes the list to ErrorLogger.updateCount, so the view shows the list's size, which is 0
     * for an empty pile.
     */
    public static void setSizeText(java.util.List<?> list, TextView tv) {
        ErrorLogger.updateCount(list, tv);
    }

    /** Adds the line prefix + value + suffix to the fight log. */
    public static void appendFormatted(String prefix, Object value, String suffix, LineLimitedStringBuilder log) {
        log.appendLine(prefix + value + suffix);
    }

    public static void appendLogLine(String prefix, Object value, String suffix, LineLimitedStringBuilder log) {
        appendFormatted(prefix, value, suffix, log);
    }

    public static void formatReceived(String prefix, Object value, String suffix, LineLimitedStringBuilder log) {
        appendFormatted(prefix, value, suffix, log);
    }

    /**
     * Unlike most methods here, build starts a new builder, so (3, "Applied ", " Poison to ")
     * gives "Applied 3 Poison to " ready for more appends.
     */
    public static StringBuilder build(Object value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    /**
     * Appends both strings to the caller's builder and returns the full text, including whatever
     * the builder already held.
     */
    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /** builder + (value + add): ("rune_green_", 0, 1) gives "rune_green_1". */
    public static String format(StringBuilder sb, int value, int add) {
        // The sum is worked out as an int before it is appended, so ("x", 9, 1) gives "x10", not
        // "x91".
        return sb.append(value + add).toString();
    }

    /** value * percent / divisor + base: (10, 50, 100, 10) gives 15. */
    public static int percentOf(int value, int percent, int divisor, int base) {
        // Integer arithmetic truncates, so (7, 50, 100, 0) gives 3 because 350 / 100 drops the
        // fraction, and a large value times percent can overflow int.
        return value * percent / divisor + base;
    }

    /** A result row: the value view gets the font, the label its text and the value "+bonus". */
    public static void setBonusRow(FontHelper fh, TextView value, TextView label, String text, int bonus) {
        // The font goes only on the value view, and the label receives its text unchanged.
        fh.setFont(value);
        label.setText(text);
        value.setText("+" + bonus);
    }

    /** Shows the enemy's attack as the player receives it (weak and skills applied). */
    public static void formatIntent(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        // The attack passes through checkEnemyDamageWeak, so the number shown can differ from the
        // attack that was passed in.
        tv.setText(String.valueOf(game.checkEnemyDamageWeak(enemy, attack)));
    }

    /**
     * This method and the four below it are aliases of formatIntent.
     */
    public static void setAttackIntentText(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        formatIntent(game, enemy, attack, tv);
    }

    public static void setAttackText(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        formatIntent(game, enemy, attack, tv);
    }

    public static void setDamageText(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        formatIntent(game, enemy, attack, tv);
    }

    public static void setIntentText(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        formatIntent(game, enemy, attack, tv);
    }

    public static void showAttack(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        formatIntent(game, enemy, attack, tv);
    }

    /** Appends the received attack and the suffix, e.g. "7x" before the hit count. */
    public static void formatIntentWithSuffix(GameActivity game, EnemyCard enemy, int attack, StringBuilder sb, String suffix) {
        // Only appends to the builder and sets no view, so the caller adds the hit count and shows
        // the text.
        sb.append(game.checkEnemyDamageWeak(enemy, attack)).append(suffix);
    }

    /**
     * These three methods are aliases of formatIntentWithSuffix.
     */
    public static void appendAttack(GameActivity game, EnemyCard enemy, int attack, StringBuilder sb, String suffix) {
        formatIntentWithSuffix(game, enemy, attack, sb, suffix);
    }

    public static void appendDamage(GameActivity game, EnemyCard enemy, int attack, StringBuilder sb, String suffix) {
        formatIntentWithSuffix(game, enemy, attack, sb, suffix);
    }

    public static void appendIntent(GameActivity game, EnemyCard enemy, int attack, StringBuilder sb, String suffix) {
        formatIntentWithSuffix(game, enemy, attack, sb, suffix);
    }
}
