package it.talnovio.heroesadventurecard.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Analytics.GameMilestones;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.CustomButton;
import it.talnovio.heroesadventurecard.Helper.CustomScrollView;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import unnamed.ImageLoader;
import unnamed.LevelTextSetter;
import unnamed.LogHelper;
import unnamed.ScrollTouchBlocker;

/**
 * Fragment for choosing a hero class. The class dialog shows badges, difficulty and lock state.
 * Starting a run writes the whole initial run state to SharedPreferences before launching
 * BuchheimWalkerActivity.
 */
public class ClassFragment extends Fragment {
    /**
     * Holds one of "classic", "hell", "void" or "tower", always compared by value.
     */
    String mode_selected;
    int global_level;
    int new_mode;
    int player_life;
    String player_class;
    String player_skill = "";
    private Dialog classDialog;

    ImageView effect_badge, selectedBadge;
    ImageView effect_badge2, selectedBadge2;
    private TextView info_mode;
    int warrior_complete;
    int assassin_complete;
    int paladin_complete;
    int ranger_complete;
    int druid_complete;
    private int monk_complete_hell;
    private int runemaster_complete_void;
    private int warden_complete_hell;
    private int cultist_complete_hell;
    int barbarian_complete;
    int pirate_complete;
    int wizard_complete;
    int necromancer_complete;
    int shaman_complete;
    int engineer_complete;
    boolean tower_easy;
    boolean isUnlockAll;
    boolean isCheckedUnlockAll;

    FontHelper fh;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Runnable runnable;

    /**
     * Badge numbers for the two slots: 0 means none, and 1 to 5 select a badge drawable.
     */
    int bonus1 = 0;
    int bonus2 = 0;
    Handler handler = new Handler();
    /**
     * Shared by next and prev; clearing it ends the current hold repeat.
     */
    boolean shouldIncrement = false;

    boolean clicked =false;
    /**
     * Shows the selection dialog for one class. mode, mode_hell and mode_void are the highest
     * unlocked difficulty for each mode. mode_tower and mode_tower_easy are the floor counts shown
     * for tower. class_complete is either a special unlock code (100 to 900) or a required level.
     * Only one dialog is kept, so a second call replaces the first.
     */
    private void showClassDialog(final int mode, final int mode_hell, final int mode_void, final int mode_tower, final int mode_tower_easy, int image, final int life, int skill_drawable, final String skill_description, int skill_upgrade_drawable, final String skill_upgrade_description, int class_complete) {
        Log.d("BADGE", mode+" - "+mode_hell+" - "+mode_void);
        stopModeRepeat();

        // The earlier dialog is dismissed first. Its dismiss listener runs later, finds the field
        // already pointing at the new dialog, and leaves the new state alone.
        if (classDialog!=null){
            classDialog.dismiss();
        }

        final Dialog dialog = new Dialog(getActivity());
        // The dialog is stored before any listener is attached. Every touch handler and the
        // dismiss listener compare against this field to tell the current dialog from one that has
        // been replaced.
        this.classDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so back and outside taps do not close it. Only btnClose or
        // a start button does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_choose_class);
        // A failure to set the transparent background is logged, and the dialog still opens.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            LogHelper.logException(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        RelativeLayout class_layout = (RelativeLayout) dialog.findViewById(R.id.class_layout);
        ImageView icon_mode = (ImageView) dialog.findViewById(R.id.icon_mode);
        RelativeLayout badge_area2 = (RelativeLayout) dialog.findViewById(R.id.badge_area2);

        LinearLayout classic_layout = (LinearLayout) dialog.findViewById(R.id.classic_layout);
        LinearLayout tower_layout = (LinearLayout) dialog.findViewById(R.id.tower_layout);

        ImageView imageClass = (ImageView) dialog.findViewById(R.id.imageClass);
        ImageLoader.get().load(image).into(imageClass);

        CustomScrollView scrollView = dialog.findViewById(R.id.innerScrollView);
        scrollView.setOnTouchListener(new ScrollTouchBlocker((byte) 0));

        TextView info_life = (TextView) dialog.findViewById(R.id.life);
        // The header shows the life parameter; for example, 70 appears as " HP: 70/70". The value
        // saved for the run is player_life, not this parameter.
        info_life.setText(" HP: " + life + "/" + life);
        fh.setFont(info_life);

        TextView skill = (TextView) dialog.findViewById(R.id.skill);
        skill.setText(Utils.fromHtml(skill_description));
        fh.setFont(skill);
        skill.setCompoundDrawablesRelativeWithIntrinsicBounds(0, skill_drawable, 0, 0);

        TextView skillUpgrade = (TextView) dialog.findViewById(R.id.skillUpgrade);
        skillUpgrade.setText(Utils.fromHtml(skill_upgrade_description));
        fh.setFont(skillUpgrade);
        skillUpgrade.setCompoundDrawablesRelativeWithIntrinsicBounds(0, skill_upgrade_drawable, 0, 0);

        bonus1 =0;
        bonus2 =0;
        TextView badgeText = dialog.findViewById(R.id.badge_text);
        fh.setFont(badgeText);
        selectedBadge =  dialog.findViewById(R.id.selected_badge);
        ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge);

        selectedBadge2 =  dialog.findViewById(R.id.selected_badge2);
        ImageLoader.get().load(R.drawable.badge_empty).into(selectedBadge2);

        effect_badge =  dialog.findViewById(R.id.effect_badge);
        effect_badge.setImageResource(R.drawable.sprite_animation_badge);
        effect_badge.setVisibility(View.GONE);
        // The cast requires sprite_animation_badge to be an animation-list drawable, or it throws.
        // The animation starts while the view is GONE, so it is already running when a badge makes
        // it visible.
        AnimationDrawable anim = (AnimationDrawable) effect_badge.getDrawable();
        anim.start();

        effect_badge2 =  dialog.findViewById(R.id.effect_badge2);
        effect_badge2.setImageResource(R.drawable.sprite_animation_badge);
        effect_badge2.setVisibility(View.GONE);
        AnimationDrawable anim2 = (AnimationDrawable) effect_badge2.getDrawable();
        anim2.start();

        // Saved badges come as "first|second"; the same badge twice counts only once
        String[] bonusSkill = getBonus(player_class).split("\\|");
        // The saved value must hold at least two integers separated by "|". String.split drops
        // trailing empty parts, so "3|" yields a single part and the next line throws. A
        // non-numeric part makes parseInt throw.
        bonus1 = Integer.parseInt(bonusSkill[0]);
        bonus2 = Integer.parseInt(bonusSkill[1]);
        if (bonus1 == bonus2) {
            bonus2 = 0;
        }
        // Badge values 1 to 5 load the drawable named from "drawable/badge_skill_", the class and
        // "_1" to "_5". For example, class "monk" with 2 gives badge_skill_monk_2. Any other
        // positive value shows the glow but keeps badge_empty.
        if (bonus1>0) {
            effect_badge.setVisibility(View.VISIBLE);
            if (bonus1 == 1) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_1"), null, ImageLoader.get()).into(selectedBadge);
            }
            if (bonus1 == 2) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_2"), null, ImageLoader.get()).into(selectedBadge);
            }
            if (bonus1 == 3) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_3"), null, ImageLoader.get()).into(selectedBadge);
            }
            if (bonus1 == 4) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_4"), null, ImageLoader.get()).into(selectedBadge);
            }
            if (bonus1 == 5) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_5"), null, ImageLoader.get()).into(selectedBadge);
            }

            // Barbarian maximum life is 70 with badge 4 and 60 with any other badge. In hell the
            // second slot is evaluated afterwards and its result is the one kept: badge 4 first
            // and badge 2 second gives 60. With no badge set, player_life keeps the value it had
            // before.
            if (player_class.equals("barbarian")) {
                if (bonus1 == 4) {
                    player_life = 70;
                } else {
                    player_life = 60;
                }
            }
        }

        // The second badge is shown and applied only in hell mode. In other modes bonus2 may still
        // hold a value, but the run stores extra_bonus2 as 0.
        if (mode_selected.equals("hell") && bonus2>0) {
            effect_badge2.setVisibility(View.VISIBLE);
            if (bonus2 == 1) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_1"), null, ImageLoader.get()).into(selectedBadge2);
            }
            if (bonus2 == 2) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_2"), null, ImageLoader.get()).into(selectedBadge2);
            }
            if (bonus2 == 3) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_3"), null, ImageLoader.get()).into(selectedBadge2);
            }
            if (bonus2 == 4) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_4"), null, ImageLoader.get()).into(selectedBadge2);
            }
            if (bonus2 == 5) {
                LevelTextSetter.loadByName(this, getResources(), LevelTextSetter.appendToString(new StringBuilder("drawable/badge_skill_"), player_class, "_5"), null, ImageLoader.get()).into(selectedBadge2);
            }

            if (player_class.equals("barbarian")) {
                if (bonus2 == 4) {
                    player_life = 70;
                } else {
                    player_life = 60;
                }
            }
        }

        Button btnChange = (Button) dialog.findViewById(R.id.btnChangeBadge);
        fh.setFont(btnChange);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The last argument picks the slot: true for the first badge, false for the
                // second.
                ClassFragment.showBadgeSkillDialog(ClassFragment.this, mode, mode_hell, mode_void, mode_tower, mode_tower_easy,true);
            }

        });

        Button btnChangeBadge2 = (Button) dialog.findViewById(R.id.btnChangeBadge2);
        fh.setFont(btnChangeBadge2);

        btnChangeBadge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClassFragment.showBadgeSkillDialog(ClassFragment.this, mode, mode_hell, mode_void, mode_tower, mode_tower_easy,false);
            }

        });

        if (mode_selected.equals("hell")) {
            btnChangeBadge2.setVisibility(View.VISIBLE);
        }

        Button exitButton = (Button) dialog.findViewById(R.id.btnClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing resets the selection to warrior defaults: skill "0|", 70 life and no
                // badges. The dismiss listener then runs as well.
                SoundManager.getInstance().play(R.raw.click);

                dialog.dismiss();
                clicked = false;
                player_class = "warrior";
                player_skill = "0|";
                player_life = 70;
                bonus1 =0;
                bonus2 =0;
            }
        });

        // Classic, hell and void hide the tower panel, and tower hides the classic panel, so each
        // mode shows only one of the two.
        if (mode_selected.equals("classic")) {
            class_layout.setBackgroundResource(R.drawable.select_back_classic);
            icon_mode.setImageResource(R.drawable.select_classic);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("hell")) {
            badge_area2.setVisibility(View.VISIBLE);
            class_layout.setBackgroundResource(R.drawable.select_back_hell);
            icon_mode.setImageResource(R.drawable.select_hell);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("void")) {
            class_layout.setBackgroundResource(R.drawable.select_back_void);
            icon_mode.setImageResource(R.drawable.select_void);
            tower_layout.setVisibility(View.GONE);
        }

        if (mode_selected.equals("tower")) {
            class_layout.setBackgroundResource(R.drawable.select_back_tower);
            icon_mode.setImageResource(R.drawable.select_tower);
            classic_layout.setVisibility(View.GONE);
        }

        info_mode = (TextView) dialog.findViewById(R.id.info_mode);
        fh.setFont(info_mode);

        TextView integer_number = (TextView) dialog.findViewById(R.id.integer_number);
        fh.setFont(integer_number);
        final TextView integer_number_void = integer_number;

        CustomButton next = dialog.findViewById(R.id.next);
        CustomButton prev = dialog.findViewById(R.id.prev);

        // new_mode starts at the highest unlocked difficulty of the chosen mode. 0 is shown as
        // "Normal" and n as "Inferno n".
        if (mode_selected.equals("classic")) {
            new_mode = mode;
            if (mode == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode);
            }
        }

        if (mode_selected.equals("hell")) {
            new_mode = mode_hell;
            if (mode_hell == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode_hell);
            }
        }

        if (mode_selected.equals("void")) {
            new_mode = mode_void;
            if (mode_void == 0) {
                integer_number.setText("Normal");
            } else {
                integer_number.setText("Inferno " + mode_void);
            }
        }

        // Holding the button keeps raising the difficulty until the unlocked limit is reached
        next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on a dialog that is no longer the current one are consumed and do
                // nothing.
                if (ClassFragment.getClassDialog(ClassFragment.this) != dialog) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any running repeat is cancelled before a new runnable is created, so two
                        // chains never post together. shouldIncrement is shared with prev, and
                        // clearing it ends the chain.
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        shouldIncrement = true;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ClassFragment.isModeRepeatActiveFor(ClassFragment.this, dialog, this)) {
                                    if (mode_selected.equals("hell")) {
                                        // The two tests reduce to one rule: at the unlocked cap,
                                        // step further only when isUnlockAll and
                                        // isCheckedUnlockAll are both true. For example, with cap
                                        // 3, new_mode 3, isUnlockAll true and isCheckedUnlockAll
                                        // false, the hold stops with the error toast. Once
                                        // new_mode has passed the cap, the equality test no longer
                                        // matches, so holding keeps counting up.
                                        if ((new_mode == mode_hell && !isUnlockAll) || (new_mode == mode_hell && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    } else if (mode_selected.equals("void")) {
                                        if ((new_mode == mode_void && !isUnlockAll) || (new_mode == mode_void && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    } else {
                                        if ((new_mode == mode && !isUnlockAll) || (new_mode == mode && isUnlockAll && !isCheckedUnlockAll)) {
                                            shouldIncrement = false;
                                            SoundManager.getInstance().play(R.raw.message_error);
                                            Utils.showToast(getContext(), getString(R.string.text_unlock_inferno));
                                        } else {
                                            new_mode++;
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    }

                                    ClassFragment.refreshModeText(ClassFragment.this);
                                    // The first step runs at once from handler.post on
                                    // ACTION_DOWN, and later steps run every 150 ms. A short tap
                                    // therefore moves one level, and a one-second hold moves seven
                                    // (at 0, 150, ... 900 ms).
                                    if (shouldIncrement) {
                                        handler.postDelayed(this, 150);
                                    }
                                } else if (runnable == this) {
                                    ClassFragment.cancelModeRepeat(ClassFragment.this);
                                }
                            }
                        };
                        handler.post(runnable);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        // The level changes only in the touch handler. performClick raises the
                        // standard click event, and the click listener below is empty, so no
                        // second step is added.
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        return true;
                }
                // Other actions, such as ACTION_MOVE, return false and are left to the view.
                return false;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Holding the button keeps lowering the difficulty down to Normal
        prev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same rule as for next: touches on a replaced dialog are swallowed.
                if (ClassFragment.getClassDialog(ClassFragment.this) != dialog) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        shouldIncrement = true;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ClassFragment.isModeRepeatActiveFor(ClassFragment.this, dialog, this)) {
                                    // At Normal the hold stops with an error sound and no toast,
                                    // since there is no level below 0.
                                    if (new_mode == 0) {
                                        shouldIncrement = false;
                                        SoundManager.getInstance().play(R.raw.message_error);
                                    } else {
                                        new_mode--;
                                        if (new_mode == 0) {
                                            integer_number_void.setText("Normal");
                                        } else {
                                            LevelTextSetter.appendAndSetText(new StringBuilder("Inferno "), new_mode, integer_number_void);
                                        }
                                    }

                                    ClassFragment.refreshModeText(ClassFragment.this);
                                    if (shouldIncrement) {
                                        handler.postDelayed(this, 150);
                                    }
                                } else if (runnable == this) {
                                    ClassFragment.cancelModeRepeat(ClassFragment.this);
                                }
                            }
                        };
                        handler.post(runnable);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ClassFragment.cancelModeRepeat(ClassFragment.this);
                        return true;
                }
                return false;
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView tower_number = (TextView) dialog.findViewById(R.id.tower_number);
        fh.setFont(tower_number);
        final TextView tower_text = tower_number;

        final Button switch_difficulty = (Button) dialog.findViewById(R.id.switchDifficulty);
        fh.setFont(switch_difficulty);

        // The button tag tracks the tower difficulty. "1" means Nemesis with mode_tower floors,
        // and "2" means Serenity with mode_tower_easy floors.
        if (tower_easy) {
            switch_difficulty.setBackgroundResource(R.drawable.tower_control_2_asset);
            switch_difficulty.setTag("2");
            tower_text.setText(Utils.fromHtml("Serenity " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower_easy + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
        } else {
            switch_difficulty.setBackgroundResource(R.drawable.tower_control_1_asset);
            switch_difficulty.setTag("1");
            tower_text.setText(Utils.fromHtml("Nemesis " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
        }


        setModeText();
        switch_difficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_difficulty.getTag().equals("1")) {
                    tower_easy = true;
                    switch_difficulty.setTag("2");
                    switch_difficulty.setBackgroundResource(R.drawable.tower_control_2_asset);
                    tower_text.setText(Utils.fromHtml("Serenity " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower_easy + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
                } else {
                    tower_easy = false;
                    switch_difficulty.setTag("1");
                    switch_difficulty.setBackgroundResource(R.drawable.tower_control_1_asset);
                    tower_text.setText(Utils.fromHtml("Nemesis " + getString(R.string.tournament_score) + "<br><br><font color=green>" + mode_tower + "</font> " + getString(R.string.defeat_floors).toLowerCase()));
                }

                ClassFragment.refreshModeText(ClassFragment.this);
                // The choice is committed at once. The tower start button reads "tower_easy" back
                // from preferences rather than from the field to pick the removed-skill list.
                editor.putBoolean("tower_easy", tower_easy);
                editor.commit();
            }
        });

        setModeText();

        final RelativeLayout locked_box = (RelativeLayout) dialog.findViewById(R.id.locked_box);
        final TextView unlockText = (TextView) dialog.findViewById(R.id.unlockText);
        fh.setFont(unlockText);

        Button start_button = (Button) dialog.findViewById(R.id.btnStart);
        fh.setFont(start_button);
        Button start_button2 = (Button) dialog.findViewById(R.id.btnStartTower);
        fh.setFont(start_button2);

        // Special class codes unlock through completed classes, other values through the player level
        if (class_complete == 100) {
            // Each special code requires every listed class to be completed at least once, and
            // isUnlockAll skips that requirement. A locked class hides both start panels and shows
            // locked_box.
            if ((warrior_complete == 0 || assassin_complete == 0 || paladin_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_ranger);
            }
        } else if (class_complete == 200) {
            if ((wizard_complete == 0 || necromancer_complete == 0|| shaman_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_druid);
            }
        } else if (class_complete == 300) {
            if ((ranger_complete == 0 || druid_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_engineer);
            }
        } else if (class_complete == 400) {
            if ((engineer_complete == 0 || barbarian_complete == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_pirate);
            }
        } else if (class_complete == 500) {
            if (pirate_complete == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_runemaster);
            }
        }  else if (class_complete == 600) {
            // Codes 500 and 600 share the same requirement and the same unlock text.
            if (pirate_complete == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_runemaster);
            }
        } else if (class_complete == 700) {
            // Codes 700 to 900 depend on completions recorded in void or hell rather than on
            // classic completions.
            if (runemaster_complete_void == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_warden);
            }
        } else if (class_complete == 800) {
            if (warden_complete_hell == 0 && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_cultist);
            }
        } else if (class_complete == 900) {
            if ((monk_complete_hell == 0 || cultist_complete_hell == 0) && !isUnlockAll) {
                classic_layout.setVisibility(View.GONE);
                tower_layout.setVisibility(View.GONE);
                locked_box.setVisibility(View.VISIBLE);
                unlockText.setText(R.string.text_unlock_miner);
            }
        }
        else if (!Utils.checkUnlocked(class_complete, global_level, sharedpreferences)) {
            classic_layout.setVisibility(View.GONE);
            tower_layout.setVisibility(View.GONE);
            locked_box.setVisibility(View.VISIBLE);
            unlockText.setText(getString(R.string.text_unlock_level)+" "+class_complete);
        }

        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // cancel() also dismisses the dialog, so the dismiss listener runs after this
                // handler and stops the repeat.
                dialog.cancel();

                ((MyApplication)getActivity().getApplication()).getTimerRun().startTimer(getActivity(), true, null);

                AdsOpportunity.beginRun(editor, false);
                editor.putBoolean("match_finished", false);
                editor.putBoolean("discord_prompt_current_match_counted", false);
                editor.putBoolean("canSpeedrun", true);
                editor.putInt("totalTowerFound", 1);
                editor.putInt("totalFloorClimbed", 0);
                editor.putInt("totalEnemyKilled", 0);
                editor.putInt("totalElite1Killed", 0);
                editor.putInt("totalElite2Killed", 0);
                editor.putInt("totalElite3Killed", 0);
                editor.putInt("totalElite4Killed", 0);
                editor.putInt("totalElite5Killed", 0);
                editor.putInt("totalEliteHellKilled", 0);
                editor.putInt("totalBossKilled", 0);
                editor.putInt("totalCardsPlayed", 0);
                editor.putInt("totalGoldEarned", 0);
                editor.putInt("totalGemsEarned", 0);
                // Non-tower runs always store tower_easy as false, overwriting the Serenity choice
                // committed by the switch.
                editor.putBoolean("tower_easy", false);

                editor.putBoolean("void_found",false);
                // Exactly one of the three mode flags is set to 1 for classic, hell and void. Any
                // other mode_selected leaves all three keys unchanged.
                if (mode_selected.equals("classic")) {
                    editor.putInt("void_mode", 0);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 0);
                } else if (mode_selected.equals("hell")) {
                    editor.putInt("void_mode", 0);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 1);
                } else if (mode_selected.equals("void")) {
                    editor.putInt("void_mode", 1);
                    editor.putInt("tower_mode", 0);
                    editor.putInt("hell_mode", 0);
                }

                editor.putString("tower_next_world","");
                editor.putInt("difficulty_mode", new_mode);

                setBonus(player_class,bonus1,bonus2);

                editor.putInt("extra_bonus", bonus1);

                // class_bonus is the class name followed by the badge number. For example,
                // "monk2|monk5" in hell and "monk2" otherwise; with no badge it is "monk0".
                if (mode_selected.equals("hell")) {
                    editor.putInt("extra_bonus2", bonus2);
                    editor.putString("class_bonus", player_class+bonus1+"|"+player_class+bonus2);
                } else {
                    editor.putInt("extra_bonus2", 0);
                    editor.putString("class_bonus", player_class+bonus1);
                }

                editor.putInt("high_damage", 0);
                editor.putInt("damage_taken", 0);
                editor.putInt("chest_open", 0);
                editor.putBoolean("player_skill_upgrade", false);
                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("player_secret_active", 0);
                editor.putBoolean("player_combat_idol", false);
                editor.putBoolean("player_magic_idol", false);
                editor.putInt("player_secret_key_active", 0);
                editor.putBoolean("player_secret_gem", false);
                editor.putInt("player_secret_halloween", 0);
                editor.putInt("player_secret_pumpkin", 0);
                editor.putInt("player_secret_mushroom_active", 0);
                editor.putInt("player_secret_goblin_active", 0);
                editor.putInt("player_secret_pyramid_active", 0);
                editor.putInt("player_secret_temple_active", 0);
                editor.putInt("player_secret_steam_active", 0);
                editor.putInt("player_secret_ice_active", 0);
                editor.putInt("player_secret_mine_active", 0);
                editor.putInt("player_secret_lava_active", 0);
                editor.putInt("player_secret_cave_active", 0);
                editor.putInt("player_secret_nest_active", 0);
                editor.putInt("player_secret_mausoleum_active", 0);
                editor.putInt("player_secret_sky_active", 0);
                editor.putInt("player_ambush_active", 0);
                editor.putString("player_secret_floor", "1");
                editor.putInt("player_secret_node", 100);
                editor.putString("player_secret_route","");
                editor.putString("player_secret_world", "");
                editor.putInt("player_saved_coin_secret_1",0);
                editor.putInt("player_saved_coin_secret_2",0);
                editor.putInt("player_saved_gem_secret_3",0);
                editor.putInt("player_saved_gem_secret_4",0);
                editor.putInt("player_saved_card_secret",0);
                editor.putInt("player_saved_skill_secret_1",0);
                editor.putInt("player_saved_skill_secret_2",0);
                editor.putInt("player_saved_skill_secret_3",0);
                editor.putInt("player_saved_room",1);
                editor.putInt("player_wizard_elemental", 1);

                editor.putInt("knowledge_strength", 0);
                editor.putInt("knowledge_resistance", 0);
                editor.putBoolean("bonus_strength", false);
                editor.putBoolean("bonus_resistance", false);
                editor.putBoolean("player_debuff_frail", false);
                editor.putBoolean("player_debuff_wound", false);
                editor.putBoolean("player_debuff_weak", false);
                editor.putBoolean("player_debuff_curse", false);

                editor.putBoolean("player_telescope_active", false);
                editor.putBoolean("player_miner_used", false);
                editor.putBoolean("player_applepie_used", false);

                editor.putBoolean("player_blessing_sanctuary", true);
                editor.putBoolean("player_phoenix_feather", true);
                editor.putBoolean("player_roc_feather", true);
                editor.putInt("player_strawberries_active", 0);
                editor.putString("player_encounter_enemy", "");

                editor.putString("player_saved_void_card","");
                editor.putString("player_saved_void_skill","");
                editor.putString("player_saved_void_service","");
                editor.putString("player_saved_reward_card","");
                editor.putString("player_saved_reward_card_price","");
                editor.putString("player_saved_reward_skill","");
                editor.putString("player_saved_reward_service","");
                editor.putString("player_saved_reward_service_price","");
                editor.putString("player_saved_reward_blackmarket","");
                editor.putBoolean("player_saved_reward_coin",false);

                editor.putString("player_saved_deck_order","");

                editor.putInt("saved_steal_1",-1);
                editor.putInt("saved_steal_2",-1);

                editor.putInt("deadly_notes",0);
                editor.putInt("medallion", 0);
                editor.putInt("necromancer_army",10);

                editor.putInt("miner_depth",0);
                editor.putInt("miner_rock",0);
                editor.putInt("miner_gold",0);
                editor.putInt("miner_balor",0);
                editor.putInt("engineer_saved_initial1",0);
                editor.putInt("engineer_saved_initial2",0);
                editor.putInt("engineer_saved_initial3",0);

                editor.putString("extra_elite_hell_1", "");
                editor.putString("extra_elite_hell_2", "");
                editor.putString("extra_elite_hell_3", "");

                editor.putBoolean("cultist_light", true);

                editor.putInt("enemy_intent_seed", 0);

                // Runemaster starts all four runes at level "2" when badge 3 is in an active slot,
                // otherwise at "1". In hell either slot counts; elsewhere only the first does.
                // Other classes leave the lvl_rune keys untouched.
                if (player_class.equals("runemaster")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 3 || bonus2 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    } else {
                        if (bonus1 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    }
                }

                editor.putInt("player_saved_chest", 0);
                editor.putBoolean("player_opened_chest", false);
                editor.putInt("player_saved_coin_base",0);
                editor.putInt("player_saved_gem_base",0);
                editor.putInt("player_saved_card_base",0);
                editor.putInt("player_saved_coin_chest",0);
                editor.putInt("player_saved_gem_chest",0);
                editor.putInt("player_saved_card_chest",0);
                editor.putInt("player_saved_skill_chest",0);

                editor.putString("player_skill", player_skill);
                editor.putString("player_class", player_class);

                // Starting gold grows with the difficulty (capped at 100), none in hell mode
                int player_coin=0;
                if (!mode_selected.equals("hell")) {
                    // For example, Inferno 7 gives 70 coins, Inferno 12 gives 120 and is capped to
                    // 100, and Normal gives 0.
                    player_coin = new_mode * 10;
                    if (player_coin>100) {
                        player_coin = 100;
                    }
                }

                editor.putInt("player_coin", player_coin);
                editor.putInt("player_gem", 0);
                editor.putInt("player_maxlife", player_life);
                editor.putInt("player_life", player_life);
                editor.putInt("player_mana", 3);
                editor.putInt("player_maxmana", 3);
                editor.putInt("player_strength", 0);
                editor.putInt("player_resistance", 0);
                editor.putInt("player_quest_kill_3", 0);
                editor.putInt("player_quest_kill_6", 0);
                editor.putInt("player_quest_magic_30", 0);
                editor.putInt("player_quest_magic_50", 0);
                editor.putInt("player_quest_burn_50", 0);
                editor.putInt("player_quest_burn_100", 0);
                editor.putInt("player_quest_burn_200", 0);
                editor.putInt("player_quest_poison_100", 0);
                editor.putInt("player_quest_poison_200", 0);
                editor.putInt("player_quest_shield_100", 0);
                editor.putInt("player_quest_shield_200", 0);
                editor.putInt("player_quest_strength_30", 0);
                editor.putInt("player_quest_resistance_30", 0);
                editor.putInt("player_quest_fairy_30", 0);
                editor.putInt("player_quest_beastman_30", 0);
                editor.putInt("player_quest_mana_30", 0);
                editor.putInt("player_quest_blood_50", 0);
                editor.putInt("player_quest_spirit_combat_20", 0);
                editor.putInt("player_quest_spirit_magic_20", 0);
                editor.putInt("player_quest_spirit_defense_20", 0);
                editor.putInt("player_quest_space_commander", 0);
                editor.putInt("player_quest_parrot_trainer", 0);

                editor.putInt("player_quest_full_party_fox", 0);
                editor.putInt("player_quest_full_party_bird", 0);
                editor.putInt("player_quest_full_party_cat", 0);

                editor.putInt("remove_service_count", 1);
                editor.putInt("food_service_count", 1);
                editor.putInt("upgrade_service_count", 0);
                editor.putInt("paladin_upgrade_heal_count", 0);
                editor.putInt("increase_druid_count", 0);
                editor.putString("player_skill_upgrade_monk","");
                // Void runs get the void starting deck and begin with seven skill ids already
                // removed. The list ends with "|".
                if (mode_selected.equals("void")) {
                    editor.putString("player_deck", ClassFragment.createStartingDeck(ClassFragment.this, true));
                    editor.putString("player_removed_skill","9|12|26|30|63|129|134|");
                } else {
                    editor.putString("player_deck", ClassFragment.createStartingDeck(ClassFragment.this, false));
                    editor.putString("player_removed_skill","");
                }

                // These monk writes must stay after the defaults above. The editor keeps the last
                // value put for a key, so moving them earlier would let player_skill_upgrade false
                // and upgrade_service_count 0 win.
                if (player_class.equals("monk")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 1 || bonus2 == 1) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    } else {
                        if (bonus1 == 1 ) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    }
                }

                editor.putBoolean("monk_trained",false);
                editor.putInt("tower_bonus", 0);
                editor.putInt("tower_merchant_blessing_1", 0);
                editor.putInt("tower_merchant_blessing_2", 0);
                editor.putInt("player_map", 0);
                editor.putString("saved_world_map", "");
                if (mode_selected.equals("void")) {
                    editor.putString("player_world", "void1");
                } else {
                    // Level 1 players always start in the forest. At other levels a non-zero roll
                    // picks the swamp.
                    if (Utils.randomBetween(0, 1) != 0 && global_level != 1) {
                        editor.putString("player_world", "swamp");
                    } else {
                        editor.putString("player_world", "forest");
                    }
                }
                editor.putString("player_floor", "1");
                editor.putInt("player_node", 100);
                editor.putString("player_route","");
                editor.putBoolean("is_endless_mode", false);
                // commit() writes synchronously, so every key above is stored before the next
                // activity starts and reads them.
                editor.commit();
                GameMilestones.runStarted(requireContext(), false);
                SoundManager.getInstance().play(R.raw.sword);

                final Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                getActivity().finish();
                startActivity(intent);
                // A failing transition override is ignored, so it cannot stop the run from
                // starting.
                try {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }

            }
        });

        start_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();

                ((MyApplication)getActivity().getApplication()).getTimerRun().startTimer(getActivity(), true, null);

                AdsOpportunity.beginRun(editor, false);
                editor.putBoolean("match_finished", false);
                editor.putBoolean("discord_prompt_current_match_counted", false);
                editor.putBoolean("canSpeedrun", true);
                // Only the tower start sets canLeaderboard here.
                editor.putBoolean("canLeaderboard", true);
                editor.putInt("totalTowerFound", 1);
                editor.putInt("totalFloorClimbed", 0);
                editor.putInt("totalEliteHellKilled", 0);
                editor.putInt("totalEnemyKilled", 0);
                editor.putInt("totalElite1Killed", 0);
                editor.putInt("totalElite2Killed", 0);
                editor.putInt("totalElite3Killed", 0);
                editor.putInt("totalElite4Killed", 0);
                editor.putInt("totalElite5Killed", 0);
                editor.putInt("totalBossKilled", 0);
                editor.putInt("totalCardsPlayed", 0);
                editor.putInt("totalGoldEarned", 0);
                editor.putInt("totalGemsEarned", 0);

                editor.putBoolean("void_found",false);

                editor.putInt("void_mode", 0);
                editor.putInt("tower_mode", 1);
                editor.putInt("hell_mode", 0);

                editor.putString("tower_next_world","");
                // Twelve malus slots, all starting at 0, each followed by "|".
                editor.putString("player_malus","0|0|0|0|0|0|0|0|0|0|0|0|");
                editor.putString("towersToPickNext", "");

                editor.putInt("tower_oblivion", 0);
                editor.putInt("tower_next_malus", 0);
                editor.putBoolean("malus_active",false);

                editor.putInt("difficulty_mode", new_mode);

                // Tower runs keep only the first badge. extra_bonus2 is 0, and class_bonus holds a
                // single entry such as "monk2".
                setBonus(player_class,bonus1,bonus2);

                editor.putInt("extra_bonus", bonus1);
                editor.putInt("extra_bonus2", 0);
                editor.putString("class_bonus", player_class+bonus1);

                editor.putInt("permanent_strength", 0);
                editor.putInt("permanent_resistance", 0);
                editor.putInt("permanent_armored", 0);
                editor.putInt("permanent_thorns", 0);
                editor.putInt("high_damage", 0);
                editor.putInt("damage_taken", 0);
                editor.putInt("chest_open", 0);

                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("player_secret_active", 0);
                editor.putBoolean("player_combat_idol", false);
                editor.putBoolean("player_magic_idol", false);
                editor.putInt("player_secret_key_active", 0);
                editor.putBoolean("player_secret_gem", false);
                editor.putInt("player_secret_halloween", 0);
                editor.putInt("player_secret_pumpkin", 0);
                editor.putInt("player_secret_mushroom_active", 0);
                editor.putInt("player_secret_goblin_active", 0);
                editor.putInt("player_secret_pyramid_active", 0);
                editor.putInt("player_secret_temple_active", 0);
                editor.putInt("player_secret_steam_active", 0);
                editor.putInt("player_secret_ice_active", 0);
                editor.putInt("player_secret_mine_active", 0);
                editor.putInt("player_secret_lava_active", 0);
                editor.putInt("player_secret_cave_active", 0);
                editor.putInt("player_secret_nest_active", 0);
                editor.putInt("player_secret_mausoleum_active", 0);
                editor.putInt("player_secret_sky_active", 0);
                editor.putInt("player_ambush_active", 0);
                editor.putString("player_secret_floor", "1");
                editor.putInt("player_secret_node", 100);
                editor.putString("player_secret_route","");
                editor.putString("player_secret_world", "");
                editor.putInt("player_saved_coin_secret_1",0);
                editor.putInt("player_saved_coin_secret_2",0);
                editor.putInt("player_saved_gem_secret_3",0);
                editor.putInt("player_saved_gem_secret_4",0);
                editor.putInt("player_saved_card_secret",0);
                editor.putInt("player_saved_skill_secret_1",0);
                editor.putInt("player_saved_skill_secret_2",0);
                editor.putInt("player_saved_skill_secret_3",0);
                editor.putInt("player_saved_room",1);
                editor.putInt("player_wizard_elemental", 1);

                editor.putInt("knowledge_strength", 0);
                editor.putInt("knowledge_resistance", 0);
                editor.putBoolean("bonus_strength", false);
                editor.putBoolean("bonus_resistance", false);
                editor.putBoolean("player_debuff_frail", false);
                editor.putBoolean("player_debuff_wound", false);
                editor.putBoolean("player_debuff_weak", false);
                editor.putBoolean("player_debuff_curse", false);

                editor.putBoolean("player_telescope_active", false);
                editor.putBoolean("player_miner_used", false);
                editor.putBoolean("player_applepie_used", false);

                editor.putBoolean("player_blessing_sanctuary", true);
                editor.putBoolean("player_phoenix_feather", true);
                editor.putBoolean("player_roc_feather", true);
                editor.putInt("player_strawberries_active", 0);
                editor.putString("player_encounter_enemy", "");

                editor.putString("player_saved_void_card","");
                editor.putString("player_saved_void_skill","");
                editor.putString("player_saved_void_service","");
                editor.putString("player_saved_reward_card","");
                editor.putString("player_saved_reward_card_price","");
                editor.putString("player_saved_reward_skill","");
                editor.putString("player_saved_reward_service","");
                editor.putString("player_saved_reward_service_price","");
                editor.putString("player_saved_reward_blackmarket","");
                editor.putBoolean("player_saved_reward_coin",false);

                editor.putString("player_saved_deck_order","");

                editor.putInt("saved_steal_1",-1);
                editor.putInt("saved_steal_2",-1);

                editor.putInt("deadly_notes",0);
                editor.putInt("medallion", 0);
                editor.putInt("necromancer_army",10);

                editor.putInt("miner_depth",0);
                editor.putInt("miner_rock",0);
                editor.putInt("miner_gold",0);
                editor.putInt("miner_balor",0);
                editor.putInt("engineer_saved_initial1",0);
                editor.putInt("engineer_saved_initial2",0);
                editor.putInt("engineer_saved_initial3",0);

                editor.putBoolean("cultist_light", true);

                editor.putInt("enemy_intent_seed", 0);

                if (player_class.equals("runemaster")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 3 || bonus2 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    } else {
                        if (bonus1 == 3) {
                            editor.putString("lvl_rune_1", "2");
                            editor.putString("lvl_rune_2", "2");
                            editor.putString("lvl_rune_3", "2");
                            editor.putString("lvl_rune_4", "2");
                        } else {
                            editor.putString("lvl_rune_1", "1");
                            editor.putString("lvl_rune_2", "1");
                            editor.putString("lvl_rune_3", "1");
                            editor.putString("lvl_rune_4", "1");
                        }
                    }
                }

                editor.putInt("player_saved_chest", 0);
                editor.putBoolean("player_opened_chest", false);
                editor.putInt("player_saved_coin_base",0);
                editor.putInt("player_saved_gem_base",0);
                editor.putInt("player_saved_card_base",0);
                editor.putInt("player_saved_coin_chest",0);
                editor.putInt("player_saved_gem_chest",0);
                editor.putInt("player_saved_card_chest",0);
                editor.putInt("player_saved_skill_chest",0);

                // Tower runs always use the non-void starting deck.
                editor.putString("player_deck", ClassFragment.createStartingDeck(ClassFragment.this, false));

                editor.putBoolean("player_skill_upgrade", false);
                editor.putBoolean("player_exchange", false);
                editor.putBoolean("player_mystery_box", false);
                editor.putInt("upgrade_service_count", 0);
                editor.putInt("paladin_upgrade_heal_count", 0);
                editor.putInt("increase_druid_count", 0);
                editor.putString("player_skill_upgrade_monk","");
                // Serenity removes six skill ids and Nemesis removes ten. Both lists end with "|",
                // like the void list.
                if (sharedpreferences.getBoolean("tower_easy",false)) {
                    editor.putString("player_removed_skill","26|28|29|30|63|129|");
                } else {
                    editor.putString("player_removed_skill","26|28|29|30|60|61|62|63|112|129|");
                }

                // Same ordering rule as in the other start: the monk upgrade must follow the reset
                // of player_skill_upgrade and upgrade_service_count just above.
                if (player_class.equals("monk")) {
                    if (mode_selected.equals("hell")) {
                        if (bonus1 == 1 || bonus2 == 1) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    } else {
                        if (bonus1 == 1 ) {
                            editor.putBoolean("player_skill_upgrade", true);
                            editor.putInt("upgrade_service_count", 1);
                            editor.putString("player_skill_upgrade_monk","upgrade_skill_monk_2");
                        }
                    }
                }

                editor.putBoolean("monk_trained",false);

                editor.putString("player_skill", player_skill);
                editor.putString("player_class", player_class);
                // Tower runs start with a fixed 300 coins and 20 gems, whatever the difficulty.
                editor.putInt("player_coin", 300);
                editor.putInt("player_gem", 20);
                editor.putInt("player_maxlife", player_life);
                editor.putInt("player_life", player_life);
                editor.putInt("player_mana", 3);
                editor.putInt("player_maxmana", 3);
                editor.putInt("player_strength", 0);
                editor.putInt("player_resistance", 0);
                editor.putInt("player_quest_kill_3", 0);
                editor.putInt("player_quest_kill_6", 0);
                editor.putInt("player_quest_magic_30", 0);
                editor.putInt("player_quest_magic_50", 0);
                editor.putInt("player_quest_burn_50", 0);
                editor.putInt("player_quest_burn_100", 0);
                editor.putInt("player_quest_burn_200", 0);
                editor.putInt("player_quest_poison_100", 0);
                editor.putInt("player_quest_poison_200", 0);
                editor.putInt("player_quest_shield_100", 0);
                editor.putInt("player_quest_shield_200", 0);
                editor.putInt("player_quest_strength_30", 0);
                editor.putInt("player_quest_resistance_30", 0);
                editor.putInt("player_quest_fairy_30", 0);
                editor.putInt("player_quest_beastman_30", 0);
                editor.putInt("player_quest_mana_30", 0);
                editor.putInt("player_quest_blood_50", 0);
                editor.putInt("player_quest_spirit_combat_20", 0);
                editor.putInt("player_quest_spirit_magic_20", 0);
                editor.putInt("player_quest_spirit_defense_20", 0);
                editor.putInt("player_quest_space_commander", 0);
                editor.putInt("player_quest_parrot_trainer", 0);
                editor.putInt("player_quest_full_party_fox", 0);
                editor.putInt("player_quest_full_party_bird", 0);
                editor.putInt("player_quest_full_party_cat", 0);

                editor.putInt("remove_service_count", 1);
                editor.putInt("food_service_count", 1);
                editor.putInt("tower_bonus", 0);
                editor.putInt("tower_merchant_blessing_1", 0);
                editor.putInt("tower_merchant_blessing_2", 0);
                editor.putInt("player_map", 0);
                editor.putString("player_world", "tower");
                editor.putString("player_floor", "1");
                editor.putInt("player_node", 100);
                editor.putString("player_route","");
                editor.putBoolean("is_endless_mode", false);
                editor.commit();
                GameMilestones.runStarted(requireContext(), false);
                SoundManager.getInstance().play(R.raw.sword);

                final Intent intent = new Intent(getActivity(), BuchheimWalkerActivity.class);
                getActivity().finish();
                startActivity(intent);
                try {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                }

            }
        });

        // Runs for close, start and replacement alike, since cancel() and dismiss() both end here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // The dismiss callback is delivered through a posted message after dismiss() or
                // cancel() returns. By then showClassDialog may already have stored a newer
                // dialog, so returning here stops a replaced dialog from cancelling the repeat and
                // resetting the state of the dialog now on screen.
                if (ClassFragment.getClassDialog(ClassFragment.this) != dialog) {
                    return;
                }
                ClassFragment.cancelModeRepeat(ClassFragment.this);
                ClassFragment.setClassDialog(ClassFragment.this);
                ClassFragment.setInfoMode(ClassFragment.this);
                // clicked is cleared here as well as in the close button, so it is false after any
                // dismissal of the current dialog, including a start.
                clicked=false;
            }
        });

        dialog.show();
    }
}
