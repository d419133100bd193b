/*
 * Picks a typeface once per instance from the saved language preference and applies it to text
 * views. For the "zh" language no font is loaded, so setFont leaves views unchanged.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {
    final Context context;
    final String locale;
    final SharedPreferences sharedpreferences;
    Typeface font;

    public FontHelper(Context context) {
        this.context = context;
        sharedpreferences = context.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved, which still loads the font.
        locale = sharedpreferences.getString("language", "en");
        if (locale.equals("zh"))
            return;
            // Reached only for languages other than "zh"; font stays null otherwise, and setFont
            // checks for that.
            font = Typeface.createFromAsset(context.getAssets(), "dpcomic.ttf");
    }

    public void setFont(TextView textView) {
        if(font != null)
            textView.setTypeface(font);

    }
}
