package it.talnovio.heroesadventurecard.Activities;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;
import java.util.ArrayList;
import unnamed.AchievementService;
import unnamed.FlexItemLayoutParams;

/*
 * This file shows one section of the GameActivity class: the code that fills the
 * skill row of the game screen with icons, their click dialogs and the hidden-item markers.
 * The helper methods used here (getViewDialog, getEditor, getPlayer, getPlayerWorld,
 * callHorizontalVerticalSkillLayout, createIconSkills, createIconBonusClassSkill) and the
 * fields used but not declared below (sigils, medallion and most skill_* flags) are
 * declared in other sections of the class.
 */
public class GameActivity extends AppCompatActivity implements View.OnDragListener {
    private int tower_mode;
    private boolean isSkillOpen;
    private TextView textViewAntimonsterMine, textViewIceBlock, textViewStoneBlock, textViewInvisibilityPotion, textViewDeathDiary;
    private TextView textViewPhoenix, textViewRoc, textViewWaterGeyser, textViewEarthTrap, textViewSanctuary;
    private TextView textViewLure, textViewMeteor, textViewElectrostatic, textViewShell, textViewPerfectCrystal, textViewRingInvisibility;
    private TextView textViewSapphireMedallion, textViewFreezingShot, textViewExplosiveShot, textViewBookMagic, textViewKnowledgeResistance, textViewKnowledgeStrength;
    private TextView textViewKunai, textViewShuriken;
    private TextView textViewWizard, textViewShaman, textViewPirate, textViewPirate_1, textViewMiner, textViewSecondaryMiner, textViewNecromancer, textViewMonk, textViewDruid, textViewCultist, textViewWarden;
    private TextView textViewRunemaster_1, textViewRunemaster_2, textViewRunemaster_3, textViewRunemaster_4;
    private TextView textViewBrightStar;
    private TextView textViewTower;
    RelativeLayout skillLayout;
    HorizontalScrollView scrollSkillLayout;
    FlexboxLayout skillLayoutFlexbox;
    FlexItemLayoutParams skillLayoutParamsFlexbox;
    ImageButton openSkillBtn;
    private FontHelper fh;
    /**
     * player_skill holds pipe-separated indices into globalSkillList, such as "3|17|42", and must
     * not be null when populateSkill runs.
     */
    private String player_skill, player_world;
    private int malusCounter = 0, malusValue = 0;
    private boolean malusActive = false;
    /**
     * This is an object type, so it is null until assigned, and populateSkill unboxes it.
     */
    private Boolean is_tournament;
    private int player_dungeon_rules = 0;
    private int hell_mode;
    private int knowledge_strength = 0, knowledge_resistance = 0;
    private int deadly_notes;
    private Player player = new Player();
    /**
     * populateSkill resolves the numbers in player_skill against globalSkillList and appends the
     * matching Skill objects to skillArrayList in list order.
     */
    private ArrayList<Skill> globalSkillList = new ArrayList<>();
    private ArrayList<Skill> skillArrayList = new ArrayList<>();
    /**
     * These start as true, which makes the three one-time items show their normal image rather
     * than the "_used" one.
     */
    private boolean player_blessing_sanctuary = true, player_phoenix_feather = true, player_roc_feather = true;
    private int tower_merchant_blessing = 0;
    private boolean player_combat_idol = false, player_magic_idol = false, player_secret_gem = false;
    private int player_secret_pumpkin = 0;
    /**
     * Starting values shown by the miner icons: depth 0 and cost 10.
     */
    private int currentDepth = 0, currentCost = 10;
    private int brightness = 0;
    private boolean skill_warrior = false, skill_assassin = false, skill_paladin = false, skill_wizard = false, skill_necromancer = false, skill_shaman = false,
            skill_monk = false, skill_miner = false, skill_druid = false, skill_warden = false, skill_cultist = false, skill_pirate = false, skill_runemaster = false, skill_engineer = false, skill_barbarian = false, skill_ranger = false;
    private boolean skill_diamond_shield = false, skill_tower_shield = false, skill_golden_shield = false, skill_heavy_helmet = false, skill_heavy_armor = false, skill_heavy_shield = false, skill_knowledge_of_strength = false, skill_knowledge_of_resistance = false;
    private boolean skill_spiked_armor, skill_spiked_shield, skill_spiked_gloves, skill_ball_chain, skill_leather_helmet, skill_leather_boots;
    private boolean skill_toxic_wall, skill_burning_wall, skill_shadow_wall, skill_frost_nova, skill_chain_lightning, skill_bones_armor, skill_living_mana, skill_master_toxins, skill_vampiric_dagger, skill_bounty_hunter, skill_soul_drain;
    private boolean skill_explosive_enemies, skill_toxic_strike, skill_burning_strike, skill_weakening_strike, skill_earth_strike, skill_thunder_strike, skill_growth_blessing, skill_potion_maker, skill_kraken_tentacle;

    /**
     * Builds the skill row from player_skill, a pipe-separated list of indices into
     * globalSkillList. It adds mode and tower status icons, one or more icons per owned skill, and
     * then the hidden-item markers. Besides creating views, it sets the skill_* flags, raises
     * sigils, resets malusCounter and adds mana bonuses to player. Nothing here clears the flexbox
     * or undoes earlier bonuses, so each call adds icons, mana and sigil counts again.
     */
    public void populateSkill() {
        Log.d("CARDS", "skill: " + player_skill);
        // player_skill must not be null here, because split is called before the empty check
        // below. The pipe is escaped because split takes a regular expression. Trailing empty
        // entries are dropped, so "3|7|" gives two entries. An empty entry in the middle, as in
        // "3||7", survives and fails to parse in the loop.
        String[] allskill = player_skill.split("\\|");
        openSkillBtn = findViewById(R.id.openSkillBtn);
        skillLayout = findViewById(R.id.layoutSkill);
        skillLayoutFlexbox = findViewById(R.id.flexbox_skill_layout);
        scrollSkillLayout = findViewById(R.id.scroll_skill_layout);
        // A single LayoutParams instance is shared by every icon added in this method, so changing
        // it later changes the layout of all of them. A flexGrow of 0 keeps each icon at its own
        // size instead of stretching it along the row. The only margin is 4 on the left side.
        skillLayoutParamsFlexbox = new FlexItemLayoutParams();
        skillLayoutParamsFlexbox.flexGrow = 0.0f;
        skillLayoutParamsFlexbox.setMargins(4, 0, 0, 0);
        // setOnClickListener replaces any earlier listener, so repeated calls of populateSkill do
        // not stack handlers on the button.
        openSkillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHorizontalVerticalSkillLayout(GameActivity.this);
            }
        });
        // When the skill row was left open, the flexbox is moved out of the horizontal scroll view
        // and placed directly in skillLayout. It must leave its old parent first, because Android
        // throws IllegalStateException when addView receives a view that still has a parent. Only
        // after that is the scroll view itself removed from skillLayout.
        if (isSkillOpen) {
            scrollSkillLayout.removeView(skillLayoutFlexbox);
            skillLayout.addView(skillLayoutFlexbox);
            skillLayout.removeView(scrollSkillLayout);
            isSkillOpen = true;
            openSkillBtn.setImageResource(android.R.drawable.arrow_up_float);
            skillLayoutFlexbox.setBackgroundResource(R.drawable.bg_color);
        }
        // An empty player_skill must skip this whole block. "".split("\\|") yields one empty
        // string, and Integer.parseInt("") below would throw NumberFormatException. Because of
        // this guard, the hell mode, tournament, tower, oblivion and blessing icons also appear
        // only when the player owns at least one skill. The hidden-item markers after the block do
        // not depend on it.
        if (!"".equals(player_skill)) {
            if (hell_mode == 1) {
                TextView skill_hell_mode = new TextView(this);
                skill_hell_mode.setLayoutParams(skillLayoutParamsFlexbox);
                // getIdentifier with a "type/name" string and a null type looks the drawable up by
                // name at run time. A result of 0 means no such resource, in which case no icon is
                // drawn. Every icon in this method uses the same lookup.
                skill_hell_mode.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/icon_hell_mode", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_hell_mode);
                skill_hell_mode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), false, null, "hell_mode");
                    }
                });
            }
            // is_tournament is a Boolean object that is unboxed here and again after the skill
            // block. It must be assigned before this method runs, or the unboxing throws
            // NullPointerException.
            if (is_tournament) {
                TextView skill_tournament_rules = new TextView(this);
                skill_tournament_rules.setLayoutParams(skillLayoutParamsFlexbox);
                skill_tournament_rules.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/potion_icon_asset_small", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_tournament_rules);
                // The dialog key carries the rule number, so rules 2 gives "tournament_rules_2".
                // It is fixed when the icon is built, so a later change of player_dungeon_rules
                // keeps the old key until the row is rebuilt.
                final String status = "tournament_rules_" + player_dungeon_rules;
                skill_tournament_rules.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), false, null, status);
                    }
                });
            }
            // The tower malus icon needs tower mode and an active malus, and it is shown in every
            // world except the tower itself. player_world must not be null, since equals is called
            // on it here and in the sigil checks.
            if (tower_mode == 1&&malusActive&&!player_world.equals("tower")) {
                textViewTower = new TextView(this);
                fh.setFont(textViewTower);
                textViewTower.setTextColor(Color.WHITE);
                textViewTower.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                if (player_world.equals("forest")) {
                    // Forest, desert and volcano start the counter at malusValue, while swamp and
                    // runic dungeon start it at 1. For example, a malusValue of 3 in the desert
                    // shows "3". Any other world shows no number and leaves malusCounter as it
                    // was. Each build of the row resets the counter this way.
                    malusCounter = malusValue;
                    textViewTower.setText(String.valueOf(malusCounter));
                } else if (player_world.equals("swamp")) {
                    malusCounter = 1;
                    textViewTower.setText(String.valueOf(malusCounter));
                } else if (player_world.equals("runicdungeon")) {
                    malusCounter = 1;
                    textViewTower.setText(String.valueOf(malusCounter));
                } else if (player_world.equals("desert")) {
                    malusCounter = malusValue;
                    textViewTower.setText(String.valueOf(malusCounter));
                } else if (player_world.equals("volcano")) {
                    malusCounter = malusValue;
                    textViewTower.setText(String.valueOf(malusCounter));
                } else {
                    textViewTower.setText("");
                }
                textViewTower.setLayoutParams(skillLayoutParamsFlexbox);
                // The drawable name follows the world, for example "skill_tower_swamp". If no
                // drawable of that name exists, getIdentifier returns 0 and the view shows no
                // icon.
                textViewTower.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_tower_" + player_world, null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(textViewTower);
                textViewTower.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog key is computed when the icon is clicked, from
                        // getPlayerWorld, not from the player_world value used to build the icon.
                        getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), false, null, "tower_" + getPlayerWorld(GameActivity.this));
                    }
                });
            }
            // Unlike the tower icon, the oblivion icon has no world check. It therefore also shows
            // in the tower world whenever the oblivion level is above 0.
            if (tower_mode == 1&&malusActive&&player.oblivion_level>0) {
                TextView skill_oblivion = new TextView(this);
                skill_oblivion.setLayoutParams(skillLayoutParamsFlexbox);
                skill_oblivion.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_tower_oblivion", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_oblivion);
                skill_oblivion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), false, null, "oblivion");
                    }
                });
            }
            // This icon needs tower mode and a blessing value of exactly 1, but not an active
            // malus.
            if (tower_mode == 1 && tower_merchant_blessing == 1) {
                TextView skill_tower_blessing = new TextView(this);
                skill_tower_blessing.setLayoutParams(skillLayoutParamsFlexbox);
                skill_tower_blessing.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/icon_blessing_2", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_tower_blessing);
                skill_tower_blessing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), false, null, "text_merchant_free_revive_text");
                    }
                });
            }
            for (int i = 0; i < allskill.length; i++) {
                // Every entry must be a decimal index into globalSkillList. A non-numeric entry
                // throws NumberFormatException and an index outside the list throws
                // IndexOutOfBoundsException; either aborts the rest of the row. The variable is
                // final so the click listeners created in this iteration capture this iteration's
                // skill, not a later one.
                final Skill mySkill = globalSkillList.get(Integer.parseInt(allskill[i]));
                // skillArrayList is only appended to here, never cleared. A second call of
                // populateSkill lists every skill twice, and a duplicate index in player_skill
                // adds the same Skill object twice.
                skillArrayList.add(mySkill);
                // Class skills are recognised by their text key, while the item skills further
                // down are matched by their display name. A change to either string in
                // globalSkillList sends that skill into the final branch, where it only gets a
                // plain icon.
                if (mySkill.text.equals("skill_warrior")) {
                    skill_warrior = true;
                    // From this declaration to the end of the branch, skill_warrior names this
                    // local TextView and hides the boolean field of the same name. That is why the
                    // flag has to be set on the line before. The assassin, paladin, engineer and
                    // barbarian branches follow the same pattern.
                    TextView skill_warrior = new TextView(this);
                    skill_warrior.setLayoutParams(skillLayoutParamsFlexbox);
                    skill_warrior.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(skill_warrior);
                    skill_warrior.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    // Icons appear in the flexbox in the order they are added. Calling
                    // createIconBonusClassSkill here places whatever it adds between the class
                    // icon and its upgrade icon, so moving the call changes the order of the row.
                    createIconBonusClassSkill();
                    // The upgrade view is always created, but it is only attached to the row and
                    // given a click listener when the player has the skill upgrade.
                    TextView skill_warrior_upgrade = new TextView(this);
                    skill_warrior_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_warrior_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_warrior_upgrade);
                        skill_warrior_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_assassin")) {
                    skill_assassin = true;
                    TextView skill_assassin = new TextView(this);
                    skill_assassin.setLayoutParams(skillLayoutParamsFlexbox);
                    skill_assassin.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(skill_assassin);
                    skill_assassin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_assassin_upgrade = new TextView(this);
                    skill_assassin_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_assassin_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_assassin_upgrade);
                        skill_assassin_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_paladin")) {
                    skill_paladin = true;
                    TextView skill_paladin = new TextView(this);
                    skill_paladin.setLayoutParams(skillLayoutParamsFlexbox);
                    skill_paladin.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(skill_paladin);                    skill_paladin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_paladin_upgrade = new TextView(this);
                    skill_paladin_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_paladin_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_paladin_upgrade);
                        skill_paladin_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_monk")) {
                    skill_monk = true;
                    // This view is kept in a field, unlike the warrior icon, so the counter shown
                    // next to the icon can be updated after this method returns. It starts at "0".
                    textViewMonk = new TextView(this);
                    fh.setFont(textViewMonk);
                    textViewMonk.setTextColor(Color.WHITE);
                    textViewMonk.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewMonk.setText("0");
                    textViewMonk.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewMonk.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewMonk);
                    textViewMonk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    // The monk upgrade icon shows upgrade_service_count as its number. Its
                    // drawable name comes from player.player_skill_upgrade_monk rather than from
                    // the skill image.
                    TextView piety = new TextView(this);
                    piety.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        fh.setFont(piety);
                        piety.setTextColor(Color.WHITE);
                        piety.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                        piety.setText(String.valueOf(player.upgrade_service_count));
                        piety.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + player.player_skill_upgrade_monk, null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(piety);
                        piety.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_necromancer")) {
                    skill_necromancer = true;
                    textViewNecromancer = new TextView(this);
                    fh.setFont(textViewNecromancer);
                    textViewNecromancer.setTextColor(Color.WHITE);
                    textViewNecromancer.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewNecromancer.setText("0");
                    textViewNecromancer.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewNecromancer.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewNecromancer);
                    textViewNecromancer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_necromancer_upgrade = new TextView(this);
                    skill_necromancer_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_necromancer_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_necromancer_upgrade);
                        skill_necromancer_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_ranger")) {
                    skill_ranger = true;
                    // The ranger has a single icon whose drawable depends on the upgrade. With the
                    // upgrade, the name is "ranger_upgrade_" plus upgrade_service_count, so a
                    // count of 2 gives "ranger_upgrade_2". Without it, the skill's own image is
                    // used. Its click always opens the base dialog, never the "upgrade" one.
                    TextView skill_ranger_upgrade = new TextView(this);
                    skill_ranger_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_ranger_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/ranger_upgrade_" + player.upgrade_service_count, null, getPackageName()), 0, 0, 0);
                    } else {
                        skill_ranger_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    }
                    skillLayoutFlexbox.addView(skill_ranger_upgrade);
                    skill_ranger_upgrade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                } else if (mySkill.text.equals("skill_engineer")) {
                    skill_engineer = true;
                    TextView skill_engineer = new TextView(this);
                    skill_engineer.setLayoutParams(skillLayoutParamsFlexbox);
                    skill_engineer.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(skill_engineer);
                    skill_engineer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_engineer_upgrade = new TextView(this);
                    skill_engineer_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_engineer_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_engineer_upgrade);
                        skill_engineer_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_barbarian")) {
                    skill_barbarian = true;
                    TextView skill_barbarian = new TextView(this);
                    skill_barbarian.setLayoutParams(skillLayoutParamsFlexbox);
                    skill_barbarian.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(skill_barbarian);
                    skill_barbarian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_barbarian_upgrade = new TextView(this);
                    skill_barbarian_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_barbarian_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_barbarian_upgrade);
                        skill_barbarian_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_cultist")) {
                    skill_cultist = true;
                    textViewCultist = new TextView(this);
                    fh.setFont(textViewCultist);
                    textViewCultist.setTextColor(Color.WHITE);
                    textViewCultist.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    // Unlike the other class counters, the cultist icon gets no starting text.
                    textViewCultist.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    textViewCultist.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewCultist);
                    textViewCultist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_cultist_upgrade = new TextView(this);
                    skill_cultist_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_cultist_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_cultist_upgrade);
                        skill_cultist_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_warden")) {
                    skill_warden = true;
                    textViewWarden = new TextView(this);
                    fh.setFont(textViewWarden);
                    textViewWarden.setTextColor(Color.WHITE);
                    textViewWarden.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewWarden.setText("0");
                    textViewWarden.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewWarden.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewWarden);
                    textViewWarden.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_warden_upgrade = new TextView(this);
                    skill_warden_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_warden_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_warden_upgrade);
                        skill_warden_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_shaman")) {
                    skill_shaman = true;
                    textViewShaman = new TextView(this);
                    fh.setFont(textViewShaman);
                    textViewShaman.setTextColor(Color.WHITE);
                    textViewShaman.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    // The shaman counter starts at 1 rather than 0.
                    textViewShaman.setText("1");
                    textViewShaman.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewShaman.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewShaman);
                    textViewShaman.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_shaman_upgrade = new TextView(this);
                    skill_shaman_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_shaman_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_shaman_upgrade);
                        skill_shaman_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_miner")) {
                    skill_miner = true;
                    textViewMiner = new TextView(this);
                    fh.setFont(textViewMiner);
                    textViewMiner.setTextColor(Color.WHITE);
                    textViewMiner.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    // The miner icon shows currentDepth, which starts at 0.
                    textViewMiner.setText(String.valueOf(currentDepth));
                    textViewMiner.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewMiner.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewMiner);
                    textViewMiner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    // This view is assigned to the field even without the upgrade, so
                    // textViewSecondaryMiner is not null once a miner is loaded. It is only added
                    // to the row, showing currentCost (10 at start), when the player has the
                    // upgrade.
                    textViewSecondaryMiner = new TextView(this);
                    textViewSecondaryMiner.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        fh.setFont(textViewSecondaryMiner);
                        textViewSecondaryMiner.setTextColor(Color.WHITE);
                        textViewSecondaryMiner.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                        textViewSecondaryMiner.setText(String.valueOf(currentCost));
                        textViewSecondaryMiner.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(textViewSecondaryMiner);
                        textViewSecondaryMiner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_druid")) {
                    skill_druid = true;
                    textViewDruid = new TextView(this);
                    fh.setFont(textViewDruid);
                    textViewDruid.setTextColor(Color.WHITE);
                    textViewDruid.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewDruid.setText("0");
                    textViewDruid.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewDruid.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewDruid);
                    textViewDruid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_druid_upgrade = new TextView(this);
                    skill_druid_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_druid_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_druid_upgrade);
                        skill_druid_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_wizard")) {
                    skill_wizard = true;
                    textViewWizard = new TextView(this);
                    fh.setFont(textViewWizard);
                    textViewWizard.setTextColor(Color.WHITE);
                    textViewWizard.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewWizard.setText("0");
                    textViewWizard.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewWizard.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewWizard);
                    textViewWizard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    createIconBonusClassSkill();
                    TextView skill_wizard_upgrade = new TextView(this);
                    skill_wizard_upgrade.setLayoutParams(skillLayoutParamsFlexbox);
                    if (player.player_skill_upgrade) {
                        skill_wizard_upgrade.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_upgrade", null, getPackageName()), 0, 0, 0);
                        skillLayoutFlexbox.addView(skill_wizard_upgrade);
                        skill_wizard_upgrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "upgrade");
                            }
                        });
                    }
                } else if (mySkill.text.equals("skill_runemaster")) {
                    skill_runemaster = true;
                    // The runemaster gets four rune icons instead of one icon for mySkill.image.
                    // Each shows its rune level as text and opens the dialog with its own key.
                    // createIconBonusClassSkill is called only after all four, so its icon follows
                    // the last rune.
                    textViewRunemaster_1 = new TextView(this);
                    textViewRunemaster_2 = new TextView(this);
                    textViewRunemaster_3 = new TextView(this);
                    textViewRunemaster_4 = new TextView(this);
                    fh.setFont(textViewRunemaster_1);
                    fh.setFont(textViewRunemaster_2);
                    fh.setFont(textViewRunemaster_3);
                    fh.setFont(textViewRunemaster_4);
                    textViewRunemaster_1.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_rune_green", null, getPackageName()), 0, 0, 0);
                    textViewRunemaster_1.setTextColor(Color.WHITE);
                    textViewRunemaster_1.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewRunemaster_1.setText(player.lvl_rune_1);
                    textViewRunemaster_1.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewRunemaster_1);
                    textViewRunemaster_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "rune_green");
                        }
                    });
                    textViewRunemaster_2.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_rune_red", null, getPackageName()), 0, 0, 0);
                    textViewRunemaster_2.setTextColor(Color.WHITE);
                    textViewRunemaster_2.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewRunemaster_2.setText(player.lvl_rune_2);
                    textViewRunemaster_2.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewRunemaster_2);
                    textViewRunemaster_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "rune_red");
                        }
                    });
                    textViewRunemaster_3.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_rune_blu", null, getPackageName()), 0, 0, 0);
                    textViewRunemaster_3.setTextColor(Color.WHITE);
                    textViewRunemaster_3.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewRunemaster_3.setText(player.lvl_rune_3);
                    textViewRunemaster_3.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewRunemaster_3);
                    textViewRunemaster_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "rune_blue");
                        }
                    });
                    textViewRunemaster_4.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_rune_yellow", null, getPackageName()), 0, 0, 0);
                    textViewRunemaster_4.setTextColor(Color.WHITE);
                    textViewRunemaster_4.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewRunemaster_4.setText(player.lvl_rune_4);
                    textViewRunemaster_4.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewRunemaster_4);
                    textViewRunemaster_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "rune_yellow");
                        }
                    });
                    createIconBonusClassSkill();
                } else if (mySkill.text.equals("skill_pirate")) {
                    skill_pirate = true;
                    textViewPirate = new TextView(this);
                    textViewPirate.setTextColor(Color.WHITE);
                    textViewPirate.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewPirate.setText("0");
                    fh.setFont(textViewPirate);
                    textViewPirate.setLayoutParams(skillLayoutParamsFlexbox);
                    textViewPirate.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    skillLayoutFlexbox.addView(textViewPirate);
                    textViewPirate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "");
                        }
                    });
                    // The pirate gets a second icon for the cannon, with its own number and dialog
                    // key.
                    textViewPirate_1 = new TextView(this);
                    textViewPirate_1.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_pirate_cannon", null, getPackageName()), 0, 0, 0);
                    textViewPirate_1.setTextColor(Color.WHITE);
                    textViewPirate_1.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                    textViewPirate_1.setText("1");
                    fh.setFont(textViewPirate_1);
                    textViewPirate_1.setLayoutParams(skillLayoutParamsFlexbox);
                    skillLayoutFlexbox.addView(textViewPirate_1);
                    textViewPirate_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getViewDialog(GameActivity.this).showSkillInfoDialog(GameActivity.this, getEditor(GameActivity.this), getPlayer(GameActivity.this), true, mySkill, "cannon");
                        }
                    });
                    // With the upgrade, the cannon number is one more than upgrade_service_count,
                    // capped at 4. A count of 0 keeps the "1" set above, a count of 2 shows "3",
                    // and any count of 3 or more shows "4". Without the upgrade it stays at "1".
                    // The checks must stay in ascending order, since each later match overwrites
                    // the text of the earlier one.
                    if (player.player_skill_upgrade) {
                        if (player.upgrade_service_count >= 1) {
                            textViewPirate_1.setText("2");
                        }
                        if (player.upgrade_service_count >= 2) {
                            textViewPirate_1.setText("3");
                        }
                        if (player.upgrade_service_count >= 3) {
                            textViewPirate_1.setText("4");
                        }
                    }
                    createIconBonusClassSkill();
                } else if (mySkill.name.equals("Shuriken Attack")) {
                    skill_shuriken_attack = true;
                    textViewShuriken = new TextView(this);
                    // The new view is stored in a field before createIconSkills receives it, so
                    // the number shown can be changed after this method returns.
                    createIconSkills(textViewShuriken, "0", mySkill);
                } else if (mySkill.name.equals("Kunai Attack")) {
                    skill_kunai_attack = true;
                    textViewKunai = new TextView(this);
                    createIconSkills(textViewKunai, "0", mySkill);
                } else if (mySkill.name.equals("Book of Magic")) {
                    skill_book_magic = true;
                    textViewBookMagic = new TextView(this);
                    createIconSkills(textViewBookMagic, "0", mySkill);
                } else if (mySkill.name.equals("Knowledge of Strength")) {
                    skill_knowledge_of_strength = true;
                    textViewKnowledgeStrength = new TextView(this);
                    createIconSkills(textViewKnowledgeStrength, String.valueOf(knowledge_strength), mySkill);
                } else if (mySkill.name.equals("Knowledge of Resistance")) {
                    skill_knowledge_of_resistance = true;
                    textViewKnowledgeResistance = new TextView(this);
                    createIconSkills(textViewKnowledgeResistance, String.valueOf(knowledge_resistance), mySkill);
                } else if (mySkill.name.equals("Meteor Storm")) {
                    skill_meteor_storm = true;
                    textViewMeteor = new TextView(this);
                    createIconSkills(textViewMeteor, "1", mySkill);
                } else if (mySkill.name.equals("Sapphire Medallion")) {
                    skill_sapphire_medallion = true;
                    textViewSapphireMedallion = new TextView(this);
                    createIconSkills(textViewSapphireMedallion, String.valueOf(medallion), mySkill);
                } else if (mySkill.name.equals("Perfect Crystal")) {
                    skill_perfect_crystal = true;
                    textViewPerfectCrystal = new TextView(this);
                    createIconSkills(textViewPerfectCrystal, "1", mySkill);
                } else if (mySkill.name.equals("Ring of Invisibility")) {
                    skill_ring_invisibility = true;
                    textViewRingInvisibility = new TextView(this);
                    createIconSkills(textViewRingInvisibility, "1", mySkill);
                } else if (mySkill.name.equals("Lure")) {
                    skill_lure = true;
                    textViewLure = new TextView(this);
                    createIconSkills(textViewLure, "1", mySkill);
                } else if (mySkill.name.equals("Water Geyser")) {
                    skill_water_geyser = true;
                    textViewWaterGeyser = new TextView(this);
                    createIconSkills(textViewWaterGeyser, "1", mySkill);
                } else if (mySkill.name.equals("Earth Trap")) {
                    skill_earth_trap = true;
                    textViewEarthTrap = new TextView(this);
                    createIconSkills(textViewEarthTrap, "1", mySkill);
                } else if (mySkill.name.equals("Solid Shell")) {
                    skill_solid_shell = true;
                    textViewShell = new TextView(this);
                    createIconSkills(textViewShell, "0", mySkill);
                } else if (mySkill.name.equals("Electrostatic Field")) {
                    skill_electrostatic_field = true;
                    textViewElectrostatic = new TextView(this);
                    createIconSkills(textViewElectrostatic, "0", mySkill);
                } else if (mySkill.name.equals("Explosive Shot")) {
                    skill_explosive_shot = true;
                    textViewExplosiveShot = new TextView(this);
                    createIconSkills(textViewExplosiveShot, "0", mySkill);
                } else if (mySkill.name.equals("Freezing Shot")) {
                    skill_freezing_shot = true;
                    textViewFreezingShot = new TextView(this);
                    createIconSkills(textViewFreezingShot, "0", mySkill);
                } else if (mySkill.name.equals("Death Diary")) {
                    skill_death_diary = true;
                    textViewDeathDiary = new TextView(this);
                    createIconSkills(textViewDeathDiary, String.valueOf(deadly_notes), mySkill);
                } else if (mySkill.name.equals("Blessing of Sanctuary")) {
                    skill_blessing_sanctuary = true;
                    textViewSanctuary = new TextView(this);
                    // The icon is built first and its drawable is set afterwards, so this choice
                    // is the last one applied to the view. It uses the normal image while
                    // player_blessing_sanctuary is true, and the image name with "_used" appended
                    // once it is false. The phoenix and roc feathers below follow the same order.
                    createIconSkills(textViewSanctuary, "", mySkill);
                    if (player_blessing_sanctuary) {
                        textViewSanctuary.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    } else {
                        textViewSanctuary.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_used", null, getPackageName()), 0, 0, 0);
                    }
                } else if (mySkill.name.equals("Phoenix Feather")) {
                    skill_phoenix_feather = true;
                    textViewPhoenix = new TextView(this);
                    createIconSkills(textViewPhoenix, "", mySkill);
                    if (player_phoenix_feather) {
                        textViewPhoenix.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    } else {
                        textViewPhoenix.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_used", null, getPackageName()), 0, 0, 0);
                    }
                } else if (mySkill.name.equals("Roc's Feather")) {
                    skill_roc_feather = true;
                    textViewRoc = new TextView(this);
                    createIconSkills(textViewRoc, "", mySkill);
                    if (player_roc_feather) {
                        textViewRoc.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image, null, getPackageName()), 0, 0, 0);
                    } else {
                        textViewRoc.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/" + mySkill.image + "_used", null, getPackageName()), 0, 0, 0);
                    }
                } else if (mySkill.name.equals("Ice Block")) {
                    skill_ice_block = true;
                    textViewIceBlock = new TextView(this);
                    createIconSkills(textViewIceBlock, "", mySkill);
                } else if (mySkill.name.equals("Stone Block")) {
                    skill_stone_block = true;
                    textViewStoneBlock = new TextView(this);
                    createIconSkills(textViewStoneBlock, "", mySkill);
                } else if (mySkill.name.equals("Invisibility Potion")) {
                    skill_invisibility_potion = true;
                    textViewInvisibilityPotion = new TextView(this);
                    createIconSkills(textViewInvisibilityPotion, "", mySkill);
                } else if (mySkill.name.equals("Anti-monster Mine")) {
                    skill_antimonster_mine = true;
                    textViewAntimonsterMine = new TextView(this);
                    createIconSkills(textViewAntimonsterMine, "", mySkill);
                } else {
                    // Every other skill only sets its flag (or its stat bonus) and gets a plain icon
                    if (mySkill.name.equals("Forest Sigil")) {
                        // Every sigil raises the sigils count, whatever the world. Only the sigil
                        // of the current world also adds one mana and one max mana. Raising both
                        // by one keeps the gap between current and max mana unchanged.
                        sigils++;
                        if (player_world.equals("forest")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Swamp Sigil")) {
                        sigils++;
                        if (player_world.equals("swamp")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Deep Water Sigil")) {
                        sigils++;
                        if (player_world.equals("water")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Desert Sigil")) {
                        sigils++;
                        if (player_world.equals("desert")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Mountain Pass Sigil")) {
                        sigils++;
                        if (player_world.equals("mountainpass")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Volcano Sigil")) {
                        sigils++;
                        if (player_world.equals("volcano")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Runic Dungeon Sigil")) {
                        sigils++;
                        if (player_world.equals("runicdungeon")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Lost World Sigil")) {
                        sigils++;
                        if (player_world.equals("lostworld")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Land of Dragons Sigil")) {
                        sigils++;
                        if (player_world.equals("landofdragons")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Land of Giants Sigil")) {
                        sigils++;
                        if (player_world.equals("landofgiants")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Reign of the Dead Sigil")) {
                        sigils++;
                        if (player_world.equals("reignofdead")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("The Void Sigil")) {
                        sigils++;
                        // The Void sigil matches any world name that contains "void", not only an
                        // exact name.
                        if (player_world.contains("void")) {
                            player.player_mana++;
                            player.player_maxMana++;
                        }
                    } else if (mySkill.name.equals("Diamond Shield")) {
                        skill_diamond_shield = true;
                    } else if (mySkill.name.equals("Tower Shield")) {
                        skill_tower_shield = true;
                    } else if (mySkill.name.equals("Golden Shield")) {
                        skill_golden_shield = true;
                    } else if (mySkill.name.equals("Heavy Helmet")) {
                        skill_heavy_helmet = true;
                    } else if (mySkill.name.equals("Heavy Armor")) {
                        skill_heavy_armor = true;
                    } else if (mySkill.name.equals("Heavy Shield")) {
                        skill_heavy_shield = true;
                    } else if (mySkill.name.equals("Spiked Armor")) {
                        skill_spiked_armor = true;
                    } else if (mySkill.name.equals("Spiked Shield")) {
                        skill_spiked_shield = true;
                    } else if (mySkill.name.equals("Spiked Gloves")) {
                        skill_spiked_gloves = true;
                    } else if (mySkill.name.equals("Ball and Chain")) {
                        skill_ball_chain = true;
                    } else if (mySkill.name.equals("Leather Helmet")) {
                        skill_leather_helmet = true;
                    } else if (mySkill.name.equals("Leather Boots")) {
                        skill_leather_boots = true;
                    } else if (mySkill.name.equals("Toxic Wall")) {
                        skill_toxic_wall = true;
                    } else if (mySkill.name.equals("Burning Wall")) {
                        skill_burning_wall = true;
                    } else if (mySkill.name.equals("Shadow Wall")) {
                        skill_shadow_wall = true;
                    } else if (mySkill.name.equals("Frost Nova")) {
                        skill_frost_nova = true;
                    } else if (mySkill.name.equals("Chain Lightning")) {
                        skill_chain_lightning = true;
                    } else if (mySkill.name.equals("Bones Armor")) {
                        skill_bones_armor = true;
                    } else if (mySkill.name.equals("Living Mana")) {
                        skill_living_mana = true;
                    } else if (mySkill.name.equals("Master of Toxins")) {
                        skill_master_toxins = true;
                    } else if (mySkill.name.equals("Vampiric Dagger")) {
                        skill_vampiric_dagger = true;
                    } else if (mySkill.name.equals("Bounty Hunter")) {
                        skill_bounty_hunter = true;
                    } else if (mySkill.name.equals("Soul Drain")) {
                        skill_soul_drain = true;
                    } else if (mySkill.name.equals("Explosive Enemies")) {
                        skill_explosive_enemies = true;
                    } else if (mySkill.name.equals("Toxic Strike")) {
                        skill_toxic_strike = true;
                    } else if (mySkill.name.equals("Burning Strike")) {
                        skill_burning_strike = true;
                    } else if (mySkill.name.equals("Weakening Strike")) {
                        skill_weakening_strike = true;
                    } else if (mySkill.name.equals("Earth Strike")) {
                        skill_earth_strike = true;
                    } else if (mySkill.name.equals("Thunder Strike")) {
                        skill_thunder_strike = true;
                    } else if (mySkill.name.equals("Growth Blessing")) {
                        skill_growth_blessing = true;
                    } else if (mySkill.name.equals("Potion Maker")) {
                        skill_potion_maker = true;
                    } else if (mySkill.name.equals("Kraken Tentacle")) {
                        skill_kraken_tentacle = true;
                    } else if (mySkill.name.equals("Bone Axe")) {
                        skill_bone_axe = true;
                    } else if (mySkill.name.equals("Mana Battery")) {
                        skill_mana_battery = true;
                    } else if (mySkill.name.equals("Power Battery")) {
                        skill_power_battery = true;
                    } else if (mySkill.name.equals("Mana Stone")) {
                        skill_mana_stone = true;
                    } else if (mySkill.name.equals("Mana Gear")) {
                        skill_mana_gear = true;
                    } else if (mySkill.name.equals("Life Sword")) {
                        skill_life_sword = true;
                    } else if (mySkill.name.equals("Necklace of Life")) {
                        skill_life_necklace = true;
                    } else if (mySkill.name.equals("Stone Skin")) {
                        skill_stone_skin = true;
                    } else if (mySkill.name.equals("Devil's Deal")) {
                        skill_devil_deal = true;
                    } else if (mySkill.name.equals("Black Shield")) {
                        skill_black_shield = true;
                    } else if (mySkill.name.equals("White Shield")) {
                        skill_white_shield = true;
                    } else if (mySkill.name.equals("Wand of Combat")) {
                        skill_wand_combat = true;
                    } else if (mySkill.name.equals("Wand of Magic")) {
                        skill_wand_magic = true;
                    } else if (mySkill.name.equals("Mana Sword")) {
                        skill_mana_sword = true;
                    } else if (mySkill.name.equals("Shield of Shadows")) {
                        skill_shield_shadows = true;
                    } else if (mySkill.name.equals("Fire Punch")) {
                        skill_fire_punch = true;
                    } else if (mySkill.name.equals("Thunder Blast")) {
                        skill_thunder_blast = true;
                    } else if (mySkill.name.equals("Dark Sigil")) {
                        skill_dark_sigil = true;
                    } else if (mySkill.name.equals("Dark Matter")) {
                        skill_dark_matter = true;
                    } else if (mySkill.name.equals("Toxic Explosion")) {
                        skill_toxic_explosion = true;
                    } else if (mySkill.name.equals("Burning Armor")) {
                        skill_burning_armor = true;
                    } else if (mySkill.name.equals("Flame Ward")) {
                        skill_flame_ward = true;
                    } else if (mySkill.name.equals("Frog Leg")) {
                        skill_frog_leg = true;
                    } else if (mySkill.name.equals("Fox Tail")) {
                        skill_fox_tail = true;
                    } else if (mySkill.name.equals("Scorpion Claw")) {
                        skill_scorpion_claw = true;
                    } else if (mySkill.name.equals("Rabbit Paw")) {
                        skill_rabbit_paw = true;
                    } else if (mySkill.name.equals("Tear of Goddess")) {
                        // These items give one mana and one max mana, set the status counter to
                        // 9999 and raise the matching _combat flag. Tear of Goddess and Demon Eye
                        // set no skill_ flag of their own.
                        player.player_mana++;
                        player.player_maxMana++;
                        player.player_silence = 9999;
                        player.player_silence_combat = true;
                    } else if (mySkill.name.equals("Demon Eye")) {
                        player.player_mana++;
                        player.player_maxMana++;
                        player.player_blind = 9999;
                        player.player_blind_combat = true;
                    } else if (mySkill.name.equals("Demon Blood")) {
                        // Demon Blood gives no mana, only its flag and the wound status.
                        skill_demon_blood = true;
                        player.player_wound = 9999;
                        player.player_wound_combat = true;
                    } else if (mySkill.name.equals("Necronomicon")) {
                        player.player_mana++;
                        player.player_maxMana++;
                    } else if (mySkill.name.equals("Shadow Cage")) {
                        skill_shadow_cage = true;
                    } else if (mySkill.name.equals("Multishot")) {
                        skill_multishot = true;
                    } else if (mySkill.name.equals("Priest Staff")) {
                        skill_priest_staff = true;
                    } else if (mySkill.name.equals("Ice King Sword")) {
                        skill_ice_king_sword = true;
                    } else if (mySkill.name.equals("Key of the Portal")) {
                        skill_key_portal = true;
                    } else if (mySkill.name.equals("Key of the Secret Portal")) {
                        // The secret portal key sets the same flag as the ordinary portal key,
                        // plus one mana and one max mana.
                        player.player_mana++;
                        player.player_maxMana++;
                        skill_key_portal = true;
                    } else if (mySkill.name.contains("Pink Magic")) {
                        skill_pink_magic = true;
                    } else if (mySkill.name.contains("Purple Magic")) {
                        skill_purple_magic = true;
                    } else if (mySkill.name.contains("Jade Egg")) {
                        skill_jade_egg = true;
                    } else if (mySkill.name.equals("Dark Elves Boots")) {
                        skill_dark_elves_boots = true;
                    } else if (mySkill.name.equals("Wood Elves Boots")) {
                        skill_wood_elves_boots = true;
                    } else if (mySkill.name.equals("Dark Grasp")) {
                        skill_dark_grasp = true;
                    } else {
                        // Only a Sun Blessed name that also contains "Bow" or "Mace" sets a flag.
                        // A Sun Blessed name with neither sets nothing, and one with both counts
                        // as the bow. Either way the skill still gets the plain icon below.
                        if (mySkill.name.contains("Sun Blessed")) {
                            if (mySkill.name.contains("Bow")) {
                                skill_sun_bow = true;
                            } else if (mySkill.name.contains("Mace")) {
                                skill_sun_mace = true;
                            }
                        } else if (mySkill.name.equals("Phoenix Bow")) {
                            skill_phoenix_bow = true;
                        } else if (mySkill.name.equals("Amulet of Healing")) {
                            skill_amulet_healing = true;
                        } else if (mySkill.name.equals("Circular Shield")) {
                            skill_circular_shield = true;
                        } else if (mySkill.name.equals("Circular Strike")) {
                            skill_circular_strike = true;
                        } else if (mySkill.name.equals("Staff of Curses")) {
                            skill_staff_of_curses = true;
                        } else if (mySkill.name.equals("Staff of Bones")) {
                            skill_staff_of_bones = true;
                        } else if (mySkill.name.equals("Opal Stone")) {
                            skill_opal_stone = true;
                        } else if (mySkill.name.equals("Pickpocket")) {
                            skill_pickpocket = true;
                        } else if (mySkill.name.equals("Crystal Sphere")) {
                            skill_crystal_sphere = true;
                        } else if (mySkill.name.equals("Snail Shell")) {
                            skill_snail_shell = true;
                        } else if (mySkill.name.equals("Electrified Arrow")) {
                            skill_electrified_arrow = true;
                        } else if (mySkill.name.equals("Acid Arrow")) {
                            skill_acid_arrow = true;
                        } else if (mySkill.name.equals("Acid Spear")) {
                            skill_acid_spear = true;
                        } else if (mySkill.name.equals("Toxic Globe")) {
                            skill_toxic_globe = true;
                        } else if (mySkill.name.equals("Toxic Aura")) {
                            skill_toxic_aura = true;
                        } else if (mySkill.name.equals("Flame Aura")) {
                            skill_flame_aura = true;
                        } else if (mySkill.name.equals("Electrostatic Aura")) {
                            skill_electrostatic_aura = true;
                        } else if (mySkill.name.equals("Weakening Aura")) {
                            skill_weakening_aura = true;
                        } else if (mySkill.name.equals("Earth Punch")) {
                            skill_earth_punch = true;
                        } else if (mySkill.name.equals("Finisher")) {
                            skill_finisher = true;
                        } else if (mySkill.name.equals("Purple Potion")) {
                            skill_purple_potion = true;
                        } else if (mySkill.name.equals("Spear of Ghosts")) {
                            skill_ghost_spear = true;
                        } else if (mySkill.name.equals("Staff of Ghosts")) {
                            skill_ghost_staff = true;
                        } else if (mySkill.name.equals("Piece of Coal")) {
                            skill_piece_coal = true;
                        } else if (mySkill.name.equals("Double Edged Blade")) {
                            skill_double_edge_blade = true;
                        } else if (mySkill.name.equals("Cursed Arrow")) {
                            skill_cursed_arrow = true;
                        } else if (mySkill.name.equals("Bat Wing")) {
                            skill_bat_wing = true;
                        } else if (mySkill.name.equals("Bird Beak")) {
                            skill_bird_beak = true;
                        } else if (mySkill.name.equals("Cardpedia")) {
                            skill_cardpedia = true;
                        } else if (mySkill.name.equals("Weak Dagger")) {
                            skill_weak_dagger = true;
                        } else if (mySkill.name.equals("Burn Dagger")) {
                            skill_burn_dagger = true;
                        } else if (mySkill.name.equals("Thunder Dagger")) {
                            skill_thunder_dagger = true;
                        } else if (mySkill.name.equals("Rock Dagger")) {
                            skill_rock_dagger = true;
                        } else if (mySkill.name.equals("Mana Dagger")) {
                            skill_mana_dagger = true;
                        } else if (mySkill.name.equals("Weak Vortex")) {
                            skill_weak_vortex = true;
                        } else if (mySkill.name.equals("Vial of Life")) {
                            skill_vial_life = true;
                        } else if (mySkill.name.equals("Destroyed Shield")) {
                            skill_destroyed_shield = true;
                        } else if (mySkill.name.equals("Magician Hat")) {
                            skill_magician_hat = true;
                        } else if (mySkill.name.equals("War Hatchet")) {
                            skill_war_hatchet = true;
                        } else if (mySkill.name.equals("Fully Charged")) {
                            skill_fully_charged = true;
                        } else if (mySkill.name.equals("Staff of Charges")) {
                            skill_staff_charges = true;
                        } else if (mySkill.name.equals("Thunder Axe")) {
                            skill_thunder_axe = true;
                        } else if (mySkill.name.equals("Block of Gems")) {
                            skill_block_gems = true;
                        } else if (mySkill.name.equals("Strange Potion")) {
                            skill_strange_potion = true;
                        } else if (mySkill.name.equals("Sacred Tunic")) {
                            skill_sacred_tunic = true;
                        } else if (mySkill.name.equals("Piercing Flames")) {
                            skill_piercing_flames = true;
                        } else if (mySkill.name.equals("Infernal Skull")) {
                            skill_infernal_skull = true;
                        } else if (mySkill.name.equals("Magic Mirror")) {
                            skill_magic_mirror = true;
                        } else if (mySkill.name.equals("Toxic Leaf")) {
                            skill_toxic_leaf = true;
                        } else if (mySkill.name.equals("First Strike")) {
                            skill_first_strike = true;
                        } else if (mySkill.name.equals("Antidote")) {
                            skill_antidote = true;
                        } else if (mySkill.name.equals("Evoker Staff")) {
                            skill_evoker_staff = true;
                        } else if (mySkill.name.equals("Twin-blade Sword")) {
                            skill_twin_sword = true;
                        } else if (mySkill.name.equals("Shooting Target")) {
                            skill_shooting_target = true;
                        }
                    }
                    // Every skill that reaches this branch gets an icon without a number. That
                    // includes the sigils and any name matched by none of the checks above.
                    TextView skill = new TextView(this);
                    createIconSkills(skill, "", mySkill);
                }
            }
            // Owning all three of Mana Gear, Mana Battery and Power Battery adds one mana and one
            // max mana. Owning only two of them adds nothing. The check runs after the loop, so
            // their order in player_skill does not matter.
            if (skill_mana_gear && skill_mana_battery && skill_power_battery) {
                player.player_mana++;
                player.player_maxMana++;
            }
            // This check runs after the loop, so the two Sun Blessed items may appear in any order
            // in player_skill. The combined icon is the last one added inside this block, after
            // every owned skill, and starts with the current brightness value as its text.
            if (skill_sun_bow && skill_sun_mace) {
                skill_bright_star = true;
                textViewBrightStar = new TextView(this);
                // The bright star icon is built from the fixed entry at position 154 of
                // globalSkillList, not from a skill listed in player_skill. The list must hold at
                // least 155 entries or this line throws IndexOutOfBoundsException.
                createIconSkills(textViewBrightStar, String.valueOf(brightness), globalSkillList.get(154));
            }
        }
        // These markers are added even when player_skill is empty, but never in a tournament.
        // Their click only shows "???", so the items are not named on screen.
        if (!is_tournament) {
            if (player_combat_idol) {
                TextView skill_combat_idol = new TextView(this);
                skill_combat_idol.setLayoutParams(skillLayoutParamsFlexbox);
                skill_combat_idol.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/hidden_combat_cut", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_combat_idol);
                skill_combat_idol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToast(getApplicationContext(), "???");
                    }
                });
            }
            if (player_magic_idol) {
                TextView skill_magic_idol = new TextView(this);
                skill_magic_idol.setLayoutParams(skillLayoutParamsFlexbox);
                skill_magic_idol.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/hidden_magic_cut", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_magic_idol);
                skill_magic_idol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToast(getApplicationContext(), "???");
                    }
                });
            }
            if (player_secret_gem) {
                TextView skill_gem = new TextView(this);
                skill_gem.setLayoutParams(skillLayoutParamsFlexbox);
                skill_gem.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/skill_strange_gem", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_gem);
                skill_gem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToast(getApplicationContext(), "???");
                    }
                });
            }
            // The pumpkin marker appears only with at least one pumpkin, and its number is the
            // pumpkin count.
            if (player_secret_pumpkin > 0) {
                final TextView skill_pumpkin = new TextView(this);
                fh.setFont(skill_pumpkin);
                skill_pumpkin.setTextColor(Color.WHITE);
                skill_pumpkin.setShadowLayer(6f, 3f, 3f, getResources().getColor(R.color.black));
                skill_pumpkin.setText(String.valueOf(player_secret_pumpkin));
                skill_pumpkin.setLayoutParams(skillLayoutParamsFlexbox);
                skill_pumpkin.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/hidden_pumpkin", null, getPackageName()), 0, 0, 0);
                skillLayoutFlexbox.addView(skill_pumpkin);
                skill_pumpkin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showToast(getApplicationContext(), "???");
                    }
                });
            }
            // The achievement unlock also runs only outside tournaments. It needs four or more
            // sigils, and this method only ever increments that count.
            if (sigils >= 4) {
                AchievementService.getInstance().unlock(getString(R.string.achievement_indiana_rogue));
            }
        }
    }
}
