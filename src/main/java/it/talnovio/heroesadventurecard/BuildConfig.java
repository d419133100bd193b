package it.talnovio.heroesadventurecard;

/**
 * Automatic configuration values for the current build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.talnovio.rogueadventure";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 237;
    public static final String VERSION_NAME = "4.1.7";
}
