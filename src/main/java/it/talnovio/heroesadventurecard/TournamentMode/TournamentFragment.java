/*
 * Shows the tournament screen: the current tournament's four skills, its rules, a countdown, the
 * player's ladder rank, a summary of any saved run, and a hall of past ladders. Loading waits on a
 * version check. onAttach reads the installed version code and fetches the latest one with OkHttp.
 * Only when the installed version is not older does it start GetDungeonInfos and GetDungeonLadder.
 * GetDungeonInfos stores the tournament state in SharedPreferences and starts a countdown that
 * polls the ladder about once a minute; at zero it rebuilds the fragment and repeats the cycle.
 * The enter button resumes, resets or starts a run from saved preference keys.
 */
package it.talnovio.heroesadventurecard.TournamentMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureActivity;
import it.talnovio.heroesadventurecard.Adapters.ListHallAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListLadderAdapter;
import it.talnovio.heroesadventurecard.Ads.AdsOpportunity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Analytics.GameMilestones;
import it.talnovio.heroesadventurecard.Classes.LadderItem;
import it.talnovio.heroesadventurecard.Classes.LadderWeekItem;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Fragments.HomeFragment;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.InitialLoading;
import it.talnovio.heroesadventurecard.Helper.ServerConfig;
import it.talnovio.heroesadventurecard.Helper.TimerHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TournamentFragment extends Fragment {

    private Context mContext;
    private Activity mActivity;
    /**
     * Name of the SharedPreferences file used for every read and write here, including those the
     * async tasks make through editor.
     */
    public static final String mypreference = "save_adventure";
    /**
     * Key for the last stored tournament status; computeTournamentEndEpochMs compares it with the
     * new status before it reuses a saved end time.
     */
    private static final String PREF_TOURNAMENT_STATUS = "tournament_status";
    /**
     * Key for the stored absolute end time in epoch milliseconds, so a later load of the same
     * tournament phase can keep the earlier end.
     */
    private static final String PREF_TOURNAMENT_END_EPOCH_MS = "tournament_end_epoch_ms";

    SharedPreferences sharedpreferences;
    /**
     * One editor shared by the click handlers and the async tasks. Values put through it are
     * written only when a later commit on it runs, so puts made in different places can land in
     * the same commit.
     */
    SharedPreferences.Editor editor;
    String player_name;
    Boolean player_tutorial_tournament;
    String player_world;
    String player_floor;
    int global_level;
    int global_score;
    int difficulty_level;
    int difficulty_mode;
    ViewDialog viewDialog;
    FontHelper fh;
    ArrayList<Skill> globalSkillList = new ArrayList<>();

    /**
     * Room code of a saved run, where 0 means none; the enter handler maps codes 1, 2, 5, 6, 7 and
     * 30 to the screen to resume.
     */
    int player_saved_room = 0;
    private String player_saved_enemy_left = "";
    private String player_saved_enemy_center = "";
    private String player_saved_enemy_right = "";

    private ImageView btnBack;
    private ImageView btnHallFame;
    private Button btnCloseLadder;

    private LinearLayout layoutOpen;
    private LinearLayout top_screen;
    private Button ladder_icon;
    /**
     * Positions in globalSkillList taken from the tournament response; the power tiles and their
     * info dialogs look skills up by these indexes, and each is 0 until a response is parsed.
     */
    private int skill1;
    private int skill2;
    private int skill3;
    private int skill4;
    /**
     * Rules id from the response; it picks the string resource tournament_rules_<id>, and the
     * value 100 also changes the enter-button sound.
     */
    private int rules;
    private int tournamentId;
    private int secondsToStart;
    private int secondsToEnd;
    private String tournamentDifficulties;
    /**
     * Absolute wall-clock end of the current phase, in milliseconds: the tournament's end when
     * running, or the next start when closed. The countdown length is derived from it each time
     * the timer starts.
     */
    private long tournamentEndEpochMs;
    private int actualBestScore;
    /**
     * The value 1 is handled as a running tournament (enter shown, "ENDS IN" label); any other
     * value is treated as closed and counts down to the next start.
     */
    private int tournamentStatus;
    private ImageView power_1_icon;
    private ImageView power_2_icon;
    private ImageView power_3_icon;
    private ImageView power_4_icon;
    private TextView power_1_title;
    private TextView power_2_title;
    private TextView power_3_title;
    private TextView power_4_title;
    private RelativeLayout power_1_layout;
    private RelativeLayout power_2_layout;
    private RelativeLayout power_3_layout;
    private RelativeLayout power_4_layout;
    private LinearLayout linear_dungeon;
    private RelativeLayout linear_dungeon_ladder;
    private ScrollView scroll_dungeon;
    private RelativeLayout dungeonPower;
    private RelativeLayout dungeonRules;
    private LinearLayout dungeonPowerLoading;
    private LinearLayout dungeonPowerLoaded;
    private Button enter;
    private TextView textTime;
    private TextView textNext;
    private TextView textRun;
    private TextView textViewClass;
    private TextView textViewLevel;
    private TextView textViewScore;
    private TextView dungeonRulesDesc;
    /**
     * Seconds last shown by the countdown; right after a load it holds the server's seconds for
     * the current phase.
     */
    private int secondsRemaining;

    private CountDownTimer countdown;

    /**
     * Tells the back button whether to close the ladder/hall overlay instead of leaving for the
     * home screen.
     */
    private boolean isLadderShowing = false;
    /**
     * The only hall request whose result may be shown; GetDungeonHall compares itself with this
     * field before it touches the list.
     */
    private GetDungeonHall getDungeonHall;
    private AsyncTask<String, Void, String> getDoungeonInfos;
    private AsyncTask<String, Void, String> getDoungeonLadder;

    /**
     * Last parsed current ladder. The ladder button shows it without a new request, and it stays
     * null until a ladder response parses.
     */
    private LadderItem[] ladder;
    private LadderWeekItem[] pastLadders;
    private ListView list_Ladder;

    private TextView rank_me_text;

    private TextView rank_me_score_title;
    private TextView rank_me_score;
    private TextView rank_me_position_title;
    private TextView rank_me_position;

    private ImageView player_icon;
    /**
     * Installed and server version codes, compared in GetLatestVersion2 to decide whether the
     * screen loads or shows the error dialog.
     */
    private Long currentVersion;
    private Long latestVersion;

    @Override
    public void onDetach() {
        // With mContext cleared, getHostContext returns null, so checkVersionError skips its
        // dialog once the fragment is detached.
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext must be set before getCurrentVersion, which reads the package manager through
        // it; this call is what starts the whole loading chain.
        mContext = context;
        getCurrentVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tournament_fragment_general, container, false);
        mActivity = getActivity();
        // The version check's UI-thread callback starts tasks only when getView() is non-null, so
        // by then these preferences and this editor have been set.
        sharedpreferences = mActivity.getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        Log.i("UPDATER","onCreateView");

        InitialLoading init = new InitialLoading();
        init.inizializzaCarte(mActivity);
        init.inizializzaSkill(mActivity);
        viewDialog = new ViewDialog();
        fh = new FontHelper(mActivity);

        MyApplication application = (MyApplication) mActivity.getApplication();
        // Server-sent skill ids index this list directly, so the list's order decides which skill
        // each id shows.
        globalSkillList = application.getHeroSkillList();

        //Capture username
        player_name = sharedpreferences.getString("googlePlayUser", "");
        // These stored values describe the saved run summarised below; the defaults mean no saved
        // room, level 1, floor "1" in the forest, normal difficulty.
        player_saved_room = sharedpreferences.getInt("dungeon_saved_room", 0);
        global_level = sharedpreferences.getInt("global_level", 1);
        player_tutorial_tournament = sharedpreferences.getBoolean("player_tutorial_tournament", false);
        player_floor = sharedpreferences.getString("dungeon_floor", "1");
        player_world = sharedpreferences.getString("dungeon_world", "forest");
        difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);
        difficulty_level = sharedpreferences.getInt("difficulty_level", 0);

        layoutOpen = (LinearLayout) view.findViewById(R.id.layoutOpen);
        top_screen = (LinearLayout) view.findViewById(R.id.top_screen);
        final TextView textLadder = (TextView) view.findViewById(R.id.textRankLadder);
        fh.setFont(textLadder);
        TextView textRules = (TextView) view.findViewById(R.id.textRules);
        fh.setFont(textRules);
        textTime = (TextView) view.findViewById(R.id.textTime);
        textNext = (TextView) view.findViewById(R.id.textNext);
        fh.setFont(textTime);
        fh.setFont(textNext);
        dungeonRulesDesc = (TextView) view.findViewById(R.id.dungeonRulesDesc);
        fh.setFont(dungeonRulesDesc);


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

        dungeonRules = (RelativeLayout) view.findViewById(R.id.dungeonRules);
        dungeonPower = (RelativeLayout) view.findViewById(R.id.dungeonPower);
        dungeonPowerLoaded = (LinearLayout) view.findViewById(R.id.dungeonPowerLoaded);
        // The loaded tile stays hidden until GetDungeonInfos parses a response; the loading view
        // shows meanwhile.
        dungeonPowerLoaded.setVisibility(View.GONE);
        dungeonPowerLoading = (LinearLayout) view.findViewById(R.id.dungeonPowerLoading);
        list_Ladder = (ListView) view.findViewById(R.id.listDungeonLadder);
        linear_dungeon = (LinearLayout) view.findViewById(R.id.linearDungeon);
        linear_dungeon.setVisibility(View.VISIBLE);
        scroll_dungeon = (ScrollView) view.findViewById(R.id.scrollDungeon);
        scroll_dungeon.setVisibility(View.VISIBLE);

        linear_dungeon_ladder = (RelativeLayout) view.findViewById(R.id.linearDungeonLadder);
        // The ladder/hall overlay starts hidden; the buttons below swap it with the scroll view,
        // and isLadderShowing tracks which one is visible.
        linear_dungeon_ladder.setVisibility(View.GONE);
        player_icon = (ImageView) view.findViewById(R.id.player_icon);
        rank_me_text = (TextView) view.findViewById(R.id.rank_me_text);
        rank_me_score_title = (TextView) view.findViewById(R.id.rank_me_score_title);
        rank_me_score = (TextView) view.findViewById(R.id.rank_me_score);
        rank_me_position_title = (TextView) view.findViewById(R.id.rank_me_position_title);
        rank_me_position = (TextView) view.findViewById(R.id.rank_me_position);

        textRun = (TextView) view.findViewById(R.id.textRun);
        // A summary is shown only for an unfinished saved run from the server's current
        // tournament. "tournament_id" holds the id from the latest server response, and
        // "tournament_id_actual" holds the id the run was started under. A mismatch means the run
        // belongs to an earlier tournament, so only the bare header appears.
        if (player_saved_room != 0 && !sharedpreferences.getBoolean("dungeon_match_finished", false)) {
            int savedTournamentId = sharedpreferences.getInt("tournament_id", 0);
            int actualTournamentId = sharedpreferences.getInt("tournament_id_actual", 0);
            if (savedTournamentId == actualTournamentId) {
                StringBuilder dungeonString = new StringBuilder();
                dungeonString.append("ACTIVE RUN:\n----\n");

                // A difficulty_mode above 0 is shown as Inferno followed by
                // Utils.romanNumerals(mode); for example, mode 3 gives "Inferno " plus the result
                // for 3. A mode of 0 reads Normal.
                if (difficulty_mode > 0) {
                    dungeonString.append(("Inferno " + Utils.romanNumerals(difficulty_mode)));
                } else {
                    dungeonString.append("Normal");
                }

                dungeonString.append("\n");
                // A world key that is not in this chain adds no name, which leaves an empty line
                // before the floor line.
                if (player_world.equals("forest")) {
                    dungeonString.append(getString(R.string.world_forest));
                } else if (player_world.equals("swamp")) {
                    dungeonString.append(getString(R.string.world_swamp));
                } else if (player_world.equals("water")) {
                    dungeonString.append(getString(R.string.world_water));
                } else if (player_world.equals("desert")) {
                    dungeonString.append(getString(R.string.world_desert));
                } else if (player_world.equals("mountainpass")) {
                    dungeonString.append(getString(R.string.world_mountainpass));
                } else if (player_world.equals("volcano")) {
                    dungeonString.append(getString(R.string.world_volcano));
                } else if (player_world.equals("lostworld")) {
                    dungeonString.append(getString(R.string.world_lostworld));
                } else if (player_world.equals("runicdungeon")) {
                    dungeonString.append(getString(R.string.world_runicdungeon));
                } else if (player_world.equals("reignofdead")) {
                    dungeonString.append(getString(R.string.world_reignofdead));
                } else if (player_world.equals("landofdragons")) {
                    dungeonString.append(getString(R.string.world_landofdragons));
                } else if (player_world.equals("landofgiants")) {
                    dungeonString.append(getString(R.string.world_landofgiants));
                } else if (player_world.equals("tournamentfinal")) {
                    dungeonString.append(getString(R.string.world_tournamentfinal));
                }
                dungeonString.append("\n").append("Floor " + player_floor);
                textRun.setText(dungeonString);

            } else {
                textRun.setText("ACTIVE RUN:\n----");
            }
        } else {
            textRun.setText("ACTIVE RUN:\n----");
        }
        fh.setFont(rank_me_text);
        fh.setFont(rank_me_score_title);
        fh.setFont(rank_me_score);
        fh.setFont(rank_me_position_title);
        fh.setFont(rank_me_position);
        fh.setFont(textRun);

        // The tutorial dialog is shown on every view creation while the stored flag is false. This
        // fragment does not set the flag itself; the dialog receives the editor.
        if (!player_tutorial_tournament) {
            ViewDialog.showTutorialDialog(mActivity, editor, 9, fh, 0, getString(R.string.tutorial_tournament), false);
        }


        //Back button
        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the overlay closed, back leaves for HomeFragment. With it open, back only
                // closes it and cancels any pending hall request.
                if (!isLadderShowing) {
                    SoundManager.getInstance().play(R.raw.click);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new HomeFragment(), "HOME");
                    transaction.commit();
                } else {
                    isLadderShowing = false;
                    // Cancelling and clearing the hall task makes a response still in flight fail
                    // its identity check, so it cannot refill the list after the overlay closes.
                    cancelHallRequest();
                    getScrollDungeon().setVisibility(View.VISIBLE);
                    getLinearDungeonLadder().setVisibility(View.GONE);
                }
            }
        });

        //HALL OF FAME BUTTON
        btnHallFame = (ImageView) view.findViewById(R.id.btnHallFame);
        btnHallFame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLadderShowing = true;
                getScrollDungeon().setVisibility(View.GONE);
                getLinearDungeonLadder().setVisibility(View.VISIBLE);
                textLadder.setText("HALL OF FAME");

                // Any earlier hall request is cancelled first, so only this new one's result can
                // fill the list.
                cancelHallRequest();
                getDungeonHall = new GetDungeonHall();
                getDungeonHall.execute();
            }
        });



        ladder_icon= (Button) view.findViewById(R.id.ladder_icon);
        fh.setFont(ladder_icon);
        // The ladder button stays invisible until GetDungeonLadder has parsed a ladder and reveals
        // it.
        ladder_icon.setVisibility(View.INVISIBLE);
        ladder_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the hall request here also stops a late hall result from replacing
                // this ladder adapter, because both share the same list view.
                cancelHallRequest();
                isLadderShowing = true;
                getScrollDungeon().setVisibility(View.GONE);
                getLinearDungeonLadder().setVisibility(View.VISIBLE);
                textLadder.setText(R.string.tournament_leaderboard);
                List<LadderItem> list;
                // The cached array from the last ladder response is used as is, so no request is
                // made. With no ladder yet, an empty list is shown.
                if (getLadder() != null) {
                    list = Arrays.asList(getLadder());
                } else {
                    list = new ArrayList<>();
                }
                ListLadderAdapter adapter = new ListLadderAdapter(
                        getActivity(), R.layout.item_list_ladder, list
                );

                getListLadder().setAdapter(adapter);
            }
        });

        //CLOSE LADDER
        btnCloseLadder= (Button) view.findViewById(R.id.btnLadderClose);
        btnCloseLadder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLadderShowing = false;
                cancelHallRequest();
                getScrollDungeon().setVisibility(View.VISIBLE);
                getLinearDungeonLadder().setVisibility(View.GONE);
            }
        });

        //Button
        enter = (Button) view.findViewById(R.id.enter);
        fh.setFont(enter);
        enter.setVisibility(View.GONE);
        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A rules id of 100 plays a different sound; all other ids play the normal click.
                if (getRules() == 100) {
                    SoundManager.getInstance().play(R.raw.halloween__laugh);
                } else {
                    SoundManager.getInstance().play(R.raw.click);
                }
                Log.d("TOURNAMENT", sharedpreferences.getInt("tournament_id", 0) + " - " + sharedpreferences.getInt("tournament_id_actual", 0));
                // Three paths follow. An unfinished saved run from the current tournament is
                // resumed. A saved run from an older tournament is wiped and card choice starts.
                // With no saved run, a new challenge starts.
                if (player_saved_room != 0 && !sharedpreferences.getBoolean("dungeon_match_finished", false)) {
                    if (sharedpreferences.getInt("tournament_id", 0) == sharedpreferences.getInt("tournament_id_actual", 0)) {
                        // Resuming sets the endless-mode flag and reloads the three saved enemy
                        // names, which the fight screens receive as extras.
                        editor.putBoolean("is_endless_mode", true);
                        editor.commit();

                        setPlayerSavedEnemyLeft(sharedpreferences.getString("dungeon_saved_enemy_left", ""));
                        setPlayerSavedEnemyCenter(sharedpreferences.getString("dungeon_saved_enemy_center", ""));
                        setPlayerSavedEnemyRight(sharedpreferences.getString("dungeon_saved_enemy_right", ""));

                        Intent i = null;
                        // Room codes 1 and 2 open the map and treasure screens, and 30 opens the
                        // merchant. Codes 5, 6 and 7 open a fight, passing the code as enemyType
                        // plus the left, center and right enemies.
                        switch (player_saved_room) {
                            case 1:
                                i = new Intent(getHostActivity(), BuchheimWalkerActivity.class);
                                break;

                            case 2:
                                i = new Intent(getHostActivity(), TreasureActivity.class);
                                break;

                            case 5:
                                // MOB
                                i = new Intent(getHostActivity(), GameActivity.class);
                                i.putExtra("enemyType", 5);
                                i.putExtra("enemy1", getPlayerSavedEnemyLeft());
                                i.putExtra("enemy2", getPlayerSavedEnemyCenter());
                                i.putExtra("enemy3", getPlayerSavedEnemyRight());
                                break;

                            case 6:
                                // ELITE
                                i = new Intent(getHostActivity(), GameActivity.class);
                                i.putExtra("enemyType", 6);
                                i.putExtra("enemy1", getPlayerSavedEnemyLeft());
                                i.putExtra("enemy2", getPlayerSavedEnemyCenter());
                                i.putExtra("enemy3", getPlayerSavedEnemyRight());
                                break;

                            case 7:
                                // BOSS
                                i = new Intent(getHostActivity(), GameActivity.class);
                                i.putExtra("enemyType", 7);
                                i.putExtra("enemy1", getPlayerSavedEnemyLeft());
                                i.putExtra("enemy2", getPlayerSavedEnemyCenter());
                                i.putExtra("enemy3", getPlayerSavedEnemyRight());
                                break;

                            case 30:
                                // Merchant
                                i = new Intent(getHostActivity(), TournamentMerchantActivity.class);
                                break;

                        }
                        // The host activity is finished before the run screen starts, so it is not
                        // left behind the run in the back stack.
                        getHostActivity().finish();
                        startActivity(i);
                        // The transition animation is applied after the run screen has already
                        // been started; any exception from it is ignored.
                        try {
                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                        }

                    } else {

                        //SHOW CHOOSE CARDS && reset
                        editor.putInt("tournament_id_actual", sharedpreferences.getInt("tournament_id", 0));
                        editor.putInt("tournament_difficulty_reset", 1);
                        editor.putInt("dungeon_saved_room", 0);
                        editor.putBoolean("dungeon_match_finished", true);

                        // RESETTTTTTTTTTTT
                        editor.putString("dungeon_deck", "");
                        AdsOpportunity.beginRun(editor, true);
                        editor.putString("tournament_extra", "null");
                        editor.putInt("dungeon_chest_open", 0);
                        editor.putInt("dungeon_reroll", 0);
                        editor.putBoolean("dungeon_heal", false);
                        editor.putInt("dungeonGoldEarned", 0);
                        editor.commit();
                        GameMilestones.runStarted(requireContext(), true);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new TournamentChooseCardsFragment(), "HOME");
                        transaction.commit();
                    }
                } else {
                    //New Challenge
                    final boolean tournamentExists = sharedpreferences.getInt("tournament_id", 0) == sharedpreferences.getInt("tournament_id_actual", 0) && !sharedpreferences.getString("dungeon_deck", "").isEmpty();
                    editor.putInt("tournament_id_actual", sharedpreferences.getInt("tournament_id", 0));
                    editor.putInt("dungeon_saved_room", 0);
                    editor.putBoolean("dungeon_match_finished", true);
                    if (!tournamentExists) {
                        editor.putString("dungeon_deck", "");
                        AdsOpportunity.beginRun(editor, true);
                        editor.putString("tournament_extra", "null");
                    }
                    editor.commit();
                    if (!tournamentExists) {
                        GameMilestones.runStarted(requireContext(), true);
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new TournamentChooseCardsFragment(), "HOME");
                    transaction.commit();
                }

            }
        });
        TextView textPower = (TextView) view.findViewById(R.id.textPower);
        fh.setFont(textPower);



        power_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skill index comes from the last parsed response; before a response arrives
                // it is 0.
                viewDialog.showSkillInfoDialog(getHostActivity(), fh, null, false, globalSkillList.get(getSkill1()), "");
                Log.i("DungeonSkillClick", "Clicked skill with ID:" + getSkill1());
            }
        });

        power_2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getHostActivity(), fh, null, false, globalSkillList.get(getSkill2()), "");
                Log.i("DungeonSkillClick", "Clicked skill with ID:" + getSkill2());
            }
        });

        power_3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getHostActivity(), fh, null, false, globalSkillList.get(getSkill3()), "");
                Log.i("DungeonSkillClick", "Clicked skill with ID:" + getSkill3());
            }
        });

        power_4_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.showSkillInfoDialog(getHostActivity(), fh, null, false, globalSkillList.get(getSkill4()), "");
                Log.i("DungeonSkillClick", "Clicked skill with ID:" + getSkill4());
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer and both tasks keeps their callbacks from updating views or starting
        // refreshes after the fragment is gone.
        cancelCountdown();
        if (getDoungeonInfos != null) {
            getDoungeonInfos.cancel(true);
        }
        if (getDoungeonLadder != null) {
            getDoungeonLadder.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The hall task is cancelled and the list cleared along with the view; GetDungeonHall
        // checks getListLadder() for null before it uses the list.
        cancelHallRequest();
        list_Ladder = null;
        super.onDestroyView();
    }

    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * Cancels any running timer first, so only one ever ticks. The remaining time is recomputed
     * from the stored absolute end, so repeated refreshes do not stretch the countdown.
     */
    private void startOrRestartCountdown() {
        cancelCountdown();
        if (!isAdded()) {
            return;
        }

        final long remainingMillis = tournamentEndEpochMs - System.currentTimeMillis();
        // If the end has already passed, the fragment refreshes at once, which reruns the version
        // check and reloads the tournament state.
        if (remainingMillis <= 0L) {
            Log.i("CountDown", "remainingMillis <= 0, refreshing fragment");
            refreshTournamentFragment();
            return;
        }

        // The timer runs up to 999 ms past the stored end, with one-second ticks; onFinish then
        // refreshes the fragment.
        countdown = new CountDownTimer(remainingMillis + 999L, 1000) {
            // Counts ticks since this timer started; a restart creates a new timer, so the count
            // begins again at 0.
            int counter = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are rounded up to whole seconds: 4001 ms shows 5 s, 4000 ms shows 4
                // s, and 0 stays 0.
                long secondsUntilFinished = Math.max(0L, (millisUntilFinished + 999L) / 1000L);
                setSecondsRemaining((int) secondsUntilFinished);

                // Status 1 updates the "ENDS IN" line; any other status writes the next-start
                // message into textNext, which is visible only in the closed layout.
                if (getTournamentStatus() == 1) {
                    String ends = "ENDS IN " + TimerHelper.fromSecondsToString(secondsUntilFinished);
                    getTextTime().setText(ends);
                } else {
                    String ends = "\nNEXT TOURNAMENT STARTS IN:\n\n" + TimerHelper.fromSecondsToString(secondsUntilFinished) + "\n";
                    getTextNext().setText(ends);
                }

                counter++;
                // Every 60th tick, about once a minute, a fresh ladder request runs. This instance
                // is not kept in getDoungeonLadder, so onDestroy does not cancel it.
                if (counter % 60 == 0) {
                    GetDungeonLadder getDungeonLadder = new GetDungeonLadder();
                    getDungeonLadder.execute();
                }
            }

            @Override
            public void onFinish() {
                Log.i("CountDown", "onFinish");
                // The end of a phase rebuilds the view and reruns the version check, which fetches
                // the new status and end time.
                refreshTournamentFragment();
            }
        };
        countdown.start();
    }

    private int getSkill1() {
        return skill1;
    }

    private int getSkill2() {
        return skill2;
    }

    private int getSkill3() {
        return skill3;
    }

    private int getSkill4() {
        return skill4;
    }

    private int getRules() {
        return rules;
    }

    private RelativeLayout getDungeonRules() {
        return dungeonRules;
    }

    private RelativeLayout getDungeonPower() {
        return dungeonPower;
    }

    private LinearLayout getDungeonPowerLoading() {
        return dungeonPowerLoading;
    }

    private TextView getDungeonRulesDesc() {
        return dungeonRulesDesc;
    }

    private Activity getHostActivity() {
        return mActivity;
    }

    private ScrollView getScrollDungeon() {
        return scroll_dungeon;
    }

    private RelativeLayout getLinearDungeonLadder() {
        return linear_dungeon_ladder;
    }

    private ListView getListLadder() {
        return list_Ladder;
    }

    private LinearLayout getLayoutOpen() {
        return layoutOpen;
    }

    private LadderItem[] getLadder() {
        return ladder;
    }

    private LadderWeekItem[] getPastLadders() {
        return pastLadders;
    }

    private TextView getRankMeText() {
        return rank_me_text;
    }

    private TextView getRankMeScore() {
        return rank_me_score;
    }

    private TextView getRankMePosition() {
        return rank_me_position;
    }

    private ImageView getPlayerIcon() {
        return player_icon;
    }

    private ImageView getPower1Icon() {
        return power_1_icon;
    }

    private ImageView getPower2Icon() {
        return power_2_icon;
    }

    private ImageView getPower3Icon() {
        return power_3_icon;
    }

    private ImageView getPower4Icon() {
        return power_4_icon;
    }

    private TextView getPower1Title() {
        return power_1_title;
    }

    private TextView getPower2Title() {
        return power_2_title;
    }

    private TextView getPower3Title() {
        return power_3_title;
    }

    private TextView getPower4Title() {
        return power_4_title;
    }

    private int getSecondsToStart() {
        return secondsToStart;
    }

    private int getSecondsToEnd() {
        return secondsToEnd;
    }

    private String getTournamentDifficulties() {
        return tournamentDifficulties;
    }

    private int getActualBestScore() {
        return actualBestScore;
    }

    private int getSecondsRemaining() {
        return secondsRemaining;
    }

    private LinearLayout getDungeonPowerLoaded() {
        return dungeonPowerLoaded;
    }

    private TextView getTextTime() {
        return textTime;
    }

    private TextView getTextNext() {
        return textNext;
    }

    private TextView getTextRun() {
        return textRun;
    }

    private int getTournamentId() {
        return tournamentId;
    }

    private long getTournamentEndEpochMs() {
        return tournamentEndEpochMs;
    }

    private int getTournamentStatus() {
        return tournamentStatus;
    }

    private LinearLayout getTopScreen() {
        return top_screen;
    }

    private void setRules(int rules) {
        this.rules = rules;
    }

    private void setSecondsRemaining(int secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    /**
     * Holds the task that execute returns, which is the task itself, so the next load or onDestroy
     * can cancel it.
     */
    private void setDoungeonInfosTask(AsyncTask getDoungeonInfos) {
        this.getDoungeonInfos = getDoungeonInfos;
    }

    private AsyncTask getDoungeonInfosTask() {
        return getDoungeonInfos;
    }

    private void setDoungeonLadderTask(AsyncTask getDoungeonLadder) {
        this.getDoungeonLadder = getDoungeonLadder;
    }

    private void setLadder(LadderItem[] ladder) {
        this.ladder = ladder;
    }

    private AsyncTask getDoungeonLadderTask() {
        return getDoungeonLadder;
    }

    private void setPastLadders(LadderWeekItem[] ladder) {
        this.pastLadders = ladder;
    }

    private void setDungeonHallTask(GetDungeonHall getDungeonHall) {
        this.getDungeonHall = getDungeonHall;
    }

    private GetDungeonHall getDungeonHall() {
        return getDungeonHall;
    }

    private Context getHostContext() {
        return mContext;
    }

    private void cancelHallRequest() {
        // cancel(true) interrupts the background request. Clearing the field makes the running
        // task's getDungeonHall() != this check fail, so its result is dropped.
        if (getDungeonHall != null) {
            getDungeonHall.cancel(true);
            getDungeonHall = null;
        }
    }

    // Detaches and re-attaches this fragment so that its view is rebuilt
    private void refreshTournamentFragment() {
        if (!isAdded()) {
            return;
        }
        // Detaching and re-attaching with commitNow runs onCreateView again and replaces every
        // view field. onAttach is not called again, so getCurrentVersion is called here to restart
        // loading.
        try {
            getFragmentManager().beginTransaction().detach(this).commitNow();
            getFragmentManager().beginTransaction().attach(this).commitNow();
            getCurrentVersion();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current tournament's state, parses the slash-separated reply into fields, stores
     * them, fills the skill and rules tiles, and starts the countdown. The version check starts it
     * and tracks it through setDoungeonInfosTask.
     */
    public class GetDungeonInfos extends AsyncTask<String, Void, String> {

        /**
         * Context passed in from getHostContext; it hides the outer mContext, and onPostExecute
         * only checks it for null.
         */
        private Context mContext;
        String gUser;
        String gID;

        public GetDungeonInfos(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The player identity is read on the UI thread before the background request uses it.
            gUser = sharedpreferences.getString("googlePlayUser", "");
            gID = sharedpreferences.getString("googlePlayId", "");

            getDungeonPowerLoaded().setVisibility(View.GONE);
            getDungeonPowerLoading().setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String response = "";
            // Fazendo a requisição
            HttpURLConnection urlConnection = null;
            try {
                // The ts parameter makes each URL unique. idg and user are appended, URL-encoded,
                // only when non-empty.
                String urlToCall = ServerConfig.url("https://api.tournament-server.example/dungeon.php?1=1&ts=" + System.currentTimeMillis());

                if (!gID.equals("")) urlToCall += "&idg=" + URLEncoder.encode(gID, "UTF-8");
                if (!gUser.equals("")) urlToCall += "&user=" + URLEncoder.encode(gUser, "UTF-8");

                Log.i("GetDungeonInfos", "urlToCall: " + urlToCall);


                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlToCall).openConnection());
                // Caching is turned off and no-cache headers are sent, so each call gets a fresh
                // state.
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty("Cache-Control", "no-cache, no-store, max-age=0");
                urlConnection.setRequestProperty("Pragma", "no-cache");

                // Any status other than 200 leaves the response empty. onPostExecute then finds no
                // "/" and changes nothing.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(
                            urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            Log.i("GetDungeonInfos", "RESULT: " + response);
            // Results for a cancelled task or a detached fragment are dropped before any view or
            // preference is touched.
            if (isCancelled() || !isAdded()) {
                Log.w("GetDungeonInfos", "Skipping tournament UI update because fragment is detached or task was cancelled");
                return;
            }
            Context safeContext = getContext();
            if (safeContext == null || mContext == null) {
                Log.w("GetDungeonInfos", "Skipping tournament UI update because context is null");
                return;
            }

            // The expected reply has ten integer fields:
            // id/status/skill1..4/secondsToStart/secondsToEnd/bestScore/rules. For example,
            // "12/1/3/7/9/15/0/3600/480/2" gives tournament 12, running, skills 3, 7, 9 and 15, an
            // end in 3600 s, a best score of 480 and rules 2.
            if (response.contains("/")) {
                try {
                    String[] output = response.split("/");
                    setTournamentId(Integer.parseInt(output[0]));
                    setTournamentStatus(Integer.parseInt(output[1]));
                    setSkill1(Integer.parseInt(output[2]));
                    setSkill2(Integer.parseInt(output[3]));
                    setSkill3(Integer.parseInt(output[4]));
                    setSkill4(Integer.parseInt(output[5]));
                    setSecondsToStart(Integer.parseInt(output[6]));
                    setSecondsToEnd(Integer.parseInt(output[7]));
                    setActualBestScore(Integer.parseInt(output[8]));
                    setRules(Integer.parseInt(output[9]));

                    // These puts are staged only; one commit after the views are updated writes
                    // them.
                    editor.putInt("tournament_id", getTournamentId());
                    editor.putInt("tournament_skill1", getSkill1());
                    editor.putInt("tournament_skill2", getSkill2());
                    editor.putInt("tournament_skill3", getSkill3());
                    editor.putInt("tournament_skill4", getSkill4());
                    editor.putInt("dungeon_rules", getRules());

                    // Running counts down to the end. Closed counts down to the next start and
                    // switches to the closed background, so the example above counts 3600 s.
                    if (getTournamentStatus() == 1) {
                        setSecondsRemaining(getSecondsToEnd());
                    } else {
                        setSecondsRemaining(getSecondsToStart());
                        getTopScreen().setBackgroundResource(R.drawable.tournament_close);
                    }

                    // Computed before this load's commit, so the preferences it reads still hold
                    // the previous load's id, status and end, not the values just put.
                    setTournamentEndEpochMs(computeTournamentEndEpochMs(getTournamentStatus(), getSecondsRemaining()));

                    editor.putInt("tournament_secondsRemaining", getSecondsRemaining());
                    editor.putInt(PREF_TOURNAMENT_STATUS, getTournamentStatus());
                    editor.putLong(PREF_TOURNAMENT_END_EPOCH_MS, getTournamentEndEpochMs());
                    editor.putInt("tournament_bestScore", getActualBestScore());

                    Log.i("GetDungeonInfos", "ID:" + getTournamentId() + " Status:" + getTournamentStatus());
                    Log.i("GetDungeonInfos", "Skill1:" + getSkill1() + " Skill2:" + getSkill2() + " Skill3:" + getSkill3() + " Skill4:" + getSkill4() + " RulesID:" + getRules());
                    Log.i("GetDungeonInfos", "secondsToStart:" + getSecondsToStart() + " secondsToEnd:" + getSecondsToEnd());
                    Log.i("GetDungeonInfos", "actualBestScore:" + getActualBestScore() + " diff:" + getTournamentDifficulties());

                    getDungeonPowerLoading().setVisibility(View.GONE);
                    // A running tournament shows rules, skills and the enter button. A closed one
                    // hides them, hides the run summary and shows the next-start text.
                    if (getTournamentStatus() == 1) {
                        getDungeonRules().setVisibility(View.VISIBLE);
                        getDungeonPower().setVisibility(View.VISIBLE);
                        getDungeonPowerLoaded().setVisibility(View.VISIBLE);
                        getEnter().setVisibility(View.VISIBLE);

                    } else {

                        getDungeonPower().setVisibility(View.GONE);
                        getDungeonRules().setVisibility(View.GONE);
                        getTextRun().setVisibility(View.INVISIBLE);
                        getTextNext().setVisibility(View.VISIBLE);
                        getLayoutOpen().setVisibility(View.GONE);

                    }

                    fh.setFont(getPower1Title());
                    fh.setFont(getPower2Title());
                    fh.setFont(getPower3Title());
                    fh.setFont(getPower4Title());

                    // Each skill's name and image come from globalSkillList at the server-given
                    // index.
                    getPower1Title().setText(globalSkillList.get(getSkill1()).name);
                    getPower2Title().setText(globalSkillList.get(getSkill2()).name);
                    getPower3Title().setText(globalSkillList.get(getSkill3()).name);
                    getPower4Title().setText(globalSkillList.get(getSkill4()).name);

                    // The image name is turned into a drawable resource id through getIdentifier,
                    // then loaded by Picasso without a fade.
                    RequestCreator imageRequest = Picasso.get().load(safeContext.getResources().getIdentifier("drawable/" + globalSkillList.get(getSkill1()).image, null, safeContext.getPackageName()));
                    imageRequest.noFade();
                    imageRequest.into(getPower1Icon());
                    imageRequest = Picasso.get().load(safeContext.getResources().getIdentifier("drawable/" + globalSkillList.get(getSkill2()).image, null, safeContext.getPackageName()));
                    imageRequest.noFade();
                    imageRequest.into(getPower2Icon());
                    imageRequest = Picasso.get().load(safeContext.getResources().getIdentifier("drawable/" + globalSkillList.get(getSkill3()).image, null, safeContext.getPackageName()));
                    imageRequest.noFade();
                    imageRequest.into(getPower3Icon());
                    imageRequest = Picasso.get().load(safeContext.getResources().getIdentifier("drawable/" + globalSkillList.get(getSkill4()).image, null, safeContext.getPackageName()));
                    imageRequest.noFade();
                    imageRequest.into(getPower4Icon());
                    // The rules text is looked up by name, so rules 2 reads tournament_rules_2,
                    // and it is rendered as HTML.
                    int rulesID = safeContext.getResources().getIdentifier("tournament_rules_" + getRules(), "string", safeContext.getPackageName());

                    getDungeonRulesDesc().setText(Utils.fromHtml(safeContext.getResources().getString(rulesID)));

                    // Editing preferences
                    editor.commit();

                    Log.i("CountDown", "secondsRem: " + getSecondsRemaining() + " endEpoch: " + getTournamentEndEpochMs());
                    // The countdown is restarted from the end time just computed, replacing any
                    // earlier timer.
                    startOrRestartCountdown();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.i("GetDungeonInfos", "Error parsing result");
                }
            }
        }
    }

    /**
     * Fetches the current ladder as JSON, flags the player's own row, fills the rank panel, and
     * reveals the ladder button. It is started by the version check and, as a separate instance,
     * by every 60th countdown tick.
     */
    public class GetDungeonLadder extends AsyncTask<String, Void, String> {
        String gUser;
        String gID;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            gUser = sharedpreferences.getString("googlePlayUser", "");
            gID = sharedpreferences.getString("googlePlayId", "");

            // The loading view is shown here and hidden again after either result.
            getDungeonPowerLoading().setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String response = "";
            // Fazendo a requisição
            HttpURLConnection urlConnection = null;
            try {

                // This request always appends user and idg, URL-encoded, even when they are empty.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(ServerConfig.url("https://api.tournament-server.example/dungeon.php?fun=0&user=" + URLEncoder.encode(gUser, "UTF-8") + "&idg=" + URLEncoder.encode(gID, "UTF-8"))).openConnection());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(
                            urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return response;
        }

        @Override
        public void onPostExecute(String outputPar) {
            Log.i("GetDungeonLadder", "RESULT: " + outputPar);
            // "-1" means no ladder. A failed request returns an empty string, which Gson parses to
            // null, so nothing is shown.
            if (!outputPar.equals("-1")) {
                // The ladder JSON is staged under tournament_ladder; it is written by the next
                // commit made on editor.
                editor.putString("tournament_ladder", outputPar);

                setLadder(ParseLadderData(outputPar, gUser));
                if (getLadder() != null) {

                    getRankMeText().setText(player_name);

                    LadderItem me = GetMeFromLadder(getLadder());
                    // Score "0" and position "-" remain when the player has no row in the ladder.
                    getRankMeScore().setText("0");
                    getRankMePosition().setText("-");
                    if (me != null) {
                        getRankMeScore().setText(me.getScore());
                        getRankMePosition().setText(me.getPosition());
                        // The icon tier follows the score: below 500 uses score_1, 500–1499
                        // score_2, 1500–4999 score_3, 5000–9999 score_4, and 10000 or more
                        // score_5. For example, 1500 picks score_3.
                        if (Integer.parseInt(me.getScore()) < 500) {
                            RequestCreator imageRequest = Picasso.get().load(R.drawable.score_1);
                            imageRequest.noFade();
                            imageRequest.into(getPlayerIcon());
                        } else if (Integer.parseInt(me.getScore()) >= 500 && Integer.parseInt(me.getScore()) < 1500) {
                            RequestCreator imageRequest = Picasso.get().load(R.drawable.score_2);
                            imageRequest.noFade();
                            imageRequest.into(getPlayerIcon());
                        } else if (Integer.parseInt(me.getScore()) >= 1500 && Integer.parseInt(me.getScore()) < 5000) {
                            RequestCreator imageRequest = Picasso.get().load(R.drawable.score_3);
                            imageRequest.noFade();
                            imageRequest.into(getPlayerIcon());
                        } else if (Integer.parseInt(me.getScore()) >= 5000 && Integer.parseInt(me.getScore()) < 10000) {
                            RequestCreator imageRequest = Picasso.get().load(R.drawable.score_4);
                            imageRequest.noFade();
                            imageRequest.into(getPlayerIcon());
                        } else if (Integer.parseInt(me.getScore()) >= 10000) {
                            RequestCreator imageRequest = Picasso.get().load(R.drawable.score_5);
                            imageRequest.noFade();
                            imageRequest.into(getPlayerIcon());
                        }
                    }

                    // The ladder button appears only once a ladder array has parsed.
                    getLadderIcon().setVisibility(View.VISIBLE);
                }

            } else {
                Log.i("GetDungeonLadder", "DATA Empty");
            }
            getDungeonPowerLoading().setVisibility(View.GONE);


        }
    }

    /**
     * Fetches the past ladders with fun=2 and sends no player data. The result is shown only if
     * this is still the current hall request and the view is alive.
     */
    public class GetDungeonHall extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String response = "";
            // Fazendo a requisição
            HttpURLConnection urlConnection = null;
            try {

                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(ServerConfig.url("https://api.tournament-server.example/dungeon.php?fun=2")).openConnection());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(
                            urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is null when opening it failed, so it is disconnected only if it
                // exists.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        public void onPostExecute(String outputPar) {

            Log.i("GetDungeonHall", "RESULT: " + outputPar);
            // The result is dropped when the task was cancelled, was superseded by a newer request
            // or by cancelHallRequest, or when the fragment or its list is gone.
            if (isCancelled() || getDungeonHall() != this || !isAdded() || getView() == null || getListLadder() == null) {
                return;
            }
            Context safeContext = getContext();
            if (safeContext == null) {
                return;
            }
            if (!outputPar.equals("-1")) {
                editor.putString("tournament_ladder", outputPar);
                setPastLadders(ParseHallData(outputPar));
                if (getPastLadders() != null) {
                    ListHallAdapter adapter = new ListHallAdapter(safeContext, R.layout.item_list_hall, Arrays.asList(getPastLadders()));
                    // The adapter receives the shared skill list through its public field before
                    // it is attached to the list.
                    adapter.globalSkillList = globalSkillList;
                    getListLadder().setAdapter(adapter);
                }
            } else {
                Log.i("GetDungeonLadder", "DATA Empty");
            }

            // Clears its own reference once finished, so a later cancelHallRequest has nothing to
            // cancel.
            setDungeonHallTask(null);
        }
    }

    /**
     * Returns the first row flagged isMe, or null when none is flagged; the array must be
     * non-null.
     */
    private LadderItem GetMeFromLadder(LadderItem[] ladder) {
        for (int i = 0; i < ladder.length; i++) {
            if (ladder[i].isMe()) {
                return ladder[i];
            }
        }

        return null;
    }

    /**
     * Gson parses a JSON array of past weeks and returns null for empty input; each entry is
     * logged.
     */
    private LadderWeekItem[] ParseHallData(String inputPar) {
        Gson gson = new Gson();
        LadderWeekItem[] data = gson.fromJson(inputPar, LadderWeekItem[].class);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                Log.i("ParseHallData", "DATA[" + i + "]: " + data[i].toString());
            }
        }

        return data;
    }

    /**
     * Gson parses the ladder array, and every row whose username equals player exactly is flagged
     * as the player's own.
     */
    private LadderItem[] ParseLadderData(String inputPar, String player) {
        Gson gson = new Gson();
        LadderItem[] data = gson.fromJson(inputPar, LadderItem[].class);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].getUsername().equals(player)) data[i].setMe(true);
            }
        }

        return data;
    }

    private void setTournamentId(int tournamentId) {
        this.tournamentId = tournamentId;
    }

    private void setSecondsToStart(int secondsToStart) {
        this.secondsToStart = secondsToStart;
    }

    private void setSecondsToEnd(int secondsToEnd) {
        this.secondsToEnd = secondsToEnd;
    }

    private void setTournamentEndEpochMs(long tournamentEndEpochMs) {
        this.tournamentEndEpochMs = tournamentEndEpochMs;
    }

    /**
     * Example: a saved end of now+3,600,000 ms for the same id and status, and a server value of
     * 3620 s, give min(now+3,600,000, now+3,620,000), which keeps the saved end. A different id or
     * status, or a saved end in the past, uses the server's value.
     */
    private long computeTournamentEndEpochMs(int status, int secondsRemainingPar) {
        long now = System.currentTimeMillis();
        // Negative seconds are clamped to 0, giving an end of now, which makes
        // startOrRestartCountdown refresh immediately.
        long endFromServer = now + Math.max(0, secondsRemainingPar) * 1000L;

        long savedEnd = sharedpreferences.getLong(PREF_TOURNAMENT_END_EPOCH_MS, 0L);
        int savedTournamentId = sharedpreferences.getInt("tournament_id", 0);
        int savedTournamentStatus = sharedpreferences.getInt(PREF_TOURNAMENT_STATUS, -1);

        // Keep the earliest known end-time for the same tournament/status.
        if (savedTournamentId == tournamentId
                && savedTournamentStatus == status
                && savedEnd > now) {
            return Math.min(savedEnd, endFromServer);
        }

        return endFromServer;
    }

    private void setTournamentStatus(int tournamentStatus) {
        this.tournamentStatus = tournamentStatus;
    }

    private void setSkill1(int skill1) {
        this.skill1 = skill1;
    }

    private void setSkill2(int skill2) {
        this.skill2 = skill2;
    }

    private void setSkill3(int skill3) {
        this.skill3 = skill3;
    }

    private void setSkill4(int skill4) {
        this.skill4 = skill4;
    }

    private Button getLadderIcon() {
        return ladder_icon;
    }

    private Button getEnter() {
        return enter;
    }

    private void setActualBestScore(int actualBestScore) {
        this.actualBestScore = actualBestScore;
    }

    private void setPlayerSavedEnemyLeft(String player_saved_enemy_left) {
        this.player_saved_enemy_left = player_saved_enemy_left;
    }

    private String getPlayerSavedEnemyLeft() {
        return this.player_saved_enemy_left;
    }

    private void setPlayerSavedEnemyCenter(String player_saved_enemy_center) {
        this.player_saved_enemy_center = player_saved_enemy_center;
    }

    private String getPlayerSavedEnemyCenter() {
        return this.player_saved_enemy_center;
    }

    private void setPlayerSavedEnemyRight(String player_saved_enemy_right) {
        this.player_saved_enemy_right = player_saved_enemy_right;
    }

    private String getPlayerSavedEnemyRight() {
        return this.player_saved_enemy_right;
    }

    /**
     * Fetches the latest version code with OkHttp. Its callbacks run on OkHttp's background
     * thread, so UI work goes through runOnUiThread, including inside checkVersionError.
     */
    private void GetLatestVersion2() {
        final OkHttpClient client = new OkHttpClient();
        final Request.Builder builder = new Request.Builder();
        final String url = ServerConfig.url("https://api.tournament-server.example/versionLong.php");
        builder.url(url);

        final Request request = builder.build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the blocking error dialog.
                Log.i("getLatestVersionLong", "onFailure");
                Log.d("UPDATER", "4");
                checkVersionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body. A non-success code throws IOException, which
                // the catch below turns into the error dialog.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    if (responseBody != null) {
                        // The body must be a bare number; anything else throws
                        // NumberFormatException, which is handled below the same way as a failure.
                        latestVersion = Long.valueOf(responseBody.string());

                        Log.i("getLatestVersionLong", latestVersion + "");

                        if (latestVersion == null) {
                            Log.d("UPDATER", "2");
                            checkVersionError();
                        } else {
                            Log.d("UPDATER", "Current: " + currentVersion + " Latest: " + latestVersion);

                            // An older installed version shows the same blocking error dialog; for
                            // example, current 120 and latest 121. An equal or newer version, such
                            // as 121 against 121, starts the loads.
                            if (currentVersion < latestVersion) {
                                // If the fragment has detached, requireActivity throws. The catch
                                // then calls checkVersionError, which returns without a dialog
                                // when not added.
                                if (!requireActivity().isFinishing()) {
                                    checkVersionError();
                                    Log.d("UPDATER", "1");
                                }
                            } else {
                                Activity activity = getActivity();
                                if (activity != null && isAdded()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the UI thread, because the fragment
                                            // may have detached or lost its view since the
                                            // response arrived.
                                            if (isAdded() && getView() != null) {
                                                // Earlier info and ladder tasks are cancelled before
                                                // new ones start, so each load leaves one tracked
                                                // task of each kind.
                                                if (getDoungeonInfosTask() != null) {
                                                    getDoungeonInfosTask().cancel(true);
                                                }
                                                GetDungeonInfos getDungeonInfos2 = new GetDungeonInfos(getHostContext());
                                                setDoungeonInfosTask(getDungeonInfos2.execute());
                                                if (getDoungeonLadderTask() != null) {
                                                    getDoungeonLadderTask().cancel(true);
                                                }
                                                GetDungeonLadder getDungeonLadder2 = new GetDungeonLadder();
                                                setDoungeonLadderTask(getDungeonLadder2.execute());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in handling the response, including a bad number or a
                    // non-success code, ends in the error dialog.
                    Log.i("UPDATER", String.valueOf(e.getMessage()));
                    Log.d("UPDATER", "3");
                    checkVersionError();
                }
            }
        });
    }


    /**
     * Called from onAttach and after each refresh, so each attach checks the version, and that
     * check alone starts the tournament data load. On API 28 and later the long version code is
     * used; on older versions the int versionCode is used.
     */
    private void getCurrentVersion() {
        Log.i("getCurrentVersion", "Start");
        // mContext must already be set; both callers, onAttach and refreshTournamentFragment, run
        // while the fragment is attached.
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                currentVersion = info.getLongVersionCode();
            } else {
                currentVersion = Long.valueOf(info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // info is null only when the package lookup failed, and that case goes straight to the
        // error dialog.
        if(info != null) {
            GetLatestVersion2();
        }   else {
            checkVersionError();
        }
    }

    /**
     * Shows a connection-error dialog whose only button returns to HomeFragment. It can be called
     * from background callbacks, so it moves to the UI thread, and it does nothing once the
     * fragment is detached.
     */
    private void checkVersionError() {
        final Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Checked again because the runnable runs later, when the fragment may already be
                // detached.
                if (!isAdded()) {
                    return;
                }
                Context safeContext = getHostContext();
                if (safeContext == null) {
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(safeContext);
                alertDialogBuilder.setTitle("Error");
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.connection_error))
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                if (isAdded() && getActivity() != null) {
                                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.container, new HomeFragment());
                                    transaction.commit();
                                }
                            }
                        });

                // The dialog cannot be dismissed by back or an outside tap, so OK, which replaces
                // this screen with HomeFragment, is the only way out.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        });
    }
}
