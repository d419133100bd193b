/*
 * Shows a grid of hero skills limited to the neutral, multiple and evoked classes, with a tag
 * filter dialog and the player's level progress. onCreateView reads score and level from
 * preferences, draws the header and progress bar, loads the skill list from the application object
 * and calls FillSkillGrid. Each check view in the filter dialog calls checkboxChanged, which flips
 * the view, adds or removes its tag in tagsToShow and rebuilds the grid. isFirstOpening and
 * tagsToShow tie the dialog to the grid: until the dialog first opens, every class-valid skill is
 * shown; afterwards, only skills carrying a selected tag are shown. Tapping a skill either shows a
 * toast with its unlock level or opens an info dialog.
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

import it.talnovio.heroesadventurecard.Adapters.GridSkillpediaAdapter;
import it.talnovio.heroesadventurecard.Ads.BannerController;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.ProgressTransition;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The back and next buttons swap this fragment out of R.id.container. The banner is attached once
 * the view exists.
 */
public class SkillpediaFragment extends Fragment {

    private ImageButton btnFilter;
    private GridView skillGallery;
    private GridSkillpediaAdapter gridBaseAdapter;

    private TextView textViewCardpedia;

    private ImageView btnBack;
    private ImageView btnNext;
    /**
     * Hidden in onCreateView, handed to BannerController in onViewCreated, and set to null in
     * onDestroyView.
     */
    private FrameLayout adContainerView;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * Used for the skill info dialog on item click. showFilterDialog declares a local Dialog with
     * the same name, which hides this field inside that method.
     */
    ViewDialog dialog;

    private FontHelper fh;

    /**
     * Name of the private SharedPreferences file that global_score and global_level are read from.
     */
    public static final String mypreference = "save_adventure";

    private TextView textViewScore;
    private TextView textViewLevel;
    private TextView textViewExp;
    /**
     * Defaults to 0 when the preference is absent. It feeds the score text and the progress bar.
     */
    int global_score;
    /**
     * Defaults to 1. It picks the score threshold and is passed to the grid adapter and to the
     * unlock check.
     */
    int global_level;

    /**
     * Full skill list from MyApplication. FillSkillGrid never changes it; it only builds new lists
     * from it.
     */
    private ArrayList<Skill> globalSkills = new ArrayList<>();
    /**
     * The list that backs the grid. The item click handler indexes into it by grid position, which
     * works because the adapter is built from this same list after sorting.
     */
    private ArrayList<Skill> validSkills = new ArrayList<>();
    /**
     * Skills that pass the class check, before tag filtering. On first opening validSkills is
     * pointed at this very list.
     */
    private ArrayList<Skill> validTempSkills = new ArrayList<>();
    private TextView totalSkills;


    /**
     * Tag strings of the selected filter check views, compared with each view's
     * getTag().toString(). Empty until the filter dialog is first opened.
     */
    private ArrayList<String> tagsToShow = new ArrayList<>();
    /**
     * True until the filter dialog opens for the first time. While true, FillSkillGrid skips the
     * tag filter.
     */
    private boolean isFirstOpening = true;


    /**
     * Rebuilds both lists from scratch on every call, so repeated calls never pile up entries. It
     * needs totalSkills and skillGallery to be assigned already, and is called from onCreateView
     * and after every check change.
     */
    private void FillSkillGrid(){
        validSkills = new ArrayList<>();
        validTempSkills = new ArrayList<>();
        //Tengo solo le skill con classe neutral, multiple o evoked
        for (Skill skill : globalSkills) {
            // Any other class value is dropped whatever its tags are.
            if(skill.classe.equals("neutral") || skill.classe.equals("multiple") ||  skill.classe.equals("evoked")){
                validTempSkills.add(skill);
            }
        }
        //Aggiungo le skill che hanno i tag che sono da mostrare, senza duplicati e filtrate
        for (Skill skill : validTempSkills) {
            // A skill goes in if its tags contain at least one selected filter. The contains check
            // keeps a skill that matches several filters from appearing more than once.
            for (String filter : tagsToShow) {
                // A skill with null tags is only logged. Once tag filtering is active, it never
                // reaches the grid.
                if (skill.tags != null) {
                    if (skill.tags.contains(filter)) {
                        if(!validSkills.contains(skill)) {
                            validSkills.add(skill);
                        }
                    }
                } else Log.i("SkillpediaFilter", "isTagNull: " + skill.text);
            }
        }

        // Before the dialog is first opened tagsToShow is empty, so the loop above adds nothing.
        // This branch instead shows every class-valid skill.
        if(isFirstOpening ){
            //Inizialmente se non clicco su nessun filtro mostro tutte le Skill utilizzabili (quelle valide)
            validSkills = validTempSkills;
        }

        // Sorts in place using Skill's natural ordering. When the branch above ran, this also
        // sorts validTempSkills, since both names refer to the same list.
        Collections.sort(validSkills );
        // Example: with 37 skills left after filtering, the counter reads "SKILLS: 37".
        totalSkills.setText("SKILLS: "+ validSkills.size());

        // A new adapter is built on each rebuild, and the player level is passed so the adapter
        // can show skills against it.
        gridBaseAdapter = new GridSkillpediaAdapter(getActivity().getBaseContext(), validSkills, global_level);
        skillGallery.setAdapter(gridBaseAdapter);
    }

    /**
     * Builds a new dialog on each call, so check states are restored from tagsToShow rather than
     * kept in the views.
     */
    private void showFilterDialog(){

        final Dialog dialog =  new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skill_filters);
        dialog.setCancelable(true);
        try {
            // The window may be null, and a failure here only leaves the default background in
            // place.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e) {
            Log.e("ErrorDialog", "Dialog " + e.toString());
        }

        //Lista dei Checked
        ArrayList<CheckedTextView> listaChecks = new ArrayList<>();
        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        CheckedTextView textViewDamage = dialog.findViewById(R.id.textViewDamage);
        listaChecks.add(textViewDamage);
        // Each toggleFilterOption method reads the view's current checked state and hands it to
        // checkboxChanged. All twenty methods behave the same way.
        textViewDamage.setOnClickListener(this::toggleFilterOption0);
        CheckedTextView textViewWeak = dialog.findViewById(R.id.textViewWeak);
        listaChecks.add(textViewWeak);
        textViewWeak.setOnClickListener(this::toggleFilterOption1);
        CheckedTextView textViewPoison = dialog.findViewById(R.id.textViewPoison);
        listaChecks.add(textViewPoison);
        textViewPoison.setOnClickListener(this::toggleFilterOption2);
        CheckedTextView textViewBurn = dialog.findViewById(R.id.textViewBurn);
        listaChecks.add(textViewBurn);
        textViewBurn.setOnClickListener(this::toggleFilterOption3);
        CheckedTextView textViewElectrify = dialog.findViewById(R.id.textViewElectrify);
        listaChecks.add(textViewElectrify);
        textViewElectrify.setOnClickListener(this::toggleFilterOption4);
        CheckedTextView textViewShieldArmored = dialog.findViewById(R.id.textViewShieldArmored);
        listaChecks.add(textViewShieldArmored);
        textViewShieldArmored.setOnClickListener(this::toggleFilterOption5);
        CheckedTextView textViewImmune = dialog.findViewById(R.id.textViewImmune);
        listaChecks.add(textViewImmune);
        textViewImmune.setOnClickListener(this::toggleFilterOption6);
        CheckedTextView textViewOvercharged = dialog.findViewById(R.id.textViewOvercharged);
        listaChecks.add(textViewOvercharged);
        textViewOvercharged.setOnClickListener(this::toggleFilterOption7);
        CheckedTextView textViewStrength = dialog.findViewById(R.id.textViewStrength);
        listaChecks.add(textViewStrength);
        textViewStrength.setOnClickListener(this::toggleFilterOption8);
        CheckedTextView textViewResistance = dialog.findViewById(R.id.textViewResistance);
        listaChecks.add(textViewResistance);
        textViewResistance.setOnClickListener(this::toggleFilterOption9);
        CheckedTextView textViewThorns = dialog.findViewById(R.id.textViewThorns);
        listaChecks.add(textViewThorns);
        textViewThorns.setOnClickListener(this::toggleFilterOption10);
        CheckedTextView textViewMana = dialog.findViewById(R.id.textViewMana);
        listaChecks.add(textViewMana);
        textViewMana.setOnClickListener(this::toggleFilterOption11);
        CheckedTextView textViewHeal = dialog.findViewById(R.id.textViewHeal);
        listaChecks.add(textViewHeal);
        textViewHeal.setOnClickListener(this::toggleFilterOption12);
        CheckedTextView textViewLife = dialog.findViewById(R.id.textViewLife);
        listaChecks.add(textViewLife);
        textViewLife.setOnClickListener(this::toggleFilterOption13);
        CheckedTextView textViewCoinsGems = dialog.findViewById(R.id.textViewCoinsGems);
        listaChecks.add(textViewCoinsGems);
        textViewCoinsGems.setOnClickListener(this::toggleFilterOption14);
        CheckedTextView textViewUtility = dialog.findViewById(R.id.textViewUtility);
        listaChecks.add(textViewUtility);
        textViewUtility.setOnClickListener(this::toggleFilterOption15);
        CheckedTextView textViewDazeTaunt = dialog.findViewById(R.id.textViewDazeTaunt);
        listaChecks.add(textViewDazeTaunt);
        textViewDazeTaunt.setOnClickListener(this::toggleFilterOption16);
        CheckedTextView textViewExileRemove = dialog.findViewById(R.id.textViewExileRemove);
        listaChecks.add(textViewExileRemove);
        textViewExileRemove.setOnClickListener(this::toggleFilterOption17);
        CheckedTextView textViewParty = dialog.findViewById(R.id.textViewParty);
        listaChecks.add(textViewParty);
        textViewParty.setOnClickListener(this::toggleFilterOption18);
        CheckedTextView textViewEvoke = dialog.findViewById(R.id.textViewEvoke);
        listaChecks.add(textViewEvoke);
        textViewEvoke.setOnClickListener(this::toggleFilterOption19);

        fh.setFont(dialogTitle);
        fh.setFont(textViewDamage);
        fh.setFont(textViewWeak);
        fh.setFont(textViewPoison);
        fh.setFont(textViewBurn);
        fh.setFont(textViewElectrify);
        fh.setFont(textViewShieldArmored);
        fh.setFont(textViewImmune);
        fh.setFont(textViewOvercharged);
        fh.setFont(textViewStrength);
        fh.setFont(textViewResistance);
        fh.setFont(textViewThorns);
        fh.setFont(textViewMana);
        fh.setFont(textViewHeal);
        fh.setFont(textViewLife);
        fh.setFont(textViewCoinsGems);
        fh.setFont(textViewUtility);
        fh.setFont(textViewDazeTaunt);
        fh.setFont(textViewExileRemove);
        fh.setFont(textViewParty);
        fh.setFont(textViewEvoke);

        Button dialogButton = dialog.findViewById(R.id.btnClose);
        fh.setFont(dialogButton);

        //Controllo tutti i checks per vedere se devono essere checkati o no
        if(isFirstOpening){
            isFirstOpening = false;
            //Alla prima apertura tutti i TAG sono da mostrare
            for (CheckedTextView check: listaChecks)
                tagsToShow.add(check.getTag().toString());
        }else {
            // Restores each view from tagsToShow by tag string. The drawable and the checked state
            // are set together so they always match.
            for (CheckedTextView check : listaChecks) {
                boolean selected = false;
                for (String filter: tagsToShow) {
                    if (filter.equals(check.getTag().toString())) {
                        selected = true;
                    }
                }
                if(selected) {
                    check.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_on_tiny, null), null, null);
                    check.setChecked(true);
                }
                else {
                    check.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_off_tiny, null), null, null);
                    check.setChecked(false);
                }
            }
        }
        //Stampo quanti TAG sono mostrati
        Log.i("SkillpediaFilter", "tagsToShow: "+ tagsToShow.size());


        // Closing the dialog does not rebuild the grid; each check change has already done that.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnDeselectAll = dialog.findViewById(R.id.deselect_all);
        fh.setFont(btnDeselectAll);
        // Passes true as the state, so checkboxChanged unchecks the view and removes its tag. The
        // grid is rebuilt once for every view that changes.
        btnDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SkillpediaFilter", "deselectAll clicked");
                //Tolgo tutti i check TAGS che stanno attivi e richiamo il click sui TAGS
                for (CheckedTextView check : listaChecks) {
                    if(check.isChecked()) {
                        checkboxChanged(check,check.isChecked());
                    }
                }
            }
        });
        Button btnSelectAll = dialog.findViewById(R.id.select_all);
        fh.setFont(btnSelectAll);
        // Passes false as the state, so checkboxChanged checks the view and adds its tag. As with
        // deselect all, each changed view triggers its own rebuild.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SkillpediaFilter", "selectAll clicked");
                //Attivo tutti i check TAGS non attivi e richiamo il click sui TAGS
                for (CheckedTextView check : listaChecks) {
                    if(!check.isChecked()) {
                        checkboxChanged(check,check.isChecked());
                    }
                }
            }
        });
        dialog.show();
    }

    private void toggleFilterOption0(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption1(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption2(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption3(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption4(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption5(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption6(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption7(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption8(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption9(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption10(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption11(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption12(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption13(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption14(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption15(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption16(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption17(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption18(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }
    private void toggleFilterOption19(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        checkboxChanged(view, checked);
    }

    /**
     * The checked argument is the state before the click: true means turn the filter off, false
     * means turn it on. The view's drawable, its checked state and tagsToShow are updated
     * together, then the grid is rebuilt.
     */
    public void checkboxChanged(View view, boolean checked){

        CheckedTextView checkBox = (CheckedTextView) view;

        if (checked) {
            // User turned off the setting
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_off_tiny, null), null, null);
            checkBox.setChecked(false);
            Log.i("SkillpediaFilter", "tag to hide: "+checkBox.getTag().toString());
            // Removes a single occurrence of the tag string.
            tagsToShow.remove(checkBox.getTag().toString());
        }
        else{
            //User turned on the setting
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.check_on_tiny, null), null, null);
            checkBox.setChecked(true);
            Log.i("SkillpediaFilter", "tag to show: "+checkBox.getTag().toString());
            // Example: turning Poison back on adds its tag, and the next rebuild again includes
            // class-valid skills that carry it.
            tagsToShow.add(checkBox.getTag().toString());
        }
        Log.i("SkillpediaFilter", "tagsToShow: "+ tagsToShow.size());
        Log.i("SkillpediaFilter",  checkBox.getText().toString() +" isChecked:"+checkBox.isChecked());
        //Aggiorno la lista di skill
        FillSkillGrid();
    }

    public SkillpediaFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the cardpedia layout; the title below is set to "SKILL LIST".
        View rootView = inflater.inflate(R.layout.fragment_cardpedia, container, false);

        sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        adContainerView = rootView.findViewById(R.id.ad_view_container);
        // Stays hidden here. Whether it is shown later is left to BannerController in
        // onViewCreated.
        adContainerView.setVisibility(View.GONE);

        fh = new FontHelper(this.getActivity());
        dialog = new ViewDialog();

        skillGallery = rootView.findViewById(R.id.gridCardSkill);

        textViewCardpedia = rootView.findViewById(R.id.textViewCardpedia);
        textViewCardpedia.setText("SKILL LIST");

        fh.setFont(textViewCardpedia);

        global_score = sharedpreferences.getInt("global_score",0);
        global_level = sharedpreferences.getInt("global_level",1);

        textViewExp = rootView.findViewById(R.id.textViewExp);
        fh.setFont(textViewExp);
        textViewLevel = rootView.findViewById(R.id.textViewLevel);
        fh.setFont(textViewLevel);
        textViewLevel.setText("LVL " + global_level);

        textViewScore = rootView.findViewById(R.id.textViewScore);
        fh.setFont(textViewScore);

        // The score target depends on the level: under 5 is 2000, under 10 is 3000, under 20 is
        // 4000, and 20 or more is 5000. Example: level 7 with 1200 points reads "1200 / 3000".
        if(global_level < 5){
            textViewScore.setText(global_score + " / 2000");
        }else if(global_level<10){
            textViewScore.setText(global_score + " / 3000");
        }else if(global_level<20){
            textViewScore.setText(global_score + " / 4000");
        }else if(global_level>=20){
            textViewScore.setText(global_score + " / 5000");
        }else{
            textViewScore.setText("max level");
        }

        RelativeLayout layoutLevel = rootView.findViewById(R.id.relativeLevel);
        ProgressBar progressBarLevel = rootView.findViewById(R.id.progressLevel);
        // Started before setProgress so the progress change made just after it falls inside the
        // delayed transition.
        TransitionManager.beginDelayedTransition(layoutLevel, new ProgressTransition());

        // Progress is a percentage of the same thresholds. Example: level 3 with 1500 points gives
        // round(100 × 1500 / 2000) = 75. At level 12 with 1000 points it gives round(100 × 1000 /
        // 4000) = 25.
        if(global_level < 5){
            progressBarLevel.setProgress(Math.round(100 * ((float) global_score / 2000)));
        }else if(global_level<10){
            progressBarLevel.setProgress(Math.round(100 * ((float) global_score / 3000)));
        }else if(global_level<20){
            progressBarLevel.setProgress(Math.round(100 * ((float) global_score / 4000)));
        }else if(global_level>=20){
            progressBarLevel.setProgress(Math.round(100 * ((float) global_score / 5000)));
        }

        btnBack = rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                // Replaces this fragment in R.id.container with the home screen under tag "HOME",
                // without adding to the back stack.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, new HomeFragment(), "HOME");
                ft.commit();
            }
        });

        btnNext = rootView.findViewById(R.id.btnNext);
        btnNext.setImageResource(R.drawable.cards_icon_button);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Switches to the card list under tag "CARD" in the same container.
                ft.replace(R.id.container, new CardpediaFragment(), "CARD");
                ft.commit();
            }
        });

        totalSkills = rootView.findViewById(R.id.totalCardsSkills);
        fh.setFont(totalSkills);

        btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                showFilterDialog();
            }
        });
        // Must come after totalSkills and skillGallery are found, because FillSkillGrid writes to
        // both.
        globalSkills = ((MyApplication) getActivity().getApplication()).getHeroSkillList();
        FillSkillGrid();


        skillGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                // Reads the skill level as a string and parses it; a non-numeric value would throw
                // here.
                int skillLevel = Integer.parseInt(validSkills.get(position).level);

                // When Utils.checkUnlocked returns false, a toast names the level needed and no
                // dialog opens.
                if(!Utils.checkUnlocked(skillLevel,global_level,sharedpreferences)){
                    Utils.showToast(getContext(), getString(R.string.text_unlock_level)+" "+validSkills.get(position).level);
                }else {
                        // The info dialog opens only when the clicked item's root view has the
                        // skillpedia_layout id.
                        if (v.getId() == R.id.skillpedia_layout) {
                            dialog.showSkillInfoDialog(getActivity(), fh, null , false, validSkills.get(position), "");
                        }
                    }
                }

        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the reference to the old view's container so the fragment does not hold it after
        // the view is gone.
        adContainerView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so adContainerView is already set. The view lifecycle owner
        // ties the banner to this view rather than to the fragment itself.
        BannerController.attach(getViewLifecycleOwner(), adContainerView, "skillpedia");
    }

}
