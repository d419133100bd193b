/*
 * Builds the home menu from fragment_home and wires each button to either a fragment swap in
 * R.id.container or a room activity. A saved room code, continueIntent and the finish-then-start
 * step reopen a saved run. Each new view counts a newly finished match once through preference
 * flags. When the offer is due, it posts the remove-ads dialog after a delay, next to the promo
 * posted for every view. onViewCreated checks or repeats the Play Games sign-in, and
 * onPlayGamesResult shows or hides the sign-in button. onDestroyView drops every pending post.
 */
package it.talnovio.heroesadventurecard.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import it.talnovio.heroesadventurecard.Activities.CardPagerActivity;
import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Activities.MerchantActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretDefaultActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretFinalActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretLavaActivity;
import it.talnovio.heroesadventurecard.Activities.TreasureSecretMausoleumActivity;
import it.talnovio.heroesadventurecard.Algorithms.BuchheimWalkerActivity;
import it.talnovio.heroesadventurecard.Analytics.HomeOfferPolicy;
import it.talnovio.heroesadventurecard.Analytics.MonetizationAnalytics;
import it.talnovio.heroesadventurecard.Billing.BillingProducts;
import it.talnovio.heroesadventurecard.Billing.BillingService;
import it.talnovio.heroesadventurecard.Billing.BillingUi;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.DungeonMode.LorenzoFragment;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.GoogleMobileAdsConsentManager;
import it.talnovio.heroesadventurecard.Helper.HookBayPromo;
import it.talnovio.heroesadventurecard.R;
import it.talnovio.heroesadventurecard.TournamentMode.TournamentFragment;
import it.talnovio.heroesadventurecard.TowerMode.TowerEndActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerEntranceActivity;
import it.talnovio.heroesadventurecard.TowerMode.TowerMerchantActivity;
import it.talnovio.heroesadventurecard.VoidMode.VoidRewardActivity;

/**
 * The home menu, the hub every "back to menu" returns to (tag "HOME" in R.id.container): new adventure,
 * continue the saved run in its room, Cardpedia, tournament, dungeon, music and sound, language, privacy
 * options, Play Games sign-in, the remove-ads offer after every n-th finished match and the cross-promo.
 */
public class HomeFragment extends Fragment {
    /**
     * Name of the private preferences file that holds the saved run, the settings and the match
     * counters read here.
     */
    public static final String mypreference = "save_adventure";

    /**
     * Delays count from onViewCreated: the promo comes after 500 ms and the offer, when due, after
     * 1000 ms.
     */
    static final long OFFER_DELAY_MS = 1000;
    static final long PROMO_DELAY_MS = 500;

    SharedPreferences sharedpreferences;
    /**
     * Created once in onCreateView and shared by every write in this fragment. Most writes commit
     * at once, and the Play Games save uses apply.
     */
    SharedPreferences.Editor editor;
    FontHelper fh;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * offerPolicy and finishedMatches are set only when countFinishedMatch counts a new match. The
     * offer runnable is posted only in that case, so showHomeOffer never sees them unset.
     */
    private HomeOfferPolicy offerPolicy;
    private int finishedMatches;
    private boolean offerDue;
    /**
     * The floating promo view, kept so onDestroyView can cancel it.
     */
    private View promo;
    /**
     * Kept as fields because onResume and onPlayGamesResult change their visibility after
     * onCreateView.
     */
    private Button btnSignIn;
    private Button btnPrivacy;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        sharedpreferences = requireActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        fh = new FontHelper(requireContext());

        Button btnNewAdventure = view.findViewById(R.id.btnNewAdventure);
        btnNewAdventure.setOnClickListener(v -> open(new ClassFragment(), "CLASS"));

        // A saved run can be continued while it has a room and its match is not over.
        Button btnContinue = view.findViewById(R.id.btnContinue);
        // Example: a saved room 0 (the default) means no run, so the button is hidden. A saved
        // room 5 with match_finished false shows it.
        boolean saved = sharedpreferences.getInt("player_saved_room", 0) != 0
                && !sharedpreferences.getBoolean("match_finished", false);
        btnContinue.setVisibility(saved ? View.VISIBLE : View.GONE);
        btnContinue.setOnClickListener(v -> continueRun());

        Button btnCardpedia = view.findViewById(R.id.btnCardpedia);
        btnCardpedia.setOnClickListener(v -> open(new CardpediaFragment(), "CARD"));
        Button btnTournament = view.findViewById(R.id.btnTournament);
        btnTournament.setOnClickListener(v -> open(new TournamentFragment(), "TOURNAMENT"));
        Button btnDungeon = view.findViewById(R.id.btnDungeon);
        btnDungeon.setOnClickListener(v -> open(new LorenzoFragment(), "DUNGEON"));

        CompoundButton switchMusic = view.findViewById(R.id.switchMusic);
        // The switch shows "on" when not muted, so the mute call receives the negation of the
        // checked state.
        switchMusic.setChecked(!SoundManager.isMusicMuted());
        switchMusic.setOnCheckedChangeListener((button, on) -> {
            click();
            // Assumes the host is MainActivity, which owns the music player that gets muted or
            // resumed.
            SoundManager.toggleMusicMute(!on, ((MainActivity) requireActivity()).getMediaPlayer());
        });
        CompoundButton switchSound = view.findViewById(R.id.switchSound);
        switchSound.setChecked(!SoundManager.isSoundMuted());
        switchSound.setOnCheckedChangeListener((button, on) -> {
            // Unlike the music switch, the mute state is changed before the click is requested.
            SoundManager.toggleSoundMute(!on);
            click();
        });

        Button btnLanguage = view.findViewById(R.id.btnLanguage);
        btnLanguage.setOnClickListener(v -> showLanguageDialog());

        btnPrivacy = view.findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(v -> {
            click();
            GoogleMobileAdsConsentManager.getInstance(requireContext())
                    .showPrivacyOptionsForm(requireActivity(), MainActivity::onConsentFormError);
        });

        btnSignIn = view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(v -> {
            click();
            ((MainActivity) requireActivity()).markPlayGamesSignInRequested();
            PlayGames.getGamesSignInClient(requireActivity()).signIn().addOnCompleteListener(this::onPlayGamesResult);
        });

        promo = view.findViewById(R.id.hookbay_float);

        // Each entry is a Button or CompoundButton, so all share TextView and take the game font.
        for (TextView textView : new TextView[]{btnNewAdventure, btnContinue, btnCardpedia, btnTournament,
                btnDungeon, switchMusic, switchSound, btnLanguage, btnPrivacy, btnSignIn}) {
            fh.setFont(textView);
        }

        // Counted while the view is created, so the decision is ready when onViewCreated posts the
        // runnables.
        offerDue = countFinishedMatch();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Byte 1 selects the promo and byte 0 the offer, matching showPromo and showHomeOffer.
        handler.postDelayed(new HomeFragmentRunnable(this, (byte) 1), PROMO_DELAY_MS);
        if (offerDue) {
            handler.postDelayed(new HomeFragmentRunnable(this, (byte) 0), OFFER_DELAY_MS);
        }
        // A sign-in the player asked for is asked again after the activity is recreated; otherwise
        // home only checks whether Play Games has signed the player in.
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(requireActivity());
        Task<AuthenticationResult> check = ((MainActivity) requireActivity()).hasRequestedPlayGamesSignIn()
                ? signInClient.signIn() : signInClient.isAuthenticated();
        check.addOnCompleteListener(this::onPlayGamesResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The consent flow may have finished since the view was made.
        btnPrivacy.setVisibility(GoogleMobileAdsConsentManager.getInstance(requireContext())
                .isPrivacyOptionsRequired() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable. Without it, the offer or promo could run
        // after the view is gone and fail on requireContext.
        handler.removeCallbacksAndMessages(null);
        // Stops the floating promo that may already be showing on the old view.
        HookBayPromo.cancelFloating(promo);
        super.onDestroyView();
    }

    private void click() {
        SoundManager.getInstance().play(R.raw.click);
    }

    private void open(Fragment fragment, String tag) {
        click();
        // Replaces without adding to the back stack, so Back does not return to home through the
        // fragment manager. The tag lets other screens find the fragment.
        getParentFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    private void continueRun() {
        click();
        // A tournament run leaves is_endless_mode set; a saved adventure is not endless.
        editor.putBoolean("is_endless_mode", false);
        // commit writes synchronously, so the flag is stored before the activity is finished and
        // the room screen reads the preferences.
        editor.commit();
        Intent intent = continueIntent(requireActivity(), sharedpreferences.getInt("player_saved_room", 0));
        // A code outside the switch (including the 0 default) does nothing. The button is normally
        // hidden then.
        if (intent == null) {
            return;
        }
        // The home activity is finished so the room screen replaces it. The fragment is still
        // attached here, so startActivity works.
        requireActivity().finish();
        startActivity(intent);
        try {
            // Any exception from the fade is swallowed; the room opens without it.
            requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception ignored) {
        }
    }

    /**
     * The screen that reopens a saved room, with the extras it reads. The room codes are those the rooms
     * save under player_saved_room (ConstantVariable); each screen reads the rest of the run from the
     * preferences. Null for a code no room saves.
     */
    static Intent continueIntent(Context context, int room) {
        // Each saved room code maps to one screen, and only some codes add extras. The rest of the
        // run comes from the preferences.
        switch (room) {
            case 1: // map
                return new Intent(context, BuchheimWalkerActivity.class);
            case 2: // treasure
                return new Intent(context, TreasureActivity.class);
            case 27: // mimic treasure
                return new Intent(context, TreasureActivity.class).putExtra("treasureType", 8);
            case 3: // merchant
                return new Intent(context, MerchantActivity.class);
            case 31: // evil merchant
                return new Intent(context, MerchantActivity.class).putExtra("evilMerchant", true);
            case 4: // card reward
                return new Intent(context, CardPagerActivity.class);
            case 5: // fight: mob, elite, boss; the enemies come from player_saved_enemy_*
            case 6:
            case 7:
                // The fight kind is the room code itself: 5, 6 or 7.
                return new Intent(context, GameActivity.class).putExtra("enemyType", room);
            case 20:
                return new Intent(context, TreasureSecretDefaultActivity.class);
            case 21:
                return new Intent(context, TreasureSecretFinalActivity.class);
            case 22:
                return new Intent(context, TreasureSecretActivity.class);
            case 24:
                return new Intent(context, TreasureSecretLavaActivity.class);
            case 26:
                return new Intent(context, TreasureSecretMausoleumActivity.class);
            case 32: // void merchant
                return new Intent(context, VoidRewardActivity.class).putExtra("enemy_type", 32);
            case 40: // void rewards of a mob, elite, boss
            case 41:
            case 42:
                // Subtracting 35 maps 40, 41 and 42 onto 5, 6 and 7, the fight codes. Room 32
                // passes 32 itself.
                return new Intent(context, VoidRewardActivity.class).putExtra("enemy_type", room - 35);
            case 33: // tower entrance: skills, cards
            case 34:
                // The entrance receives 33 or 34 as "type" to tell its two variants apart.
                return new Intent(context, TowerEntranceActivity.class).putExtra("type", room);
            case 35:
                return new Intent(context, TowerMerchantActivity.class);
            case 36:
                return new Intent(context, TowerEndActivity.class);
            default:
                return null;
        }
    }

    private void showLanguageDialog() {
        click();
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        String[] names = getResources().getStringArray(R.array.language_names);
        // indexOf gives -1 when the saved code is not in language_codes, for example the "default"
        // fallback. With -1 no item is preselected.
        int current = Arrays.asList(codes).indexOf(sharedpreferences.getString("language", "default"));
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.home_language)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    // MainActivity applies the language when it is created again.
                    editor.putString("language", codes[which]);
                    // Committed before recreate so MainActivity finds the new language when it is
                    // created again.
                    editor.commit();
                    requireActivity().recreate();
                })
                .show();
    }

    /**
     * Counts a finished match once: a run's start clears discord_prompt_current_match_counted and its end
     * sets match_finished. Returns whether the remove-ads offer is due.
     */
    private boolean countFinishedMatch() {
        // Returns false when no run has ended, or when this ended run was already counted. Home
        // can be shown many times after one match without raising the count.
        if (!sharedpreferences.getBoolean("match_finished", false)
                || sharedpreferences.getBoolean("discord_prompt_current_match_counted", false)) {
            return false;
        }
        // Example: a stored count of 2 becomes 3 and is saved together with the counted flag.
        finishedMatches = sharedpreferences.getInt("discord_prompt_finished_matches", 0) + 1;
        editor.putInt("discord_prompt_finished_matches", finishedMatches);
        editor.putBoolean("discord_prompt_current_match_counted", true);
        editor.commit();
        // No remote config is fetched: the policy's static frequency applies.
        offerPolicy = HomeOfferPolicy.fromValue(null, "static", 0L);
        MonetizationAnalytics.offerPolicySnapshot(requireContext(), offerPolicy);
        // The policy alone decides from the new count whether the offer fires on this visit.
        return offerPolicy.isDue(finishedMatches);
    }

    /** The remove-ads offer, unless it is owned (HomeFragmentRunnable 0, posted when due). */
    void showHomeOffer() {
        String state = BillingService.get(requireContext()).offerEntitlementState(BillingProducts.REMOVE_ADS);
        boolean owned = "owned".equals(state);
        // The decision is logged before the owned check, so both the shown and the suppressed
        // outcomes are recorded.
        MonetizationAnalytics.homeOfferDecision(requireContext(), offerPolicy, finishedMatches,
                owned ? "suppressed_owned" : "shown", state);
        if (owned) {
            return;
        }
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_home_offer);
        TextView text = dialog.findViewById(R.id.home_offer_text);
        Button buy = dialog.findViewById(R.id.home_offer_buy);
        Button close = dialog.findViewById(R.id.home_offer_close);
        fh.setFont(text);
        fh.setFont(buy);
        fh.setFont(close);
        close.setOnClickListener(v -> {
            click();
            BillingUi.dismissOffer(dialog, "declined");
        });
        // The buy button is wired to the remove-ads product under the placement name "home_alert",
        // using the fragment's view lifecycle.
        BillingUi.bindOffer(requireActivity(), getViewLifecycleOwner(), dialog, buy, BillingProducts.REMOVE_ADS, "home_alert");
        dialog.show();
    }

    /** The cross-promo's floating icon (HookBayPromo checks eligibility) (HomeFragmentRunnable 1). */
    void showPromo() {
        HookBayPromo.showFloating(promo, HookBayPromo.PLACEMENT_HOME);
    }

    /** Shows the sign-in button while no player is signed in, and saves a signed-in player's id and name. */
    private void onPlayGamesResult(Task<AuthenticationResult> task) {
        // The task can finish after the view is destroyed. Then btnSignIn belongs to a dead view,
        // and requireActivity could fail.
        if (getView() == null) {
            return;
        }
        // getResult is read only after isSuccessful, because a failed Task throws from getResult.
        boolean signedIn = task.isSuccessful() && task.getResult().isAuthenticated();
        btnSignIn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        if (signedIn) {
            // The player id and display name are saved asynchronously with apply once the current
            // player loads.
            PlayGames.getPlayersClient(requireActivity()).getCurrentPlayer().addOnSuccessListener(player ->
                    editor.putString("googlePlayId", player.getPlayerId())
                            .putString("googlePlayUser", player.getDisplayName()).apply());
        }
    }

    /** The result of a purchase acknowledgement (PurchaseAcknowledgeListener). */
    public static void handleAcknowledgeResult(BillingResult result) {
        // The result is only logged; nothing else acts on it here.
        Log.i("HomeFragment", "acknowledge: " + result.getResponseCode() + " " + result.getDebugMessage());
    }
}
