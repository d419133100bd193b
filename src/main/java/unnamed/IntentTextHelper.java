/*
 * Shows the enemy attack intent through StringFormatter, either as a view's whole text or added to
 * a builder before a hit count.
 */
package unnamed;

import android.widget.TextView;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;

/**
 * The enemy attack intent, alone or before a hit count.
 */
public final class IntentTextHelper {
    private IntentTextHelper() {
    }

    public static void setDamageText(GameActivity game, EnemyCard enemy, int attack, TextView tv) {
        StringFormatter.formatIntent(game, enemy, attack, tv);
    }

    public static void appendDamageText(GameActivity game, EnemyCard enemy, int attack, StringBuilder sb, String suffix) {
        // The caller's builder is changed in place and not returned.
        StringFormatter.formatIntentWithSuffix(game, enemy, attack, sb, suffix);
    }
}
