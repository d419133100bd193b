package it.talnovio.heroesadventurecard.Helper;

/**
 * Where the game's servers are. When the system property {@value #PROPERTY} is set (for example
 * "http://127.0.0.1:8080"), every server URL built by the game goes to that scheme and host
 * instead, keeping its path and query; otherwise URLs are left as they are.
 */
public final class ServerConfig {

    public static final String PROPERTY = "heroes.server";

    private ServerConfig() {
    }

    /** "https://api.example/a.php?x=1" with the setting "http://127.0.0.1:8080" gives "http://127.0.0.1:8080/a.php?x=1". */
    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
