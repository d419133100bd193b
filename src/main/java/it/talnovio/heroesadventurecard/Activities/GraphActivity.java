/*
 * Shows a card-game run's map as a node graph and turns a tap on a reachable node into the next
 * screen: a battle, treasure, merchant, tower or reward activity. onCreate loads the run from
 * SharedPreferences, using player_ keys or dungeon_ keys depending on is_endless_mode, and
 * rebuilds the deck, skill and enemy lists from pipe-separated id strings. It then sets the
 * background and title, may open the starting-bonus, tutorial or secret-area dialogs, and builds
 * the graph through the subclass hooks createGraph and setAlgorithm. The adapter greys or blinks
 * nodes from player_node, player_floor and player_route, and the click listener checks the tap
 * against the same state, may reveal a hidden area, records the move and replaces this activity
 * with the next one. One SharedPreferences editor is shared by every handler, so any commit also
 * writes edits that other code put earlier.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.blox.graphview.BaseGraphAdapter;
import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;
import de.blox.graphview.GraphView;
import de.blox.graphview.Node;
import de.blox.graphview.ViewHolder;

import it.talnovio.heroesadventurecard.Ads.AdPlacement;
import it.talnovio.heroesadventurecard.Ads.AdsEligibility;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Ads.RewardedUi;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyGroup;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Level;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.TournamentMode.TournamentMerchantActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerEndActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerEntranceActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerMerchantActivity;
import it.talnovio.heroesadventurecard.VoidMode.VoidRewardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ErrorLogger;

/**
 * Subclasses supply only the graph and its layout algorithm; all run state lives here in
 * package-visible fields that onCreate fills from preferences and the dialog and click handlers
 * below read and update.
 */
public abstract class GraphActivity extends AppCompatActivity {

    /**
     * Name of the one preferences file holding both the normal run and the endless run, which keep
     * separate keys inside it (player_ against dungeon_ prefixes).
     */
    public static final String mypreference = "save_adventure";

    /**
     * Run values copied from preferences in onCreate. player_deck, player_skill, player_route and
     * player_encounter_enemy are pipe-separated id lists such as "4|17|", and player_floor is a
     * number kept as a string: it is compared with equals and also parsed with Integer.parseInt,
     * so it must stay numeric.
     */
    String player_floor, player_world, player_deck, player_skill, player_class, player_route;
    String player_encounter_enemy;
    /**
     * Adapter position of the node the player last entered. The value 100 is written when a secret
     * area is entered, and the adapter and click listener then treat it as "any node on the
     * current floor may be chosen" instead of looking up neighbours.
     */
    int player_node;
    /**
     * dungeon_score and dungeon_rules are read only in endless runs; global_level defaults to 1
     * and gates the starting bonus (above 1) and the map tutorial (exactly 1).
     */
    int player_life, player_maxlife, player_coin, player_gem, dungeon_score, dungeon_rules, global_level;
    /**
     * Per-area secret state: 0 lets the random roll in the click listener run, the roll sets 1,
     * and the value 1 is what opens the secret dialog; the dialog's enter button sets 2 and leave
     * sets 3, which stop both roll and prompt. player_ambush_active is separate and is only read
     * here; the tower ambush check reads the preference directly.
     */
    int player_secret_mushroom_active = 0, player_secret_goblin_active = 0,
            player_secret_pyramid_active = 0, player_secret_temple_active = 0,
            player_secret_steam_active = 0, player_secret_ice_active = 0,
            player_ambush_active = 0, player_secret_key_active = 0;
    /**
     * Must be true together with skill_key_portal for the portal secret to arm; both buttons of
     * the portal dialog clear it in preferences.
     */
    boolean player_secret_gem = false;
    /**
     * Set in onCreate when any skill in the run is named "Key of the Portal".
     */
    boolean skill_key_portal = false;

    /**
     * Same 0 to 3 scheme as the secret fields above, for the later worlds and the void mine.
     */
    int player_secret_mine_active = 0, player_secret_lava_active = 0,
            player_secret_cave_active = 0, player_secret_nest_active = 0,
            player_secret_mausoleum_active = 0, player_secret_sky_active = 0;
    /**
     * Set in onCreate, together with the smaller secretRandom below, when the run holds the
     * Treasure Map skill.
     */
    boolean skill_treasure_map = false;
    /**
     * Upper bound of Utils.randomBetween(0, secretRandom) in the secret rolls; only a result of 0
     * reveals an area, so the Treasure Map's value of 10 narrows the range the 0 is drawn from
     * compared with the default 15.
     */
    int secretRandom = 15;

    /**
     * player_strawberries_active counts friendly fights still owed: each normal-battle tap while
     * it is above 0 uses one. starting_bonus mirrors the starting_bonus_status preference: 0 leads
     * to a bonus offer, 1 to the bonus choice dialog, 2 to nothing.
     */
    int player_strawberries_active = 0, starting_bonus;
    /**
     * void_mode and tower_mode act as 0/1 switches; difficulty_mode 0 is displayed as Normal and
     * higher values as Inferno with a numeral; hell_mode 1 adds the mimic and evil-merchant rolls
     * in non-endless runs.
     */
    int void_mode, tower_mode, difficulty_mode, totalTowerFound, hell_mode;
    /**
     * enemy_speed, auto_turn and show_timer are reread from preferences each time the pause dialog
     * opens, so it always receives the saved values rather than those from onCreate.
     */
    Boolean show_timer, enemy_speed, auto_turn, is_endless_mode, player_tutorial_map, player_tutorial_tower_map;
    /**
     * Key from AdsOpportunity.runKey, computed once in onCreate and passed to AdsFlow.rewarded
     * when the player accepts the starting-bonus video.
     */
    private String rewardOpportunityKey;

    /**
     * Built in setupAdapter; the click listener uses it to turn a tapped position back into its
     * Node, and binding uses it to find the current node.
     */
    protected GraphAdapter adapter;
    /**
     * Neighbours of the player's current node, refreshed on every bind while player_node is not
     * 100. The click listener reads this field, so it holds meaningful data only after the adapter
     * has bound a view with a real current node.
     */
    List<Node> nodes;
    /**
     * isZoom records the zoom button's toggle; isBonusVoid makes the bonus dialog offer HP in
     * place of gems.
     */
    boolean isZoom = false, isBonusVoid = false;
    /**
     * Stops showBonusDialog from opening a second copy; set when the dialog opens and cleared by
     * onBonusDialogDismissed however it closes.
     */
    private boolean bonusDialogOpen;
    /**
     * Node of the most recent tap, set at the start of every click.
     */
    private Node currentNode;

    /**
     * Called once at the end of onCreate, after every run value and list is loaded, so
     * implementations can rely on those fields.
     */
    public abstract Graph createGraph();

    /**
     * Called from setupAdapter with the freshly built adapter, before the adapter is attached to
     * the GraphView.
     */
    public abstract void setAlgorithm(GraphAdapter adapter);

    TextView textHp, textCoin, textGem, textDeck;
    Button pause, zoom;
    TextView titleWorld;
    ImageView image_map;
    LinearLayout relativeWorld;

    /**
     * ViewDialog helper for the pause, info and tutorial dialogs; its isAnyDialogOpen flag decides
     * in onResume whether the run timer restarts.
     */
    ViewDialog dialog;
    FontHelper fontHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Single editor created in onCreate and shared by every method here; a commit from any method
     * writes all puts made so far by any of them.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;

    /**
     * blink marks the nodes the player may tap; it is started on the node image during binding.
     */
    Animation blink, zoomIn, zoomOut;

    /**
     * Enemy groups of the current world, split by type in onCreate; getRandomEnemy draws from one
     * of these three lists by node type.
     */
    ArrayList<EnemyGroup> normalArrayList = new ArrayList<>();
    ArrayList<EnemyGroup> eliteArrayList = new ArrayList<>();
    ArrayList<EnemyGroup> bossArrayList = new ArrayList<>();
    /**
     * Groups already met in this run, rebuilt from the saved id list and extended by every
     * getRandomEnemy call so later draws can avoid repeats.
     */
    ArrayList<EnemyGroup> encounterArrayList = new ArrayList<>();
    /**
     * Lists held by MyApplication; the ids in the saved deck and skill strings are indexes into
     * globalCardList and globalSkillList.
     */
    ArrayList<HeroCard> globalCardList = new ArrayList<>();
    /**
     * Current deck and skills shown by the run-info dialog. setDeckText and setSkillText assign
     * new lists to these fields, and the deck button's handler reads the fields at click time, so
     * it shows the latest lists.
     */
    ArrayList<HeroCard> cardDeckList = new ArrayList<>();
    ArrayList<Skill> skillDeckList = new ArrayList<>();
    ArrayList<Skill> globalSkillList = new ArrayList<>();
    /**
     * Pool that the bonus card button draws from through getRandomCard.
     */
    ArrayList<HeroCard> rareCards = new ArrayList<>();

    /**
     * Back opens the pause dialog and does not leave the map. The three settings are reread first
     * because a previous pause dialog may have saved new values.
     */
    @Override
    public void onBackPressed() {

        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        // Tower runs pass 33 with the tower tutorial text, the same code and text the tower
        // tutorial dialog uses in onCreate; every other run passes 1 with the map tutorial text.
        if (tower_mode == 1)
            dialog.showPauseDialog(GraphActivity.this, editor, fontHelper, null, 33, 0, getString(R.string.tutorial_tower_map), enemy_speed, auto_turn, show_timer, is_endless_mode);
        else
            dialog.showPauseDialog(GraphActivity.this, editor, fontHelper, null, 1, 0, getString(R.string.tutorial_map), enemy_speed, auto_turn, show_timer, is_endless_mode);

    }

    /**
     * Loads the run, prepares views and dialogs, then builds the graph. The order matters: the
     * finished-run check returns before any setup, the lists must be filled before dialogs and
     * binding use them, and createGraph runs last when every field it may read is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        // init.inizializzaCarte and inizializzaSkill run before the MyApplication card and skill
        // lists are read further down.
        InitialLoading init = new InitialLoading();
        init.inizializzaCarte(this);
        init.inizializzaSkill(this);

        // The editor made here is the one every handler in this class uses.
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        rewardOpportunityKey = AdsOpportunity.runKey(sharedpreferences, false, "starting_bonus");
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);
        hell_mode = sharedpreferences.getInt("hell_mode", 0);
        global_level = sharedpreferences.getInt("global_level", 1);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A run already marked finished sends the player to MainActivity. finish comes before
        // startActivity and the method returns, so nothing below runs and the map is never shown;
        // endless runs check their own finished flag.
        if (!is_endless_mode) {

            if (sharedpreferences.getBoolean("match_finished", false)) {
                Intent it = new Intent(GraphActivity.this, MainActivity.class);
                finish();
                startActivity(it);
                return;
            }

        } else {

            if (sharedpreferences.getBoolean("dungeon_match_finished", false)) {
                Intent it = new Intent(GraphActivity.this, MainActivity.class);
                finish();
                startActivity(it);
                return;
            }
        }

        // Normal runs read player_ keys with defaults of 50 coins, 50 of 50 life, floor "1" and
        // forest. Endless runs read dungeon_ keys with 0 coins and 100 of 100 life, and never read
        // the secret, void, tower or gem values, which keep their field defaults of 0.
        if (!is_endless_mode) {

            player_encounter_enemy = sharedpreferences.getString("player_encounter_enemy", "");
            difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);

            player_class = sharedpreferences.getString("player_class", "");
            player_deck = sharedpreferences.getString("player_deck", "");
            player_floor = sharedpreferences.getString("player_floor", "1");
            totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);
            player_coin = sharedpreferences.getInt("player_coin", 50);
            player_gem = sharedpreferences.getInt("player_gem", 1);
            player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
            player_life = sharedpreferences.getInt("player_life", 50);
            player_world = sharedpreferences.getString("player_world", "forest");
            player_skill = sharedpreferences.getString("player_skill", "");
            starting_bonus = sharedpreferences.getInt("starting_bonus_status", 0);
            player_node = sharedpreferences.getInt("player_node", 0);
            player_route = sharedpreferences.getString("player_route", "");
            player_tutorial_map = sharedpreferences.getBoolean("player_tutorial_map", false);
            player_tutorial_tower_map = sharedpreferences.getBoolean("player_tutorial_tower_map", false);

            player_secret_mushroom_active = sharedpreferences.getInt("player_secret_mushroom_active", 0);
            player_secret_goblin_active = sharedpreferences.getInt("player_secret_goblin_active", 0);
            player_secret_pyramid_active = sharedpreferences.getInt("player_secret_pyramid_active", 0);
            player_secret_temple_active = sharedpreferences.getInt("player_secret_temple_active", 0);
            player_secret_steam_active = sharedpreferences.getInt("player_secret_steam_active", 0);
            player_secret_ice_active = sharedpreferences.getInt("player_secret_ice_active", 0);
            player_secret_mine_active = sharedpreferences.getInt("player_secret_mine_active", 0);
            player_secret_lava_active = sharedpreferences.getInt("player_secret_lava_active", 0);
            player_secret_cave_active = sharedpreferences.getInt("player_secret_cave_active", 0);
            player_secret_nest_active = sharedpreferences.getInt("player_secret_nest_active", 0);
            player_secret_mausoleum_active = sharedpreferences.getInt("player_secret_mausoleum_active", 0);
            player_secret_sky_active = sharedpreferences.getInt("player_secret_sky_active", 0);

            player_ambush_active = sharedpreferences.getInt("player_ambush_active", 0);
            player_secret_key_active = sharedpreferences.getInt("player_secret_key_active", 0);
            player_secret_gem = sharedpreferences.getBoolean("player_secret_gem", false);
            player_strawberries_active = sharedpreferences.getInt("player_strawberries_active", 0);
            void_mode = sharedpreferences.getInt("void_mode", 0);
            tower_mode = sharedpreferences.getInt("tower_mode", 0);

        } else {

            player_encounter_enemy = sharedpreferences.getString("dungeon_encounter_enemy", "");
            difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);
            dungeon_score = sharedpreferences.getInt("dungeon_score", 0);
            dungeon_rules = sharedpreferences.getInt("dungeon_rules", 0);
            player_class = sharedpreferences.getString("dungeon_class", "");
            player_deck = sharedpreferences.getString("dungeon_deck", "");
            player_floor = sharedpreferences.getString("dungeon_floor", "1");
            player_coin = sharedpreferences.getInt("dungeon_coin", 0);
            player_maxlife = sharedpreferences.getInt("dungeon_maxlife", 100);
            player_life = sharedpreferences.getInt("dungeon_life", 100);
            player_world = sharedpreferences.getString("dungeon_world", "forest");
            player_skill = sharedpreferences.getString("dungeon_skill", "");
            player_strawberries_active = sharedpreferences.getInt("dungeon_strawberries_active", 0);
            player_node = sharedpreferences.getInt("dungeon_node", 0);
            player_route = sharedpreferences.getString("dungeon_route", "");

            Log.d("DUNGEON", player_floor + "-" + player_node + "-" + player_route);

        }

        // Settings shared by both modes, read after the mode-specific block.
        enemy_speed = sharedpreferences.getBoolean("isFast", false);
        auto_turn = sharedpreferences.getBoolean("isAuto", false);
        show_timer = sharedpreferences.getBoolean("isTimer", true);

        // The same MyApplication object is reached through both getApplication and
        // getApplicationContext; its lists are used directly.
        globalCardList = ((MyApplication) getApplication()).getHeroCardsList();
        globalSkillList = ((MyApplication) getApplicationContext()).getHeroSkillList();
        rareCards = ((MyApplication) getApplicationContext()).getRareCards();
        dialog = new ViewDialog();
        fontHelper = new FontHelper(getApplicationContext());

        // The waiting label must be found before the starting-bonus branch below, because
        // showVideoDialog hands it to RewardedUi.bind.
        startingBonusWaiting = findViewById(R.id.startingBonusWaiting);
        fontHelper.setFont(startingBonusWaiting);


        blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

        // Each deck id indexes globalCardList. A saved deck "4|17|" splits to ["4","17"] because
        // split drops trailing empty strings; an empty deck string would split to [""], which
        // Integer.parseInt rejects, so the saved deck must hold at least one id.
        String[] resultDeck = player_deck.split("\\|");

        for (int r = 0; r < (resultDeck.length); r++) {

            HeroCard card = globalCardList.get(Integer.parseInt(resultDeck[r]));
            cardDeckList.add(card);

        }

        // An empty skill string is skipped because "".split would give one empty element that
        // parseInt rejects.
        if (!player_skill.equals("")) {

            String[] skillDeck = player_skill.split("\\|");

            for (int r = 0; r < (skillDeck.length); r++) {

                Skill skill = globalSkillList.get(Integer.parseInt(skillDeck[r]));

                // The name checks run for every entry, including the first one that normal runs
                // keep out of skillDeckList below.
                if (skill.name.equals("Treasure Map")) {
                    skill_treasure_map = true;
                    secretRandom = 10;
                }

                if (skill.name.equals("Key of the Portal")) {
                    skill_key_portal = true;
                }

                // Normal runs leave the first skill of the string out of skillDeckList (only r > 0
                // is added); endless runs list all. setSkillText applies the same rule.
                if (!sharedpreferences.getBoolean("is_endless_mode", false)) {

                    if (r > 0)
                        skillDeckList.add(skill);

                } else
                    skillDeckList.add(skill);

            }
        }


        // Keeps only groups of the current world and sorts them into normal, elite and boss lists;
        // any other type or world is ignored.
        for (int i = 0; i < ((MyApplication) getApplicationContext()).getEnemyGroups().size(); i++) {

            EnemyGroup enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(i);

            if (enemyGroup.getType().equals("normal") && enemyGroup.getWorld().equals(player_world))
                normalArrayList.add(enemyGroup);
            else if (enemyGroup.getType().equals("elite") && enemyGroup.getWorld().equals(player_world))
                eliteArrayList.add(enemyGroup);
            else if (enemyGroup.getType().equals("boss") && enemyGroup.getWorld().equals(player_world))
                bossArrayList.add(enemyGroup);

        }

        // Rebuilds the encounter history from saved ids; each id is an index into MyApplication's
        // full group list, the same lookup getRandomEnemy uses.
        if (!"".equals(player_encounter_enemy)) {

            String[] enemy_encounter = player_encounter_enemy.split("\\|");

            for (int i = 0; i < enemy_encounter.length; i++) {

                EnemyGroup enemyGr = ((MyApplication) getApplicationContext()).getEnemyGroups().get(Integer.parseInt(enemy_encounter[i]));
                encounterArrayList.add(enemyGr);

            }
        }

        image_map = findViewById(R.id.image_map);
        relativeWorld = findViewById(R.id.relative_world);
        titleWorld = findViewById(R.id.titleWorld);
        fontHelper.setFont(titleWorld);

        // Picks background and title from player_world. The main worlds switch to tower art and a
        // title of the form tower number " - " floor when tower_mode is 1; secret, void and
        // special worlds have one fixed look. A world matching no branch keeps the layout's own
        // image and title.
        if (player_world.equals("secret")) {

            // background_simple is shown until Picasso has loaded the world art; every branch
            // below uses the same placeholder.
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_statue);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText("???");

        } else if (player_world.equals("secret_key")) {

            RequestCreator req = Picasso.get().load(R.drawable.background_secret_key);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText("Secret Shrine");

        } else if (player_world.equals("halloween")) {

            RequestCreator req = Picasso.get().load(R.drawable.background_halloween);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText("THIS IS HALLOWEEN");

        } else if (player_world.equals("tournamentfinal")) {

            RequestCreator req = Picasso.get().load(R.drawable.background_altar);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_tournamentfinal);

        } else if (player_world.equals("forest")) {
            // FOREST
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_forest);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_forest);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_forest);

            }

        } else if (player_world.equals("secret_mushroom")) {
            // SECRET MUSHROOM
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_mushroom);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_mushroomvillage);

        } else if (player_world.equals("swamp")) {
            // SWAMP
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_swamp);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_swamp);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_swamp);

            }

        } else if (player_world.equals("secret_goblin")) {
            // SECRET GOBLIN
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_goblin);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_goblincamp);

        } else if (player_world.equals("water")) {
            // WATER
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_water);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_water);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_water);

            }

        } else if (player_world.equals("secret_temple")) {
            // SECRET TEMPLE
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_temple);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_temple);

        } else if (player_world.equals("desert")) {
            // DESERT
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_desert);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_desert);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_desert);

            }

        } else if (player_world.equals("secret_pyramid")) {
            // SECRET PYRAMID
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_pyramid);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_pyramid);

        } else if (player_world.equals("mountainpass")) {
            // MOUNTAIN PASS
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_mountainpass);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_mountainpass);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_mountainpass);

            }

        } else if (player_world.equals("secret_ice")) {
            // SECRET ICE
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_ice);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_cave);

        } else if (player_world.equals("volcano")) {
            // VOLCANO
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_volcano);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_volcano);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_volcano);

            }

        } else if (player_world.equals("secret_lava")) {
            // SECRET LAVA
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_lava);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_cave);

        } else if (player_world.equals("lostworld")) {
            // LOST WORLD
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_lostworld);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_lostworld2);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_lostworld);

            }

        } else if (player_world.equals("secret_cave")) {
            // SECRET CAVE
            RequestCreator req = Picasso.get().load(R.drawable.back_cave_secret);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_cave);

        } else if (player_world.equals("reignofdead")) {
            // REIGN OF THE DEAD
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_reignofdead);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_reignofdead);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_reignofdead);

            }

        } else if (player_world.equals("secret_mausoleum")) {
            // SECRET MAUSOLEUM
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_mausoleum);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_mausoleum));

        } else if (player_world.equals("landofdragons")) {
            // LAND OF DRAGONS
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_landofdragons);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_landofdragons);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_landofdragons);

            }

        } else if (player_world.equals("secret_nest")) {
            // SECRET NEST
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_nest);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_nest);

        } else if (player_world.equals("runicdungeon")) {
            // RUNIC DUNGEON
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_runicdungeon);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_runicdungeon);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_runicdungeon);

            }

        } else if (player_world.equals("secret_steam")) {
            // SECRET STEAM
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_steam);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_steam);

        } else if (player_world.equals("landofgiants")) {
            // LAND OF GIANTS
            if (tower_mode == 1) {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_landofgiants);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_landofgiants);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);
                titleWorld.setText(R.string.world_landofgiants);

            }

        } else if (player_world.equals("secret_sky")) {
            // SECRET SKY
            RequestCreator req = Picasso.get().load(R.drawable.background_secret_sky);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_sky);

        } else if (player_world.equals("void1")) {
            // VOID 1
            RequestCreator req = Picasso.get().load(R.drawable.background_void);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_void) + " I");

        } else if (player_world.equals("void2")) {
            // VOID 2
            RequestCreator req = Picasso.get().load(R.drawable.background_void);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_void) + " II");

        } else if (player_world.equals("void3")) {
            // VOID 3
            RequestCreator req = Picasso.get().load(R.drawable.background_void);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_void) + " III");

        } else if (player_world.equals("void4")) {
            // VOID 4
            RequestCreator req = Picasso.get().load(R.drawable.background_void_final);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_void) + " IV");

        } else if (player_world.equals("secret_mine")) {
            // SECRET MINE
            RequestCreator req = Picasso.get().load(R.drawable.background_void_secret);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(R.string.world_gemmine);

        } else if (player_world.equals("lostcathedral")) {
            // LOST CATHEDRAL

            RequestCreator req = Picasso.get().load(R.drawable.back_lostcathedral);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_lostcathedral));


        } else if (player_world.equals("infestedlair")) {
            // INFESTED LAIR

            RequestCreator req = Picasso.get().load(R.drawable.back_infestedlair);
            req.placeholder(R.drawable.background_simple);
            req.into(image_map);
            titleWorld.setText(getString(R.string.world_infestedlair));

        } else if (player_world.equals("tower")) {
            // TOWER ENTRANCE

            if (difficulty_mode == 0) {

                // The tower world uses the entrance art only at difficulty 0 and a neutral tower
                // image at any other difficulty; the title is the same either way.
                RequestCreator req = Picasso.get().load(R.drawable.background_tower_entrance);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);

            } else {

                RequestCreator req = Picasso.get().load(R.drawable.background_tower_neutral);
                req.placeholder(R.drawable.background_simple);
                req.into(image_map);

            }

            titleWorld.setText(getString(R.string.tower) + " " + totalTowerFound + " - " + player_floor);

        }


        zoom = findViewById(R.id.zoom);
        textDeck = findViewById(R.id.textViewDeck);
        fontHelper.setFont(textDeck);

        textDeck.setVisibility(View.VISIBLE);

        textHp = findViewById(R.id.textViewHp);
        fontHelper.setFont(textHp);

        textCoin = findViewById(R.id.textViewCoin);
        fontHelper.setFont(textCoin);

        textGem = findViewById(R.id.textViewGem);
        fontHelper.setFont(textGem);

        // HP shows as current over max, for example "42/50".
        textHp.setText(player_life + "/" + player_maxlife);
        textCoin.setText(String.valueOf(player_coin));

        // The gem slot doubles as a mode label: void runs show the difficulty there, endless runs
        // show the difficulty and the score on a second line such as "Normal" over "340 pt", and
        // both remove the gem icon. Only ordinary runs show the gem count.
        if (!is_endless_mode) {

            if (void_mode == 1) {

                if (difficulty_mode == 0)
                    textGem.setText("Normal");
                else
                    textGem.setText("Inferno " + Utils.romanNumerals(difficulty_mode));

                textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            } else {

                textGem.setText(String.valueOf(player_gem));

            }

        } else {

            if (difficulty_mode > 0)
                textGem.setText("Inferno " + Utils.romanNumerals(difficulty_mode) + "\n" + dungeon_score + " pt");
            else
                textGem.setText("Normal" + "\n" + dungeon_score + " pt");

            textGem.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        }


        // Tapping the deck label opens the run-info dialog with the card and skill lists as they
        // are at that moment.
        textDeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.showInfoRunDialog(GraphActivity.this, fontHelper, cardDeckList, skillDeckList, sharedpreferences);

            }
        });

        // The pause button opens the same dialog as back, with the settings reread first for the
        // same reason.
        pause = findViewById(R.id.btnPause);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                enemy_speed = sharedpreferences.getBoolean("isFast", false);
                auto_turn = sharedpreferences.getBoolean("isAuto", false);
                show_timer = sharedpreferences.getBoolean("isTimer", true);

                if (tower_mode == 1)
                    dialog.showPauseDialog(GraphActivity.this, editor, fontHelper, null, 33, 0, getString(R.string.tutorial_tower_map), enemy_speed, auto_turn, show_timer, is_endless_mode);
                else
                    dialog.showPauseDialog(GraphActivity.this, editor, fontHelper, null, 1, 0, getString(R.string.tutorial_map), enemy_speed, auto_turn, show_timer, is_endless_mode);

            }
        });


        // Starting bonus, map tutorial and pending secret prompts belong only to normal non-tower
        // runs; tower runs get just their tower tutorial while player_tutorial_tower_map is unset,
        // and endless runs get none of these.
        if (!is_endless_mode && tower_mode == 0) {

            /* checkStartingBonus */

            if (global_level > 1) {

                // From global level 2 on. A pending one-off "starting_bonus" flag is consumed here
                // and turns into a granted bonus; the put is written by the next commit on the
                // shared editor, which showBonusDialog makes at once when it opens.
                if (sharedpreferences.getBoolean("starting_bonus", false)) {

                    editor.putBoolean("starting_bonus", false);
                    starting_bonus = 1;

                }

                // A granted bonus, or ads removed with status still 0, opens the choice dialog
                // directly; status 0 otherwise gets the video offer first, and status 2 gets
                // nothing. Both paths happen only on the void1 map of a void run or in the forest
                // or swamp worlds.
                if (starting_bonus == 1 || (AdsEligibility.hasRemoveAds(this) && starting_bonus == 0)) {

                    if (void_mode == 1 && player_world.equals("void1")) {

                        // In a void run the bonus dialog swaps the gem choice for an HP choice.
                        isBonusVoid = true;
                        showBonusDialog();

                    } else if (player_world.equals("forest") || player_world.equals("swamp")) {

                        isBonusVoid = false;
                        showBonusDialog();

                    }

                } else if (starting_bonus == 0) {

                    if (void_mode == 1 && player_world.equals("void1")) {

                        isBonusVoid = true;
                        showVideoDialog();

                    } else if (player_world.equals("forest") || player_world.equals("swamp")) {

                        isBonusVoid = false;
                        showVideoDialog();

                    }

                }

            }

            // The map tutorial appears only at global level 1 and only while player_tutorial_map
            // is still false.
            if (!player_tutorial_map && global_level == 1)
                ViewDialog.showTutorialDialog(GraphActivity.this, editor, 1, fontHelper, 0, getString(R.string.tutorial_map), false);

            // A secret found earlier but not yet answered (state 1) is asked again when the map
            // reopens; only the first matching area in this chain is asked. The mine prompt is
            // skipped in void-mode runs, and the portal only counts while the run is outside
            // secret areas.
            if (player_world.equals("forest") && player_secret_mushroom_active == 1)
                showSecretDialog("player_secret_mushroom_active");
            else if (player_world.equals("swamp") && player_secret_goblin_active == 1)
                showSecretDialog("player_secret_goblin_active");
            else if (player_world.equals("desert") && player_secret_pyramid_active == 1)
                showSecretDialog("player_secret_pyramid_active");
            else if (player_world.equals("water") && player_secret_temple_active == 1)
                showSecretDialog("player_secret_temple_active");
            else if (player_world.equals("runicdungeon") && player_secret_steam_active == 1)
                showSecretDialog("player_secret_steam_active");
            else if (player_world.equals("mountainpass") && player_secret_ice_active == 1)
                showSecretDialog("player_secret_ice_active");
            else if (void_mode != 1 && player_world.contains("void") && player_secret_mine_active == 1)
                showSecretDialog("player_secret_mine_active");
            else if (player_world.equals("volcano") && player_secret_lava_active == 1)
                showSecretDialog("player_secret_lava_active");
            else if (player_world.equals("lostworld") && player_secret_cave_active == 1)
                showSecretDialog("player_secret_cave_active");
            else if (player_world.equals("reignofdead") && player_secret_mausoleum_active == 1)
                showSecretDialog("player_secret_mausoleum_active");
            else if (player_world.equals("landofdragons") && player_secret_nest_active == 1)
                showSecretDialog("player_secret_nest_active");
            else if (player_world.equals("landofgiants") && player_secret_sky_active == 1)
                showSecretDialog("player_secret_sky_active");
            else if (!isInsideSecretArea() && player_secret_key_active == 1)
                showSecretDialog("player_secret_key_active");

        } else if (tower_mode == 1) {

            if (!player_tutorial_tower_map)
                ViewDialog.showTutorialDialog(GraphActivity.this, editor, 33, fontHelper, 0, getString(R.string.tutorial_tower_map), false);

        }

        // Built last so createGraph sees fully loaded state; setupAdapter then binds the nodes and
        // wires the taps.
        Graph graph = createGraph();

        setupAdapter(graph);
    }

    /**
     * Stops the run timer held by MyApplication while the map is not in front; onResume starts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    /**
     * Restores full-screen mode and restarts the run timer, but not while a ViewDialog dialog is
     * open.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.hideSystemUI(this);

        if (!dialog.isAnyDialogOpen)
            ((MyApplication) getApplication()).getTimerRun().startTimer(GraphActivity.this);

    }

    /**
     * Applies layout margins, wires the zoom toggle, builds the node adapter and installs the tap
     * handler that moves the run on. Binding and tapping share the nodes field: the adapter fills
     * it and the click listener reads it.
     */
    private void setupAdapter(Graph graph) {
        GraphView graphView = findViewById(R.id.graph);

        /*
         *  Margini del container relativeGraph impostati manualmente.
         * */
        try {
            // Tower runs at difficulty 0 get a bottom margin and the endless tournament final a
            // top margin, sized by Utils.getPixelValue for 100 and 150. Any exception here is
            // ignored and leaves the layout's own margins.
            if (tower_mode == 1 && difficulty_mode == 0) {

                RelativeLayout relGraph = findViewById(R.id.relativeGraph);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, Utils.getPixelValue(this, 100));

                relGraph.setLayoutParams(layoutParams);

            } else if (is_endless_mode && player_world.equals("tournamentfinal")) {

                RelativeLayout relGraph = (RelativeLayout) findViewById(R.id.relativeGraph);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Utils.getPixelValue(this, 150), 0, 0);

                relGraph.setLayoutParams(layoutParams);

            }

        } catch (Exception ignored) {
        }

        // Switches between a locked 1x view and a 2x view that the player can zoom and pan; isZoom
        // records which one is active.
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isZoom) {

                    graphView.zoomTo(1.0f, false);
                    graphView.setZoomEnabled(false);
                    graphView.setVerticalPanEnabled(false);
                    graphView.setHorizontalPanEnabled(false);

                    isZoom = false;

                } else {

                    graphView.zoomTo(2.0f, false);
                    graphView.setZoomEnabled(true);
                    graphView.setVerticalPanEnabled(true);
                    graphView.setHorizontalPanEnabled(true);

                    isZoom = true;

                }

            }
        });

        adapter = new BaseGraphAdapter<ViewHolder>(graph) {
            // Inflates one node view per graph node; SimpleViewHolder keeps its image views for
            // binding.
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.node, parent, false);
                return new SimpleViewHolder(view);
            }

            // Draws one node: its image, then dimming, gray tint or blink from the player's
            // position, then the done mark for visited nodes. It also refreshes the shared nodes
            // field on every call while player_node is not 100.
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object data, final int position) {


                // Each node's data must be a Level, as this cast requires; createGraph decides
                // what is stored.
                Level nodeValue = (Level) data;

                RequestCreator req = Picasso.get().load(nodeValue.getImage());
                req.into(((SimpleViewHolder) viewHolder).imageView);

                // A failure while setting the content description leaves the node without one and
                // does not stop the bind.
                try {

                    ((SimpleViewHolder) viewHolder).imageView.setContentDescription(nodeValue.getContentDescription());

                } catch (Exception ignored) {
                }

                // With a real current node, reachability comes from graph neighbours or, with
                // skill 63, from the floor; with player_node 100 the else branch uses the floor
                // alone.
                if (player_node != 100) {

                    // Adapter positions and node indexes are treated as the same number here, so
                    // player_node, saved from a tapped position, finds the current node.
                    Node proNode = adapter.getNode(player_node);
                    Node currNode = adapter.getNode(position);
                    nodes = graph.getNeighbors(proNode);

                    // Skill id 63 switches reachability from neighbours to every node on the
                    // current floor. The search needs a pipe on both sides of the id, so 63 stored
                    // as the very first entry of the string does not match.
                    if (player_skill.contains("|63|")) {

                        if (!nodeValue.getFloor().equals(player_floor)) {

                            ((SimpleViewHolder) viewHolder).imageView.setAlpha(0.7f);
                            ((SimpleViewHolder) viewHolder).imageView.setColorFilter(getApplicationContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);

                        } else {

                            ((SimpleViewHolder) viewHolder).imageView.startAnimation(blink);

                        }

                    } else {

                        // Without skill 63 only direct neighbours of the current node blink; every
                        // other node is dimmed to 0.7 alpha and tinted gray.
                        if (nodes.contains(currNode)) {
                            ((SimpleViewHolder) viewHolder).imageView.startAnimation(blink);
                        } else {
                            ((SimpleViewHolder) viewHolder).imageView.setAlpha(0.7f);
                            ((SimpleViewHolder) viewHolder).imageView.setColorFilter(getApplicationContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);

                        }

                    }

                    // Visited nodes are drawn undimmed and untinted with the done mark, overriding
                    // the dimming above. A route "0|3|7|" splits to ["0","3","7"]; an empty route
                    // gives [""], which matches no position.
                    String[] new_route = player_route.split("\\|");

                    for (int l = 0; l < (new_route.length); l++) {

                        if (String.valueOf(position).equals(new_route[l])) {

                            ((SimpleViewHolder) viewHolder).imageView.setAlpha(1f);
                            ((SimpleViewHolder) viewHolder).imageView.setColorFilter(null);
                            ((SimpleViewHolder) viewHolder).imageDone.setVisibility(View.VISIBLE);


                        }
                    }

                } else {

                    // At node 100 every node on the current floor blinks and the others are dimmed
                    // a little less, to 0.8 alpha.
                    if (!nodeValue.getFloor().equals(player_floor)) {

                        ((SimpleViewHolder) viewHolder).imageView.setAlpha(0.8f);
                        ((SimpleViewHolder) viewHolder).imageView.setColorFilter(getApplicationContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);

                    } else {

                        ((SimpleViewHolder) viewHolder).imageView.startAnimation(blink);

                    }

                }

            }

        };

        // The subclass attaches its layout algorithm to the adapter before the GraphView receives
        // it.
        setAlgorithm(adapter);
        graphView.setAdapter(adapter);

        graphView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Decides whether the tapped node is reachable, may reveal a secret area, and
            // otherwise records the move and starts the activity for the node's type. An
            // unreachable tap changes no state.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                Level levelValue;
                boolean isValid = false;
                // The node's data must be a Level, as in binding.
                currentNode = adapter.getNode(position);

                levelValue = (Level) currentNode.getData();

                Log.d("FLOOR", " ---> " + player_node);

                // At node 100 any node on the current floor is accepted and the floor is not
                // changed.
                if (player_node == 100) {

                    if (levelValue.getFloor().equals(player_floor))
                        isValid = true;

                } else {

                    // Without skill 63, a neighbour on another floor first moves player_floor to
                    // that floor and commits it, so the next check accepts it; any neighbour is
                    // therefore accepted. Example: on floor "3", tapping a neighbour on floor "4"
                    // saves "4" and the tap is valid, while a non-neighbour on floor "4" changes
                    // nothing and is rejected. Both floors are parsed as integers, so they must be
                    // numeric strings.
                    if (!player_skill.contains("|63|")) {

                        if ((Integer.parseInt(levelValue.getFloor()) != Integer.parseInt(player_floor)) && nodes.contains(currentNode)) {

                            if (!is_endless_mode) {

                                editor.putString("player_floor", levelValue.getFloor());
                                editor.commit();

                                player_floor = sharedpreferences.getString("player_floor", "1");

                            } else {

                                editor.putString("dungeon_floor", levelValue.getFloor());
                                editor.commit();

                                player_floor = sharedpreferences.getString("dungeon_floor", "1");
                            }

                        }

                        Log.d("FLOOR", levelValue.getFloor() + " - " + player_floor);

                        if (levelValue.getFloor().equals(player_floor) && nodes.contains(currentNode))
                            isValid = true;

                        // Any node on floor "10" is accepted once the player is on floor 10 or
                        // higher, whether or not it is a neighbour.
                        if (levelValue.getFloor().equals("10") && Integer.parseInt(player_floor) >= 10) {

                            Log.d("FLOOR", "DENTRO IL FIX");

                            isValid = true;

                        }

                        // Tower runs apply the same rule to floor "7" once the player is on floor
                        // 7 or higher.
                        if (tower_mode == 1 && levelValue.getFloor().equals("7") && Integer.parseInt(player_floor) >= 7) {

                            Log.d("FLOOR", "DENTRO IL FIX PER LA TORRE");

                            isValid = true;

                        }

                    } else {

                        // With skill 63 any node on the current floor is accepted, and this branch
                        // never changes the floor.
                        if (levelValue.getFloor().equals(player_floor))
                            isValid = true;

                    }

                }

                // Valid tap: the secret rolls run first, then the chain below either opens a
                // secret dialog or makes the move.
                if (isValid) {

                    // Each roll needs a normal non-tower run in its world, its area still at 0,
                    // and a floor past the first; forest, swamp, desert, water and mountainpass
                    // also exclude floor 2. player_floor may already hold the tapped floor at this
                    // point. A roll of 0 sets the area to 1 and commits, so the chain below opens
                    // its dialog and no move happens on this tap.
                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("forest") && !player_floor.equals("1") && !player_floor.equals("2") && player_secret_mushroom_active == 0) {

                        // SECRET ABILITA FUNGHETTI

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_mushroom_active = 1;
                            editor.putInt("player_secret_mushroom_active", player_secret_mushroom_active);
                            editor.commit();


                        } else {

                            // On a miss the graph stops taking taps at once; the move further down
                            // disables them as well, and the portal branch turns them back on if
                            // it runs.
                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("swamp") && !player_floor.equals("1") && !player_floor.equals("2") && player_secret_goblin_active == 0) {

                        // SECRET ABILITA ACCAMPAMENTO_GOBLIN

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_goblin_active = 1;
                            editor.putInt("player_secret_goblin_active", player_secret_goblin_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("desert") && !player_floor.equals("1") && !player_floor.equals("2") && player_secret_pyramid_active == 0) {

                        // SECRET ABILITA PYRAMID

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_pyramid_active = 1;
                            editor.putInt("player_secret_pyramid_active", player_secret_pyramid_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("water") && !player_floor.equals("1") && !player_floor.equals("2") && player_secret_temple_active == 0) {

                        // SECRET ABILITA TEMPLE

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_temple_active = 1;
                            editor.putInt("player_secret_temple_active", player_secret_temple_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("mountainpass") && !player_floor.equals("1") && !player_floor.equals("2") && player_secret_ice_active == 0) {

                        // SECRET ABILITA ICE

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_ice_active = 1;
                            editor.putInt("player_secret_ice_active", player_secret_ice_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    // The mine roll covers void1 to void3 in runs that are not void-mode runs, on
                    // any floor but "1".
                    if (!is_endless_mode && tower_mode == 0 && void_mode != 1 && (player_world.equals("void1") || player_world.equals("void2") || player_world.equals("void3")) && !player_floor.equals("1") && player_secret_mine_active == 0) {

                        // SECRET ABILITA MINES

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_mine_active = 1;
                            editor.putInt("player_secret_mine_active", player_secret_mine_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    // The remaining world rolls exclude only floor "1".
                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("volcano") && !player_floor.equals("1") && player_secret_lava_active == 0) {

                        // SECRET ABILITA VOLCANO

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_lava_active = 1;
                            editor.putInt("player_secret_lava_active", player_secret_lava_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("lostworld") && !player_floor.equals("1") && player_secret_cave_active == 0) {

                        // SECRET ABILITA LOST WORLD

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_cave_active = 1;
                            editor.putInt("player_secret_cave_active", player_secret_cave_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("runicdungeon") && !player_floor.equals("1") && player_secret_steam_active == 0) {

                        // SECRET ABILITA STEAM-DUNGEON

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_steam_active = 1;
                            editor.putInt("player_secret_steam_active", player_secret_steam_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("reignofdead") && !player_floor.equals("1") && player_secret_mausoleum_active == 0) {

                        // SECRET ABILITA MAUSOLEUM-DUNGEON

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_mausoleum_active = 1;
                            editor.putInt("player_secret_mausoleum_active", player_secret_mausoleum_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("landofdragons") && !player_floor.equals("1") && player_secret_nest_active == 0) {

                        // SECRET ABILITA NEST-DUNGEON

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_nest_active = 1;
                            editor.putInt("player_secret_nest_active", player_secret_nest_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("landofgiants") && !player_floor.equals("1") && player_secret_sky_active == 0) {

                        // SECRET ABILITA SKY

                        int ran = Utils.randomBetween(0, secretRandom);

                        if (ran == 0) {

                            player_secret_sky_active = 1;
                            editor.putInt("player_secret_sky_active", player_secret_sky_active);
                            editor.commit();


                        } else {

                            graphView.setClickable(false);
                            graphView.setOnItemClickListener(null);

                        }

                    }

                    // The portal secret has no roll: it arms as soon as the Key of the Portal
                    // skill and the secret gem are both held and the portal state is still 0.
                    if (!is_endless_mode && tower_mode == 0 && player_secret_key_active == 0 && skill_key_portal && player_secret_gem) {

                        // SECRET ABILITA KEY

                        player_secret_key_active = 1;
                        editor.putInt("player_secret_key_active", player_secret_key_active);
                        editor.commit();

                    }

                    // At most one outcome per tap: the first area at state 1 opens its dialog and
                    // the move does not happen. Leaving the dialog only records state 3, so the
                    // next tap skips the roll and moves normally.
                    if (!is_endless_mode && tower_mode == 0 && player_world.equals("forest") && player_secret_mushroom_active == 1) {

                        Log.d("SECRET", "FOREST FOUND");
                        showSecretDialog("player_secret_mushroom_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("swamp") && player_secret_goblin_active == 1) {

                        Log.d("SECRET", "SWAMP FOUND");
                        showSecretDialog("player_secret_goblin_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("desert") && player_secret_pyramid_active == 1) {

                        Log.d("SECRET", "DESERT FOUND");
                        showSecretDialog("player_secret_pyramid_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("water") && player_secret_temple_active == 1) {

                        Log.d("SECRET", "WATER FOUND");
                        showSecretDialog("player_secret_temple_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("runicdungeon") && player_secret_steam_active == 1) {

                        Log.d("SECRET", "STEAM FOUND");
                        showSecretDialog("player_secret_steam_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("mountainpass") && player_secret_ice_active == 1) {

                        Log.d("SECRET", "ICE FOUND");
                        showSecretDialog("player_secret_ice_active");

                    } else if (!is_endless_mode && tower_mode == 0 && void_mode != 1 && player_world.contains("void") && player_secret_mine_active == 1) {

                        Log.d("SECRET", "VOID FOUND");
                        showSecretDialog("player_secret_mine_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("volcano") && player_secret_lava_active == 1) {

                        Log.d("SECRET", "VOLCANO FOUND");
                        showSecretDialog("player_secret_lava_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("lostworld") && player_secret_cave_active == 1) {

                        Log.d("SECRET", "LOSTW FOUND");
                        showSecretDialog("player_secret_cave_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("reignofdead") && player_secret_mausoleum_active == 1) {

                        Log.d("SECRET", "DEAD FOUND");
                        showSecretDialog("player_secret_mausoleum_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("landofdragons") && player_secret_nest_active == 1) {

                        Log.d("SECRET", "DRAGON FOUND");
                        showSecretDialog("player_secret_nest_active");

                    } else if (!is_endless_mode && tower_mode == 0 && player_world.equals("landofgiants") && player_secret_sky_active == 1) {

                        Log.d("SECRET", "DRAGON FOUND");
                        showSecretDialog("player_secret_sky_active");

                    } else if (!is_endless_mode && tower_mode == 0 && !isInsideSecretArea() && player_secret_key_active == 1) {

                        Log.d("SECRET", "KEY FOUND");
                        // Taps are enabled again here because a missed roll earlier in this same
                        // tap may have disabled them.
                        graphView.setClickable(true);
                        graphView.setOnItemClickListener(this);
                        showSecretDialog("player_secret_key_active");

                    } else {

                        // Taps are switched off before leaving, so no further tap is handled while
                        // the next activity starts.
                        graphView.setClickable(false);
                        graphView.setOnItemClickListener(null);

                        AdsFlow.abandonRewarded(GraphActivity.this);

                        Intent in;

                        // The tapped position becomes the current node. The route gains the
                        // position and is saved with a trailing pipe: "0|3|" plus 7 is saved as
                        // "0|3|7|". The in-memory copy lacks that last pipe, but this activity
                        // finishes right after.
                        player_node = position;

                        player_route = player_route + player_node;

                        // enemyType holds a roll result for the hell checks and, for battles, the
                        // index of the chosen enemy group.
                        int enemyType = 0;

                        if (!is_endless_mode) {

                            editor.putInt("player_node", player_node);
                            editor.putString("player_route", player_route + "|");

                        } else {

                            editor.putInt("dungeon_node", player_node);
                            editor.putString("dungeon_route", player_route + "|");

                        }

                        // Type 2 is a treasure node. With hell_mode 1 outside endless runs, a roll
                        // of 13 turns it into a mimic battle; forest and swamp roll
                        // Utils.randomBetween(1, 20) and other worlds (1, 13), so 13 sits in a
                        // wider range in the first two.
                        if (levelValue.getType() == 2) {

                            // The else pairs with the inner world test, not the hell_mode test, so
                            // without hell_mode enemyType stays 0 and neither mimic nor evil
                            // merchant appears.
                            if (hell_mode == 1 && !is_endless_mode)
                                if (player_world.equals("forest") || player_world.equals("swamp"))
                                    enemyType = Utils.randomBetween(1, 20);
                                else
                                    enemyType = Utils.randomBetween(1, 13);

                            if (enemyType == 13) {

                                // ---- MIMIC ---- //
                                in = new Intent(GraphActivity.this, GameActivity.class);
                                // Mimic battle: GameActivity with enemyType 8, only the center
                                // slot set to "0" and the side slots "null".
                                in.putExtra("enemyType", 8);
                                in.putExtra("enemy1", "null");
                                in.putExtra("enemy2", "0");
                                in.putExtra("enemy3", "null");

                            } else {

                                SoundManager.getInstance().play(R.raw.click);
                                in = new Intent(GraphActivity.this, TreasureActivity.class);

                            }

                        } else if (levelValue.getType() == 27) {

                            // SECRET MIMIC

                            SoundManager.getInstance().play(R.raw.click);

                            in = new Intent(GraphActivity.this, TreasureActivity.class);
                            // Type 27 opens TreasureActivity with treasureType 8; the other secret
                            // treasure types 20, 22 and 21 each have their own activity.
                            in.putExtra("treasureType", 8);

                        } else if (levelValue.getType() == 20) {

                            SoundManager.getInstance().play(R.raw.click);
                            in = new Intent(GraphActivity.this, TreasureSecretDefaultActivity.class);

                        } else if (levelValue.getType() == 22) {

                            SoundManager.getInstance().play(R.raw.click);
                            in = new Intent(GraphActivity.this, TreasureSecretActivity.class);

                        } else if (levelValue.getType() == 21) {

                            // TEMPLE FINAL TREASURE

                            SoundManager.getInstance().play(R.raw.click);
                            in = new Intent(GraphActivity.this, TreasureSecretFinalActivity.class);

                        } else if (levelValue.getType() == 3) {

                            // Type 3 is a merchant; the same hell roll of 13 makes it an evil
                            // merchant.
                            if (hell_mode == 1 && !is_endless_mode)
                                if (player_world.equals("forest") || player_world.equals("swamp"))
                                    enemyType = Utils.randomBetween(1, 20);
                                else
                                    enemyType = Utils.randomBetween(1, 13);

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, MerchantActivity.class);

                            if (enemyType == 13)
                                in.putExtra("evilMerchant", true);

                        } else if (levelValue.getType() == 31) {

                            // Type 31 is always an evil merchant.
                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, MerchantActivity.class);
                            in.putExtra("evilMerchant", true);

                        } else if (levelValue.getType() == 32) {

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, VoidRewardActivity.class);
                            in.putExtra("enemy_type", 32);

                        } else if (levelValue.getType() == 33) {

                            // Types 33 and 34 both open the tower entrance and pass their own type
                            // along; 35 and 36 are the tower merchant and tower end, 30 the
                            // tournament merchant.
                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, TowerEntranceActivity.class);
                            in.putExtra("type", 33);

                        } else if (levelValue.getType() == 34) {

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, TowerEntranceActivity.class);
                            in.putExtra("type", 34);

                        } else if (levelValue.getType() == 35) {

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, TowerMerchantActivity.class);

                        } else if (levelValue.getType() == 36) {

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, TowerEndActivity.class);

                        } else if (levelValue.getType() == 30) {

                            SoundManager.getInstance().play(R.raw.open_door);
                            in = new Intent(GraphActivity.this, TournamentMerchantActivity.class);

                        } else {

                            // Any other type is a battle: a group is chosen by type and its three
                            // slot ids go to GameActivity. Only types 5, 6 and 7 choose a group.
                            SoundManager.getInstance().play(R.raw.sword);

                            EnemyGroup enemyGroup = null;

                            if (levelValue.getType() == 5) {

                                in = new Intent(GraphActivity.this, GameActivity.class);

                                // Type 5, normal battle. While strawberries are owed, a fixed
                                // friendly group replaces the enemy and one strawberry is used,
                                // saved under the key of the current mode.
                                if (player_strawberries_active > 0) {

                                    enemyGroup = new EnemyGroup("155", "normal", "null", "175", "null", "friend");
                                    player_strawberries_active--;

                                    if (!is_endless_mode)
                                        editor.putInt("player_strawberries_active", player_strawberries_active);
                                    else
                                        editor.putInt("dungeon_strawberries_active", player_strawberries_active);


                                } else if (tower_mode == 1 && sharedpreferences.getInt("player_ambush_active", 0) == 0) {

                                    // In towers, while the saved ambush flag is 0, a roll of 1
                                    // from Utils.randomBetween(1, 10) picks group 171 and sets the
                                    // flag, so that group comes at most once while the flag stays
                                    // set; other rolls pick a normal enemy.
                                    enemyType = Utils.randomBetween(1, 10);

                                    if (enemyType == 1) {

                                        enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(171);
                                        editor.putInt("player_ambush_active", 1);

                                    } else {

                                        // getRandomEnemy draws from this world's normal list using
                                        // the node's floor, records the group as met and returns
                                        // its index.
                                        String enemyLevel = levelValue.getFloor();
                                        enemyType = getRandomEnemy(enemyLevel, normalArrayList);
                                        enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(enemyType);

                                    }

                                } else {

                                    String enemyLevel = levelValue.getFloor();
                                    enemyType = getRandomEnemy(enemyLevel, normalArrayList);
                                    enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(enemyType);

                                }

                                in.putExtra("enemyType", 5);

                            } else if (levelValue.getType() == 6) {

                                in = new Intent(GraphActivity.this, GameActivity.class);

                                // Type 6, elite. The tower world at difficulty 0 always uses group
                                // 160; anywhere else a random elite of this world.
                                if (tower_mode == 1 && player_world.equals("tower") && difficulty_mode == 0) {

                                    enemyType = 160;
                                    enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(enemyType);

                                } else {

                                    String enemyLevel = levelValue.getFloor();
                                    enemyType = getRandomEnemy(enemyLevel, eliteArrayList);
                                    enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(enemyType);

                                }

                                in.putExtra("enemyType", 6);

                            } else if (levelValue.getType() == 7) {

                                in = new Intent(GraphActivity.this, GameActivity.class);

                                // Type 7, boss, drawn from this world's boss list.
                                String enemyLevel = levelValue.getFloor();
                                enemyType = getRandomEnemy(enemyLevel, bossArrayList);
                                enemyGroup = ((MyApplication) getApplicationContext()).getEnemyGroups().get(enemyType);

                                in.putExtra("enemyType", 7);

                            } else {

                                in = null;

                            }

                            // The chosen group's left, center and right ids go to the battle as
                            // enemy1, enemy2 and enemy3.
                            in.putExtra("enemy1", enemyGroup.getIdLeft());
                            in.putExtra("enemy2", enemyGroup.getIdCenter());
                            in.putExtra("enemy3", enemyGroup.getIdRight());

                        }

                        // Endless rule 9 costs one max life per move, never below 1, and caps
                        // current life at the new max. Example: 30/30 becomes 29/29, 12/30 becomes
                        // 12/29, and 1/1 stays 1/1.
                        if (is_endless_mode && dungeon_rules == 9) {

                            player_maxlife--;

                            if (player_maxlife < 1)
                                player_maxlife = 1;

                            if (player_life > player_maxlife)
                                player_life = player_maxlife;

                            editor.putInt("dungeon_life", player_life);
                            editor.putInt("dungeon_maxlife", player_maxlife);

                            textHp.setText(player_life + "/" + player_maxlife);

                        }

                        // One commit writes node, route, counters and life together before the
                        // activity switches.
                        editor.commit();

                        // finish comes before startActivity, so the map does not stay in the back
                        // stack behind the next screen.
                        finish();
                        startActivity(in);

                        try {
                            // A failure of the fade transition is ignored, so the move still goes
                            // through.
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception ignored) {
                        }

                    }

                } else {

                    // Unreachable node: error sound and a short wrong-floor message; nothing is
                    // saved.
                    SoundManager.getInstance().play(R.raw.message_error);

                    Snackbar.make(graphView, getText(R.string.wrong_floor), Snackbar.LENGTH_SHORT).show();

                }
            }

        });


    }

    /**
     * Holds the node layout's views: imageView shows the level image and takes dimming, tint and
     * blink, and imageDone is made visible on visited nodes.
     */
    public class SimpleViewHolder extends ViewHolder {
        RelativeLayout cardView;
        ImageView imageView, imageDone;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.imageView);
            imageDone = itemView.findViewById(R.id.imageDone);
        }
    }

    public Level getNodeLevel(Level value) {

        return value;
    }

    /**
     * Rebuilds skillDeckList from a pipe-separated id string, leaving out the first id in normal
     * runs exactly as onCreate does. It assigns a new list and does not touch skill_treasure_map,
     * secretRandom or skill_key_portal; an empty string would make parseInt fail.
     */
    public void setSkillText(String newSkill) {

        ArrayList<Skill> newSkillDeckList = new ArrayList<>();
        String[] resultSkill = newSkill.split("\\|");

        for (int r = 0; r < (resultSkill.length); r++) {

            Skill skill = globalSkillList.get(Integer.parseInt(resultSkill[r]));

            // Dungeon Skill
            if (!sharedpreferences.getBoolean("is_endless_mode", false)) {

                if (r > 0)
                    newSkillDeckList.add(skill);

            } else
                newSkillDeckList.add(skill);

        }

        skillDeckList = newSkillDeckList;

    }

    /**
     * Rebuilds cardDeckList from an id string such as "4|17|23|" by looking each id up in
     * globalCardList; the info dialog shows the new list the next time it opens.
     */
    public void setDeckText(String newDeck) {

        ArrayList<HeroCard> newCardDeckList = new ArrayList<>();
        String[] resultDeck = newDeck.split("\\|");

        for (int r = 0; r < (resultDeck.length); r++) {

            HeroCard card = globalCardList.get(Integer.parseInt(resultDeck[r]));

            newCardDeckList.add(card);

        }

        cardDeckList = newCardDeckList;

    }


    /**
     * Returns false only when the card's name contains "*" and some deck card's name contains that
     * whole name; cards without "*" always pass. Example: a card named "A*" fails against a deck
     * holding "A*".
     */
    public boolean checkEqualQuest(HeroCard card, String[] resultDeck) {

        if (card.name.contains("*")) {

            for (int i = 0; i < resultDeck.length; i++) {

                if (globalCardList.get(Integer.valueOf(resultDeck[i])).name.contains(card.name))
                    return false;

            }

        }

        return true;

    }

    /**
     * Draws random indexes until a card passes every test: not a starred card already in the deck,
     * rarity not "null", "0", "97", "98" or "99", and unlocked for global_level by
     * Utils.checkUnlocked. At least one card must pass or the loop never ends, and an empty list
     * makes nextInt throw.
     */
    public HeroCard getRandomCard(ArrayList<HeroCard> rareCards) {

        String[] resultDeck = player_deck.split("\\|");

        Random r = new Random();
        int rand = r.nextInt(rareCards.size());

        boolean isNotEqual = checkEqualQuest(rareCards.get(rand), resultDeck);

        while (!isNotEqual || rareCards.get(rand).rarity.equals("null") || rareCards.get(rand).rarity.equals("0")
                || rareCards.get(rand).rarity.equals("97") || rareCards.get(rand).rarity.equals("98") || rareCards.get(rand).rarity.equals("99")
                || !Utils.checkUnlocked(Integer.parseInt(rareCards.get(rand).level), global_level, sharedpreferences)) {

            rand = r.nextInt(rareCards.size());
            isNotEqual = checkEqualQuest(rareCards.get(rand), resultDeck);

        }

        return rareCards.get(rand);

    }

    /* ENEMY HANDLER */

    public int getRandomEnemy(String level, ArrayList<EnemyGroup> enemyList) {

        // On floor "1" outside secret worlds the pick is one of the first two list entries with no
        // repeat check, so such lists need at least two groups. Other floors pick at random from
        // the whole list, retrying as noted; the list must not be empty, and after the last retry
        // a repeat is accepted.
        Random r = new Random();
        int rand = 0;

        if (level.equals("1") && !player_world.contains("secret")) {

            rand = r.nextInt(2);

        } else {

            rand = r.nextInt(enemyList.size());

            int count = 0;

            // Retry up to 10 times to avoid an enemy group already encountered
            while (encounterArrayList.contains(enemyList.get(rand))) {

                rand = r.nextInt(enemyList.size());

                count++;

                if (count >= 10)
                    break;

            }

        }

        // The pick is recorded by its id, which is also its index in MyApplication's full group
        // list, and the history is saved at once; the caller uses the returned id with the same
        // get.
        encounterArrayList.add(((MyApplication) getApplicationContext()).getEnemyGroups().get(Integer.parseInt(enemyList.get(rand).getId())));

        saveEnemyEncounter();

        return Integer.parseInt(enemyList.get(rand).getId()); // Restituisce il POS per scegliere il nemico

    }

    /**
     * Writes the encounter history as ids each followed by a pipe, for example "12|40|", under the
     * key for the current mode. The commit also writes every other pending put on the shared
     * editor, such as the node and route the click handler put just before.
     */
    private void saveEnemyEncounter() {

        StringBuilder builder = new StringBuilder();

        for (EnemyGroup eg : encounterArrayList)
            builder.append(eg.getId()).append("|");

        if (!is_endless_mode) {

            editor.putString("player_encounter_enemy", builder.toString());

        } else {

            editor.putString("dungeon_encounter_enemy", builder.toString());

        }

        editor.commit();

    }

    /**
     * Full-screen mode is restored every time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(GraphActivity.this);
        }
    }

    /**
     * Up navigation opens the pause dialog, exactly like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asks whether to enter the area named by its secret-state key; the dialog cannot be
     * cancelled, so one of the two buttons must be pressed. Entering saves where the run stands
     * and restarts the map in the secret world; leaving only records the refusal.
     */
    private void showSecretDialog(String secretName) {

        final Dialog dialog = new Dialog(GraphActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_secret_enter);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Dialog "), "ErrorDialog");
        }

        ImageView imageView = dialog.findViewById(R.id.image_secret);

        TextView text_title = dialog.findViewById(R.id.imageTitle);
        TextView text = dialog.findViewById(R.id.dialogMessage);

        // enterBtn is bound to sEnter and carries the enter label, and its handler moves the run
        // into the secret area. leaveBtn is the reverse and declines.
        Button enterBtn = dialog.findViewById(R.id.sEnter);
        Button leaveBtn = dialog.findViewById(R.id.sLeave);

        // Image, message and button labels per area; several areas share one message string, the
        // mine, mausoleum and sky use the check label for entering and the nest the fight label.
        if (secretName.equals("player_secret_mushroom_active")) {

            imageView.setImageResource(R.drawable.text_forest_background);
            text.setText(R.string.message_secret_mushroom);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_goblin_active")) {

            imageView.setImageResource(R.drawable.text_swamp_background);
            text.setText(R.string.message_secret_goblin);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_pyramid_active")) {

            imageView.setImageResource(R.drawable.text_desert_background);
            text.setText(R.string.message_secret_pyramid_temple);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_temple_active")) {

            imageView.setImageResource(R.drawable.text_water_background);
            text.setText(R.string.message_secret_pyramid_temple);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_steam_active")) {

            imageView.setImageResource(R.drawable.text_steam_background);
            text.setText(R.string.message_secret_pyramid_temple);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_ice_active")) {

            imageView.setImageResource(R.drawable.text_mountain_background);
            text.setText(R.string.message_secret_lava_cave);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_mine_active")) {

            imageView.setImageResource(R.drawable.text_void_background);
            text.setText(R.string.message_secret_void);

            enterBtn.setText(R.string.secret_check);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_lava_active")) {

            imageView.setImageResource(R.drawable.text_volcano_background);
            text.setText(R.string.message_secret_lava_cave);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_cave_active")) {

            imageView.setImageResource(R.drawable.text_lostworld_background);
            text.setText(R.string.message_secret_lava_cave);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_mausoleum_active")) {

            imageView.setImageResource(R.drawable.text_reignofdead_background);
            text.setText(R.string.message_secret_mausoleum);

            enterBtn.setText(R.string.secret_check);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_sky_active")) {

            imageView.setImageResource(R.drawable.text_sky_background);
            text.setText(R.string.message_secret_sky);

            enterBtn.setText(R.string.secret_check);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_nest_active")) {

            imageView.setImageResource(R.drawable.text_dragonland_background);
            text.setText(R.string.message_secret_nest);

            enterBtn.setText(R.string.secret_fight);
            leaveBtn.setText(R.string.tournament_leave);

        } else if (secretName.equals("player_secret_key_active")) {

            imageView.setImageResource(R.drawable.text_portal_background);
            text.setText(R.string.message_secret_portal);

            enterBtn.setText(R.string.tournament_enter);
            leaveBtn.setText(R.string.tournament_leave);

        }

        fontHelper.setFont(text);
        fontHelper.setFont(text_title);

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("SECRET", "ENTER");

                AdsFlow.abandonRewarded(GraphActivity.this);

                dialog.dismiss();

                SoundManager.getInstance().play(R.raw.click);

                // Entering sets the area to 2, so neither the roll (which needs 0) nor the prompt
                // (which needs 1) runs for it again.
                if (secretName.equals("player_secret_mushroom_active")) {
                    player_secret_mushroom_active = 2;
                    editor.putInt("player_secret_mushroom_active", player_secret_mushroom_active);
                } else if (secretName.equals("player_secret_goblin_active")) {
                    player_secret_goblin_active = 2;
                    editor.putInt("player_secret_goblin_active", player_secret_goblin_active);
                } else if (secretName.equals("player_secret_pyramid_active")) {
                    player_secret_pyramid_active = 2;
                    editor.putInt("player_secret_pyramid_active", player_secret_pyramid_active);
                } else if (secretName.equals("player_secret_temple_active")) {
                    player_secret_temple_active = 2;
                    editor.putInt("player_secret_temple_active", player_secret_temple_active);
                } else if (secretName.equals("player_secret_steam_active")) {
                    player_secret_steam_active = 2;
                    editor.putInt("player_secret_steam_active", player_secret_steam_active);
                } else if (secretName.equals("player_secret_ice_active")) {
                    player_secret_ice_active = 2;
                    editor.putInt("player_secret_ice_active", player_secret_ice_active);
                } else if (secretName.equals("player_secret_mine_active")) {
                    player_secret_mine_active = 2;
                    editor.putInt("player_secret_mine_active", player_secret_mine_active);
                } else if (secretName.equals("player_secret_lava_active")) {
                    player_secret_lava_active = 2;
                    editor.putInt("player_secret_lava_active", player_secret_lava_active);
                } else if (secretName.equals("player_secret_cave_active")) {
                    player_secret_cave_active = 2;
                    editor.putInt("player_secret_cave_active", player_secret_cave_active);
                } else if (secretName.equals("player_secret_mausoleum_active")) {
                    player_secret_mausoleum_active = 2;
                    editor.putInt("player_secret_mausoleum_active", player_secret_mausoleum_active);
                } else if (secretName.equals("player_secret_nest_active")) {
                    player_secret_nest_active = 2;
                    editor.putInt("player_secret_nest_active", player_secret_nest_active);
                } else if (secretName.equals("player_secret_sky_active")) {
                    player_secret_sky_active = 2;
                    editor.putInt("player_secret_sky_active", player_secret_sky_active);
                } else if (secretName.equals("player_secret_key_active")) {
                    // The portal also passes player_skill through
                    // Utils.replaceStringFunctionFirstOcc with "76" and "", stores the result and
                    // clears the secret gem.
                    player_secret_key_active = 2;

                    // Rimuovi skill

                    player_skill = Utils.replaceStringFunctionFirstOcc(player_skill, "76", "");

                    editor.putString("player_skill", player_skill);
                    editor.putBoolean("player_secret_gem", false);
                    editor.putInt("player_secret_key_active", player_secret_key_active);
                }

                // The return point (floor, node, route and world) is stored under player_secret_
                // keys before the run is moved.
                editor.putString("player_secret_floor", player_floor);
                editor.putInt("player_secret_node", player_node);
                editor.putString("player_secret_route", player_route);
                editor.putString("player_secret_world", player_world);

                // Every area resets the run to floor "1", node 100, an empty route and saved room
                // 1, and sets player_world to its secret world; node 100 makes the new map accept
                // any node on floor 1.
                if (secretName.equals("player_secret_mushroom_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_mushroom");
                }

                if (secretName.equals("player_secret_goblin_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_goblin");
                }

                if (secretName.equals("player_secret_pyramid_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_pyramid");
                }

                if (secretName.equals("player_secret_temple_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_temple");
                }

                if (secretName.equals("player_secret_steam_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_steam");
                }

                if (secretName.equals("player_secret_ice_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_ice");
                }

                if (secretName.equals("player_secret_mine_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_secret_world", player_world);
                    editor.putString("player_world", "secret_mine");
                }

                if (secretName.equals("player_secret_lava_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_lava");
                }

                if (secretName.equals("player_secret_cave_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_cave");
                }

                if (secretName.equals("player_secret_mausoleum_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_mausoleum");
                }

                if (secretName.equals("player_secret_nest_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_nest");
                }

                if (secretName.equals("player_secret_sky_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_sky");
                }

                if (secretName.equals("player_secret_key_active")) {
                    editor.putString("player_floor", "1");
                    editor.putInt("player_node", 100);
                    editor.putString("player_route", "");
                    editor.putInt("player_saved_room", 1);
                    editor.putString("player_world", "secret_key");
                }

                editor.commit();

                // The map restarts as BuchheimWalkerActivity after the commit, so the new screen
                // reads the secret world and reset position from preferences.
                Intent intent = new Intent(GraphActivity.this, BuchheimWalkerActivity.class);
                finish();
                startActivity(intent);

                try {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception ignored) {
                }

            }
        });

        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("SECRET", "LEAVE");

                dialog.dismiss();

                SoundManager.getInstance().play(R.raw.click);

                // Leaving sets the area to 3, which stops both roll and prompt; the portal also
                // clears the secret gem in preferences.
                if (secretName.equals("player_secret_mushroom_active")) {
                    player_secret_mushroom_active = 3;
                    editor.putInt("player_secret_mushroom_active", player_secret_mushroom_active);
                } else if (secretName.equals("player_secret_goblin_active")) {
                    player_secret_goblin_active = 3;
                    editor.putInt("player_secret_goblin_active", player_secret_goblin_active);
                } else if (secretName.equals("player_secret_pyramid_active")) {
                    player_secret_pyramid_active = 3;
                    editor.putInt("player_secret_pyramid_active", player_secret_pyramid_active);
                } else if (secretName.equals("player_secret_temple_active")) {
                    player_secret_temple_active = 3;
                    editor.putInt("player_secret_temple_active", player_secret_temple_active);
                } else if (secretName.equals("player_secret_steam_active")) {
                    player_secret_steam_active = 3;
                    editor.putInt("player_secret_steam_active", player_secret_steam_active);
                } else if (secretName.equals("player_secret_ice_active")) {
                    player_secret_ice_active = 3;
                    editor.putInt("player_secret_ice_active", player_secret_ice_active);
                } else if (secretName.equals("player_secret_mine_active")) {
                    player_secret_mine_active = 3;
                    editor.putInt("player_secret_mine_active", player_secret_mine_active);
                } else if (secretName.equals("player_secret_lava_active")) {
                    player_secret_lava_active = 3;
                    editor.putInt("player_secret_lava_active", player_secret_lava_active);
                } else if (secretName.equals("player_secret_cave_active")) {
                    player_secret_cave_active = 3;
                    editor.putInt("player_secret_cave_active", player_secret_cave_active);
                } else if (secretName.equals("player_secret_mausoleum_active")) {
                    player_secret_mausoleum_active = 3;
                    editor.putInt("player_secret_mausoleum_active", player_secret_mausoleum_active);
                } else if (secretName.equals("player_secret_nest_active")) {
                    player_secret_nest_active = 3;
                    editor.putInt("player_secret_nest_active", player_secret_nest_active);
                } else if (secretName.equals("player_secret_sky_active")) {
                    player_secret_sky_active = 3;
                    editor.putInt("player_secret_sky_active", player_secret_sky_active);
                } else if (secretName.equals("player_secret_key_active")) {
                    player_secret_key_active = 3;
                    editor.putBoolean("player_secret_gem", false);
                    editor.putInt("player_secret_key_active", player_secret_key_active);
                }

                // Only preferences change here; the map stays open, and the next tap moves
                // normally.
                editor.commit();

            }
        });

        fontHelper.setFont(leaveBtn);
        fontHelper.setFont(enterBtn);

        dialog.show();
    }

    /**
     * Label handed to RewardedUi.bind while the starting-bonus ad is pending; found in onCreate.
     */
    private TextView startingBonusWaiting;

    /**
     * Offers a rewarded video for the starting bonus. Cancelling leaves status 0, so the offer
     * comes back the next time the map opens; No sets status 2 for good; Yes runs AdsFlow.rewarded
     * with showBonusDialog as the callback.
     */
    private void showVideoDialog() {

        final Dialog dialog = new Dialog(GraphActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView textViewTitle = dialog.findViewById(R.id.dialogTitle);
        textViewTitle.setVisibility(View.GONE);

        TextView textViewMessage = dialog.findViewById(R.id.dialogMessage);
        textViewMessage.setText(R.string.message_video_starting_bonus);

        textViewMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_media, 0, 0);

        fontHelper.setFont(textViewMessage);

        Button textno = dialog.findViewById(R.id.btnNo);

        textno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                // No is final: status 2 stops both the video offer and the bonus dialog in later
                // onCreate calls.
                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

                dialog.dismiss();

            }
        });

        Button textYes = dialog.findViewById(R.id.btnOk);
        textYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);
                dialog.dismiss();

                // The dialog is dismissed before the ad starts; showBonusDialog's own guards
                // decide whether the callback really opens the choice.
                AdsFlow.rewarded(GraphActivity.this, AdPlacement.STARTING_BONUS, rewardOpportunityKey, GraphActivity.this::showBonusDialog, RewardedUi.bind(startingBonusWaiting));

            }
        });

        fontHelper.setFont(textno);
        fontHelper.setFont(textYes);

        dialog.show();

    }

    /**
     * Opens the starting bonus choice. It returns early while a copy is open, or when the saved
     * status is 2 and this screen has not granted a bonus itself (starting_bonus not 1).
     */
    public void showBonusDialog() {

        if (bonusDialogOpen)
            return;

        if (starting_bonus != 1 && sharedpreferences.getInt("starting_bonus_status", 0) == 2)
            return;

        // Opening saves status 1 at once, so if the run is closed before a choice is made, the
        // next onCreate finds status 1 and shows the dialog again.
        bonusDialogOpen = true;

        final Dialog dialogBonus = new Dialog(GraphActivity.this);
        dialogBonus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBonus.setCancelable(false);
        dialogBonus.setContentView(R.layout.dialog_starting_bonus);

        try {
            dialogBonus.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Dialog "), "ErrorDialog");
        }

        starting_bonus = 1;
        editor.putInt("starting_bonus_status", starting_bonus);
        editor.commit();

        LinearLayout layoutGem = dialogBonus.findViewById(R.id.layoutGem);
        LinearLayout layoutHp = dialogBonus.findViewById(R.id.layoutHp);

        // Void runs hide the gem choice and show the HP choice; other runs keep the layout's
        // default visibility.
        if (isBonusVoid) {

            layoutGem.setVisibility(View.GONE);
            layoutHp.setVisibility(View.VISIBLE);

        }

        TextView textStartingBonus = dialogBonus.findViewById(R.id.textStartingBonus);
        TextView textBonusCoin = dialogBonus.findViewById(R.id.textBonusCoin);
        TextView textBonusGem = dialogBonus.findViewById(R.id.textBonusGem);
        TextView textBonusHp = dialogBonus.findViewById(R.id.textBonusHp);
        TextView textBonusCard = dialogBonus.findViewById(R.id.textBonusCard);
        TextView textBonusSkill = dialogBonus.findViewById(R.id.textBonusSkill);
        TextView textBonusHint = dialogBonus.findViewById(R.id.textBonusHint);

        fontHelper.setFont(textStartingBonus);
        fontHelper.setFont(textBonusCoin);
        fontHelper.setFont(textBonusGem);
        fontHelper.setFont(textBonusHp);
        fontHelper.setFont(textBonusCard);
        fontHelper.setFont(textBonusSkill);
        fontHelper.setFont(textBonusHint);

        // Set buttons
        final Button buttonCoin = dialogBonus.findViewById(R.id.buttonBonusCoin);
        final Button buttonGem = dialogBonus.findViewById(R.id.buttonBonusGem);
        final Button buttonHp = dialogBonus.findViewById(R.id.buttonBonusHp);
        final Button buttonCard = dialogBonus.findViewById(R.id.buttonBonusCard);
        final Button buttonSkill = dialogBonus.findViewById(R.id.buttonBonusSkill);

        fontHelper.setFont(buttonCoin);
        fontHelper.setFont(buttonGem);
        fontHelper.setFont(buttonHp);
        fontHelper.setFont(buttonCard);
        fontHelper.setFont(buttonSkill);

        // Each choice dismisses the dialog, applies its reward to the fields, the on-screen text
        // and preferences, and sets status 2 in the same commit. Coins: +100.
        buttonCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                dialogBonus.dismiss();

                player_coin += 100;
                textCoin.setText(String.valueOf(player_coin));

                editor.putInt("player_coin", player_coin);

                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

            }
        });

        buttonGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                dialogBonus.dismiss();

                player_gem += 4;
                textGem.setText(String.valueOf(player_gem));

                editor.putInt("player_gem", player_gem);

                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

            }
        });

        buttonHp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                dialogBonus.dismiss();

                // Adds 7 to both max and current life, so 40/50 becomes 47/57.
                player_maxlife += 7;
                player_life += 7;
                textHp.setText(player_life + "/" + player_maxlife);

                editor.putInt("player_maxlife", player_maxlife);
                editor.putInt("player_life", player_life);

                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

            }
        });

        buttonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                dialogBonus.dismiss();

                // Appends a random rare card's id and a pipe to the deck string, which already
                // ends with one, then refreshes cardDeckList and shows the reward.
                HeroCard selectedCard = getRandomCard(rareCards);
                player_deck = player_deck + selectedCard.id + "|";

                setDeckText(player_deck);
                editor.putString("player_deck", player_deck);

                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

                ViewDialog.showRewardCardSkillDialog(GraphActivity.this, fontHelper, null, null, selectedCard, null);

            }

        });


        buttonSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().play(R.raw.click);

                dialogBonus.dismiss();

                // The skill goes through Utils.checkSkillAcquisition, which receives the editor
                // and preferences; after the commit every run value shown on screen is reread from
                // preferences and the deck and skill lists rebuilt, so whatever that call stored
                // is displayed.
                Skill s = Utils.getRandomSkill(globalSkillList, player_skill, null, sharedpreferences);
                Utils.checkSkillAcquisition(GraphActivity.this, sharedpreferences, editor, s, 0, false);

                starting_bonus = 2;
                editor.putInt("starting_bonus_status", starting_bonus);
                editor.commit();

                player_skill = sharedpreferences.getString("player_skill", "");
                player_deck = sharedpreferences.getString("player_deck", "");
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                player_life = sharedpreferences.getInt("player_life", 50);
                player_coin = sharedpreferences.getInt("player_coin", 50);
                player_gem = sharedpreferences.getInt("player_gem", 1);

                textHp.setText(player_life + "/" + player_maxlife);
                textCoin.setText(String.valueOf(player_coin));
                textGem.setText(String.valueOf(player_gem));

                setDeckText(player_deck);
                setSkillText(player_skill);

                ViewDialog.showRewardCardSkillDialog(GraphActivity.this, fontHelper, s, null, null, null);

            }
        });

        // Clears bonusDialogOpen however the dialog closes.
        dialogBonus.setOnDismissListener(this::onBonusDialogDismissed);

        dialogBonus.show();

    }

    /**
     * True for any world whose name contains "secret" and for halloween; a null world counts as
     * outside.
     */
    private boolean isInsideSecretArea() {

        return player_world != null && (player_world.contains("secret") || player_world.equals("halloween"));

    }

    private void onBonusDialogDismissed(DialogInterface dialog) {

        bonusDialogOpen = false;
    }

}
