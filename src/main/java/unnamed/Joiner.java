package unnamed;

/**
 * Adds an id and its delimiter to a saved "|" list: ("3|", 7, "|") gives "3|7|".
 */
public final class Joiner {
    private Joiner() {
    }

    public static String join(StringBuilder sb, String list, Object id, String delimiter) {
        return sb.append(list).append(id).append(delimiter).toString();
    }
}
