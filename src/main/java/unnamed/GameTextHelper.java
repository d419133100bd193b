/*
 * Writes fight log lines and the enemy attack intent, passing the intent to StringFormatter so it
 * shows the damage as received.
 */
package unnamed;

import android.widget.TextView;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Helper.LineLimitedStringBuilder;

/**
 * Fight log lines and the enemy attack intent.
 */
public final class GameTextHelper {
    private GameTextHelper() {
    }

    public static void appendLogLine(String prefix, Object value, String suffix, LineLimitedStringBuilder log) {
        // The line is built from prefix, then value, then suffix, for example ("Applied ", 3, "
        // Poison") gives "Applied 3 Poison".
        log.appendLine(prefix + value + suffix);
    }

    public static void showIntentDamage(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        StringFormatter.formatIntent(game, enemy, attack, tv);
    }
}
