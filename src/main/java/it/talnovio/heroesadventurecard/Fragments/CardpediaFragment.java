/*
 * Shows every hero card of known rarity in a grid, with a header for the player's saved level and
 * score, and lets the player narrow the grid through a dialog of tag checkboxes. onCreateView
 * reads the saved level and score and fills the header and progress bar. It then takes the card
 * list from the application, drops cards whose rarity is "null", sorts the rest and binds them to
 * the grid. Each checkbox click adds or removes its tag in tagsToShow and calls FillCardGrid.
 * FillCardGrid rebuilds the grid from the full list in four stages: type, rarity, name and tag.
 * tagsToShow and isFirstOpening live as long as the fragment instance, so they carry over between
 * openings of the dialog.
 */
package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.talnovio.heroesadventurecard.Adapters.GridCardpediaAdapter;
import it.talnovio.heroesadventurecard.Ads.BannerController;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LogHelper;
import unnamed.ScoreTextSetter;
import unnamed.LevelTextSetter;

public class CardpediaFragment extends Fragment {

    private GridView gvGallery;
    /**
     * Full card list from the application. FillCardGrid starts from this list on every run, so
     * cards hidden by one filter come back when their tag is selected again.
     */
    private ArrayList<HeroCard> globalCards = new ArrayList<>();

    /**
     * Tags of the selected checkboxes. The list is empty until the dialog is first opened; at that
     * point it is filled with the tag of every checkbox. Numeric tags choose type or rarity,
     * all-uppercase tags match card names, and the remaining tags match card tags.
     */
    private ArrayList<String> tagsToShow = new ArrayList<>();

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the private preferences file that global_score and global_level are read from.
     */
    public static final String mypreference = "save_adventure";
    /**
     * Read once in onCreateView and not reloaded while the view is shown; global_level drives the
     * score bands, the adapter and the unlock check on click.
     */
    int global_score;
    int global_level;

    private TextView textViewCardpedia, textViewExp, totalCards;
    private TextView textViewLevel, textViewScore;

    /**
     * List behind the grid adapter. The item click handler indexes it by grid position, so it must
     * always be the same list the current adapter holds; FillCardGrid replaces it with a new list
     * on each run.
     */
    private ArrayList<HeroCard> validCards = new ArrayList<>();

    private ImageView btnBack, btnNext;
    private ImageButton btnFilter;

    private GridCardpediaAdapter gridBaseAdapter;

    private FrameLayout adContainerView;

    private FontHelper fh;

    /**
     * Stays true until the filter dialog is opened for the first time; both filter and
     * FillCardGrid branch on it.
     */
    private boolean isFirstOpening = true;

    /**
     * Shows the card detail dialog when an unlocked card is tapped.
     */
    ViewDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cardpedia, container, false);

        sharedpreferences = getActivity().getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        adContainerView = view.findViewById(R.id.ad_view_container);
        // Starts hidden; the container is handed to BannerController in onViewCreated.
        adContainerView.setVisibility(View.GONE);

        fh = new FontHelper(getActivity());
        dialog = new ViewDialog();

        gvGallery = (GridView) view.findViewById(R.id.gridCardSkill);

        textViewCardpedia = (TextView) view.findViewById(R.id.textViewCardpedia);
        textViewCardpedia.setText("CARD LIST");
        fh.setFont(textViewCardpedia);

        // A player with no saved progress gets score 0 and level 1.
        global_score = sharedpreferences.getInt("global_score", 0);
        global_level = sharedpreferences.getInt("global_level", 1);

        textViewLevel = (TextView) view.findViewById(R.id.textViewLevel);
        fh.setFont(textViewLevel);
        LevelTextSetter.setText(new StringBuilder().append("LVL "), global_level, textViewLevel);

        textViewExp = (TextView) view.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);

        textViewScore = (TextView) view.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);
        // Score target by level band: below 5 is 2000, 5 to 9 is 3000, 10 to 19 is 4000, 20 and
        // above is 5000. The progress percentage below uses the same bands, so change both blocks
        // together.
        if (global_level < 5) {
            ScoreTextSetter.setText(new StringBuilder(), global_score, " / 2000", textViewScore);
        } else if (global_level < 10) {
            ScoreTextSetter.setText(new StringBuilder(), global_score, " / 3000", textViewScore);
        } else if (global_level < 20) {
            ScoreTextSetter.setText(new StringBuilder(), global_score, " / 4000", textViewScore);
        } else if (global_level >= 20) {
            ScoreTextSetter.setText(new StringBuilder(), global_score, " / 5000", textViewScore);
        }

        //set the new score value
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.relativeLevel);
        ProgressBar progressLevel = (ProgressBar) view.findViewById(R.id.progressLevel);

        // Started before setProgress so that the progress change is captured and animated by
        // ProgressTransition inside rl.
        TransitionManager.beginDelayedTransition(rl, new ProgressTransition());

        float perc;
        // The float cast avoids integer division, which would give 0 for any score below the
        // target. Example: level 7 with score 1500 gives 1500 / 3000 * 100 = 50.0, which is set as
        // progress 50.
        if (global_level < 5) {
            perc = ((float) global_score / 2000.0f) * 100.0f;
        } else if (global_level < 10) {
            perc = ((float) global_score / 3000.0f) * 100.0f;
        } else if (global_level < 20) {
            perc = ((float) global_score / 4000.0f) * 100.0f;
        } else if (global_level >= 20) {
            perc = ((float) global_score / 5000.0f) * 100.0f;
        } else {
            perc = 100.0f;
        }
        progressLevel.setProgress(Math.round(perc));

        totalCards = (TextView) view.findViewById(R.id.totalCardsSkills);
        fh.setFont(totalCards);

        btnFilter = (ImageButton) view.findViewById(R.id.btnFilter);
        // Opens the filter dialog. Checkbox clicks inside it rebuild the grid directly.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                filter();
            }
        });

        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                // Replacing the container removes this fragment, so onDestroyView runs and the ad
                // container reference is cleared.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                HomeFragment fragment = new HomeFragment();
                fragmentTransaction.replace(R.id.container, fragment, "HOME");
                fragmentTransaction.commit();
            }
        });

        btnNext = (ImageView) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Moves to the skill list under the "SKILL" tag in the same container.
                SkillpediaFragment fragment = new SkillpediaFragment();
                fragmentTransaction.replace(R.id.container, fragment, "SKILL");
                fragmentTransaction.commit();
            }
        });

        // This fragment only reads this list; it filters it into validCards and never changes it.
        globalCards = ((MyApplication)getActivity().getApplication()).getHeroCardsList();
        for (HeroCard card : globalCards) {
            // Rarity is held as a string. Cards whose rarity is the text "null" are never shown;
            // FillCardGrid applies the same rule.
            if(!card.rarity.equals("null")) {
                this.validCards.add(card);
            }
        }

        // Sorted before the adapter is built, so grid positions match list positions for the click
        // handler.
        Collections.sort(this.validCards, new HeroCard.LevelComparator());

        totalCards.setText("CARDS: "+ this.validCards.size());
        this.gridBaseAdapter = new GridCardpediaAdapter(getActivity().getBaseContext(), this.validCards, global_level);

        gvGallery.setAdapter(this.gridBaseAdapter);

        gvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The level is stored as a string; Integer.parseInt throws NumberFormatException
                // if it is not a whole number.
                int card_level = Integer.parseInt(validCards.get(position).level);

                // Utils.checkUnlocked decides, using the card level, the player level and the
                // saved preferences, whether the card may be opened.
                if (Utils.checkUnlocked(card_level, global_level, sharedpreferences)) {

                    // The info dialog opens only when the clicked item view has the
                    // relative_cardpedia id.
                    if (view.getId() == R.id.relative_cardpedia) {
                        dialog.showCardInfoDialog(getActivity(), getFontHelper(CardpediaFragment.this), null, null, validCards.get(position), "", "");
                    }

                } else {
                    // A locked card shows a toast that ends with the level it needs.
                    Utils.showToast(getContext(), getString(R.string.text_unlock_level)+" "+validCards.get(position).level);
                }
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        // The view is being destroyed, so its ad container is released; onCreateView finds a new
        // one next time.
        adContainerView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so adContainerView is already set. The view lifecycle owner
        // ties the banner to this view's life, not to the fragment's.
        BannerController.attach(getViewLifecycleOwner(), adContainerView, "cardpedia");
    }

    private void FillCardGrid() {
        // A new list rather than a cleared one, so any reference returned earlier by getValidCards
        // keeps the old content.
        validCards = new ArrayList<>();

        ArrayList<HeroCard> allCards = new ArrayList<>();
        ArrayList<HeroCard> typeCards = new ArrayList<>();
        ArrayList<HeroCard> rarityCards = new ArrayList<>();
        ArrayList<HeroCard> nameCards = new ArrayList<>();

        // Each stage below keeps the order of globalCards and skips duplicates through its
        // contains check.
        for (HeroCard card : globalCards) {
            if(!card.rarity.equals("null")) {
                allCards.add(card);
            }
        }

        // filter cards by type
        for (HeroCard card : allCards) {
            // Type stage. Only the tags "1" and "2" are checked, and each admits cards of the same
            // type. A card of any other type never gets past this stage. Example: tags
            // {"1","97","0","999"} keep only type 1 cards.
            for (String s : tagsToShow) {
                if (isNumeric(s)) {
                    if (s.equals("1") && card.type.equals("1")) {
                        if (!typeCards.contains(card)) {
                            typeCards.add(card);
                        }
                    }
                    if (s.equals("2") && card.type.equals("2")) {
                        if (!typeCards.contains(card)) {
                            typeCards.add(card);
                        }
                    }
                }
            }
        }

        // The rarity tags "97" and "0" each select their own rarity; "999" stands for every other
        // rarity.
        boolean containRarity97 = tagsToShow.contains("97");
        boolean containRarity0 = tagsToShow.contains("0");
        boolean containRarity999 = tagsToShow.contains("999");

        // When all three rarity tags are selected, this stage is skipped and every card that
        // passed the type stage moves on.
        if (!containRarity97 || !containRarity0 || !containRarity999) {
            for (HeroCard card : typeCards) {
                // Trace with "97" and "999" selected but not "0": rarity "97" enters this branch
                // and is kept, rarity "0" enters it and is dropped, and rarity "5" goes to the
                // else branch and is kept. If "999" is not selected, rarity "5" enters this
                // branch, matches neither check and is dropped.
                if (card.rarity.equals("97") || card.rarity.equals("0") || !containRarity999) {
                    if (card.rarity.equals("97") && containRarity97) {
                        if (!rarityCards.contains(card)) {
                            rarityCards.add(card);
                        }
                    }
                    if (card.rarity.equals("0") && containRarity0) {
                        if (!rarityCards.contains(card)) {
                            rarityCards.add(card);
                        }
                    }
                } else {
                    if (!rarityCards.contains(card)) {
                        rarityCards.add(card);
                    }
                }
            }
            // The next stage reads typeCards, so it now sees only the cards that passed the rarity
            // filter.
            typeCards = rarityCards;
        }

        // Name stage. It uses tags that are not numeric and are all uppercase. "NEUTRAL" matches
        // cards whose name has no "["; any other such tag must appear inside the card name. A card
        // that matches no name tag is dropped.
        for (HeroCard card : typeCards) {
            for (String s : tagsToShow) {
                if (!isNumeric(s) && allUpper(s)) {
                    if (s.equals("NEUTRAL")) {
                        if(!card.name.contains("[")) {
                            if(!nameCards.contains(card)) {
                                nameCards.add(card);
                            }
                        }
                    } else {
                        if(card.name.contains(s)) {
                            if(!nameCards.contains(card)) {
                                nameCards.add(card);
                            }
                        }
                    }
                }
            }
        }

        // Tag stage. It uses tags that are neither numeric nor all uppercase.
        ArrayList<String> filters = new ArrayList<>();

        for (String s : tagsToShow) {
            if (!isNumeric(s) && !allUpper(s)) {
                // A combined tag is split on "/", so "x/y" becomes the two filters "x" and "y",
                // and a card needs only one of them to pass.
                if(s.contains("/")) {
                    String[] tags = s.split("/");
                    for(String tag : tags) {
                        filters.add(tag);
                    }
                } else {
                    filters.add(s);
                }
            }
        }

        ArrayList<HeroCard> noTagCards = new ArrayList<>();

        for (HeroCard card : nameCards) {
            for (String s : filters) {
                // A card with tags is kept if its tags contain any filter. A card with null or
                // empty tags goes only to noTagCards, which is logged and never shown. If no
                // filters are selected, this loop does nothing and the grid is empty.
                if (card.tags != null && !card.tags.isEmpty()) {
                    if(card.tags.contains(s)) {
                        if(!validCards.contains(card)) {
                            validCards.add(card);
                        }
                    }
                } else {
                    if(!noTagCards.contains(card)) {
                        Log.i("CardpediaFilter", "isTagNull: " + card.id);
                        noTagCards.add(card);
                    }
                }
            }
        }

        // tagsToShow is empty until the dialog is first opened, so every stage above would yield
        // nothing. In that case every card of known rarity is shown instead.
        if(isFirstOpening) {
            validCards=allCards;
        }

        Log.i("CardpediaFilter", "cards with filters: " + validCards.size());
        Log.i("CardpediaFilter", "cards with no tags: " + noTagCards.size());

        // allCards follows the order of globalCards, not level order, so the result has to be
        // sorted again.
        Collections.sort(validCards, new HeroCard.LevelComparator());

        totalCards.setText("CARDS: " + validCards.size());
        // A new adapter is built because validCards is now a different list object from the one
        // the old adapter holds.
        gridBaseAdapter = new GridCardpediaAdapter(getActivity().getBaseContext(), validCards, global_level);
        gvGallery.setAdapter(gridBaseAdapter);
    }

    /**
     * Builds a new dialog and new checkbox views on every call, so the checkbox state has to be
     * restored from tagsToShow each time.
     */
    private void filter() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_filters);
        dialog.setCancelable(true);
        try {
            // getWindow can return null; the exception is logged and the dialog is still shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        fh.setFont(dialogTitle);

        TextView dialogRace = (TextView) dialog.findViewById(R.id.dialogRace);
        fh.setFont(dialogRace);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
        fh.setFont(dialogButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog. The grid already reflects every click made
                // while it was open.
                dialog.dismiss();
            }
        });

        // The 34 checkboxes in dialog order. It is used to collect tags on the first opening, to
        // restore their state later and by select all and deselect all.
        List<CheckedTextView> listaChecks = new ArrayList<>();

        CheckedTextView ctv0 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewCombat);
        listaChecks.add(ctv0);
        // Each checkbox handler passes the box's current state to checkboxChanged, which flips it
        // and rebuilds the grid.
        ctv0.setOnClickListener(this::filterClick0);

        CheckedTextView ctv2 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewMagic);
        listaChecks.add(ctv2);
        ctv2.setOnClickListener(this::filterClick1);

        CheckedTextView ctv14 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewNormal);
        listaChecks.add(ctv14);
        ctv14.setOnClickListener(this::filterClick2);

        CheckedTextView ctv19 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewClass);
        listaChecks.add(ctv19);
        ctv19.setOnClickListener(this::filterClick3);

        CheckedTextView ctv20 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewSpecial);
        listaChecks.add(ctv20);
        ctv20.setOnClickListener(this::filterClick4);

        CheckedTextView ctv21 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewNeutral);
        listaChecks.add(ctv21);
        ctv21.setOnClickListener(this::filterClick5);

        CheckedTextView ctv23 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewBeastman);
        listaChecks.add(ctv23);
        ctv23.setOnClickListener(this::filterClick6);

        CheckedTextView ctv24 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewFairy);
        listaChecks.add(ctv24);
        ctv24.setOnClickListener(this::filterClick7);

        CheckedTextView ctv25 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewAngel);
        listaChecks.add(ctv25);
        ctv25.setOnClickListener(this::filterClick8);

        CheckedTextView ctv26 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewDemon);
        listaChecks.add(ctv26);
        ctv26.setOnClickListener(this::filterClick9);

        CheckedTextView ctv11 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewRobot);
        listaChecks.add(ctv11);
        ctv11.setOnClickListener(this::filterClick10);

        CheckedTextView ctv22 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewAncient);
        listaChecks.add(ctv22);
        ctv22.setOnClickListener(this::filterClick11);

        CheckedTextView ctv27 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewElf);
        listaChecks.add(ctv27);
        ctv27.setOnClickListener(this::filterClick12);

        CheckedTextView ctv28 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewDwarf);
        listaChecks.add(ctv28);
        ctv28.setOnClickListener(this::filterClick13);

        CheckedTextView ctv29 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewDamage);
        listaChecks.add(ctv29);
        ctv29.setOnClickListener(this::filterClick14);

        CheckedTextView ctv32 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewWeak);
        listaChecks.add(ctv32);
        ctv32.setOnClickListener(this::filterClick15);

        CheckedTextView ctv1 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewPoison);
        listaChecks.add(ctv1);
        ctv1.setOnClickListener(this::filterClick16);

        CheckedTextView ctv33 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewBurn);
        listaChecks.add(ctv33);
        ctv33.setOnClickListener(this::filterClick17);

        CheckedTextView ctv30 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewElectrifyOvercharged);
        listaChecks.add(ctv30);
        ctv30.setOnClickListener(this::filterClick18);

        CheckedTextView ctv31 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewShieldArmored);
        listaChecks.add(ctv31);
        ctv31.setOnClickListener(this::filterClick19);

        CheckedTextView ctv3 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewImmune);
        listaChecks.add(ctv3);
        ctv3.setOnClickListener(this::filterClick20);

        CheckedTextView ctv4 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewQuestCombo);
        listaChecks.add(ctv4);
        ctv4.setOnClickListener(this::filterClick21);

        CheckedTextView ctv5 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewStrength);
        listaChecks.add(ctv5);
        ctv5.setOnClickListener(this::filterClick22);

        CheckedTextView ctv6 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewResistance);
        listaChecks.add(ctv6);
        ctv6.setOnClickListener(this::filterClick23);

        CheckedTextView ctv7 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewThorns);
        listaChecks.add(ctv7);
        ctv7.setOnClickListener(this::filterClick24);

        CheckedTextView ctv8 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewMana);
        listaChecks.add(ctv8);
        ctv8.setOnClickListener(this::filterClick25);

        CheckedTextView ctv9 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewHeal);
        listaChecks.add(ctv9);
        ctv9.setOnClickListener(this::filterClick26);

        CheckedTextView ctv10 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewBleed);
        listaChecks.add(ctv10);
        ctv10.setOnClickListener(this::filterClick27);

        CheckedTextView ctv12 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewAimed);
        listaChecks.add(ctv12);
        ctv12.setOnClickListener(this::filterClick28);

        CheckedTextView ctv13 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewDuplicate);
        listaChecks.add(ctv13);
        ctv13.setOnClickListener(this::filterClick29);

        CheckedTextView ctv15 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewDazeTaunt);
        listaChecks.add(ctv15);
        ctv15.setOnClickListener(this::filterClick30);

        CheckedTextView ctv16 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewExileRemove);
        listaChecks.add(ctv16);
        ctv16.setOnClickListener(this::filterClick31);

        CheckedTextView ctv17 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewParty);
        listaChecks.add(ctv17);
        ctv17.setOnClickListener(this::filterClick32);

        CheckedTextView ctv18 = (CheckedTextView) dialog.findViewById(R.id.CheckedTextViewEvoke);
        listaChecks.add(ctv18);
        ctv18.setOnClickListener(this::filterClick33);

        fh.setFont(ctv0);
        fh.setFont(ctv2);
        fh.setFont(ctv14);
        fh.setFont(ctv19);
        fh.setFont(ctv20);
        fh.setFont(ctv21);
        fh.setFont(ctv23);
        fh.setFont(ctv24);
        fh.setFont(ctv25);
        fh.setFont(ctv26);
        fh.setFont(ctv11);
        fh.setFont(ctv22);
        fh.setFont(ctv27);
        fh.setFont(ctv28);
        fh.setFont(ctv29);
        fh.setFont(ctv32);
        fh.setFont(ctv1);
        fh.setFont(ctv33);
        fh.setFont(ctv30);
        fh.setFont(ctv31);
        fh.setFont(ctv3);
        fh.setFont(ctv4);
        fh.setFont(ctv5);
        fh.setFont(ctv6);
        fh.setFont(ctv7);
        fh.setFont(ctv8);
        fh.setFont(ctv9);
        fh.setFont(ctv10);
        fh.setFont(ctv12);
        fh.setFont(ctv13);
        fh.setFont(ctv15);
        fh.setFont(ctv16);
        fh.setFont(ctv17);
        fh.setFont(ctv18);


        // First opening: the tag of every checkbox is added, so every filter starts selected. The
        // checkboxes' look is not changed here.
        if (isFirstOpening) {

            isFirstOpening = false;

            for (CheckedTextView ctv : listaChecks) {
                // getTag().toString() needs every checkbox in the layout to carry a tag; a missing
                // tag throws NullPointerException here and in checkboxChanged.
                tagsToShow.add(ctv.getTag().toString());
            }

        } else {

            // Later openings: the new views are set checked or unchecked, with the matching
            // drawable, depending on whether their tag is in tagsToShow.
            for (CheckedTextView ctv : listaChecks) {
                boolean toCheck = false;
                for (String s : tagsToShow) {
                    if(s.equals(ctv.getTag().toString())) {
                        toCheck = true;
                    }
                }
                if (toCheck) {
                    ctv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_on_tiny, null), null, null);
                    ctv.setChecked(true);
                } else {
                    ctv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_off_tiny, null), null, null);
                    ctv.setChecked(false);
                }
            }

        }

        Button deselectAllButton = (Button) dialog.findViewById(R.id.deselect_all);
        fh.setFont(deselectAllButton);
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("CardpediaFilter", "deselectAll clicked");
                for (final CheckedTextView ctv : listaChecks) {
                    if (ctv.isChecked()) {
                        // Passing isChecked(), which is true here, makes checkboxChanged uncheck
                        // the box. refresh is false so the grid is rebuilt once after the loop
                        // instead of once per box.
                        checkboxChanged(ctv, ctv.isChecked(), false);
                    }
                }
                FillCardGrid();
            }
        });

        Button selectAllButton = (Button) dialog.findViewById(R.id.select_all);
        fh.setFont(selectAllButton);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("CardpediaFilter", "selectAll clicked");
                for (final CheckedTextView ctv : listaChecks) {
                    if (!ctv.isChecked()) {
                        // Passing false makes checkboxChanged check the box and add its tag. As
                        // above, one rebuild follows the loop.
                        checkboxChanged(ctv, ctv.isChecked(), false);
                    }
                }
                FillCardGrid();
            }
        });

        dialog.show();

    }

    /**
     * These static helpers let other classes reach private members when they hold an instance.
     */
    public static FontHelper getFontHelper(CardpediaFragment fragment) {
        return fragment.fh;
    }

    /**
     * Returns the live list that backs the grid. FillCardGrid replaces it with a new list, so a
     * reference taken before a refresh no longer follows the grid.
     */
    public static ArrayList getValidCards(CardpediaFragment fragment) {
        return fragment.validCards;
    }

    /**
     * True when uppercasing changes nothing, using the default locale. "NEUTRAL" passes and
     * "Neutral" fails; a string with no letters also passes.
     */
    public static boolean allUpper(String str) {
        return str.equals(str.toUpperCase());
    }

    /**
     * Any string that Double.parseDouble accepts counts as numeric, such as "1", "97" or "999". A
     * null returns false without parsing.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Calls FillCardGrid from outside. It touches totalCards and gvGallery, so the view must
     * already be created.
     */
    public static void refreshCardGrid(CardpediaFragment fragment) {
        fragment.FillCardGrid();
    }

    public static void showFilterDialog(CardpediaFragment fragment) {
        fragment.filter();
    }

    /**
     * Path used by a single checkbox click: it always rebuilds the grid.
     */
    public void checkboxChanged(View view, boolean wasChecked) {
        checkboxChanged(view, wasChecked, true);
    }

    /**
     * wasChecked true unchecks the box, shows the off drawable and removes the tag; false checks
     * it, shows the on drawable and adds the tag. ArrayList.remove drops only the first equal
     * entry.
     */
    public void checkboxChanged(View view, boolean wasChecked, boolean refresh) {
        CheckedTextView ctv = (CheckedTextView) view;
        if (wasChecked) {
            ctv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_off_tiny, null), null, null);
            ctv.setChecked(false);
            Log.i("CardpediaFilter", "tag to hide: " + ctv.getTag().toString());
            tagsToShow.remove(ctv.getTag().toString());
        } else {
            ctv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_on_tiny, null), null, null);
            ctv.setChecked(true);
            Log.i("CardpediaFilter", "tag to show: " + ctv.getTag().toString());
            tagsToShow.add(ctv.getTag().toString());
        }
        Log.i("CardpediaFilter", "tagsToShow: " + tagsToShow.size());
        // Bulk callers pass false and call FillCardGrid once themselves.
        if (refresh) {
            FillCardGrid();
        }
    }

    /**
     * Each filterClick handler has the same body and differs only in which checkbox filter binds
     * it to.
     */
    private void filterClick0(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick1(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick2(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick3(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick4(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick5(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick6(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick7(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick8(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick9(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick10(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick11(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick12(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick13(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick14(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick15(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick16(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick17(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick18(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick19(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick20(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick21(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick22(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick23(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick24(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick25(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick26(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick27(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick28(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick29(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick30(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick31(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    private void filterClick32(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }

    /**
     * Last of the handlers; filter binds it to the Evoke checkbox.
     */
    private void filterClick33(View view) {
        checkboxChanged(view, ((CheckedTextView) view).isChecked());

    }
}
