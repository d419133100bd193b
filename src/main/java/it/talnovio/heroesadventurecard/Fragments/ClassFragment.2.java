package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.talnovio.heroesadventurecard.Adapters.ListGenericBadgeAdapter;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.LevelTextSetter;
import unnamed.LogHelper;
import unnamed.ScoreTextSetter;

/**
 * Holds the chosen mode and the two badge slots. A bonus value of 0 means an empty slot, and 1–5
 * match the badge ids offered in the picker.
 */
public class ClassFragment extends Fragment {

    ImageView selectedBadge, selectedBadge2;

    int new_mode, player_life, bonus1 = 0, bonus2 = 0;

    String player_class, mode_selected;

    FontHelper fh;

    ImageView effect_badge, effect_badge2;
    private TextView info_mode;
    boolean isUnlockAll, isCheckedUnlockAll;

    boolean tower_easy;


    /**
     * Builds the HTML description of the selected mode and shows it in info_mode. If the fragment
     * is detached or the view is gone, it stops the repeating refresh instead of touching the
     * views.
     */
    private void setModeText()
    {
        String final_text = "";

        if (isAdded() && getActivity() != null && getView() != null && info_mode != null) {

            // Only these four modes produce text; any other value leaves final_text empty, so the
            // label is cleared.
            if (mode_selected.equals("hell")) {

                final_text = "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_1)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_2)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_4)+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_8)+"<br>";
                // The mode 3 string takes a count argument; hell passes "3", and classic at
                // new_mode 10 or above passes "5".
                final_text = final_text + "<font color=#fc181f>●</font> "+ String.format(getActivity().getResources().getString(R.string.player_hell_mode_3), "3")+"<br>";
                final_text = final_text + "<font color=#fc181f>●</font> "+ getActivity().getResources().getString(R.string.player_hell_mode_5)+"<br>";
                final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.player_hell_mode_6, new StringBuilder(final_text + "<font color=#fc181f>●</font> "));
            }
            else if (mode_selected.equals("void")) {

                String text_idre = "<font color=#ef27ec>●</font> "+ getActivity().getResources().getString(R.string.message_mode_void)+"<br>";

                final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.player_hell_mode_2, new StringBuilder(text_idre+"<font color=#ef27ec>●</font> "));

                if (new_mode>0) {
                    // The coin bonus is 10 per new_mode level, capped at 100. For example,
                    // new_mode 4 gives 40 and new_mode 12 gives 100.
                    int bonus = new_mode*10;

                    if (bonus>100) {
                        bonus = 100;
                    }

                    final_text = final_text + "<br>" + "<font color=#ef27ec>●</font> " + String.format(getActivity().getResources().getString(R.string.message_mode_inferno_coin), ScoreTextSetter.join(bonus, ""));
                }
            }
            else if (mode_selected.equals("classic")) {
                // new_mode 0 is plain classic and shows only the normal-mode line. Any positive
                // value is shown as the inferno variant.
                if (new_mode == 0) {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.message_mode_normal, new StringBuilder("<font color=#d87e00>●</font> "));
                }
                else {

                    String text_idre = "<font color=#d87e00>●</font> "+ getActivity().getResources().getString(R.string.message_mode_inferno_1)+"<br>";

                    int bonus = new_mode*10;

                    if (bonus>100) {
                        bonus = 100;
                    }

                    text_idre = text_idre + "<font color=#d87e00>●</font> " + String.format(getActivity().getResources().getString(R.string.message_mode_inferno_coin), ScoreTextSetter.join(bonus, ""))+"<br>";

                    // bonus is reused here. Its capped coin value has already been formatted into
                    // text_idre above, so overwriting it is safe. Tiers are 1 → 100, 2–3 → 90, 4–5
                    // → 80, 6–7 → 70, 8–9 → 60, and 10+ → 50.
                    if (new_mode == 1) {
                        bonus = 100;
                    }
                    else if (new_mode<4) {
                        bonus = 90;
                    }
                    else if (new_mode<6) {
                        bonus = 80;
                    }
                    else if (new_mode<8)
                    {
                        bonus = 70;
                    }
                    else if (new_mode<10)
                    {
                        bonus = 60;
                    }
                    else
                    {
                        bonus = 50;
                    }

                    text_idre = text_idre +"<font color=#d87e00>●</font> "+ String.format(getActivity().getResources().getString(R.string.message_mode_inferno_2_low), ScoreTextSetter.join(bonus, ""));

                    // At 10 or more an extra line is appended that the lower levels do not show.
                    if (new_mode < 10)
                    {
                        final_text = text_idre;
                    }
                    else
                    {
                        final_text = text_idre + "<br>"+"<font color=#d87e00>●</font> "+ String.format(getActivity().getResources().getString(R.string.player_hell_mode_3), "5");
                    }

                }
            }
            else if (mode_selected.equals("tower")) {
                // tower_easy selects which of the two tower difficulty texts is shown.
                if (tower_easy) {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.text_tower_difficulty_serenity, new StringBuilder(""));
                }
                else {
                    final_text = LevelTextSetter.appendString(getActivity().getResources(), R.string.text_tower_difficulty_nemesis, new StringBuilder(""));
                }
            }
            // The text is HTML (coloured bullets, <br> separators), so it must go through
            // Utils.fromHtml rather than setText directly.
            info_mode.setText(Utils.fromHtml(final_text));
        }
        else
        {
            stopModeRepeat();
        }
    }

    /**
     * Opens the badge picker for one slot. primary true edits slot 1 (bonus1, selectedBadge);
     * false edits slot 2 (bonus2, selectedBadge2). The level arguments decide which badges can be
     * chosen.
     */
    private void showBadgeSkillDialog(int badge_1_level, int badge_2_level, int badge_3_level, int tower_level, int tower_level_easy, boolean primary) {

        Log.d("BADGE", badge_1_level+" - "+badge_2_level+" - "+badge_3_level+" - "+tower_level);

        final FragmentActivity act = getActivity();

        final Dialog dialogUpgrade = new Dialog(act);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        dialogUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogUpgrade.setContentView(R.layout.tab_upgrade_skill);

        // A failure here is only logged; the dialog still opens with its default background.
        try {
            dialogUpgrade.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView textBonus = dialogUpgrade.findViewById(R.id.textBonus);
        fh.setFont(textBonus);

        Button dialogButton = dialogUpgrade.findViewById(R.id.btnClose);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgrade.dismiss();
            }
        });

        //List
        List<Skill> mList = new ArrayList<>();

        // Entry "0" clears the slot and uses class-independent resource names. Entries 1–5 build
        // their names from player_class, so player_class must match existing resource names such
        // as badge_skill_<class>_1.
        Skill s0 = new Skill("0", "", "badge_title_none", "badge_skill_none", "badge_empty", "", "", "");

        Skill s1 = new Skill("1", "", "badge_title_"+player_class+"_1", "badge_skill_"+player_class+"_1", "badge_skill_"+player_class+"_1", "", "", "");
        Skill s2 = new Skill("2", "", "badge_title_"+player_class+"_2", "badge_skill_"+player_class+"_2", "badge_skill_"+player_class+"_2", "", "", "");
        Skill s3 = new Skill("3", "", "badge_title_"+player_class+"_3", "badge_skill_"+player_class+"_3", "badge_skill_"+player_class+"_3", "", "", "");
        Skill s4 = new Skill("4", "", "badge_title_"+player_class+"_4", "badge_skill_"+player_class+"_4", "badge_skill_"+player_class+"_4", "", "", "");
        Skill s5 = new Skill("5", "", "badge_title_"+player_class+"_5", "badge_skill_"+player_class+"_5", "badge_skill_"+player_class+"_5", "", "", "");

        mList.add(s0);
        mList.add(s1);
        mList.add(s2);
        mList.add(s3);
        mList.add(s4);
        mList.add(s5);

        // The adapter gets the current bonus of the slot being edited.
        int spec_bonus = bonus2;
        if (primary) {
            spec_bonus = bonus1;
        }

        ListGenericBadgeAdapter adapter = new ListGenericBadgeAdapter(getActivity(), mList, badge_1_level, badge_2_level, badge_3_level, tower_level, tower_level_easy, spec_bonus, isUnlockAll, isCheckedUnlockAll);

        RecyclerView recyclerView = dialogUpgrade.findViewById(R.id.recyclerviewspecialization);

        adapter.setOnItemClickListener(new ListGenericBadgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // /////////////////////////////////////////////////// 0
                if (mList.get(position).id.equals("0")) {

                    SoundManager.getInstance().play(R.raw.skill_upgrade);

                    if (primary) {
                        bonus1 = 0;
                        ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge);
                    }
                    else {
                        bonus2 = 0;
                        ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge2);
                    }

                    dialogUpgrade.dismiss();

                }
                // /////////////////////////////////////////////////// 1
                else if (mList.get(position).id.equals("1")) {
                    // Each badge has its own unlock rule. Badge 1 needs badge_1_level ≥ 3. Badge 2
                    // needs badge_2_level ≥ 3 or badge_1_level ≥ 5. Badge 3 needs badge_3_level ≥
                    // 3 or badge_1_level ≥ 9. Badge 4 needs either tower level ≥ 24. Badge 5 needs
                    // badge_1_level ≥ 11. Unlock-all bypasses these only when both of its flags
                    // are true.
                    if ((badge_1_level > 2) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            // The bonus is stored before checkHellBonus runs. The image changes
                            // and the dialog closes only when that check returns true; otherwise
                            // the dialog stays open.
                            bonus1 = 1;

                            if (checkHellBonus(true)) {
                                // The drawable path uses the same name as the entry's icon,
                                // badge_skill_<class>_<id>.
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_1", null, ImageLoader.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 1;


                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_1", null, ImageLoader.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        // A locked badge leaves bonus1 and bonus2 unchanged and keeps the dialog
                        // open.
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_inferno_unlock), "2"));
                    }
                }

                // /////////////////////////////////////////////////// 2
                else if (mList.get(position).id.equals("2")) {
                    if ((badge_2_level > 2 || badge_1_level > 4) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 2;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_2", null, ImageLoader.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 2;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_2", null, ImageLoader.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_hell_unlock), "2"));
                    }
                }

                // /////////////////////////////////////////////////// 3
                else if (mList.get(position).id.equals("3")) {
                    if ((badge_3_level > 2 || badge_1_level > 8) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);


                        if (primary) {
                            bonus1 = 3;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_3", null, ImageLoader.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 3;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_3", null, ImageLoader.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_void_unlock), "2"));
                    }

                }

                // /////////////////////////////////////////////////// 4
                else if (mList.get(position).id.equals("4")) {
                    if ((tower_level >= 24||tower_level_easy >= 24) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 4;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_4", null, ImageLoader.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 4;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_4", null, ImageLoader.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_tower_unlock), "25"));
                    }
                }

                // /////////////////////////////////////////////////// 5
                else if (mList.get(position).id.equals("5")) {
                    if ((badge_1_level > 10) || (isUnlockAll && isCheckedUnlockAll)) {
                        SoundManager.getInstance().play(R.raw.skill_upgrade);

                        if (primary) {
                            bonus1 = 5;

                            if (checkHellBonus(true)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_5", null, ImageLoader.get()).into(selectedBadge);
                                dialogUpgrade.dismiss();
                            }
                        }
                        else {
                            bonus2 = 5;

                            if (checkHellBonus(false)) {
                                LevelTextSetter.loadDrawable(ClassFragment.this, getResources(), "drawable/badge_skill_" + player_class + "_5", null, ImageLoader.get()).into(selectedBadge2);
                                dialogUpgrade.dismiss();
                            }
                        }
                    } else {
                        SoundManager.getInstance().play(R.raw.message_error);
                        Utils.showToast(getContext(), String.format(getString(R.string.badge_inferno_unlock), "10"));
                    }
                }

                // This runs after every click, including rejected ones, so the glow effects always
                // reflect the current bonus values.
                if (bonus1>0) {
                    effect_badge.setVisibility(View.VISIBLE);
                }
                else {
                    effect_badge.setVisibility(View.GONE);
                }

                if (bonus2>0) {
                    effect_badge2.setVisibility(View.VISIBLE);
                }
                else {
                    effect_badge2.setVisibility(View.GONE);
                }

                // Only the barbarian's life depends on badges: 70 with badge 4, otherwise 60. In
                // hell, badge 4 counts in either slot. In other modes, only the primary slot
                // counts. Other classes keep player_life unchanged here.
                if (player_class.equals("barbarian")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 4 || bonus2 == 4) {
                            player_life = 70;
                        }
                        else {
                            player_life = 60;
                        }
                    }
                    else {
                        if (bonus1 == 4) {
                            player_life = 70;
                        }
                        else {
                            player_life = 60;
                        }
                    }
                }
            }
        });

        // Without a layout manager, the RecyclerView lays out no items.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        dialogUpgrade.show();

    }
}
