/*
 * Keeps two damage counters, an all-time total and a per-run figure, in the private
 * "save_adventure" preferences, and adds the same amount to both on each call.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Achievements {

    public static final String mypreference = "save_adventure";
    private Context context;

    public Achievements(Context context){
        this.context = context;
    }

    public void DamageDone(int damage){
        SharedPreferences sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        int damage_done_total = sharedpreferences.getInt("damage_done_total", 0);
        int damage_done_run = sharedpreferences.getInt("damage_done_run", 0);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Missing keys read as 0, so a first call with damage 5 stores 5 in both counters.
        editor.putInt("damage_done_total", damage_done_total + damage);
        editor.putInt("damage_done_run", damage_done_run + damage);
        // commit writes both values synchronously before returning.
        editor.commit();
    }
}
