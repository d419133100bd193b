package unnamed;


/**
 * Error logging for dialogs and plain string joins.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** Logs e under tag after the builder's text, e.g. "Dialog java.lang.NullPointerException". */
    public static void logError(Throwable e, StringBuilder sb, String tag) {
        ErrorLogger.logError(e, sb, tag);
    }

    public static void logException(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String campaignQuery(String query, Object campaign) {
        return query + campaign;
    }

    public static StringBuilder appendAll(StringBuilder sb, Object a, String b, Object c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
