/*
 * Runs the card draft that comes before a tournament run. It shows a grid of offered cards and
 * appends each picked card's id to a pipe-separated deck string kept in SharedPreferences. It also
 * counts card types and race tags, both for the on-screen tallies and to stop offering a race once
 * three of its cards are in the deck. Offers are drawn with a Random seeded from the tournament id
 * and the current deck size, and each offer is saved as "dungeon_saved_card", so reopening the
 * screen reshows it until a card is taken. Once the deck is full (6 cards under rule 11, otherwise
 * 9), an optional extra pick gated by an interstitial ad may come first. Then the player picks a
 * starting bonus and a difficulty, and the start button resets the run keys and launches
 * BuchheimWalkerActivity.
 */
package it.talnovio.heroesadventurecard.TournamentMode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Explode;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.BannerController;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;


/**
 * All draft state lives in instance fields that the click listeners created in onCreateView read
 * and change, so those listeners and the helper methods below share one set of counters, lists and
 * preference values.
 */
public class TournamentChooseCardsFragment extends Fragment {

    //SHARED PREFERENCES
    SharedPreferences.Editor editor;
    /**
     * Both tournament and dungeon keys live in this one preference file. The single editor created
     * in onCreateView is reused for every write in the class, and each batch is committed
     * synchronously.
     */
    SharedPreferences sharedpreferences;
    /**
     * Public so other screens can open the same preference file by name.
     */
    public static final String mypreference = "save_adventure";
    private FrameLayout adContainerView;

    /**
     * The offer currently being built. getRandomCard appends to it, and populateRandomCard points
     * list at this same object, so clearing either field empties both and the adapter sees refills
     * in place. Reassigning this field would leave the adapter showing the old object.
     */
    private ArrayList<HeroCard> heroCardList = new ArrayList<>();
    /**
     * Rarity pools taken from MyApplication. populateRandomCard picks one of them for each offer,
     * depending on the deck size and the rule.
     */
    private ArrayList<HeroCard> commonCards;
    private ArrayList<HeroCard> uncommonCards;
    private ArrayList<HeroCard> rareCards;
    private ArrayList<HeroCard> list;
    /**
     * Full card catalog. Saved ids are mapped to positions in it through
     * MyApplication.catalogIndex, which returns a negative value for ids that cannot be used.
     */
    private ArrayList<HeroCard> globalCardList;

    private TournamentChooseCardAdapter gridBaseAdapter;
    Animation animBlink;
    private GridView gvGallery;

    /**
     * Picked card ids, each followed by a pipe, for example "12|40|". String.split drops the
     * trailing empty field, so that string splits into ["12","40"]. An empty string means no card
     * has been picked yet.
     */
    String dungeon_deck;
    String dungeon_class;
    String dungeon_skill;
    /**
     * Ids of the offer on screen, in the same pipe format. An empty value tells populateRandomCard
     * to draw a fresh offer instead of rebuilding a saved one.
     */
    String dungeon_saved_card;

    //DIFFICULTY MODE
    private Button prev;
    private Button next;
    ImageView ivstart;
    ImageView ivFlash;

    //BONUS START
    private Button btnBonus1;
    private Button btnBonus2;
    private Button btnBonus3;

    /**
     * Rule id read from preferences. 11 switches the draft to six picks from the rare pool, 13
     * selects the smaller life values at start, and 100 fixes the starting world.
     */
    int dungeon_rules;

    private TextView textDifficulty;
    private TextView textStyle;
    private Button btnDifficulty;
    private Dialog extraCardDialog;
    /**
     * Set while the extra-card interstitial is running, so showVideoDialog and the OK button
     * ignore repeat requests until a result callback or onDestroyView clears it.
     */
    private boolean extraCardAdPending;
    private RelativeLayout difficult_dungeon;
    private TextView titleDifficulty;
    private TextView descInfernoDifficulty;
    private TextView descBonusDifficulty;
    private RelativeLayout bonus_dungeon;
    private TextView textViewTotalCards;
    /**
     * Highest difficulty saved for this tournament id. It is the starting value of the selector.
     */
    int tournament_max_difficulty;
    /**
     * Difficulty currently chosen in the selector. The prev and next buttons move it in steps of
     * 5, and the start button saves it.
     */
    int tournament_difficulty_reset;

    int global_level;

    int showHide = 1;

    TextView textViewCombatCard;
    TextView textViewMagicCard;
    TextView textViewBeastman;
    TextView textViewFairy;
    TextView textViewAngel;
    TextView textViewDemon;
    TextView textViewRobot;
    TextView textViewAncient;
    TextView textViewElf;
    TextView textViewDwarf;

    /**
     * Per-type and per-race tallies. setStats fills them from the saved deck, the card click
     * handler bumps them for each new pick, and checkRaceCounter reads them to cap races in
     * offers.
     */
    int combat = 0;
    int magic = 0;
    int neutral = 0;
    int beastman = 0;
    int fairy = 0;
    int angel = 0;
    int demon = 0;
    int robot = 0;
    int ancient = 0;
    int elf = 0;
    int dwarf = 0;

    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> globalSkillList = new ArrayList<>();

    //DIALOG
    ViewDialog dialog;

    private ImageView power_1_icon;
    private TextView power_1_title;
    private RelativeLayout power_1_layout;

    private ImageView power_2_icon;
    private TextView power_2_title;
    private RelativeLayout power_2_layout;

    private ImageView power_3_icon;
    private TextView power_3_title;
    private RelativeLayout power_3_layout;

    private ImageView power_4_icon;
    private TextView power_4_title;
    private RelativeLayout power_4_layout;

    int tournament_skill1;
    int tournament_skill2;
    int tournament_skill3;
    int tournament_skill4;
    private FontHelper fh;
    ViewDialog viewDialog;

    private ImageView difficult_sprite_l;
    private ImageView difficult_sprite_r;

    private ImageView bonus_sprite_l;
    private ImageView bonus_sprite_r;

    /**
     * Stays 0 until one of the three bonus buttons stores 1, 2 or 3. The start button saves
     * whichever value is set.
     */
    private int starting_bonus = 0;

    private TextView service_text1;
    private TextView service_text2;
    private TextView service_text3;

    private TextView service_title1;
    private TextView service_title2;
    private TextView service_title3;

    /**
     * Always five times the chosen difficulty, for example difficulty 10 gives 50. It is saved as
     * "tournament_difficulty_bonus".
     */
    private int bonus_selected = 0;

    //EXTRA
    String tournament_extra;

    /**
     * Animates the grid after a pick. Other cells fly outward from the clicked cell's on-screen
     * bounds while the clicked cell only fades. beginDelayedTransition records the grid now and
     * animates the changes made before the next frame, so the offer refill and visibility changes
     * that the click handler makes after this call are what get animated.
     */
    private void letsExplodeIt(View view) {
        Rect rect = new Rect();

        // Make rect represent the bounds of the view in the window.
        view.getGlobalVisibleRect(rect);

        Explode explodeTransition = new Explode();
        // The rect is filled once, before the transition starts, so the epicenter stays at the
        // tapped cell even while cells move.
        explodeTransition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(@NonNull Transition transition) {
                return rect;
            }
        });
        // the clicked view is kept out of the explode effect, it only fades
        explodeTransition.excludeTarget(view, true);

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(explodeTransition);

        Transition fade = new Fade();
        fade.addTarget(view);
        transitionSet.addTransition(fade);
        // When the animation ends, the adapter is set again, which rebinds every cell from the
        // refilled list. The listener removes itself so it fires only once for this transition
        // set.
        transitionSet.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                //MAIN CARD SELECTION FINISHED
                transition.removeListener(this);
                gvGallery.setAdapter(gridBaseAdapter);
            }
        });
        TransitionManager.beginDelayedTransition(this.gvGallery, transitionSet);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournament_fragment_choose_card, container, false);
        // The base context is used only to open the shared preference file.
        Context baseContext = getActivity().getBaseContext();

        dialog = new ViewDialog();
        globalCardList = ((MyApplication) getActivity().getApplicationContext()).getHeroCardsList();
        commonCards = ((MyApplication) getActivity().getApplicationContext()).getCommonCards();
        uncommonCards = ((MyApplication) getActivity().getApplicationContext()).getUncommonCards();
        rareCards = ((MyApplication) getActivity().getApplicationContext()).getRareCards();
        globalSkillList = ((MyApplication) getActivity().getApplication()).getHeroSkillList();

        //INITIALIZE SHARED PREFERENCES
        sharedpreferences = baseContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        viewDialog = new ViewDialog();
        fh = new FontHelper(getActivity());
        dialog = new ViewDialog();

        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        bonus_dungeon = (RelativeLayout) view.findViewById(R.id.tournament_bonus);
        difficult_dungeon = (RelativeLayout) view.findViewById(R.id.tournament_difficulty);
        gvGallery = (GridView) view.findViewById(R.id.gridChooseCard);
        dungeon_rules = sharedpreferences.getInt("dungeon_rules", 0);

        // The max-difficulty key is per tournament. For example, id 3 reads
        // "tournament_difficulty_max_3".
        int tournament_id = sharedpreferences.getInt("tournament_id", 0);
        tournament_max_difficulty = sharedpreferences.getInt("tournament_difficulty_max_"+tournament_id, 0);

        service_text1 = (TextView) view.findViewById(R.id.service_text1);
        service_text2 = (TextView) view.findViewById(R.id.service_text2);
        service_text3 = (TextView) view.findViewById(R.id.service_text3);
        fh.setFont(service_text1);
        fh.setFont(service_text2);
        fh.setFont(service_text3);

        service_title1 = (TextView) view.findViewById(R.id.service_title1);
        service_title2 = (TextView) view.findViewById(R.id.service_title2);
        service_title3 = (TextView) view.findViewById(R.id.service_title3);
        fh.setFont(service_title1);
        fh.setFont(service_title2);
        fh.setFont(service_title3);

        textDifficulty = (TextView) view.findViewById(R.id.textDifficulty);
        fh.setFont(textDifficulty);
        textStyle = (TextView) view.findViewById(R.id.textStyle);
        fh.setFont(textStyle);

        titleDifficulty = (TextView) view.findViewById(R.id.titleDifficulty);
        descInfernoDifficulty = (TextView) view.findViewById(R.id.descInfernoDifficulty);
        descBonusDifficulty = (TextView) view.findViewById(R.id.descBonusDifficulty);
        fh.setFont(titleDifficulty);
        fh.setFont(descInfernoDifficulty);
        fh.setFont(descBonusDifficulty);

        prev = (Button) view.findViewById(R.id.prev);
        next = (Button) view.findViewById(R.id.next);

        btnBonus1 = (Button) view.findViewById(R.id.btnBonus1);
        btnBonus2 = (Button) view.findViewById(R.id.btnBonus2);
        btnBonus3 = (Button) view.findViewById(R.id.btnBonus3);

        fh.setFont(btnBonus1);
        fh.setFont(btnBonus2);
        fh.setFont(btnBonus3);

        // Each bonus button records its number, swaps the bonus panel for the difficulty panel and
        // starts the aura animation on ivstart. ivstart is assigned further down this method,
        // before any click can happen.
        btnBonus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starting_bonus = 1;
                bonus_dungeon.setVisibility(View.GONE);
                difficult_dungeon.setVisibility(View.VISIBLE);
                // The cast expects the aura drawable set on ivstart to be an animation list.
                // getDrawable returns that same instance each time, so starting it here starts the
                // visible sprite.
                AnimationDrawable animation = (AnimationDrawable)ivstart.getDrawable();
                animation.start();

            }
        });

        btnBonus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starting_bonus = 2;
                bonus_dungeon.setVisibility(View.GONE);
                difficult_dungeon.setVisibility(View.VISIBLE);
                AnimationDrawable animation = (AnimationDrawable)ivstart.getDrawable();
                animation.start();
            }
        });

        btnBonus3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starting_bonus = 3;
                bonus_dungeon.setVisibility(View.GONE);
                difficult_dungeon.setVisibility(View.VISIBLE);
                AnimationDrawable animation = (AnimationDrawable)ivstart.getDrawable();
                animation.start();
            }
        });

        difficult_sprite_l = (ImageView) view.findViewById(R.id.difficult_sprite_l);
        difficult_sprite_r = (ImageView) view.findViewById(R.id.difficult_sprite_r);

        // The four flame sprites start at once, so they are already animating when either panel
        // becomes visible later.
        difficult_sprite_l.setImageResource(R.drawable.sprite_animation_flame_select);
        difficult_sprite_r.setImageResource(R.drawable.sprite_animation_flame_select);

        bonus_sprite_l = (ImageView) view.findViewById(R.id.bonus_sprite_l);
        bonus_sprite_r = (ImageView) view.findViewById(R.id.bonus_sprite_r);

        bonus_sprite_l.setImageResource(R.drawable.sprite_animation_flame_select);
        bonus_sprite_r.setImageResource(R.drawable.sprite_animation_flame_select);

        AnimationDrawable bonusL = (AnimationDrawable)bonus_sprite_l.getDrawable();
        bonusL.start();

        AnimationDrawable bonusR = (AnimationDrawable)bonus_sprite_r.getDrawable();
        bonusR.start();

        AnimationDrawable diffL = (AnimationDrawable)difficult_sprite_l.getDrawable();
        diffL.start();

        AnimationDrawable diffR = (AnimationDrawable)difficult_sprite_r.getDrawable();
        diffR.start();

        // The selector starts at the saved maximum. For example, a maximum of 15 shows "INFERNO
        // 15", sets bonus_selected to 75 and shows a bonus of +1500.
        tournament_difficulty_reset = tournament_max_difficulty;
        bonus_selected = tournament_difficulty_reset*5;

        // Only a starting value of 0 is labelled NORMAL, with a "No" bonus line instead of "+0".
        if (tournament_max_difficulty == 0){
            titleDifficulty.setText("NORMAL");
            descBonusDifficulty.setText("No "+ getString(R.string.defeat_victory_bonus));
        }else{
            titleDifficulty.setText("INFERNO " + tournament_difficulty_reset);
            descBonusDifficulty.setText(getString(R.string.defeat_victory_bonus) + " +" + (tournament_difficulty_reset * 100));
        }
        descInfernoDifficulty.setText(getString(R.string.tournament_starting_inferno)+" "+tournament_difficulty_reset);

        // Steps down by 5 only while the value is above 0, for example 15, then 10, then 5, then
        // 0. When it reaches 0 the title switches to NORMAL, but the bonus line shows "+0".
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tournament_difficulty_reset>0){
                    tournament_difficulty_reset-=5;
                    bonus_selected = tournament_difficulty_reset*5;
                    if (tournament_difficulty_reset == 0){
                        titleDifficulty.setText("NORMAL");
                    }else{
                        titleDifficulty.setText("INFERNO " + tournament_difficulty_reset);

                    }
                    descInfernoDifficulty.setText(getString(R.string.tournament_starting_inferno)+" "+tournament_difficulty_reset);
                    descBonusDifficulty.setText(getString(R.string.defeat_victory_bonus) + " +" + (tournament_difficulty_reset * 100));
                }

            }
        });

        // Each press adds 5 and recomputes bonus_selected and the texts. This handler sets no
        // upper limit.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tournament_difficulty_reset+=5;
                bonus_selected = tournament_difficulty_reset*5;
                titleDifficulty.setText("INFERNO " + tournament_difficulty_reset);
                descInfernoDifficulty.setText(getString(R.string.tournament_starting_inferno)+" "+tournament_difficulty_reset);
                descBonusDifficulty.setText(getString(R.string.defeat_victory_bonus) + " +" + (tournament_difficulty_reset * 100));

            }
        });

        // Hidden here and handed to BannerController in onViewCreated. That method runs after
        // onCreateView returns, so this field must be assigned here first.
        adContainerView = view.findViewById(R.id.ad_view_container_tournament);
        adContainerView.setVisibility(View.GONE);

        // The level defaults to 1 and is passed to the adapter. Every deck and offer string
        // defaults to empty, which means a fresh draft.
        global_level = sharedpreferences.getInt("global_level", 1);
        dungeon_saved_card = sharedpreferences.getString("dungeon_saved_card", "");
        dungeon_deck = sharedpreferences.getString("dungeon_deck", "");
        dungeon_class = sharedpreferences.getString("dungeon_class", "");
        tournament_skill1 = sharedpreferences.getInt("tournament_skill1", 0);
        tournament_skill2 = sharedpreferences.getInt("tournament_skill2", 0);
        tournament_skill3 = sharedpreferences.getInt("tournament_skill3", 0);
        tournament_skill4 = sharedpreferences.getInt("tournament_skill4", 0);
        // Builds the skill string with a trailing pipe after every id, for example skills 3, 25, 0
        // and 7 give "3|25|0|7|". The start button saves this string and tests it with contains
        // checks.
        dungeon_skill = tournament_skill1+"|"+tournament_skill2+"|"+tournament_skill3+"|"+tournament_skill4+"|";
        // When the key is missing, the default is the literal string "null", not a Java null. So
        // the equals calls below never see a null reference.
        tournament_extra = sharedpreferences.getString("tournament_extra", "null");


        //LOAD CARD
        populateRandomCard(dungeon_saved_card);
        // The adapter keeps the reference to list, which is heroCardList. Later redraws clear and
        // refill that same object and then call notifyDataSetChanged.
        gridBaseAdapter = new TournamentChooseCardAdapter(requireContext(), list, global_level);
        gvGallery.setAdapter(gridBaseAdapter);


        power_1_icon = (ImageView) view.findViewById(R.id.power_1_icon);
        power_1_title = (TextView) view.findViewById(R.id.power_1_title);
        power_2_icon = (ImageView) view.findViewById(R.id.power_2_icon);
        power_2_title = (TextView) view.findViewById(R.id.power_2_title);
        power_3_icon = (ImageView) view.findViewById(R.id.power_3_icon);
        power_3_title = (TextView) view.findViewById(R.id.power_3_title);
        power_4_icon = (ImageView) view.findViewById(R.id.power_4_icon);
        power_4_title = (TextView) view.findViewById(R.id.power_4_title);

        power_1_layout = (RelativeLayout) view.findViewById(R.id.power_1_layout);
        power_2_layout = (RelativeLayout) view.findViewById(R.id.power_2_layout);
        power_3_layout = (RelativeLayout) view.findViewById(R.id.power_3_layout);
        power_4_layout = (RelativeLayout) view.findViewById(R.id.power_4_layout);

        fh.setFont(power_1_title);
        fh.setFont(power_2_title);
        fh.setFont(power_3_title);
        fh.setFont(power_4_title);

        // The stored skill numbers are used directly as positions in globalSkillList. The default
        // 0 shows the first skill in the list.
        power_1_title.setText(globalSkillList.get(tournament_skill1).name);
        power_2_title.setText(globalSkillList.get(tournament_skill2).name);
        power_3_title.setText(globalSkillList.get(tournament_skill3).name);
        power_4_title.setText(globalSkillList.get(tournament_skill4).name);

        //LOAD IMAGE
        RequestCreator request1 = Picasso.get().load(
                getActivity().getResources().getIdentifier("drawable/" + globalSkillList.get(tournament_skill1).image, null, getActivity().getPackageName()));
        request1.noFade();
        request1.into(power_1_icon);

        RequestCreator request2 = Picasso.get().load(
                getActivity().getResources().getIdentifier("drawable/" + globalSkillList.get(tournament_skill2).image, null, getActivity().getPackageName()));
        request2.noFade();
        request2.into(power_2_icon);

        RequestCreator request3 = Picasso.get().load(
                getActivity().getResources().getIdentifier("drawable/" + globalSkillList.get(tournament_skill3).image, null, getActivity().getPackageName()));
        request3.noFade();
        request3.into(power_3_icon);

        RequestCreator request4 = Picasso.get().load(
                getActivity().getResources().getIdentifier("drawable/" + globalSkillList.get(tournament_skill4).image, null, getActivity().getPackageName()));
        request4.noFade();
        request4.into(power_4_icon);

        // Each power panel opens the info dialog for the skill saved in its slot.
        power_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getActivity(), fh, null, false, globalSkillList.get(tournament_skill1), "");
            }
        });

        power_2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getActivity(), fh, null, false, globalSkillList.get(tournament_skill2), "");
            }
        });

        power_3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getActivity(), fh, null, false, globalSkillList.get(tournament_skill3), "");
            }
        });

        power_4_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getActivity(), fh, null, false, globalSkillList.get(tournament_skill4), "");
            }
        });


        textViewCombatCard = (TextView) view.findViewById(R.id.textViewCombatCard);
        fh.setFont(textViewCombatCard);

        textViewMagicCard = (TextView) view.findViewById(R.id.textViewMagicCard);
        fh.setFont(textViewMagicCard);

        textViewBeastman = (TextView) view.findViewById(R.id.textViewBeastman);
        fh.setFont(textViewBeastman);

        textViewFairy = (TextView) view.findViewById(R.id.textViewFairy);
        fh.setFont(textViewFairy);

        textViewAngel = (TextView) view.findViewById(R.id.textViewAngel);
        fh.setFont(textViewAngel);

        textViewDemon = (TextView) view.findViewById(R.id.textViewDemon);
        fh.setFont(textViewDemon);

        textViewRobot = (TextView) view.findViewById(R.id.textViewRobot);
        fh.setFont(textViewRobot);

        textViewAncient = (TextView) view.findViewById(R.id.textViewAncient);
        fh.setFont(textViewAncient);

        textViewElf = (TextView) view.findViewById(R.id.textViewElf);
        fh.setFont(textViewElf);

        textViewDwarf = (TextView) view.findViewById(R.id.textViewDwarf);
        fh.setFont(textViewDwarf);

        // Counts the saved deck once into the tally fields and writes the labels. The counts then
        // carry across picks without being recounted.
        setStats();

        ImageView btnBack = (ImageView) view.findViewById(R.id.btnBack);
        // Goes back to the tournament screen without clearing anything. The deck and the current
        // offer stay in preferences, so reopening resumes the draft.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TournamentFragment startFragment = new TournamentFragment();
                fragmentTransaction.replace(R.id.container, startFragment, "DUNGEON");
                fragmentTransaction.commit();
            }
        });

        ivstart = (ImageView) view.findViewById(R.id.effect_start);
        ivstart.setImageResource(R.drawable.sprite_animation_aura_start);

        TextView btnStart = (TextView) view.findViewById(R.id.button_start);
        fh.setFont(btnStart);
        // Starts the run. Every key is staged on the shared editor and then written with one
        // synchronous commit, so BuchheimWalkerActivity reads the new values.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the chosen difficulty under both the dungeon key and the tournament key,
                // together with the derived bonus and the starting bonus.
                editor.putBoolean("dungeon_match_finished", false);
                editor.putInt("dungeon_difficulty_mode", tournament_difficulty_reset);
                editor.putInt("tournament_difficulty_reset", tournament_difficulty_reset);
                editor.putInt("tournament_difficulty_bonus", bonus_selected);
                editor.putInt("tournament_starting_bonus", starting_bonus);
                editor.putInt("dungeon_saved_room", 1);
                editor.putInt("dungeon_strawberries_active", 0);
                editor.putBoolean("dungeon_genie_active", false);
                editor.putBoolean("dungeon_telescope_active", false);
                editor.putBoolean("dungeon_debuff_frail", false);
                editor.putBoolean("dungeon_debuff_wound", false);
                editor.putBoolean("dungeon_applepie_used", false);
                editor.putBoolean("dungeon_blessing_sanctuary", true);
                editor.putBoolean("dungeon_phoenix_feather", true);
                editor.putInt("dungeon_deadly_notes", 0);
                editor.putInt("dungeon_medallion", 0);
                editor.putString("dungeon_encounter_enemy", "");

                //REWARD SAVE CARD
                editor.putString("dungeon_saved_reward_card", "");
                editor.putString("dungeon_saved_reward_card_price", "");
                editor.putString("dungeon_saved_reward_skill", "");
                editor.putString("dungeon_saved_reward_service", "");
                editor.putString("dungeon_saved_reward_service_price", "");
                editor.putBoolean("dungeon_buy_card1", false);
                editor.putBoolean("dungeon_buy_card2", false);
                editor.putBoolean("dungeon_buy_card3", false);
                editor.putBoolean("dungeon_buy_card4", false);
                editor.putBoolean("dungeon_buy_card5", false);
                editor.putBoolean("dungeon_buy_card6", false);
                editor.putBoolean("dungeon_buy_service1", false);
                editor.putBoolean("dungeon_buy_service2", false);
                editor.putBoolean("dungeon_buy_service3", false);
                editor.putBoolean("dungeon_buy_service_extra", false);
                editor.putString("dungeon_saved_reward_blackmarket", "");
                editor.putBoolean("dungeon_saved_reward_coin", false);
                editor.putBoolean("dungeon_rule_done", false);

                //RESET DUNGEON PARAMETER
                editor.putString("dungeon_saved_deck_order", "");
                editor.putString("dungeon_saved_card", "");
                editor.putInt("dungeon_saved_chest", 0);
                editor.putInt("dungeon_saved_coin_base", 0);
                editor.putInt("dungeon_saved_gem_base", 0);
                editor.putInt("dungeon_saved_card_base", 0);
                editor.putInt("dungeon_saved_coin_chest", 0);
                editor.putInt("dungeon_saved_gem_chest", 0);
                editor.putInt("dungeon_saved_card_chest", 0);
                editor.putInt("dungeon_saved_skill_chest", 0);

                editor.putString("dungeon_deck", dungeon_deck);
                editor.putString("dungeon_skill", dungeon_skill);
                editor.putInt("tournament_knowledge_strength", 0);
                editor.putInt("tournament_knowledge_resistance", 0);
                // Class is forced to "none" for tournament runs, whatever value was read into
                // dungeon_class earlier.
                editor.putString("dungeon_class", "none");

                // The starting coin depends only on whether the skill string contains the token
                // "25|".
                if (dungeon_skill.contains("25|")) {
                    editor.putInt("dungeon_coin", 300);
                } else {
                    editor.putInt("dungeon_coin", 0);
                }

                //RULE
                if (dungeon_rules == 13){
                    //DUNGEON RULE SMALL
                    if (dungeon_skill.contains("91|")) {
                        editor.putInt("dungeon_maxlife", 5);
                        editor.putInt("dungeon_life", 5);
                    } else {
                        editor.putInt("dungeon_maxlife", 10);
                        editor.putInt("dungeon_life", 10);
                    }
                }else{
                    //DUNGEON RULE NORMAL
                    if (dungeon_skill.contains("91|")) {
                        editor.putInt("dungeon_maxlife", 50);
                        editor.putInt("dungeon_life", 50);
                    } else {
                        editor.putInt("dungeon_maxlife", 100);
                        editor.putInt("dungeon_life", 100);
                    }
                }

                editor.putInt("dungeon_mana", 3);
                editor.putInt("dungeon_maxmana", 3);
                editor.putInt("dungeon_strength", 0);
                editor.putInt("dungeon_resistance", 0);

                editor.putInt("dungeon_quest_kill_3", 0);
                editor.putInt("dungeon_quest_kill_6", 0);
                editor.putInt("dungeon_quest_magic_30", 0);
                editor.putInt("dungeon_quest_magic_50", 0);
                editor.putInt("dungeon_quest_burn_50", 0);
                editor.putInt("dungeon_quest_burn_100", 0);
                editor.putInt("dungeon_quest_burn_200", 0);
                editor.putInt("dungeon_quest_poison_100", 0);
                editor.putInt("dungeon_quest_shield_100", 0);
                editor.putInt("dungeon_quest_shield_200", 0);
                editor.putInt("dungeon_quest_strength_30", 0);
                editor.putInt("dungeon_quest_resistance_30", 0);
                editor.putInt("dungeon_quest_fairy_30", 0);
                editor.putInt("dungeon_quest_beastman_30", 0);
                editor.putInt("dungeon_quest_mana_30", 0);
                editor.putInt("dungeon_quest_blood_50", 0);

                editor.putInt("dungeon_map", 0);
                //LOAD DUNGEON WORLD
                if (dungeon_rules == 100){
                    editor.putString("dungeon_world", "undeadvalley1");
                }else {
                    int worldRandom = Utils.randomBetween(0,1);
                    if (worldRandom == 0){
                        editor.putString("dungeon_world", "forest");
                    }else{
                        editor.putString("dungeon_world", "swamp");
                    }
                }

                // Places the run at the start of the map. It also zeroes every tournament
                // statistic and clears every flag, so nothing carries over from a previous run.
                editor.putString("dungeon_floor", "1");
                editor.putInt("dungeon_node", 100);
                editor.putString("dungeon_route", "");
                editor.putInt("dungeon_score", 0);
                editor.putBoolean("is_endless_mode", true);
                editor.putInt("tournamentEnemyKilled", 0);
                editor.putInt("tournamentEliteKilled", 0);
                editor.putInt("tournamentBossKilled", 0);
                editor.putInt("tournamentCardsCollected", 0);
                editor.putInt("tournamentPoison", 0);
                editor.putInt("tournamentBurn", 0);
                editor.putInt("tournamentFloorClimbed", 0);
                editor.putBoolean("tournamentKilledPoison", false);
                editor.putBoolean("tournamentKilledBurn", false);
                editor.putBoolean("tournamentBossNoDamage", false);
                editor.putBoolean("tournamentEliteNoDamage", false);
                editor.putBoolean("tournamentBoss1Turn", false);
                editor.putInt("tournamentDamage", 0);
                editor.putInt("tournamentDamageTaken", 0);
                editor.putBoolean("tournamentShield", false);
                editor.putBoolean("tournamentStrength", false);
                editor.putBoolean("tournamentResistance", false);
                editor.putBoolean("tournamentBuff", false);
                editor.putBoolean("tournamentDebuff", false);
                editor.putBoolean("tournamentCardsTurn", false);
                editor.putBoolean("tournamentBossDamage", false);
                editor.putBoolean("tournamentEliteDamage", false);
                editor.putBoolean("tournament1TurnBoss", false);

                // The commit must finish before the activity changes, so the new activity reads
                // the values just written.
                editor.commit();
                SoundManager.getInstance().play(R.raw.sword);
                //OPEN DUNGEON INTENT
                Intent dungeon = new Intent(getActivity(), BuchheimWalkerActivity.class);
                // finish only schedules the teardown, so getActivity still returns this activity
                // for the startActivity and overridePendingTransition calls that follow.
                getActivity().finish();
                startActivity(dungeon);
                // Any exception from setting the fade transition is caught and ignored, so the
                // launch itself still goes ahead.
                try {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }
            }
        });

        Log.i("DUNGEON", "dungeon_deck: " + dungeon_deck);

        // Rebuilds the deck as card objects from the saved id string. Ids that catalogIndex
        // rejects are skipped, so the count reflects only usable cards.
        cardDeckList.clear();

        if (!"".equals(dungeon_deck)) {

            String[] saved_deck = dungeon_deck.split("\\|");

            for (int i = 0; i < saved_deck.length; i++) {
                int cardCatalogIndex = MyApplication.catalogIndex(saved_deck[i], globalCardList.size());
                if (cardCatalogIndex < 0) {
                    continue;
                }

                HeroCard newCard = globalCardList.get(cardCatalogIndex);
                cardDeckList.add(newCard);
            }
        }

        textViewTotalCards = (TextView) view.findViewById(R.id.textViewTotalCards);
        fh.setFont(textViewTotalCards);

        // The label shows the number of the next pick, which is the deck size plus one. For
        // example, four saved cards give "5 OF 9", and "OF 6" is used under rule 11.
        if (dungeon_rules == 11){
            textViewTotalCards.setText(Utils.fromHtml("<font color=yellow>"+(cardDeckList.size()+1) + "</font> OF 6 CARD PICK"));
        }else{
            textViewTotalCards.setText(Utils.fromHtml("<font color=yellow>"+(cardDeckList.size()+1) + "</font> OF 9 CARD PICK"));
        }

        // Chooses the panel on reopen. Nine cards with "no" goes to the bonus panel, and nine
        // cards with "null" brings back the extra-pick prompt. More than nine cards, or six under
        // rule 11, also goes to the bonus panel. Any other size, including nine with "yes", leaves
        // the grid open for picking.
        if (!cardDeckList.isEmpty()) {
            if (cardDeckList.size() == 9 && tournament_extra.equals("no")) {
                textViewTotalCards.setVisibility(View.GONE);
                gvGallery.setVisibility(View.GONE);
                bonus_dungeon.setVisibility(View.VISIBLE);
            } else if (cardDeckList.size() == 9 && tournament_extra.equals("null")) {
                gvGallery.setVisibility(View.GONE);
                showVideoDialog();
            } else if (cardDeckList.size() > 9) {
                textViewTotalCards.setVisibility(View.GONE);
                gvGallery.setVisibility(View.GONE);
                bonus_dungeon.setVisibility(View.VISIBLE);
            }else if (cardDeckList.size() == 6 && dungeon_rules == 11){
                textViewTotalCards.setVisibility(View.GONE);
                gvGallery.setVisibility(View.GONE);
                bonus_dungeon.setVisibility(View.VISIBLE);
            }
        }

        ImageView btnDeck = (ImageView) view.findViewById(R.id.btnDeck);
        // Sorts cardDeckList in place before showing it. The rest of this class uses that list
        // only for its size and contents, so changing its order does not matter.
        btnDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collections.sort(cardDeckList);
                ViewDialog.showCardDeckDialog(getActivity(), fh, cardDeckList);

            }
        });

        // Branches on the id of the view the grid passes in. btnEndlessCard takes the card into
        // the deck, and relative_choose_card only opens the card's info dialog.
        gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (view.getId() == R.id.btnEndlessCard) {
                    SoundManager.getInstance().play(R.raw.dungeon_card);
                    // Appends the id and saves the deck. It also clears the saved offer in memory
                    // and in preferences, so the next populateRandomCard call draws a new offer
                    // instead of restoring the one the card was just taken from.
                    dungeon_deck += list.get(position).id+"|";

                    dungeon_saved_card = "";
                    editor.putString("dungeon_deck", dungeon_deck);
                    editor.putString("dungeon_saved_card", "");
                    editor.commit();

                    textViewTotalCards.startAnimation(animBlink);

                    // This lookup parses the card id and uses it directly as a position in
                    // globalCardList.
                    HeroCard newcard = globalCardList.get(Integer.parseInt(list.get(position).id));
                    cardDeckList.add(newcard);

                    // Updates the same counters that setStats filled from the saved deck, so they
                    // stay in step with cardDeckList without recounting. This runs before the next
                    // offer is drawn, so the race cap already counts this pick.
                    if (newcard.type.equals("1")) {
                        combat++;
                    }

                    if (newcard.type.equals("2")) {
                        magic++;
                    }

                    // A card counts as neutral only when its name carries none of the eight race
                    // tags. A name with two tags bumps both race counters.
                    if (!newcard.name.contains("[BEASTMAN]") && !newcard.name.contains("[FAIRY]") && !newcard.name.contains("[ANGEL]") && !newcard.name.contains("[DEMON]") && !newcard.name.contains("[ROBOT]") && !newcard.name.contains("[ANCIENT]") && !newcard.name.contains("[ELF]") && !newcard.name.contains("[DWARF]")) {
                        neutral++;
                    }

                    if (newcard.name.contains("[BEASTMAN]")) {
                        beastman++;
                    }

                    if (newcard.name.contains("[FAIRY]")) {
                        fairy++;
                    }

                    if (newcard.name.contains("[ANGEL]")) {
                        angel++;
                    }

                    if (newcard.name.contains("[DEMON]")) {
                        demon++;
                    }

                    if (newcard.name.contains("[ROBOT]")) {
                        robot++;
                    }

                    if (newcard.name.contains("[ANCIENT]")) {
                        ancient++;
                    }

                    if (newcard.name.contains("[ELF]")) {
                        elf++;
                    }

                    if (newcard.name.contains("[DWARF]")) {
                        dwarf++;
                    }


                    if (dungeon_rules == 11){
                        textViewTotalCards.setText(Utils.fromHtml("<font color=yellow>"+(cardDeckList.size()+1) + "</font> OF 6 CARD PICK"));
                    }else{
                        textViewTotalCards.setText(Utils.fromHtml("<font color=yellow>"+(cardDeckList.size()+1) + "</font> OF 9 CARD PICK"));
                    }

                    //ANIMATION
                    letsExplodeIt(view);

                    // Decides the next step from the new deck size. Under rule 11, sizes below 6
                    // get a new three-card offer and size 6 goes to the bonus panel. Otherwise
                    // sizes below 9 get a new offer. At 9 with "null", an offer is still drawn and
                    // saved before the ad prompt, so it is ready if the extra pick is granted. All
                    // other cases go to the bonus panel.
                    if ((cardDeckList.size()<6) && dungeon_rules == 11){
                        list.clear();
                        heroCardList.clear();
                        populateRandomCard(dungeon_saved_card);
                        gridBaseAdapter.notifyDataSetChanged();
                    } else if ((cardDeckList.size() == 6) && dungeon_rules == 11){
                        textViewTotalCards.setVisibility(View.GONE);
                        gvGallery.setVisibility(View.GONE);
                        bonus_dungeon.setVisibility(View.VISIBLE);
                    } else if ((cardDeckList.size()<9) && dungeon_rules != 11){
                        list.clear();
                        heroCardList.clear();
                        populateRandomCard(dungeon_saved_card);
                        gridBaseAdapter.notifyDataSetChanged();
                    }else if ((cardDeckList.size() == 9) && tournament_extra.equals("null")) {
                        list.clear();
                        heroCardList.clear();
                        populateRandomCard(dungeon_saved_card);
                        gridBaseAdapter.notifyDataSetChanged();
                        textViewTotalCards.setVisibility(View.GONE);
                        gvGallery.setVisibility(View.GONE);
                        showVideoDialog();
                    } else {
                        textViewTotalCards.setVisibility(View.GONE);
                        gvGallery.setVisibility(View.GONE);
                        bonus_dungeon.setVisibility(View.VISIBLE);
                    }

                    // Refreshes the tallies in the same format as setStats: a yellow number when
                    // the count is above zero, and a plain 0 otherwise.
                    if (combat > 0) {
                        textViewCombatCard.setText(Utils.fromHtml("COMBAT<br><font color=yellow>" + combat + "</font>"));
                    } else {
                        textViewCombatCard.setText(Utils.fromHtml("COMBAT<br>" + combat ));
                    }

                    if (magic > 0) {
                        textViewMagicCard.setText(Utils.fromHtml("MAGIC<br><font color=yellow>" + magic + "</font>"));
                    } else {
                        textViewMagicCard.setText(Utils.fromHtml("MAGIC<br>" + magic ));
                    }

                    if (beastman > 0) {
                        textViewBeastman.setText(Utils.fromHtml("BEASTMAN<br><font color=yellow>" + beastman + "</font>"));
                    } else {
                        textViewBeastman.setText(Utils.fromHtml("BEASTMAN<br>" + beastman ));
                    }

                    if (fairy > 0) {
                        textViewFairy.setText(Utils.fromHtml("FAIRY<br><font color=yellow>" + fairy + "</font>"));
                    } else {
                        textViewFairy.setText(Utils.fromHtml("FAIRY<br>" + fairy ));
                    }

                    if (angel > 0) {
                        textViewAngel.setText(Utils.fromHtml("ANGEL<br><font color=yellow>" + angel + "</font>"));
                    } else {
                        textViewAngel.setText(Utils.fromHtml("ANGEL<br>" + angel ));
                    }

                    if (demon > 0) {
                        textViewDemon.setText(Utils.fromHtml("DEMON<br><font color=yellow>" + demon + "</font>"));
                    } else {
                        textViewDemon.setText(Utils.fromHtml("DEMON<br>" + demon));
                    }

                    if (robot > 0) {
                        textViewRobot.setText(Utils.fromHtml("ROBOT<br><font color=yellow>" + robot + "</font>"));
                    } else {
                        textViewRobot.setText(Utils.fromHtml("ROBOT<br>" + robot ));
                    }

                    if (ancient > 0) {
                        textViewAncient.setText(Utils.fromHtml("ANCIENT<br><font color=yellow>" + ancient + "</font>"));
                    } else {
                        textViewAncient.setText(Utils.fromHtml("ANCIENT<br>" + ancient ));
                    }

                    if (elf > 0) {
                        textViewElf.setText(Utils.fromHtml("ELF<br><font color=yellow>" + elf + "</font>"));
                    } else {
                        textViewElf.setText(Utils.fromHtml("ELF<br>" + elf ));
                    }

                    if (dwarf > 0) {
                        textViewDwarf.setText(Utils.fromHtml("DWARF<br><font color=yellow>" + dwarf + "</font>"));
                    } else {
                        textViewDwarf.setText(Utils.fromHtml("DWARF<br>" + dwarf ));
                    }

                } else if (view.getId() == R.id.relative_choose_card) {
                    dialog.showCardInfoDialog(getActivity(), fh, null, null, list.get(position), "", "");
                }
            }
        });


        return view;
    }



    /**
     * Adds the saved deck's cards to the type and race counters, then writes every tally label.
     * Because it adds to the current field values instead of resetting them, it relies on the
     * counters starting at zero. An empty deck leaves them unchanged and writes zero labels.
     */
    private void setStats(){
        if (!dungeon_deck.equals("")) {

            String[] saved_deck = dungeon_deck.split("\\|");

            for (int i = 0; i < saved_deck.length; i++) {

                int cardCatalogIndex = MyApplication.catalogIndex(saved_deck[i], globalCardList.size());

                if (cardCatalogIndex < 0) {
                    continue;
                }

                HeroCard newCard = globalCardList.get(cardCatalogIndex);

                if (newCard.type.equals("1")) {
                    combat++;
                }

                if (newCard.type.equals("2")) {
                    magic++;
                }

                if (!newCard.name.contains("[BEASTMAN]") && !newCard.name.contains("[FAIRY]") && !newCard.name.contains("[ANGEL]") && !newCard.name.contains("[DEMON]") && !newCard.name.contains("[ROBOT]") && !newCard.name.contains("[ANCIENT]") && !newCard.name.contains("[ELF]")) {
                    neutral++;
                }

                if (newCard.name.contains("[BEASTMAN]")) {
                    beastman++;
                }

                if (newCard.name.contains("[FAIRY]")) {
                    fairy++;
                }

                if (newCard.name.contains("[ANGEL]")) {
                    angel++;
                }

                if (newCard.name.contains("[DEMON]")) {
                    demon++;
                }

                if (newCard.name.contains("[ROBOT]")) {
                    robot++;
                }

                if (newCard.name.contains("[ANCIENT]")) {
                    ancient++;
                }

                if (newCard.name.contains("[ELF]")) {
                    elf++;
                }

                if (newCard.name.contains("[DWARF]")) {
                    dwarf++;
                }
            }
        }

        if (combat > 0) {
            // Labels are HTML, for example two combat cards give "COMBAT<br><font
            // color=yellow>2</font>", which Utils.fromHtml turns into styled text.
            textViewCombatCard.setText(Utils.fromHtml("COMBAT<br><font color=yellow>"+combat+"</font>" ));
        }else{
            textViewCombatCard.setText(Utils.fromHtml("COMBAT<br>"+combat ));
        }

        if (magic > 0) {
            textViewMagicCard.setText(Utils.fromHtml("MAGIC<br><font color=yellow>"+magic+"</font>" ));
        }else{
            textViewMagicCard.setText(Utils.fromHtml("MAGIC<br>"+magic ));
        }

        //RACE
        if (beastman > 0) {
            textViewBeastman.setText(Utils.fromHtml("BEASTMAN<br><font color=yellow>"+beastman+"</font>" ));
        }else{
            textViewBeastman.setText(Utils.fromHtml("BEASTMAN<br>"+beastman ));
        }

        if (fairy > 0) {
            textViewFairy.setText(Utils.fromHtml("FAIRY<br><font color=yellow>"+fairy+"</font>" ));
        }else{
            textViewFairy.setText(Utils.fromHtml("FAIRY<br>"+fairy ));
        }

        if (angel > 0) {
            textViewAngel.setText(Utils.fromHtml("ANGEL<br><font color=yellow>"+angel+"</font>" ));
        }else{
            textViewAngel.setText(Utils.fromHtml("ANGEL<br>"+angel ));
        }

        if (demon > 0) {
            textViewDemon.setText(Utils.fromHtml("DEMON<br><font color=yellow>"+demon+"</font>" ));
        }else{
            textViewDemon.setText(Utils.fromHtml("DEMON<br>"+demon ));
        }

        if (robot > 0) {
            textViewRobot.setText(Utils.fromHtml("ROBOT<br><font color=yellow>"+robot+"</font>" ));
        }else{
            textViewRobot.setText(Utils.fromHtml("ROBOT<br>"+robot ));
        }

        if (ancient > 0) {
            textViewAncient.setText(Utils.fromHtml("ANCIENT<br><font color=yellow>"+ancient+"</font>" ));
        }else{
            textViewAncient.setText(Utils.fromHtml("ANCIENT<br>"+ancient ));
        }

        if (elf > 0) {
            textViewElf.setText(Utils.fromHtml("ELF<br><font color=yellow>"+elf+"</font>" ));
        }else{
            textViewElf.setText(Utils.fromHtml("ELF<br>"+elf ));
        }

        if (dwarf > 0) {
            textViewDwarf.setText(Utils.fromHtml("DWARF<br><font color=yellow>"+dwarf+"</font>" ));
        }else{
            textViewDwarf.setText(Utils.fromHtml("DWARF<br>"+dwarf ));
        }

    }

    /**
     * Fills heroCardList with the offer. An empty argument draws a new offer whose pool depends on
     * deck size: rule 11 draws three rare cards while the deck has fewer than six. Otherwise six
     * cards come from the common pool at sizes 0, 1, 5 and 6, the uncommon pool at 2, 3, 7 and 8,
     * and the rare pool at 4 and 9. Any other size draws nothing. A non-empty argument rebuilds
     * the saved offer from its ids instead.
     */
    private void populateRandomCard(String cards) {
        if (cards.equals("")) {

            Log.d("DUNGEON", "size: " + cardDeckList.size());

            if (dungeon_rules == 11) {
                if (cardDeckList.size()<6) {
                    for (int i = 0; i < 3; i++) {
                        getRandomCard(rareCards, cardDeckList.size());
                    }
                }
            }else {
                Log.d("DUNGEON", "" + cardDeckList.size());
                // Sizes 0 and 1 both fall under "< 2". For example, a deck of 3 cards gets six
                // uncommon cards, and a deck of 4 gets six rare cards.
                if (cardDeckList.size() < 2 || cardDeckList.size() == 5 || cardDeckList.size() == 6) {
                    //COMMON
                    for (int i = 0; i < 6; i++) {
                        getRandomCard(commonCards, cardDeckList.size());
                    }
                } else if (cardDeckList.size() == 2 || cardDeckList.size() == 3 || cardDeckList.size() == 7 || cardDeckList.size() == 8) {
                    //UNCOMMON
                    for (int i = 0; i < 6; i++) {
                        getRandomCard(uncommonCards, cardDeckList.size());
                    }
                } else if (cardDeckList.size() == 4 || cardDeckList.size() == 9) {
                    //RARE
                    for (int i = 0; i < 6; i++) {
                        getRandomCard(rareCards, cardDeckList.size());
                    }
                }
            }
            //PASS
            list = heroCardList;
            // Only fresh draws are saved, so a reopened screen reshows this exact offer. An empty
            // draw is saved as "", which means a new draw next time.
            saveMerchantCard(list);
        } else {
            Log.d("DUNGEON", "saved: " + cards);
            String[] saved_card = cards.split("\\|");

            for (int i = 0; i < saved_card.length; i++) {
                // Ids that catalogIndex rejects are skipped, so a rebuilt offer can be shorter
                // than the one that was saved.
                int cardCatalogIndex = MyApplication.catalogIndex(saved_card[i], globalCardList.size());

                if (cardCatalogIndex < 0) {
                    continue;
                }

                HeroCard newCard = globalCardList.get(cardCatalogIndex);
                heroCardList.add(newCard);
            }

            list = heroCardList;
        }
    }

    /**
     * Adds one card from cardList to heroCardList. deckSize is the current deck size and
     * only feeds the seed and the loop bound. Each call builds its own seeded Random, so calls
     * with the same deckSize repeat the same draw sequence; the heroCardList.contains check is what makes
     * the second and later cards of one offer differ.
     */
    public void getRandomCard(ArrayList<HeroCard> cardList, int deckSize) {

        // The seed is the tournament id written twice followed by the deck size. For example, id 3
        // and size 4 give "334", which becomes 334. The joined digits must fit in an int, because
        // Integer.parseInt throws NumberFormatException otherwise.
        int spcode = sharedpreferences.getInt("tournament_id", 0);

        // The deck is split here and passed to checkEqualQuest for each candidate. While the deck
        // is empty, checkEqualQuest returns true before reading it.
        String[] endless_deck = dungeon_deck.split("\\|");
        Random r = new Random(Integer.parseInt(spcode+""+spcode+""+deckSize));
        int seed = Integer.parseInt(spcode+""+spcode+""+deckSize);
        Log.d("DUNGEON", "seed: " + seed);
        // This is the first candidate. The same seed gives the same candidate on every call within
        // one offer, and the loop below walks on from there.
        int index =  r.nextInt(cardList.size());

        boolean checkEqualQuest = checkEqualQuest(cardList.get(index), endless_deck);

        for (int d = -1; d < deckSize; d++) {
            // Draws again while the candidate is already in the offer, fails the starred-name
            // check, has one of the excluded rarity values, or belongs to a race whose counter has
            // reached 3. The pool must hold enough cards that pass, for example six distinct ones
            // for a six-card offer, or this loop never ends.
            while (heroCardList.contains(cardList.get(index)) || !checkEqualQuest ||
                    cardList.get(index).rarity.equals("null") ||
                    cardList.get(index).rarity.equals("0") ||
                    cardList.get(index).rarity.equals("97") ||
                    cardList.get(index).rarity.equals("98") ||
                    cardList.get(index).rarity.equals("99") || !checkRaceCounter(cardList.get(index))) {
                index = r.nextInt(cardList.size());
                checkEqualQuest = checkEqualQuest(cardList.get(index), endless_deck);
                Log.d("DUNGEON", index + " - " + Arrays.toString(endless_deck));
            }
        }

        // The accepted card is appended, so later calls in the same offer skip it through the
        // contains check.
        heroCardList.add(cardList.get(index));
    }

    /**
     * Joins the offer's ids with a pipe after each, for example "7|19|33|", and commits at once.
     * This way the offer survives the fragment being closed before a pick.
     */
    private void saveMerchantCard(List<HeroCard> list) {
        StringBuilder sb = new StringBuilder();
        for (HeroCard card : list) {
            sb.append(card.id);
            sb.append("|");
        }
        editor.putString("dungeon_saved_card", sb.toString());
        editor.commit();
    }

    /**
     * Only cards whose name contains "*" are restricted. Such a card is rejected when any usable
     * deck card's name contains its whole name, for example when "Hero*" is already in the deck.
     * An empty deck string accepts everything.
     */
    public boolean checkEqualQuest(HeroCard finalCard, String[] endless_deck) {

        if (dungeon_deck.equals("")) {
            return true;
        }

        if (finalCard.name.contains("*")) {
            //CHECK EXISTENCE
            for (int i = 0; i < endless_deck.length; i++) {
                int cardCatalogIndex = MyApplication.catalogIndex(endless_deck[i], globalCardList.size());

                if (cardCatalogIndex < 0) {
                    continue;
                }

                if (globalCardList.get(cardCatalogIndex).name.contains(finalCard.name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rejects a card when any race tag in its name belongs to a race that already has three or
     * more cards, based on the live counters rather than the deck string. The counters must
     * therefore be current before an offer is drawn. While the deck string is empty, every card is
     * accepted.
     */
    public boolean checkRaceCounter(HeroCard finalCard){

        if (dungeon_deck.equals("")) {
            return true;
        }

        if (finalCard.name.contains("[BEASTMAN]") && beastman >= 3){
            return false;
        }

        if (finalCard.name.contains("[FAIRY]") && fairy >= 3){
            return false;
        }

        if (finalCard.name.contains("[ANGEL]") && angel >= 3){
            return false;
        }

        if (finalCard.name.contains("[DEMON]") && demon >= 3){
            return false;
        }

        if (finalCard.name.contains("[ROBOT]") && robot >= 3){
            return false;
        }

        if (finalCard.name.contains("[ANCIENT]") && ancient >= 3){
            return false;
        }

        if (finalCard.name.contains("[ELF]") && elf >= 3){
            return false;
        }

        if (finalCard.name.contains("[DWARF]") && dwarf >= 3){
            return false;
        }

        return true;
    }

    /**
     * Asks whether to take the extra pick. It returns without doing anything while an ad is
     * pending or while its own dialog is already showing. The dialog cannot be cancelled, so the
     * player must press OK or No. No calls continueWithoutExtraCard.
     */
    private void showVideoDialog() {
        if (extraCardAdPending) {
            return;
        }

        if (extraCardDialog != null && extraCardDialog.isShowing()) {
            return;
        }

        // This local variable hides the ViewDialog field of the same name. The extraCardDialog
        // field keeps this Dialog so the isShowing check and onDestroyView can reach it.
        Dialog dialog = new Dialog(requireActivity());
        extraCardDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);

        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);
        int icId = R.drawable.icon_media;
        dialogMessage.setCompoundDrawablesWithIntrinsicBounds(0, icId, 0, 0);
        //REMOVE ADS
        if (AdsEligibility.hasRemoveAds(requireContext())) {
            dialogMessage.setText(R.string.tournament_extra_card);
        } else {
            dialogMessage.setText(R.string.tournament_extra_card_video);
        }

        fh.setFont(dialogMessage);

        Button btnOK = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnNo);

        btnCancel.setOnClickListener(view ->
                dismissDialogAndContinue(dialog, view));
        // Disables the button first so a second tap cannot start a second ad flow before the
        // dialog is gone.
        btnOK.setOnClickListener(view -> {
            if (extraCardAdPending) {
                return;
            }
            btnOK.setEnabled(false);
            SoundManager.getInstance().play(R.raw.click);
            dialog.dismiss();
            showExtraCardInterstitial();
        });

        fh.setFont(btnCancel);
        fh.setFont(btnOK);

        dialog.show();
    }

    private void dismissDialogAndContinue(Dialog dialog, View view) {
        SoundManager.getInstance().play(R.raw.click);
        dialog.dismiss();
        continueWithoutExtraCard();
    }

    /**
     * Reads the stored choice again first. If it is already "yes", the grid is shown, and if it is
     * already "no", the draft continues without the extra pick. In either case no ad is requested.
     */
    private void showExtraCardInterstitial() {
        tournament_extra = sharedpreferences.getString("tournament_extra", "null");
        if ("yes".equals(tournament_extra)) {
            extraCardAdPending = false;
            gvGallery.setVisibility(View.VISIBLE);
            return;
        }
        if ("no".equals(tournament_extra)) {
            extraCardAdPending = false;
            continueWithoutExtraCard();
            return;
        }
        // Marked pending before the ad flow starts, so showVideoDialog and the OK handler ignore
        // calls until a callback clears the flag.
        extraCardAdPending = true;
        // The key captured here is compared with a freshly computed one in both callbacks. A
        // result whose key no longer matches clears the pending flag and changes nothing else.
        String sessionId = AdsOpportunity.runKey(sharedpreferences, true, "extra_card");
        AdsFlow.interstitial(
                requireActivity(), getViewLifecycleOwner(), AdPlacement.TOURNAMENT_EXTRA_CARD, sessionId,
                () -> applyExtraCardAdSuccess(sessionId),
                () -> applyExtraCardAdFailure(sessionId));
    }

    /**
     * Stores "yes" before checking whether the view still exists, so the granted pick survives if
     * the screen was closed, and a reopen at nine cards leaves the grid open. The grid shows the
     * offer already drawn and saved at nine cards.
     */
    private void applyExtraCardAdSuccess(String sessionId) {
        extraCardAdPending = false;
        if (!sessionId.equals(AdsOpportunity.runKey(sharedpreferences, true, "extra_card"))) {
            return;
        }
        tournament_extra = "yes";
        sharedpreferences.edit().putString("tournament_extra", tournament_extra).commit();
        if (getView() == null || !isAdded()) {
            return;
        }
        bonus_dungeon.setVisibility(View.GONE);
        gvGallery.setVisibility(View.VISIBLE);
    }

    /**
     * A failed or skipped ad is treated the same as declining, but only if the key still matches.
     */
    private void applyExtraCardAdFailure(String sessionId) {
        extraCardAdPending = false;
        if (!sessionId.equals(AdsOpportunity.runKey(sharedpreferences, true, "extra_card"))) {
            return;
        }
        continueWithoutExtraCard();
    }

    /**
     * Saves "no" even if the view is gone. On reopen, nine cards with "no" then go straight to the
     * bonus panel instead of asking again. The panels change only while the fragment is attached
     * to a view.
     */
    private void continueWithoutExtraCard() {
        tournament_extra = "no";
        sharedpreferences.edit().putString("tournament_extra", tournament_extra).commit();
        if (getView() == null || !isAdded()) {
            return;
        }
        textViewTotalCards.setVisibility(View.GONE);
        gvGallery.setVisibility(View.GONE);
        bonus_dungeon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        extraCardAdPending = false;
        if (extraCardDialog != null) {
            extraCardDialog.dismiss();
            extraCardDialog = null;
        }
        adContainerView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BannerController.attach(
                getViewLifecycleOwner(),
                adContainerView,
                "tournament_cards");
    }
}
