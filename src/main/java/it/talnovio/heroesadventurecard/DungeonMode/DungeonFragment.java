/*
 * Shows the dungeon entry screen, reading global_level and the saved room from the
 * "save_adventure" preferences. The back button swaps the container to the home screen, and the
 * enter button swaps it to the card draft in ChooseCardsFragment, each with a click sound. The
 * second and third power icons are grayed and show a lock overlay until the player reaches levels
 * 10 and 15.
 */
package it.talnovio.heroesadventurecard.DungeonMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.R;

public class DungeonFragment extends Fragment {
    /**
     * Same preferences file that ChooseCardsFragment uses for the dungeon deck and level.
     */
    public static final String mypreference = "save_adventure";
    private Button btnBack;
    SharedPreferences sharedpreferences;
    Typeface font;
    SharedPreferences.Editor editor;
    private TextView textViewLevel;
    private TextView textViewScore;
    private TextView textViewClass;
    int global_score;
    int global_level;
    int player_life;

    int new_mode;
    int player_saved_room = 0;
    String player_skill = "";
    String player_class;
    int warrior_complete;
    int wizard_complete;
    int ranger_complete;
    int paladin_complete;
    int necromancer_complete;
    int shaman_complete;
    int druid_complete;
    int assassin_complete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dungeon, container, false);
        sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        font = Typeface.createFromAsset(getActivity().getAssets(), "dpcomic.ttf");

        // Defaults to 0 when no room has been saved.
        player_saved_room = sharedpreferences.getInt("player_saved_room", 0);
        // Defaults to 1 when no level is stored, and decides which powers look locked below.
        global_level = sharedpreferences.getInt("global_level", 1);


        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                SoundManager.getInstance().play(R.raw.click);
                // replace removes this fragment from R.id.container, so the home screen takes its
                // place rather than stacking on top.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new HomeFragment(), "HOME")
                        .commit();
            }
        });
        Button btnEnter = view.findViewById(R.id.enter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                // Opens the card draft, which restores any saved offer and deck from preferences.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new ChooseCardsFragment(), "HOME")
                        .commit();
            }
        });
        TextView textViewDungeon = view.findViewById(R.id.textDungeon);
        textViewDungeon.setTypeface(font);
        TextView textViewPower = view.findViewById(R.id.textPower);
        textViewPower.setTypeface(font);
        TextView textViewCards = view.findViewById(R.id.textCards);
        textViewCards.setTypeface(font);

        // power1 has no level check, so it is never grayed.
        ImageView power1 = view.findViewById(R.id.power_1);
        ImageView power2 = view.findViewById(R.id.power_2);
        ImageView power2Lock = view.findViewById(R.id.power_2_lock);

        ImageView power3 = view.findViewById(R.id.power_3);
        ImageView power3Lock = view.findViewById(R.id.power_3_lock);

        // The two checks are independent: at level 9 both powers are locked, at level 12 only
        // power 3 is, and from level 15 on neither is.
        if (global_level < 10) {
            power2.setAlpha(1.0f);
            // Multiplying by gray darkens the icon at full opacity, while the lock image marks it
            // as unavailable.
            power2.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            power2Lock.setVisibility(View.VISIBLE);
        }
        if (global_level < 15) {
            power3.setAlpha(1.0f);
            power3.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            power3Lock.setVisibility(View.VISIBLE);
        }

        power1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        power2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        power3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        return view;
    }
}
