package unnamed;

import android.widget.TextView;

/**
 * String building for scores, timers and the saved class bonus.
 */
public final class ScoreTextSetter {
    private ScoreTextSetter() {
    }

    public static String withPrefix(String prefix, int value) {
        return prefix + value;
    }

    public static String join(int value, String suffix) {
        return value + suffix;
    }

    public static void appendAndSetText(StringBuilder sb, Object value, String suffix, TextView tv) {
        tv.setText(sb.append(value).append(suffix).toString());
    }

    public static void setText(StringBuilder sb, Object value, String suffix, TextView tv) {
        tv.setText(sb.append(value).append(suffix).toString());
    }

    /**
     * The saved bonus of a class: base, then first badge, delimiter, second badge. With an empty
     * base, (3, "", 5, "|") gives "3|5".
     */
    public static String buildBonusText(StringBuilder sb, int first, String base, int second, String delimiter) {
        return sb.append(base).append(first).append(delimiter).append(second).toString();
    }
}
