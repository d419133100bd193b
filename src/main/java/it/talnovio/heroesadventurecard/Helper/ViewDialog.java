/*
 * Builds and shows the game's modal dialogs: quit and surrender confirmations, the tournament
 * game-over screen with its score-upload retry loop, reward popups, deck and skill lists, chained
 * tutorials, the pause menu, and card, class, skill and run info panels. Each dialog is built from
 * its layout on each call, given a transparent window background where that is set, has its text
 * views passed through the FontHelper it receives, and is shown at the end of its method. Game
 * state comes in through parameters and SharedPreferences. It goes out through the given editor,
 * the SoundManager singleton, the application's run timer and newly started activities. The only
 * instance field is isAnyDialogOpen, which the pause menu raises and lowers. getLegendaText turns
 * yellow-highlighted keywords into explanation lines for the info dialogs. Surrender leads into
 * the game-over dialog, and SetDungeonScore and showResendNotification can call each other for as
 * long as the upload keeps failing.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import it.talnovio.heroesadventurecard.Activities.GameActivity;
import it.talnovio.heroesadventurecard.Activities.MainActivity;
import it.talnovio.heroesadventurecard.Adapters.ListGenericCardAdapter;
import it.talnovio.heroesadventurecard.Adapters.ListGenericSkillAdapter;
import it.talnovio.heroesadventurecard.Ads.AdsFlow;
import it.talnovio.heroesadventurecard.Algorithms.ShowMapActivity;
import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Player;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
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

import unnamed.DelimitedAppender;
import unnamed.ErrorLogger;
import unnamed.StringFormatter;
import unnamed.TextTagHelper;

/**
 * Static methods can be called without an instance. showCardInfoDialog, showClassInfoDialog,
 * showInfoRunDialog, showPauseDialog and showSkillInfoDialog are instance methods: three of them
 * call the private instance helper getLegendaText, showInfoRunDialog calls showClassInfoDialog,
 * and the pause dialog writes isAnyDialogOpen.
 */
public class ViewDialog {

    /**
     * Set to true when the pause dialog opens, and back to false only by its Close and Continue
     * buttons. Surrender, Quit and the tutorial button leave it true, so callers that read it see
     * the pause state as still open after those paths.
     */
    public boolean isAnyDialogOpen = false;

    /**
     * Public entry to the private quit confirmation. The pause menu's Quit button reaches the
     * confirmation through this method.
     */
    public static void requestQuit(final Activity activity, FontHelper fh) {
        showQuitDialog(activity, fh);
    }

    /**
     * Public entry to the private surrender confirmation. The pause menu's Surrender button
     * reaches the confirmation through this method.
     */
    public static void requestSurrender(final Activity activity, final SharedPreferences.Editor editor, FontHelper fh) {
        showSurrenderDialog(activity, editor, fh);
    }

    /**
     * Builds the HTML legend that explains each keyword highlighted in infoTxt. Each keyword is
     * tested on its own, in the fixed order of the checks below, so the legend follows this order
     * and not the order in the text, and each keyword adds at most one line however often it
     * appears. Every step passes the text built so far plus a "<br>" to
     * DelimitedAppender.appendResource, together with the explanation's string id, and keeps the
     * returned String as the new text. An infoTxt with no highlighted keyword, and no special
     * card, gives back "".
     */
    private String getLegendaText(Resources rs, Context ctx, String infoTxt, HeroCard card) {

        String legenda ="";
        // card is null when called from the skill and class dialogs, so the no-duplicate note only
        // appears for hero cards. It is added first, before any keyword lines.
        if(card != null) {
            // Only a rarity of exactly "0" adds the note. card.rarity must be non-null once card
            // is given, or equals throws.
            if (card.rarity.equals("0")) {
                legenda = DelimitedAppender.appendResource(rs, R.string.no_duplicate_special, new StringBuilder().append("<br>"));
            }
        }

        // Each keyword is matched through TextTagHelper.hasTaggedText, given the keyword's string
        // resource, the opening yellow font tag and the closing "</font>". The match depends on
        // the composed card and skill texts wrapping keywords in exactly that tag, so a different
        // colour or spelling in the markup leaves the legend line out.
        if(TextTagHelper.hasTaggedText(ctx, R.string.Shield, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_shield, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Weak, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_weak, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Poison, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_poison, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Burn, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_burn, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Electrify, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_electrify, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Bleed, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_bleed, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Aimed, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_aimed, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Overcharged, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_overcharged, new StringBuilder().append(legenda).append("<br>"));

        // The keyword and its explanation resource do not always share a name. Armored maps to
        // player_permashield here, and DoubleDamage, Feeble and Frail below map to player_double,
        // player_weak_att and player_weak_def.
        if(TextTagHelper.hasTaggedText(ctx, R.string.Armored, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_permashield, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Immune, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_immune, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx,R.string.Dodge, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_dodge, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.DoubleDamage, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_double, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Thorns, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_thorns, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Resistance, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_resistance, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Strength, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_strength, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Duplicate, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_duplicate, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Heal, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_heal, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Daze, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_daze, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Taunt, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_taunt, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Courage, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_courage, new StringBuilder().append(legenda).append("<br>"));

        // Knowledge, Immutable, Combo and Passive are matched with a plain contains on the opening
        // tag plus the keyword. No closing tag is needed, so a longer highlighted word that starts
        // with the keyword also adds the line.
        if(infoTxt.contains("<font color=yellow>"+ctx.getString(R.string.Knowledge)))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_knowledge, new StringBuilder().append(legenda).append("<br>"));

        if(infoTxt.contains("<font color=yellow>"+ctx.getString(R.string.Immutable)))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_immutable, new StringBuilder().append(legenda).append("<br>"));

        if(infoTxt.contains("<font color=yellow>"+ctx.getString(R.string.Combo)))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_combo, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Evoke, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_evoke, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Mana, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_mana, new StringBuilder().append(legenda).append("<br>"));

        if(infoTxt.contains("<font color=yellow>"+ctx.getString(R.string.Passive)))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_passive, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Sacrifice, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_sacrifice, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Party, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_party, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Exile, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_exile, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Remove, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_remove, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Upgrade, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_upgrade, new StringBuilder().append(legenda).append("<br>"));

        // Feeble and Weak are separate checks with separate resources (player_weak_att and
        // player_weak_def below, player_weak above), so a text highlighting both gets two
        // different lines.
        if(TextTagHelper.hasTaggedText(ctx, R.string.Feeble, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_weak_att, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Frail, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_weak_def, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Curse, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_curse, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Wound, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_wound, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Blind, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_blind, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Block, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_block, new StringBuilder().append(legenda).append("<br>"));

        if(TextTagHelper.hasTaggedText(ctx, R.string.Silence, new StringBuilder().append("<font color=yellow>"), "</font>", infoTxt))
            legenda = DelimitedAppender.appendResource(rs, R.string.player_silence, new StringBuilder().append(legenda).append("<br>"));

        // Example: infoTxt highlighting Poison and then Shield gives the Shield line first and the
        // Poison line second. Each line is preceded by the "<br>" added at its step, so the result
        // starts with a line break.
        return legenda;
    }

    /**
     * Fills one reward card slot: the title, the art looked up by name, a frame chosen from the
     * rarity, and an optional type symbol. It is shared by both card slots of the reward dialog.
     */
    private static void populateCard(Context ctx, HeroCard card, TextView title, ImageView image, ImageView border, ImageView type) {
        title.setText(card.name);
        // getIdentifier returns 0 when no drawable has the name "drawable/" + card.image, so a
        // card with a missing image name gets resource id 0 instead of an exception here.
        int resId = ctx.getResources().getIdentifier("drawable/" + card.image, null, ctx.getPackageName());
        image.setImageResource(resId);
        // The frames pair each rarity with a second code: "1" and "97" share the bronze frame, "2"
        // and "98" the silver frame, "3" and "99" the gold frame. "0" and any other value,
        // including "100", fall back to the neutral frame, unlike the info dialog, which has its
        // own legend frame. card.rarity must be non-null.
        if (card.rarity.equals("0")) {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
        } else if (card.rarity.equals("1") || card.rarity.equals("97")) {
            Picasso.get().load(R.drawable.bronze_card_frame_container).into(border);
        } else if (card.rarity.equals("2") || card.rarity.equals("98")) {
            Picasso.get().load(R.drawable.silver_card_frame_container).into(border);
        } else if (card.rarity.equals("3") || card.rarity.equals("99")) {
            Picasso.get().load(R.drawable.gold_card_frame_container).into(border);
        } else {
            Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
        }

        // A null type, or one other than "1" or "2", leaves the type ImageView as the layout
        // provides it.
        if(card.type != null) {
            if (card.type.equals("1")) {
                Picasso.get().load(R.drawable.common_combat_symbol).into(type);
            } else if (card.type.equals("2")) {
                Picasso.get().load(R.drawable.common_magic_symbol).into(type);
            }
        }
    }

    /**
     * Shows a read-only, scrollable list of the given hero cards with a close button. The list is
     * handed to the adapter as is, and the dialog keeps the default cancelable behaviour.
     */
    public static void showCardDeckDialog(Context ctx, FontHelper fh, ArrayList<HeroCard> deckList) {
        final Dialog dialogCardDraw = new Dialog(ctx);
        dialogCardDraw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardDraw.setContentView(R.layout.tab_choose_card);
        // If the window is missing or refuses the background, the error is logged and the dialog
        // is still shown with the layout's own background.
        try { dialogCardDraw.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        // The title view id comes from the shared tab_choose_card layout, whose text is replaced
        // here with the deck title.
        TextView title = (TextView) dialogCardDraw.findViewById(R.id.textRemoveTransformDuplicate);
        title.setText( R.string.text_your_deck);
        fh.setFont(title);

        Button btnClose = (Button) dialogCardDraw.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogCardDraw.dismiss();
            }
        });

        // The 0 passed as the adapter's third argument is kept as it is. Other screens share the
        // adapter class.
        final ListGenericCardAdapter listAdapter = new ListGenericCardAdapter(ctx, deckList, 0);

        // A no-op listener, so tapping a row does nothing in this view-only list.
        listAdapter.setOnItemClickListener(new ListGenericCardAdapter.OnItemClickListener() {
            public void onItemClick(View view , int position) {}
        });

        // RECYCLERVIEW
        RecyclerView cardRecyclerView = (RecyclerView) dialogCardDraw.findViewById(R.id.recyclerviewremove);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        cardRecyclerView.setLayoutManager(mLayoutManager);
        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, which
        // lets it skip a relayout when the adapter updates.
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setAdapter(listAdapter);

        dialogCardDraw.show();
    }

    /**
     * Shows the full-screen tournament defeat screen with kill counts, wipes the saved dungeon run
     * through the given editor, and offers a single button back to the main menu. The surrender
     * confirmation reaches it.
     */
    public static void showGameOverTournamentDialog(final Activity activity, final SharedPreferences.Editor editor, FontHelper fh) {
        // Calls AdsFlow.abandonRewarded with this activity before the defeat screen is built.
        AdsFlow.abandonRewarded(activity);
        // The platform's black full-screen no-title theme makes the dialog cover the whole game
        // screen instead of floating over it.
        final Dialog dialogTournamentGameOver = new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogTournamentGameOver.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: Back and outside taps are ignored, so the menu button is the only way
        // out. That button must be visible whenever this dialog is shown.
        dialogTournamentGameOver.setCancelable(false);
        dialogTournamentGameOver.setContentView(R.layout.dialog_tournament_game_over);

        // The counters are read from the "save_adventure" preferences, each defaulting to 0 when
        // the key is absent.
        SharedPreferences sharedpreferences = activity.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        final int enemy = sharedpreferences.getInt("tournamentEnemyKilled", 0);
        final int elite = sharedpreferences.getInt("tournamentEliteKilled", 0);
        final int boss = sharedpreferences.getInt("tournamentBossKilled", 0);

        ImageView img = (ImageView) dialogTournamentGameOver.findViewById(R.id.imgDefeat);
        img.setVisibility(View.VISIBLE);

        TextView info = (TextView) dialogTournamentGameOver.findViewById(R.id.textVictory);
        fh.setFont(info);
        // The heading is a fixed English string, not a localised resource.
        String textDefeat = "DEFEAT";
        info.setText(textDefeat);

        final String killsLabel = activity.getString(R.string.defeat_kills);
        final String eliteKillsLabel = activity.getString(R.string.defeat_elite_kills);
        final String bossKillsLabel = activity.getString(R.string.defeat_bosse_kills);

        TextView eKill = (TextView) dialogTournamentGameOver.findViewById(R.id.textEnemyKilled);
        TextView mEnemyKill = (TextView) dialogTournamentGameOver.findViewById(R.id.valueEnemyKilled);
        fh.setFont(eKill);
        fh.setFont(mEnemyKill);
        // The label, " (" and the count go to StringFormatter.setCountText with the closing ")"
        // and the label view. With the kills label and 7 enemies, the parts are the label, " (", 7
        // and ")".
        StringFormatter.setCountText(new StringBuilder().append(killsLabel).append(" ("), enemy, ")", eKill);
        // The separate value views are emptied because the counts already appear inside the label
        // text.
        mEnemyKill.setText("");

        TextView eliteKill = (TextView) dialogTournamentGameOver.findViewById(R.id.textEliteKilled);
        TextView mEliteKill = (TextView) dialogTournamentGameOver.findViewById(R.id.valueEliteKilled);
        fh.setFont(eliteKill);
        fh.setFont(mEliteKill);
        StringFormatter.setCountText(new StringBuilder().append(eliteKillsLabel).append(" ("), elite, ")", eliteKill);
        mEliteKill.setText("");


        TextView bossKill = (TextView) dialogTournamentGameOver.findViewById(R.id.textBossKilled);
        TextView mBossKill = (TextView) dialogTournamentGameOver.findViewById(R.id.valueBossKilled);
        fh.setFont(bossKill);
        fh.setFont(mBossKill);
        StringFormatter.setCountText(new StringBuilder().append(bossKillsLabel).append(" ("), boss, ")", bossKill);
        mBossKill.setText("");

        // These writes reset the dungeon run: saved room 0, the match marked finished, an empty
        // deck, the extra set to the literal text "null", chest, reroll and gold counters set to
        // 0, and heal turned off.
        editor.putInt("dungeon_saved_room", 0);
        editor.putBoolean("dungeon_match_finished", true);
        editor.putString("dungeon_deck","");
        editor.putString("tournament_extra","null");

        editor.putInt("dungeon_chest_open", 0);
        editor.putInt("dungeon_reroll", 0);
        editor.putBoolean("dungeon_heal", false);
        editor.putInt("dungeonGoldEarned", 0);

        // commit writes synchronously, so the reset is on disk before the dialog appears and
        // survives even if the process dies right after.
        editor.commit();

        final Button menu = (Button) dialogTournamentGameOver.findViewById(R.id.mainMenuBtn);
        fh.setFont(menu);
        // Plays the click, closes the dialog, then opens the main menu and finishes the current
        // activity, so Back cannot return to the finished run.
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SoundManager.getInstance().play(R.raw.click);
                dialogTournamentGameOver.dismiss();

                Intent nextActivity = new Intent(activity, MainActivity.class);
                // CLEAR_TOP removes activities stacked above an existing MainActivity, and
                // NEW_TASK lets the start succeed from any context.
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(nextActivity);
                activity.finish();
            }
        });

        dialogTournamentGameOver.show();
    }

    /**
     * Asks the player to confirm leaving. On Ok it abandons the rewarded ad, finishes the activity
     * and returns to the main menu with a fade.
     */
    private static void showQuitDialog(final Activity activity, FontHelper fh) {

        final Dialog dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so Back or an outside tap acts like No.
        dialogConfirm.setCancelable(true);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        try { dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogConfirm.findViewById(R.id.dialogTitle);
        title.setText( R.string.title_confirm);
        fh.setFont(title);

        TextView info = (TextView) dialogConfirm.findViewById(R.id.dialogMessage);
        info.setText( R.string.message_exit);
        fh.setFont(info);

        Button btnNo = (Button) dialogConfirm.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogConfirm.dismiss();
            }
        });
        Button btnOk = (Button) dialogConfirm.findViewById(R.id.btnOk);
        // Order matters: the dialog is dismissed before the activity finishes, so the window is
        // not left attached to a finishing activity.
        btnOk.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogConfirm.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                AdsFlow.abandonRewarded(activity);
                // finish only schedules the activity's destruction, so the startActivity call on
                // the same activity still runs afterwards.
                activity.finish();
                Intent nextActivity = new Intent(activity, MainActivity.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(nextActivity);
                // overridePendingTransition applies the fade to the switch that was just started.
                // Any exception it raises is swallowed, so a transition failure cannot block
                // leaving the game.
                try {
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) { }
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialogConfirm.show();
    }

    /**
     * Shown after a failed score upload. It is not cancelable, so the player must retry or give
     * up. Giving up reveals the game-over dialog's menu button here; retrying leaves that to
     * SetDungeonScore. dialogTournamentGameOver must contain R.id.mainMenuBtn.
     */
    public static void showResendNotification(final Activity activity, final int score, final SharedPreferences sharedpreferences, final SharedPreferences.Editor editor,  final Dialog dialogTournamentGameOver, final FontHelper fh) {

        final Dialog dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setCancelable(false);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        try { dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogConfirm.findViewById(R.id.dialogTitle);
        TextView info = (TextView) dialogConfirm.findViewById(R.id.dialogMessage);
        fh.setFont(title);
        fh.setFont(info);

        title.setText(R.string.error);
        info.setText( R.string.connection_send_score_error);

        Button btnNo = (Button) dialogConfirm.findViewById(R.id.btnNo);
        // Giving up closes this prompt without another upload attempt. The game-over dialog
        // underneath stays open, and only its button's visibility changes.
        btnNo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogConfirm.dismiss();

                Button btnMain = (Button) dialogTournamentGameOver.findViewById(R.id.mainMenuBtn);
                btnMain.setVisibility(View.VISIBLE);
            }
        });
        Button btnOk = (Button) dialogConfirm.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener(){
            // Each retry builds a new SetDungeonScore, because an AsyncTask instance can execute
            // only once. The new task's onPreExecute hides the menu button again until the retry's
            // answer arrives.
            public void onClick(View v) {
                dialogConfirm.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                new SetDungeonScore(activity, score,sharedpreferences,editor, dialogTournamentGameOver,fh).execute();
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialogConfirm.show();
    }

    /**
     * Shows up to two reward cards and up to two reward skills. A null argument hides its slot,
     * and when both of a kind are null the whole row for that kind is hidden.
     */
    public static void showRewardCardSkillDialog(final Context ctx, FontHelper fh, Skill skill1, Skill skill2, HeroCard card1, HeroCard card2) {
        final Dialog dialogCardDraw = new Dialog(ctx);
        dialogCardDraw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardDraw.setContentView(R.layout.dialog_reward_random);
        dialogCardDraw.setCancelable(true);
        try { dialogCardDraw.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        // One Animation object drives both spirals. It is loaded from the application context,
        // which does not hold onto the dialog's context.
        final Animation rotation = AnimationUtils.loadAnimation(ctx.getApplicationContext(), R.anim.rotate);

        ImageView spiralCard = (ImageView) dialogCardDraw.findViewById(R.id.spiralCard);
        ImageView spiralSkill = (ImageView) dialogCardDraw.findViewById(R.id.spiralSkill);

        LinearLayout resultCard = (LinearLayout) dialogCardDraw.findViewById(R.id.resultCard);
        RelativeLayout cardLayout1 = (RelativeLayout) dialogCardDraw.findViewById(R.id.card_layout_1);
        RelativeLayout cardLayout2 = (RelativeLayout) dialogCardDraw.findViewById(R.id.card_layout_2);

        LinearLayout resultSkill = (LinearLayout) dialogCardDraw.findViewById(R.id.resultSkill);
        RelativeLayout skillLayout1 = (RelativeLayout) dialogCardDraw.findViewById(R.id.skill_layout_1);
        RelativeLayout skillLayout2 = (RelativeLayout) dialogCardDraw.findViewById(R.id.skill_layout_2);

        TextView textSkill1 = (TextView) dialogCardDraw.findViewById(R.id.textSkill1);
        TextView textSkill2 = (TextView) dialogCardDraw.findViewById(R.id.textSkill2);
        fh.setFont(textSkill1);
        fh.setFont(textSkill2);

        ImageView img1 = (ImageView) dialogCardDraw.findViewById(R.id.ivSkill1);
        ImageView img2 = (ImageView) dialogCardDraw.findViewById(R.id.ivSkill2);

        TextView titleCard1 = (TextView) dialogCardDraw.findViewById(R.id.titleCard1);
        fh.setFont(titleCard1);
        ImageView imgCard1 = (ImageView) dialogCardDraw.findViewById(R.id.imageCard1);
        ImageView borderCard1 = (ImageView) dialogCardDraw.findViewById(R.id.borderCard1);
        ImageView typeCard1 = (ImageView) dialogCardDraw.findViewById(R.id.typeCard1);

        TextView titleCard2 = (TextView) dialogCardDraw.findViewById(R.id.titleCard2);
        fh.setFont(titleCard2);
        ImageView imgCard2 = (ImageView) dialogCardDraw.findViewById(R.id.imageCard2);
        ImageView borderCard2 = (ImageView) dialogCardDraw.findViewById(R.id.borderCard2);
        ImageView typeCard2 = (ImageView) dialogCardDraw.findViewById(R.id.typeCard2);

        // Example: card1 set and card2 null shows the card row with its spinning spiral, fills the
        // first slot and hides the second. Both null hides the row, and the spiral is never
        // started.
        if(card1 == null && card2 == null) {
            resultCard.setVisibility(View.GONE);
        } else {
            spiralCard.setVisibility(View.VISIBLE);
            spiralCard.startAnimation(rotation);

            if(card1 == null) {
                cardLayout1.setVisibility(View.GONE);
            } else {
                populateCard(ctx, card1,titleCard1,imgCard1,borderCard1,typeCard1);
            }
            if(card2 == null) {
                cardLayout2.setVisibility(View.GONE);
            } else {
                populateCard(ctx, card2,titleCard2,imgCard2,borderCard2,typeCard2);
            }
        }

        // Skills follow the same rules as the cards above, but the name and image are filled in
        // place instead of through populateCard, and no frame or type symbol is set.
        if(skill1 == null && skill2 == null) {
            resultSkill.setVisibility(View.GONE);
        } else {
            spiralSkill.setVisibility(View.VISIBLE);
            spiralSkill.startAnimation(rotation);

            if(skill1 == null) {
                skillLayout1.setVisibility(View.GONE);
            } else {
                textSkill1.setText(skill1.name);
                // A skill image name with no matching drawable gives id 0 from getIdentifier.
                int resId = ctx.getResources().getIdentifier("drawable/" + skill1.image, null, ctx.getPackageName());
                img1.setImageResource(resId);
            }
            if(skill2 == null) {
                skillLayout2.setVisibility(View.GONE);
            } else {
                textSkill2.setText(skill2.name);
                int resId = ctx.getResources().getIdentifier("drawable/" + skill2.image, null, ctx.getPackageName());
                img2.setImageResource(resId);
            }
        }

        dialogCardDraw.show();
    }

    /**
     * Shows a gift popup with the coin amount and, when there are any, the gem amount. Its buttons
     * are hidden, so Back or an outside tap closes it.
     */
    public static void showRewardDialog(final Activity activity, FontHelper fh,  int coins, int gems) {
        final Dialog dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setCancelable(true);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        try { dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogConfirm.findViewById(R.id.dialogTitle);
        title.setText( R.string.text_gift);
        fh.setFont(title);

        TextView info = (TextView) dialogConfirm.findViewById(R.id.dialogMessage);

        // The coin icon is placed left of the text. The line is always shown, so a reward of 0
        // coins reads "+ 0".
        info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coin_icon, 0, 0, 0);
        info.setText("+ "  + coins);
        fh.setFont(info);

        TextView info2 = (TextView) dialogConfirm.findViewById(R.id.dialogMessageExtra);
        info2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gem_icon, 0, 0, 0);
        info2.setText("+ "  + gems);
        fh.setFont(info2);

        // The gem line becomes visible only when gems > 0. With 0 gems it keeps the layout's
        // default visibility, and its text is still set to "+ 0".
        if(gems > 0) {
            info2.setVisibility(View.VISIBLE);
        }

        // Both confirm buttons of the shared dialog_confirm layout are hidden, because the popup
        // needs no answer.
        Button btnNo = (Button) dialogConfirm.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.GONE);

        Button btnOk = (Button) dialogConfirm.findViewById(R.id.btnOk);
        btnOk.setVisibility(View.GONE);

        dialogConfirm.show();
    }

    /**
     * Shows a read-only, scrollable list of the given skills. It has the same structure as
     * showCardDeckDialog, but uses the skill layout and adapter.
     */
    public static void showSkillDeckDialog(Context ctx, FontHelper fh, ArrayList<Skill> skillDeckList) {
        final Dialog dialogCardDraw = new Dialog(ctx);
        dialogCardDraw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardDraw.setContentView(R.layout.tab_choose_skill);
        try { dialogCardDraw.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogCardDraw.findViewById(R.id.textRemoveTransformDuplicate);
        title.setText( R.string.text_your_skill);
        fh.setFont(title);

        Button btnClose = (Button) dialogCardDraw.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogCardDraw.dismiss();
            }
        });

        // The skill adapter takes only the context and the list, with no extra mode argument.
        final ListGenericSkillAdapter listAdapter = new ListGenericSkillAdapter(ctx,skillDeckList);

        listAdapter.setOnItemClickListener(new ListGenericSkillAdapter.OnItemClickListener() {
            public void onItemClick(View view , int position) {}
        });

        // RECYCLERVIEW
        RecyclerView cardRecyclerView = (RecyclerView) dialogCardDraw.findViewById(R.id.recyclerviewremove);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        cardRecyclerView.setLayoutManager(mLayoutManager);
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setAdapter(listAdapter);

        dialogCardDraw.show();
    }

    /**
     * Asks for confirmation before giving up the run. Ok hands over to the tournament game-over
     * dialog, which resets the saved dungeon through the same editor.
     */
    private static void showSurrenderDialog(final Activity activity, final SharedPreferences.Editor editor, FontHelper fh) {

        final Dialog dialogConfirm = new Dialog(activity);
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setCancelable(true);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        try { dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogConfirm.findViewById(R.id.dialogTitle);
        fh.setFont(title);
        title.setText( R.string.title_confirm);

        TextView info = (TextView) dialogConfirm.findViewById(R.id.dialogMessage);
        fh.setFont(info);
        info.setText( R.string.btn_surrender);

        Button btnNo = (Button) dialogConfirm.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogConfirm.dismiss();
            }
        });
        Button btnOk = (Button) dialogConfirm.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogConfirm.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                // Surrender goes straight to the defeat screen, so every dungeon key reset there
                // also happens on surrender.
                ViewDialog.showGameOverTournamentDialog(activity, editor, fh);
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialogConfirm.show();
    }

    /**
     * Shows one tutorial page. num selects an icon and, on Continue, either chains to the next
     * fight page or, at 0, records which tutorial was seen, based on room.
     */
    public static void showTutorialDialog(final Activity activity, final SharedPreferences.Editor editor, final int room, FontHelper fh, final int num, final String string, final boolean showturn) {

        final Dialog dialogTutorial = new Dialog(activity);
        dialogTutorial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the chain below runs only through Continue and cannot be skipped with
        // Back.
        dialogTutorial.setCancelable(false);
        dialogTutorial.setContentView(R.layout.dialog_tutorial);
        try { dialogTutorial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView title = (TextView) dialogTutorial.findViewById(R.id.titleTutorial);
        fh.setFont(title);

        TextView info = (TextView) dialogTutorial.findViewById(R.id.tutorial_text);
        fh.setFont(info);
        // The page text goes through Utils.fromHtml, and the scrolling movement method lets long
        // pages scroll inside a fixed-height TextView.
        info.setText(Utils.fromHtml(string));
        info.setMovementMethod(new ScrollingMovementMethod());

        // num 2 shows icon_magic_combat above the text and num 1 shows mana_tutorial. Other values
        // show no top icon.
        if(num == 2) {
            info.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.icon_magic_combat,0,0);
        }
        if(num == 1) {
            info.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.mana_tutorial,0,0);
        }

        Button btnContinue = (Button) dialogTutorial.findViewById(R.id.btnContinue);
        fh.setFont(btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogTutorial.dismiss();

                // Only num 0 writes a flag. Each room value listed below sets its own boolean key.
                // A room not listed writes nothing, but commit still runs.
                if(num == 0) {
                    if (room == 9)
                        editor.putBoolean("player_tutorial_tournament", true);
                    if (room == 0)
                        editor.putBoolean("player_tutorial_class", true);
                    if (room == 1)
                        editor.putBoolean("player_tutorial_map", true);
                    if (room == 3)
                        editor.putBoolean("player_tutorial_merchant", true);
                    if (room == 2)
                        editor.putBoolean("player_tutorial_treasure", true);
                    if (room == 4)
                        editor.putBoolean("player_tutorial_reward", true);
                    // Room 5 also schedules the turn banner when showturn is true. The pause
                    // dialog's tutorial button passes false, so replaying there never shows the
                    // banner.
                    if (room == 5) {
                        editor.putBoolean("player_tutorial_fight", true);
                        if (showturn == true) {
                            // Handler() binds to the looper of the current thread, here the main
                            // thread running the click. After the 400 ms delay the activity is
                            // cast to GameActivity, so room 5 with showturn true requires the
                            // activity to be a GameActivity, or the cast throws.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ((GameActivity) activity).showTurn(R.string.message_your_turn,false);
                                }
                            }, 400);
                        }
                    }
                    if (room == 33)
                        editor.putBoolean("player_tutorial_tower_map", true);
                    if (room == 36)
                        editor.putBoolean("tutorial_tower_end", true);
                    editor.commit();
                } else if(num == 3) {
                    showTutorialDialog(activity,editor,5, fh, 2, activity.getString(R.string.tutorial_fight_2), showturn);
                } else if(num == 2) {
                    showTutorialDialog(activity,editor,5, fh, 1, activity.getString(R.string.tutorial_fight_3), showturn);
                } else if(num == 1) {
                    showTutorialDialog(activity,editor,5, fh, 0, activity.getString(R.string.tutorial_fight_4), showturn);
                }
            }
        });

        dialogTutorial.show();
    }

    /**
     * Shows details for an enemy card, a hero card, or a strength badge. Which views are filled
     * depends on which of card, heroCard and player are non-null and on strengthIntent, which must
     * never be null because equals is called on it directly.
     */
    public void showCardInfoDialog(Context ctx, FontHelper fh, EnemyCard card, Player player, HeroCard heroCard, String strengthEnemy, String strengthIntent) {
        final Dialog dialogCardInfo = new Dialog(ctx);
        dialogCardInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardInfo.setCancelable(true);
        dialogCardInfo.setContentView(R.layout.dialog_card_info);
        try { dialogCardInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        RelativeLayout layoutInfo = (RelativeLayout) dialogCardInfo.findViewById(R.id.layoutInfo);

        // Tapping anywhere on the info layout closes the dialog, on top of the usual Back and
        // outside-tap cancel.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogCardInfo.dismiss();
            }
        });
        Resources rs = ctx.getResources();
        ImageView image = (ImageView) dialogCardInfo.findViewById(R.id.imageCardInfo);
        ImageView border = (ImageView) dialogCardInfo.findViewById(R.id.borderCardInfo);
        TextView title = (TextView) dialogCardInfo.findViewById(R.id.textCardTitle);
        TextView mana = (TextView) dialogCardInfo.findViewById(R.id.textCardType);
        fh.setFont(title);
        fh.setFont(mana);

        // Enemy branch: name, art and a fixed border. The layout is made visible here or in the
        // hero branch. With neither card, it keeps its layout default.
        if(card != null) {
            title.setText(card.name);
            int resId = rs.getIdentifier("drawable/" + card.image, null, ctx.getPackageName());
            Picasso.get().load(resId).into(image);
            Picasso.get().load(R.drawable.border_test).into(border);
            layoutInfo.setVisibility(View.VISIBLE);
        }

        // "selectcardinfo" skips this block, so the title, type label, art and frame stay as the
        // layout gives them. The hero text and legend further down are still filled.
        if(heroCard != null && !strengthIntent.equals("selectcardinfo") ) {
            title.setText(heroCard.name);
            // The type label gets an "S* " prefix for rarity "0". Types other than "1" or "2"
            // leave the label untouched. heroCard.type and rarity must be non-null here.
            if(heroCard.type.equals("1")) {
                if(heroCard.rarity.equals("0")) {
                    mana.setText("S* "+ctx.getString(R.string.type_combat));
                } else {
                    mana.setText(R.string.type_combat);
                }
            } else if(heroCard.type.equals("2")) {
                if(heroCard.rarity.equals("0")) {
                    mana.setText("S* "+ctx.getString(R.string.type_magic));
                } else {
                    mana.setText(R.string.type_magic);
                }
            }

            int resId = rs.getIdentifier("drawable/" + heroCard.image, null, ctx.getPackageName());
            Picasso.get().load(resId).into(image);
            // isCorrupted is checked before rarity, so a corrupted card always gets the corrupted
            // frame. Unlike populateCard, rarity "100" has its own legend frame here. Other
            // unknown codes get the neutral frame.
            if(heroCard.isCorrupted()) {
                Picasso.get().load(R.drawable.corrupted_card_frame_container).into(border);
            } else if (heroCard.rarity.equals("0")) {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
            } else if (heroCard.rarity.equals("1") || heroCard.rarity.equals("97")) {
                Picasso.get().load(R.drawable.bronze_card_frame_container).into(border);
            } else if (heroCard.rarity.equals("2") || heroCard.rarity.equals("98")) {
                Picasso.get().load(R.drawable.silver_card_frame_container).into(border);
            } else if (heroCard.rarity.equals("3") || heroCard.rarity.equals("99")) {
                Picasso.get().load(R.drawable.gold_card_frame_container).into(border);
            } else if (heroCard.rarity.equals("100")) {
                Picasso.get().load(R.drawable.legend_card_frame_container).into(border);
            } else {
                Picasso.get().load(R.drawable.neutral_card_frame_container).into(border);
            }
            layoutInfo.setVisibility(View.VISIBLE);
        }

        // Hides the art for "selectcardinfo" even if the enemy branch above loaded an image into
        // it.
        if(strengthIntent.equals("selectcardinfo") ) {
            image.setVisibility(View.GONE);
        }

        TextView text = (TextView) dialogCardInfo.findViewById(R.id.textCardInfo);
        TextView textInnate = (TextView) dialogCardInfo.findViewById(R.id.textCardInfoExtra);
        TextView legenda = (TextView) dialogCardInfo.findViewById(R.id.textCardLegenda);
        fh.setFont(text);
        fh.setFont(textInnate);
        fh.setFont(legenda);
        text.setMovementMethod(new ScrollingMovementMethod());

        // Enemy details: innate ability texts, then an intent line and status lines in the legend.
        // This block reads player.player_blind, so player must be non-null whenever card is.
        if(card != null) {
            if(card.innate != null && !"".equals(card.innate)) {
                String innateCard = card.innate;

                // Only the exact "alpha|" substring is removed. An innate holding "alpha" without
                // a pipe after it keeps the whole text, and the resource lookups below use it
                // unchanged.
                if(innateCard.contains("alpha")) {
                    innateCard = card.innate.replace("alpha|" ,"");
                }

                String secondCard = "";

                // Only the first two pipe-separated parts are used. Example: "alpha|butler|x"
                // becomes "butler|x", so innateCard is "butler" and secondCard is "x". A third
                // part would be ignored.
                if(innateCard.contains("|")) {
                    String[] splits = innateCard.split("\\|");
                    innateCard = splits[0];
                    secondCard = splits[1];
                }

                // The string is named "innate_" plus the part. When no such string exists,
                // getIdentifier returns 0, and getString then throws Resources.NotFoundException.
                int idRes = rs.getIdentifier("innate_"+innateCard, "string", ctx.getPackageName());
                if(innateCard.contains("butler")) {
                    // Butler texts get a coin amount formatted in: tower_run_coin divided by 10
                    // with integer division. 57 coins gives 5, and anything below 10 gives 0.
                    int coin = player.tower_run_coin/10;
                    text.setText(Utils.fromHtml(String.format(rs.getString(idRes),coin)));
                } else {
                    text.setText(Utils.fromHtml(rs.getString(idRes)));
                }
                int resId = rs.getIdentifier("drawable/"+"innate_"+innateCard, null, ctx.getPackageName());
                text.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);

                // The second innate uses the second text view and the same butler formatting.
                // Without a second part, that view is left as the layout gives it.
                if(!secondCard.isEmpty()) {
                    idRes = rs.getIdentifier("innate_" + secondCard, "string", ctx.getPackageName());

                    if(secondCard.contains("butler")) {
                        int coin = player.tower_run_coin/10;
                        textInnate.setText(Utils.fromHtml(String.format(rs.getString(idRes), coin)));
                    } else {
                        textInnate.setText(Utils.fromHtml(rs.getString(idRes)));
                    }


                    resId = rs.getIdentifier("drawable/" + "innate_" + secondCard, null, ctx.getPackageName());
                    textInnate.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                }
            }
            // The legend starts with one intent line, then a "<br>", then one line for each active
            // status effect on the enemy.
            legenda.setVisibility(View.VISIBLE);

            String txt = "";

            // A blinded player sees only the blinded text, whatever the enemy's state or intent.
            if (player.player_blind > 0) {
                legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_blind, 0, 0);
                txt = txt + Utils.fromHtml(rs.getString(R.string.blinded));
            } else {
                // An inactive enemy shows the dead text and no intent icon. The legend's top
                // drawable is left unset on this path.
                if(!card.isActive) {
                    txt = txt + Utils.fromHtml(rs.getString(R.string.dead));
                }
                else {
                    // strengthIntent codes pick a drawable and text: "p" pause, "a" and "da" the
                    // damage icons, "e" evoke, "s" or "sa" shield, "h" or "ha" heal. Any other
                    // code, including "", shows the negate icon and the negative intent text.
                    if (strengthIntent.equals("p")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_pause, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_pause));
                    } else if (strengthIntent.equals("a")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_damage, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_attack));
                    } else if (strengthIntent.equals("da")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_damage_double, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_doubleattack));
                    } else if (strengthIntent.equals("e")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_evoke, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_evoke));
                    } else if (strengthIntent.equals("s") || strengthIntent.equals("sa")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_shield, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_shield));
                    } else if (strengthIntent.equals("h") || strengthIntent.equals("ha")) {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_heal, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_heal));
                    } else {
                        legenda.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.intent_negate, 0, 0);
                        txt = txt + Utils.fromHtml(rs.getString(R.string.intent_negative));
                    }
                }
            }

            txt = txt + "<br>";

            // Counters count only when above 0, so 0 or a negative value adds no line. isAimed is
            // a plain flag. The lines follow this fixed order.
            if (card.weak > 0)
                txt = DelimitedAppender.appendResource(rs, R.string.player_weak, new StringBuilder().append(txt).append("<br>"));
            if (card.poison > 0)
                txt = DelimitedAppender.appendResource(rs, R.string.player_poison, new StringBuilder().append(txt).append("<br>"));
            if (card.burn > 0)
                txt = DelimitedAppender.appendResource(rs, R.string.player_burn, new StringBuilder().append(txt).append("<br>"));
            if (card.electrify > 0)
                txt = DelimitedAppender.appendResource(rs, R.string.player_electrify, new StringBuilder().append(txt).append("<br>"));
            if (card.bleed > 0)
                txt = DelimitedAppender.appendResource(rs, R.string.player_bleed, new StringBuilder().append(txt).append("<br>"));

            if (card.isAimed)
                txt = DelimitedAppender.appendResource(rs, R.string.player_aimed, new StringBuilder().append(txt).append("<br>"));

            legenda.setText(Utils.fromHtml(txt));
        }

        // The hero body text is composed by Utils.composeCardText. The legend explains keywords
        // from that same text and passes heroCard, so a rarity-"0" hero also gets the no-duplicate
        // note.
        if(heroCard != null) {
            text.setVisibility(View.VISIBLE);
            legenda.setVisibility(View.VISIBLE);
            // The zeros, the empty string, -1 and false are passed to composeCardText as they are.
            // The composed result is turned into a String before display.
            String infoTxt = Utils.composeCardText(ctx,heroCard,0,0,0,0,0,"",-1, false).toString();

            text.setText(Utils.fromHtml(infoTxt));
            Log.d("LEGENDA","3");
            legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,infoTxt,heroCard)));
        }

        // With a player, an enemy card's type label is replaced by "NORMAL", "ELITE" or "BOSS" for
        // strengthEnemy "5", "6" or "7". Any other value keeps the label set earlier.
        if(player != null) {
            if(card != null) {
                if (strengthEnemy.equals("5")) {
                    mana.setText("NORMAL");
                } else if (strengthEnemy.equals("6")) {
                    mana.setText("ELITE");
                } else if (strengthEnemy.equals("7")) {
                    mana.setText("BOSS");
                }
            } else {
                // Without an enemy card, strengthEnemy names a drawable and strengthIntent names a
                // string resource. Both replace the text view's content and hide the art, even if
                // a hero card filled them above. A strengthIntent with no matching string makes
                // getString throw.
                String imageStrength = "drawable/" + strengthEnemy;
                int resId1 = rs.getIdentifier(imageStrength, null, ctx.getPackageName());
                int resId2 = rs.getIdentifier(strengthIntent, "string", ctx.getPackageName());
                text.setCompoundDrawablesWithIntrinsicBounds(resId1, 0, 0, 0);
                text.setText(Utils.fromHtml(rs.getString(resId2)));
                image.setVisibility(View.GONE);
            }
        }

        dialogCardInfo.show();
    }

    /**
     * Shows a class skill description: the base text, the upgrade text, and with extra above 0 a
     * bonus line. It also shows the keyword legend for those texts. The run info dialog calls it
     * for the player's class.
     */
    public void showClassInfoDialog(Context ctx, FontHelper fh, Player p, int extra, Skill skill) {
        final Dialog dialogCardInfo = new Dialog(ctx);
        dialogCardInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardInfo.setCancelable(true);
        dialogCardInfo.setContentView(R.layout.dialog_skill_info);
        try { dialogCardInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        RelativeLayout layoutInfo = (RelativeLayout) dialogCardInfo.findViewById(R.id.layoutInfo);

        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogCardInfo.dismiss();
            }
        });
        // With skill null, both names stay "". The lookups below then get id 0, and getString
        // throws, so callers must pass a skill.
        String strengthTxt = "";
        String skillTxt = "";
        if(skill != null) {
            strengthTxt = skill.image;
            skillTxt = skill.text;
        }

        Resources rs = ctx.getResources();
        TextView title = (TextView) dialogCardInfo.findViewById(R.id.textCardTitle);
        fh.setFont(title);

        if(skill != null)
            StringFormatter.setTitleText(new StringBuilder().append(""), skill.name, title);

        TextView text = (TextView) dialogCardInfo.findViewById(R.id.textCardInfo);
        fh.setFont(text);
        text.setMovementMethod(new ScrollingMovementMethod());
        TextView legenda = (TextView) dialogCardInfo.findViewById(R.id.textCardLegenda);
        fh.setFont(legenda);
        legenda.setVisibility(View.VISIBLE);

        // The upgrade string is looked up under the name built by ErrorLogger.appendSuffix from
        // the skill text and "_upgrade". Both resources must exist, because getString is called on
        // both ids.
        int idTxt = rs.getIdentifier(skillTxt, "string", ctx.getPackageName());
        int idUpgrade = rs.getIdentifier(ErrorLogger.appendSuffix(skillTxt, "_upgrade"), "string", ctx.getPackageName());

        String imageStrength = "drawable/" + strengthTxt;
        int idIcon = rs.getIdentifier(imageStrength, null, ctx.getPackageName());

        int idextra = 0;
        // The bonus string is named after the class and the extra level. Class "warrior" with
        // extra 2 looks up "badge_skill_warrior_2".
        if(extra > 0) {
            idextra = rs.getIdentifier("badge_skill_" + p.player_class + "_" + extra, "string", ctx.getPackageName());

            text.setText(Utils.fromHtml(rs.getString(idTxt) + "<br><br>" + rs.getString(idUpgrade) + "<br><br><font color=#ff0044>BONUS:</font> " + rs.getString(idextra)));
        } else {
            text.setText(Utils.fromHtml(rs.getString(idTxt) + "<br><br>" + rs.getString(idUpgrade)));
        }

        text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);

        // The legend is built from the joined texts without the "<br>" separators and without a
        // card, so no no-duplicate note can appear.
        if(extra > 0)
            legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,rs.getString(idTxt) + rs.getString(idUpgrade) + rs.getString(idextra),null)));
        else
            legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,rs.getString(idTxt) + rs.getString(idUpgrade),null)));

        dialogCardInfo.show();
    }

    /**
     * Shows a summary of the current run: mode, difficulty and floors (or dungeon score in endless
     * mode), the class picture, a count for each card tribe, and buttons to open the skill list,
     * card list, class info or map.
     */
    public void showInfoRunDialog(Activity activity, FontHelper fh, final ArrayList<HeroCard> playerDeckList, final ArrayList<Skill> playerSkillList, SharedPreferences sharedpreferences) {

        final Dialog dialogCardInfo = new Dialog(activity);
        dialogCardInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardInfo.setCancelable(true);
        dialogCardInfo.setContentView(R.layout.dialog_info_run);
        Resources resources = activity.getResources();
        try { dialogCardInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        TextView txtBeastman  =  (TextView)dialogCardInfo.findViewById(R.id.textViewBeastman);
        TextView txtFairy  =  (TextView)dialogCardInfo.findViewById(R.id.textViewFairy);
        TextView txtAngel  =  (TextView)dialogCardInfo.findViewById(R.id.textViewAngel);
        TextView txtDemon  =  (TextView)dialogCardInfo.findViewById(R.id.textViewDemon);
        TextView txtRobot  =  (TextView)dialogCardInfo.findViewById(R.id.textViewRobot);
        TextView txtAncient  =  (TextView)dialogCardInfo.findViewById(R.id.textViewAncient);
        TextView txtElf  =  (TextView)dialogCardInfo.findViewById(R.id.textViewElf);
        TextView txtDwarf  =  (TextView)dialogCardInfo.findViewById(R.id.textViewDwarf);

        fh.setFont(txtBeastman);
        fh.setFont(txtFairy);
        fh.setFont(txtAngel);
        fh.setFont(txtDemon);
        fh.setFont(txtRobot);
        fh.setFont(txtAncient);
        fh.setFont(txtElf);
        fh.setFont(txtDwarf);

        ImageView imgClass =  (ImageView) dialogCardInfo.findViewById(R.id.imageViewClass);
        TextView txtInfo = (TextView) dialogCardInfo.findViewById(R.id.textViewRun);

        fh.setFont(txtInfo);

        //set counter and Stats text.
        String statsTxt = "";

        // Defaults used when a key is absent. In endless mode, floor_total stays 0 because only
        // the other branch reads it.
        int endless_mode = 0;
        String pClass = "none";
        int hell_mode = 0;
        int void_mode = 0;
        int tower_mode = 0;
        int difficulty_mode = 0;
        int player_bonus = 0;
        int floor_total = 0;

        //if Tournament mode
        if(sharedpreferences.getBoolean("is_endless_mode", false)) {
            endless_mode = 1;
            difficulty_mode = sharedpreferences.getInt("dungeon_difficulty_mode", 0);
            pClass = "none";
            hell_mode = 0;
            void_mode = 0;
            tower_mode = 0;
            player_bonus = 0;
        } else {
            hell_mode = sharedpreferences.getInt("hell_mode", 0);
            void_mode = sharedpreferences.getInt("void_mode", 0);
            tower_mode = sharedpreferences.getInt("tower_mode", 0);
            difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
            // player_class defaults to "" here, not "none". Either way it matches no class below
            // and gets a tournament picture.
            pClass = sharedpreferences.getString("player_class", "");
            player_bonus = sharedpreferences.getInt("extra_bonus", 0);
            floor_total = sharedpreferences.getInt("totalFloorClimbed", 0);
        }

        // This Player exists only to carry the class and upgrade fields into the class info dialog
        // opened by btnView.
        Player player = new Player();
        player.player_class = pClass;
        player.upgrade_service_count = sharedpreferences.getInt("upgrade_service_count",0);
        player.player_skill_upgrade = sharedpreferences.getBoolean("player_skill_upgrade",false);

        if(endless_mode == 0) {
            statsTxt = statsTxt + "Class: " + pClass.toUpperCase();
            statsTxt = statsTxt + "<br>";

            // The bonus title is the resource "badge_title_<class>_<bonus>". Class "monk" with
            // bonus 1 reads "badge_title_monk_1", upper-cased. A missing resource makes getString
            // throw.
            if(player_bonus > 0) {
                String bonus = resources.getString(resources.getIdentifier( "badge_title_"+pClass+"_"+player_bonus, "string", activity.getPackageName())).toUpperCase();
                statsTxt = statsTxt + "Bonus: " + bonus;
                statsTxt = statsTxt + "<br>";
            }

            // Hell is checked before void and void before tower, so a save with several mode flags
            // set to 1 shows only the first. Tower splits on "tower_easy".
            if(hell_mode == 1)
                statsTxt = statsTxt + "Mode: HELL";
            else if(void_mode == 1)
                statsTxt = statsTxt + "Mode: VOID";
            else if(tower_mode ==  1) {
                if(sharedpreferences.getBoolean("tower_easy",false)) {
                    statsTxt = statsTxt + "Mode: TOWER SERENITY";
                } else {
                    statsTxt = statsTxt + "Mode: TOWER NEMESIS";
                }
            } else
                statsTxt = statsTxt + "Mode: CLASSIC";

            statsTxt = statsTxt + "<br>";

            // Tower prints the raw number, for example "Difficulty: 3". Other modes print INFERNO
            // plus Utils.romanNumerals of the level when it is above 0, and NORMAL otherwise.
            if(tower_mode == 1) {
                statsTxt = statsTxt + "Difficulty: "+ difficulty_mode;
            } else if (difficulty_mode > 0) {
                statsTxt = statsTxt + "Difficulty: INFERNO " + Utils.romanNumerals(difficulty_mode);
            } else {
                statsTxt = statsTxt + "Difficulty: NORMAL";
            }

            statsTxt = statsTxt + "<br>";
            statsTxt = statsTxt + "Floors Climbed: "+ floor_total;
            txtInfo.setText(Utils.fromHtml(statsTxt));
        } else {
            // Endless summary: the dungeon title, the difficulty, the floors from
            // "tournamentFloorClimbed" and the score from "dungeon_score", each defaulting to 0.
            statsTxt = statsTxt + "--- "+activity.getString(R.string.title_dungeon)+" ---";
            statsTxt = statsTxt + "<br>";
            if(difficulty_mode > 0)
                statsTxt = statsTxt + "Inferno: "+ Utils.romanNumerals(difficulty_mode);
            else
                statsTxt = statsTxt + "Normal";

            statsTxt = statsTxt + "<br>";
            statsTxt = statsTxt + activity.getString(R.string.defeat_floors) + ": " + sharedpreferences.getInt("tournamentFloorClimbed", 0);
            statsTxt = statsTxt + "<br>";
            statsTxt = statsTxt + activity.getString(R.string.defeat_score)+ ": " + sharedpreferences.getInt("dungeon_score", 0);
            statsTxt = statsTxt + "<br>";
            txtInfo.setText(Utils.fromHtml(statsTxt));
        }

        // s describes the class for showClassInfoDialog. Its image and text fields name the
        // drawable and string resources that dialog looks up.
        final Skill s = new Skill();

        // The class strings are compared exactly and case-sensitively. Each known class sets the
        // skill's name, image and text and loads the matching picture.
        if (pClass.equals("warrior")) {
            s.name = "Warrior";
            s.image = "choose_warrior";
            s.text = "skill_warrior";
            Picasso.get().load(R.drawable.choose_warrior).into(imgClass);
        } else if(pClass.equals("assassin")){
            s.name = "Assassin";
            s.image = "choose_assassin";
            s.text = "skill_assassin";
            Picasso.get().load(R.drawable.choose_assassin).into(imgClass);
        } else if(pClass.equals("paladin")){
            s.name = "Paladin";
            s.image = "choose_paladin";
            s.text = "skill_paladin";
            Picasso.get().load(R.drawable.choose_paladin).into(imgClass);
        } else if(pClass.equals("wizard")){
            s.name = "Wizard";
            s.image = "choose_wizard";
            s.text = "skill_wizard";
            Picasso.get().load(R.drawable.choose_wizard).into(imgClass);
        } else if(pClass.equals("necromancer")){
            s.name = "Necromancer";
            s.image = "choose_necromancer";
            s.text = "skill_necromancer";
            Picasso.get().load(R.drawable.choose_necromancer).into(imgClass);
        } else if(pClass.equals("shaman")){
            s.name = "Shaman";
            s.image = "choose_shaman";
            s.text = "skill_shaman";
            Picasso.get().load(R.drawable.choose_shaman).into(imgClass);
        } else if(pClass.equals("ranger")){
            s.name = "Ranger";
            s.image = "choose_ranger";
            s.text = "skill_ranger";
            Picasso.get().load(R.drawable.choose_ranger).into(imgClass);
        } else if(pClass.equals("druid")){
            s.name = "Druid";
            s.image = "choose_druid";
            s.text = "skill_druid";
            Picasso.get().load(R.drawable.choose_druid).into(imgClass);
        } else if(pClass.equals("engineer")){
            s.name = "Engineer";
            s.image = "choose_engineer";
            s.text = "skill_engineer";
            Picasso.get().load(R.drawable.choose_engineer).into(imgClass);
        } else if(pClass.equals("barbarian")){
            s.name = "Barbarian";
            s.image = "choose_barbarian";
            s.text = "skill_barbarian";
            Picasso.get().load(R.drawable.choose_barbarian).into(imgClass);
        } else if(pClass.equals("pirate")){
            s.name = "Pirate";
            s.image = "choose_pirate";
            s.text = "skill_pirate";
            Picasso.get().load(R.drawable.choose_pirate).into(imgClass);
        } else if(pClass.equals("runemaster")){
            s.name = "Runemaster";
            s.image = "choose_runemaster";
            s.text = "skill_runemaster";
            Picasso.get().load(R.drawable.choose_runemaster).into(imgClass);
        } else if(pClass.equals("warden")){
            s.name = "Warden";
            s.image = "choose_warden";
            s.text = "skill_warden";
            Picasso.get().load(R.drawable.choose_warden).into(imgClass);
        } else if(pClass.equals("cultist")){
            s.name = "Cultist";
            s.image = "choose_cultist";
            s.text = "skill_cultist";
            Picasso.get().load(R.drawable.choose_cultist).into(imgClass);
        } else if(pClass.equals("monk")){
            s.name = "Monk";
            s.image = "choose_monk";
            s.text = "skill_monk";
            Picasso.get().load(R.drawable.choose_monk).into(imgClass);
        } else if(pClass.equals("miner")){
            s.name = "Miner";
            s.image = "choose_miner";
            s.text = "skill_miner";
            Picasso.get().load(R.drawable.choose_miner).into(imgClass);
        } else {
            // Tournament pictures by difficulty: 100 or more picks picture 4, 50 to 99 picture 3,
            // 11 to 49 picture 2, and 10 or less picture 1. So 10 gives 1, and 11 gives 2.
            if (difficulty_mode >= 100) {
                Picasso.get().load(R.drawable.choose_tournament_4).into(imgClass);
            } else if (difficulty_mode >= 50) {
                Picasso.get().load(R.drawable.choose_tournament_3).into(imgClass);
            } else if (difficulty_mode > 10) {
                Picasso.get().load(R.drawable.choose_tournament_2).into(imgClass);
            } else {
                Picasso.get().load(R.drawable.choose_tournament_1).into(imgClass);
            }
        }

        Button btnView = (Button) dialogCardInfo.findViewById(R.id.btnViewClass);
        fh.setFont(btnView);

        // The class button is hidden in endless mode, where no class is set.
        if(sharedpreferences.getBoolean("is_endless_mode", false))
            btnView.setVisibility(View.GONE);

        // Copied into a local that is never reassigned, so the click listener below can capture
        // it.
        int playerbonusfinal = player_bonus;
        btnView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogCardInfo.dismiss();
                // Closes this summary before opening the class dialog, so only one of the two is
                // on screen.
                showClassInfoDialog(activity, fh, player,playerbonusfinal, s);
            }
        });

        //STATS
        int beastman = 0;
        int fairy = 0;
        int angel = 0;
        int demon = 0;
        int robot = 0;
        int ancient = 0;
        int elf = 0;
        int dwarf = 0;
        // A card counts toward every bracketed tribe tag in its name. A name holding both "[ELF]"
        // and "[DWARF]" adds one to each. Matching is case-sensitive.
        for (int i = 0; i < playerDeckList.size(); i++) {
            HeroCard card = playerDeckList.get(i);

            if(card.name.contains("[BEASTMAN]")) {
                beastman++;
            }
            if(card.name.contains("[FAIRY]")) {
                fairy++;
            }
            if(card.name.contains("[ANGEL]")) {
                angel++;
            }
            if(card.name.contains("[DEMON]")) {
                demon++;
            }
            if(card.name.contains("[ROBOT]")) {
                robot++;
            }
            if(card.name.contains("[ANCIENT]")) {
                ancient++;
            }
            if(card.name.contains("[ELF]")) {
                elf++;
            }
            if(card.name.contains("[DWARF]")) {
                dwarf++;
            }
        }

        for (int i = 0; i < playerSkillList.size(); i++) {
            Skill skill = playerSkillList.get(i);

            // Each skill named exactly "Opal Stone" adds 2 to every tribe. With 3 BEASTMAN cards
            // and one Opal Stone, BEASTMAN shows 5, and an empty deck shows 2 for every tribe.
            if(skill.name.equals("Opal Stone")) {
                beastman = beastman+2;
                fairy = fairy+2;
                angel = angel+2;
                demon = demon+2;
                robot = robot+2;
                ancient = ancient+2;
                elf = elf+2;
                dwarf = dwarf+2;
            }
        }

        // Counts above 0 are wrapped in a yellow font tag. Zero is shown plain under the tribe
        // name.
        if(beastman > 0) {
            txtBeastman.setText(Utils.fromHtml("BEASTMAN<br><font color=yellow>" + beastman + "</font>"));
        }else {
            txtBeastman.setText(Utils.fromHtml("BEASTMAN<br>" + beastman));
        }

        if(fairy > 0) {
            txtFairy.setText(Utils.fromHtml("FAIRY<br><font color=yellow>" + fairy + "</font>"));
        }else {
            txtFairy.setText(Utils.fromHtml("FAIRY<br>"+fairy));
        }

        if(angel > 0) {
            txtAngel.setText(Utils.fromHtml("ANGEL<br><font color=yellow>"+angel+"</font>"));
        }else {
            txtAngel.setText(Utils.fromHtml("ANGEL<br>"+angel));
        }

        if(demon > 0) {
            txtDemon.setText(Utils.fromHtml("DEMON<br><font color=yellow>" + demon + "</font>"));
        }else {
            txtDemon.setText(Utils.fromHtml("DEMON<br>"+demon));
        }

        if(robot > 0) {
            txtRobot.setText(Utils.fromHtml("ROBOT<br><font color=yellow>" + robot + "</font>"));
        }else {
            txtRobot.setText(Utils.fromHtml("ROBOT<br>" + robot));
        }

        if(ancient > 0) {
            txtAncient.setText(Utils.fromHtml("ANCIENT<br><font color=yellow>" + ancient + "</font>"));
        }else {
            txtAncient.setText(Utils.fromHtml("ANCIENT<br>" +ancient));
        }

        if(elf > 0) {
            txtElf.setText(Utils.fromHtml("ELF<br><font color=yellow>" +elf +"</font>"));
        }else {
            txtElf.setText(Utils.fromHtml("ELF<br>" +elf));
        }

        if(dwarf > 0) {
            txtDwarf.setText(Utils.fromHtml("DWARF<br><font color=yellow>" + dwarf + "</font>"));
        }else {
            txtDwarf.setText(Utils.fromHtml("DWARF<br>" + dwarf));
        }

        Button btnViewSkill = (Button) dialogCardInfo.findViewById(R.id.btnViewSkill);
        fh.setFont(btnViewSkill);
        // The button labels carry the list sizes, for example the skill label followed by ": 4".
        btnViewSkill.setText(resources.getString(R.string.text_merchant_skill) + ": " +  playerSkillList.size());

        btnViewSkill.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                dialogCardInfo.dismiss();
                // Each list button closes the summary before opening its list, so closing the list
                // returns to the game, not to this summary.
                showSkillDeckDialog(activity, fh,playerSkillList);
            }
        });

        Button btnViewCard = (Button) dialogCardInfo.findViewById(R.id.btnViewCard);
        fh.setFont(btnViewCard);
        btnViewCard.setText(resources.getString(R.string.text_merchant_card) + ": " +  playerDeckList.size());
        btnViewCard.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                dialogCardInfo.dismiss();
                showCardDeckDialog(activity, fh, playerDeckList);
            }
        });

        Button btnViewMap = (Button) dialogCardInfo.findViewById(R.id.btnViewMap);
        fh.setFont(btnViewMap);
        btnViewMap.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                dialogCardInfo.dismiss();
                // The map activity is started without flags, so Back from it returns to the
                // current activity.
                Intent nextActivity = new Intent(activity, ShowMapActivity.class);
                activity.startActivity(nextActivity);
            }
        });

        dialogCardInfo.show();
    }

    /**
     * Opens the pause menu: it stops the run timer and shows buttons to resume, surrender, quit or
     * replay a tutorial, along with toggles for music, sound, timer, speed, distance and auto
     * turns. Each toggle change is committed at once through the editor.
     */
    public void showPauseDialog(final Activity activity, final SharedPreferences.Editor editor, FontHelper fh, final MediaPlayer mp, final int tutorial, final int num, final String string, boolean isFast, boolean isAuto, boolean isTimerOn, boolean isSurrenderShown) {
        final Dialog dialogPause = new Dialog(activity);
        dialogPause.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPause.setContentView(R.layout.dialog_pause);
        try {dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));} catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        // The distance setting is read from the "save_adventure" file here. The other toggles'
        // starting states come in as parameters.
        SharedPreferences sharedpreferences = activity.getSharedPreferences("save_adventure", Context.MODE_PRIVATE);
        boolean isClose = sharedpreferences.getBoolean("isClose", false);

        // The flag and the stopped timer mark the game as paused. Only Close and Continue restart
        // the timer and clear the flag.
        isAnyDialogOpen = true;
        ((MyApplication) activity.getApplication()).getTimerRun().stopTimer();
        SoundManager.getInstance().play(R.raw.click);

        Button btnClosem = (Button) dialogPause.findViewById(R.id.btnClose);
        btnClosem.setOnClickListener(new View.OnClickListener(){
            // Restarts the timer through MyApplication's run timer, so the application object must
            // be a MyApplication.
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogPause.dismiss();

                ((MyApplication) activity.getApplication()).getTimerRun().startTimer(activity);
                isAnyDialogOpen = false;
            }
        });

        Button btnSurrender = (Button) dialogPause.findViewById(R.id.btnSurrender);
        fh.setFont(btnSurrender);
        // Surrender shows only when isSurrenderShown is true. Otherwise it keeps the layout's
        // default visibility.
        if(isSurrenderShown) {
            btnSurrender.setVisibility(View.VISIBLE);
        }
        btnSurrender.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                // The pause dialog is dismissed without restarting the timer or clearing
                // isAnyDialogOpen. The surrender confirmation follows.
                dialogPause.dismiss();

                ViewDialog.requestSurrender(activity,editor,fh);
            }
        });

        Button btnQuit = (Button) dialogPause.findViewById(R.id.btnQuit);
        fh.setFont(btnQuit);
        btnQuit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Quit dismisses the pause dialog the same way as surrender, then opens the quit
                // confirmation.
                dialogPause.dismiss();
                SoundManager.getInstance().play(R.raw.click);
                ViewDialog.requestQuit(activity, fh);
            }
        });

        Button btnContinue = (Button) dialogPause.findViewById(R.id.btnContinue);
        fh.setFont(btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);
                dialogPause.dismiss();

                ((MyApplication) activity.getApplication()).getTimerRun().startTimer(activity);
                isAnyDialogOpen = false;
            }
        });

        Button btnTutorial = (Button) dialogPause.findViewById(R.id.btnTutorial);
        btnTutorial.setVisibility(View.VISIBLE);
        fh.setFont(btnTutorial);
        btnTutorial.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundManager.getInstance().play(R.raw.click);

                // The tutorial opens on top of the still-open pause dialog with showturn false, so
                // replaying it never shows the turn banner.
                ViewDialog.showTutorialDialog(activity, editor,tutorial, fh, num, string, false);
            }
        });

        fh.setFont((TextView) dialogPause.findViewById(R.id.textPause));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewMusic));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewSound));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewTimer));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewSpeed));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewDistance));
        fh.setFont((TextView) dialogPause.findViewById(R.id.textViewTurn));

        final Button m_button = (Button) dialogPause.findViewById(R.id.switchMusic);
        fh.setFont(m_button);

        // The music button reads SoundManager's mute state each time, so it mirrors the real
        // setting. Clicks pass mp to toggleMusicMute along with the new state.
        if (SoundManager.isMusicMuted()){
            m_button.setBackgroundResource(R.drawable.off_container_asset);
        } else {
            m_button.setBackgroundResource(R.drawable.on_container_asset);
        }

        m_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SoundManager.isMusicMuted()){
                    SoundManager.toggleMusicMute(false,mp);
                    m_button.setBackgroundResource(R.drawable.on_container_asset);
                } else {
                    SoundManager.toggleMusicMute(true,mp);
                    m_button.setBackgroundResource(R.drawable.off_container_asset);
                }
            }

        });

        final Button s_button = (Button) dialogPause.findViewById(R.id.switchSound);
        fh.setFont(s_button);

        if (SoundManager.isSoundMuted()){
            s_button.setBackgroundResource(R.drawable.off_container_asset);
        } else {
            s_button.setBackgroundResource(R.drawable.on_container_asset);
        }

        s_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sound toggle works like the music toggle but needs no player.
                if (SoundManager.isSoundMuted()){
                    SoundManager.toggleSoundMute(false);
                    s_button.setBackgroundResource(R.drawable.on_container_asset);
                } else {
                    SoundManager.toggleSoundMute(true);
                    s_button.setBackgroundResource(R.drawable.off_container_asset);
                }
            }

        });

        final Button s_timer = (Button) dialogPause.findViewById(R.id.switchTimer);
        fh.setFont(s_timer);

        // The button's tag holds the timer toggle's state ("on" or "off"), so clicks flip the tag
        // and the "isTimer" preference together without re-reading preferences.
        if (!isTimerOn){
            s_timer.setBackgroundResource(R.drawable.off_container_asset);
            s_timer.setTag("off");
        } else {
            s_timer.setBackgroundResource(R.drawable.on_container_asset);
            s_timer.setTag("on");
        }

        s_timer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (s_timer.getTag().equals("off")) {
                    editor.putBoolean("isTimer", true);
                    editor.commit();
                    s_timer.setTag("on");
                    s_timer.setBackgroundResource(R.drawable.on_container_asset);
                } else {
                    editor.putBoolean("isTimer", false);
                    editor.commit();
                    s_timer.setTag("off");
                    s_timer.setBackgroundResource(R.drawable.off_container_asset);
                }
            }

        });

        // The speed toggle uses tags "1" and "2" and writes "isFast". Tag "2" means fast and shows
        // the second speed asset.
        final Button s_speed = (Button) dialogPause.findViewById(R.id.switchSpeed);
        fh.setFont(s_speed);

        if (isFast){
            s_speed.setBackgroundResource(R.drawable.speed_control_2_asset);
            s_speed.setTag("2");
        } else {
            s_speed.setBackgroundResource(R.drawable.speed_control_1_asset);
            s_speed.setTag("1");
        }

        s_speed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (s_speed.getTag().equals("1")) {
                    editor.putBoolean("isFast", true);
                    editor.commit();
                    s_speed.setTag("2");
                    s_speed.setBackgroundResource(R.drawable.speed_control_2_asset);
                } else {
                    editor.putBoolean("isFast", false);
                    editor.commit();
                    s_speed.setTag("1");
                    s_speed.setBackgroundResource(R.drawable.speed_control_1_asset);
                }
            }

        });

        // The distance toggle reuses the tags "1" and "2" but writes "isClose" and shows the third
        // speed asset when close.
        final Button s_distance = (Button) dialogPause.findViewById(R.id.switchDistance);
        fh.setFont(s_distance);

        if (isClose){
            s_distance.setBackgroundResource(R.drawable.speed_control_3_asset);
            s_distance.setTag("2");
        } else {
            s_distance.setBackgroundResource(R.drawable.speed_control_1_asset);
            s_distance.setTag("1");
        }

        s_distance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (s_distance.getTag().equals("1")) {
                    editor.putBoolean("isClose", true);
                    editor.commit();
                    s_distance.setTag("2");
                    s_distance.setBackgroundResource(R.drawable.speed_control_3_asset);
                } else {
                    editor.putBoolean("isClose", false);
                    editor.commit();
                    s_distance.setTag("1");
                    s_distance.setBackgroundResource(R.drawable.speed_control_1_asset);
                }
            }

        });

        final Switch s_auto = (Switch) dialogPause.findViewById(R.id.switchTurn);
        fh.setFont(s_auto);

        if (isAuto) {
            s_auto.setChecked(true);
            s_auto.setText("AUTO");
        } else {
            s_auto.setChecked(false);
            s_auto.setText("MANUAL");
        }
        // The listener is attached after setChecked, so setting the starting state writes nothing.
        // Only user changes write "isAuto".
        s_auto.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("isAuto", true);
                    editor.commit();
                    s_auto.setText("AUTO");
                } else {
                    editor.putBoolean("isAuto", false);
                    editor.commit();
                    s_auto.setText("MANUAL");
                }
            }

        });

        dialogPause.show();
    }

    /**
     * Shows info for a skill or an item. itm picks the mode: "all" shows the full skill with its
     * upgrade and bonus. Other non-empty names show item, malus or mode descriptions. "",
     * "upgrade" and names containing "upgrade", "cannon" or "rune" show the skill itself, possibly
     * with a class-specific upgrade. itm must be non-null.
     */
    public void showSkillInfoDialog(Context ctx, FontHelper fh, Player p, boolean hasUpgradeService, Skill skill, String itm) {
        final Dialog dialogCardInfo = new Dialog(ctx);
        dialogCardInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCardInfo.setCancelable(true);
        dialogCardInfo.setContentView(R.layout.dialog_skill_info);
        try { dialogCardInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); } catch (Exception e) { ErrorLogger.logError(e, new StringBuilder("Dialog "), "ErrorDialog"); }

        RelativeLayout layoutInfo = (RelativeLayout) dialogCardInfo.findViewById(R.id.layoutInfo);

        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogCardInfo.dismiss();
            }
        });

        String strengthTxt = "";
        String skillTxt = "";

        if(skill != null) {
            strengthTxt = skill.image;
            skillTxt = skill.text;

            // For "upgrade", both the icon name and the text name get the "_upgrade" suffix
            // through ErrorLogger.appendSuffix before any branch below uses them.
            if(itm.equals("upgrade")) {
                strengthTxt = ErrorLogger.appendSuffix(strengthTxt, "_upgrade");
                skillTxt = ErrorLogger.appendSuffix(skillTxt, "_upgrade");
            }
        }

        Resources rs = ctx.getResources();
        TextView title = (TextView) dialogCardInfo.findViewById(R.id.textCardTitle);
        fh.setFont(title);

        if(skill != null)
            StringFormatter.setTitleText(new StringBuilder().append(""), skill.name, title);

        TextView text = (TextView) dialogCardInfo.findViewById(R.id.textCardInfo);
        fh.setFont(text);
        text.setMovementMethod(new ScrollingMovementMethod());
        TextView legenda = (TextView) dialogCardInfo.findViewById(R.id.textCardLegenda);
        fh.setFont(legenda);
        legenda.setVisibility(View.VISIBLE);

        if(itm.equals("all")) {
            // "all" shows the base and upgrade texts joined by blank lines. A bonus level above 0
            // appends the class's badge title, for example "badge_title_wizard_2" for class
            // "wizard" at level 2.
            int idTxt = rs.getIdentifier(skillTxt, "string", ctx.getPackageName());
            int idUpgrade = rs.getIdentifier(ErrorLogger.appendSuffix(skillTxt, "_upgrade"), "string", ctx.getPackageName());

            String imageStrength = "drawable/" + strengthTxt;
            int idIcon = rs.getIdentifier(imageStrength, null, ctx.getPackageName());

            // Logs player_bonus, while the branch below tests player_bonus_extra.
            Log.d("BONUS","-> "+p.player_bonus);

            if(p.player_bonus_extra > 0) {
                int idextra = rs.getIdentifier("badge_title_" + p.player_class + "_" + p.player_bonus_extra, "string", ctx.getPackageName());
                text.setText(Utils.fromHtml(rs.getString(idTxt) + "<br><br>" + rs.getString(idUpgrade) + "<br><br>" + rs.getString(idextra)));
            } else {
                text.setText(Utils.fromHtml(rs.getString(idTxt) + "<br><br>" + rs.getString(idUpgrade)));
            }

            text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);
            // The legend covers only the base and upgrade texts, not the badge title shown above.
            legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,rs.getString(idTxt) + rs.getString(idUpgrade),null)));
        } else if(!itm.equals("") && !itm.contains("upgrade") && (!itm.contains("cannon") && !itm.contains("rune"))) {

            // Reached for a non-empty itm that contains none of "upgrade", "cannon" or "rune" and
            // is not "all". "tower" is tested before "oblivion", so a name holding both follows
            // the tower path.
            if(itm.contains("tower")) {
                int idIcon = rs.getIdentifier("drawable/skill_" + itm, null, ctx.getPackageName());
                int idMalus = rs.getIdentifier("malus_" + itm, "string", ctx.getPackageName());
                // The malus string and the icon are named after itm. The string is formatted with
                // malus_value, and the title shows the malus level through
                // TextTagHelper.setLevelText.
                text.setText(Utils.fromHtml(String.format(rs.getString(idMalus), p.malus_value)));
                text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);
                TextTagHelper.setLevelText(new StringBuilder("<font color=red>MALUS LVL "), p.malus_level, "</font>", title);
            } else if(itm.contains("oblivion")) {
                int idIcon = rs.getIdentifier("drawable/skill_tower_oblivion", null, ctx.getPackageName());
                String malusTxt = rs.getString(rs.getIdentifier("malus_tower_oblivion", "string", ctx.getPackageName()));
                // The oblivion text gets two percentages: the level times 10 and the level itself.
                // Level 3 formats "30%" and "3%".
                text.setText(Utils.fromHtml(String.format(malusTxt, p.oblivion_level * 10 + "%", p.oblivion_level + "%")));
                text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);
                TextTagHelper.setLevelText(new StringBuilder("<font color=red>OBLIVION LVL "), p.oblivion_level, "</font>", title);
            } else if(itm.contains("text_merchant_free_revive_text")) {
                int idIcon = rs.getIdentifier("drawable/icon_blessing_2", null, ctx.getPackageName());
                text.setText(Utils.fromHtml(rs.getString(R.string.text_merchant_free_revive_text)));
                text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);
                title.setText(Utils.fromHtml(rs.getString(R.string.text_merchant_free_revive_title)));
            } else {
                // The icon is "icon_" plus itm. When it is missing, the id is 0 and no top icon
                // appears. The title is hidden on this path.
                int idIcon = rs.getIdentifier("drawable/icon_" + itm, null, ctx.getPackageName());
                if(itm.equals("hell_mode")) {
                    // Hell mode lists a fixed sequence of rule strings. The seventh part,
                    // player_hell_mode_3, is formatted with "3".
                    String hellTxt = ErrorLogger.appendSuffix(rs.getString(R.string.player_hell_mode_0), "<br><br>")
                            + rs.getString(R.string.player_hell_mode_1) + "<br>"
                            + rs.getString(R.string.player_hell_mode_2) + "<br>"
                            + rs.getString(R.string.player_hell_mode_4) + "<br>"
                            + rs.getString(R.string.player_hell_mode_8) + "<br>"
                            + String.format(rs.getString(R.string.player_hell_mode_3), "3") + "<br>"
                            + rs.getString(R.string.player_hell_mode_5) + "<br>"
                            + rs.getString(R.string.player_hell_mode_6);
                    text.setText(Utils.fromHtml(hellTxt));
                } else if(itm.contains("tournament")) {
                    String rulesTxt = ErrorLogger.appendSuffix(rs.getString(R.string.tournament_rules), "<br><br>");
                    text.setText(Utils.fromHtml(rulesTxt + rs.getString(rs.getIdentifier(itm, "string", ctx.getPackageName()))));
                } else {
                    text.setText(Utils.fromHtml(rs.getString(rs.getIdentifier("player_" + itm, "string", ctx.getPackageName()))));
                }
                text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);
                title.setVisibility(View.GONE);
            }

        } else {

            // Skill view for "", "upgrade" or names with "cannon" or "rune". With the upgrade
            // service, some classes swap the icon: the pirate appends "_" plus itm, the runemaster
            // picks a rune icon by colour, and the monk uses player_skill_upgrade_monk.
            if(hasUpgradeService) {
                if(p.player_class.equals("pirate") && !itm.equals("")) {
                    // For the pirate, an itm of "cannon" turns icon name X into "X_cannon". With
                    // itm "upgrade", X already ends in "_upgrade".
                    strengthTxt = strengthTxt + "_" +itm;
                }
                if(p.player_class.equals("runemaster") && !itm.equals("")) {
                    // Colours are tested as substrings in the order green, red, blue, yellow. Blue
                    // maps to the drawable named "skill_rune_blu".
                    if(itm.contains("green")) {
                        strengthTxt = "skill_rune_green";
                    } else if(itm.contains("red")) {
                        strengthTxt = "skill_rune_red";
                    } else if(itm.contains("blue")) {
                        strengthTxt = "skill_rune_blu";
                    } else if(itm.contains("yellow")) {
                        strengthTxt = "skill_rune_yellow";
                    }
                }
                if(p.player_class.equals("monk") && !itm.equals("")) {
                    strengthTxt = p.player_skill_upgrade_monk;
                }
            }


            // skillTxt may already carry the "_upgrade" suffix from above. Then this reads the
            // upgraded text.
            int idTxt = rs.getIdentifier(skillTxt, "string", ctx.getPackageName());

            int idIcon = rs.getIdentifier("drawable/"+strengthTxt, null, ctx.getPackageName());
            text.setCompoundDrawablesWithIntrinsicBounds(0,idIcon,0,0);

            if(hasUpgradeService) {
                int idUpdate = rs.getIdentifier(ErrorLogger.appendSuffix(skillTxt, "_upgrade"), "string", ctx.getPackageName());
                int idTxtUpdate = 0;

                // The ranger's upgrade text is picked by upgrade_service_count. A count of 2 reads
                // "text_merchant_upgrade_skill_ranger_2", joined after the base text.
                if(p.player_class.equals("ranger") && p.player_skill_upgrade) {
                    idTxtUpdate = rs.getIdentifier("text_merchant_upgrade_skill_ranger_"+p.upgrade_service_count, "string", ctx.getPackageName());
                    text.setText(Utils.fromHtml(rs.getString(idTxt) + "<br><br>" + rs.getString(idTxtUpdate)));
                } else if(p.player_class.equals("monk") && p.player_skill_upgrade && itm.equals("upgrade")) {
                    idTxtUpdate = rs.getIdentifier("text_merchant_"+p.player_skill_upgrade_monk, "string", ctx.getPackageName());
                    int idTitleUpdate = rs.getIdentifier("title_merchant_"+p.player_skill_upgrade_monk, "string", ctx.getPackageName());
                    text.setText(Utils.fromHtml("<font color=red>" + rs.getString(idTitleUpdate) + "</font><br><br>" + rs.getString(idTxtUpdate)));
                } else if(p.player_class.equals("pirate") && !itm.equals("") && !itm.equals("upgrade")) {
                    idTxtUpdate = rs.getIdentifier("text_merchant_upgrade_skill_pirate_" + itm, "string", ctx.getPackageName());
                    text.setText(Utils.fromHtml(rs.getString(idTxtUpdate)));
                } else if(p.player_class.equals("runemaster") && !itm.equals("") && !itm.equals("upgrade")) {
                    String txtRune = "";
                    // The runemaster lists the four level texts itm_1 to itm_4. The level matching
                    // the colour's lvl_rune field is shown normally and the others in grey. With
                    // lvl_rune_1 "2" and a green itm, levels 1, 3 and 4 are grey. The lvl_rune
                    // fields must parse as integers.
                    for(int s = 1; s <= 4; s++) {
                        if (itm.contains("green")) {
                            idTxt = rs.getIdentifier(itm + "_" + s, "string", ctx.getPackageName());
                            if(s == Integer.parseInt(p.lvl_rune_1)) {
                                txtRune += Utils.fromHtml(rs.getString(idTxt)) + "<br><br>";
                            } else {
                                txtRune += "<font color=#808080>"+Utils.fromHtml(rs.getString(idTxt)) + "</font><br><br>";
                            }
                        } else if (itm.contains("red")) {
                            idTxt = rs.getIdentifier(itm + "_" + s, "string", ctx.getPackageName());
                            if(s == Integer.parseInt(p.lvl_rune_2)) {
                                txtRune += Utils.fromHtml(rs.getString(idTxt)) + "<br><br>";
                            } else {
                                txtRune += "<font color=#808080>"+Utils.fromHtml(rs.getString(idTxt)) + "</font><br><br>";
                            }
                        } else if (itm.contains("blue")) {
                            idTxt = rs.getIdentifier(itm + "_" + s, "string", ctx.getPackageName());
                            if(s == Integer.parseInt(p.lvl_rune_3)) {
                                txtRune += Utils.fromHtml(rs.getString(idTxt)) + "<br><br>";
                            } else {
                                txtRune += "<font color=#808080>"+Utils.fromHtml(rs.getString(idTxt)) + "</font><br><br>";
                            }
                        } else if (itm.contains("yellow")) {
                            idTxt = rs.getIdentifier(itm + "_" + s, "string", ctx.getPackageName());
                            if(s == Integer.parseInt(p.lvl_rune_4)) {
                                txtRune += Utils.fromHtml(rs.getString(idTxt)) + "<br><br>";
                            } else {
                                txtRune += "<font color=#808080>"+Utils.fromHtml(rs.getString(idTxt)) + "</font><br><br>";
                            }
                        }
                    }
                    // The legend below reads idTxt, which this loop reassigns on every matched
                    // pass.
                    text.setText(Utils.fromHtml(txtRune));
                } else {
                    text.setText(Utils.fromHtml(rs.getString(idTxt)));
                }
                Log.d("LEGENDA", "1");
                legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,rs.getString(idTxt) +"",null)));
            } else {
                // Without the upgrade service, only the plain skill text and its legend are shown.
                // The icon swaps above are skipped.
                text.setText(Utils.fromHtml(rs.getString(idTxt)));
                Log.d("LEGENDA", "2");
                legenda.setText(Utils.fromHtml(getLegendaText(rs,ctx,rs.getString(idTxt) +"",null)));
            }

        }

        dialogCardInfo.show();
    }

    /**
     * Uploads a tournament score and, depending on the server's answer, either reveals the
     * game-over menu button or shows showResendNotification. Call order is fixed: construct, then
     * execute, so onPreExecute runs first on the UI thread and fills gUser, gID and dID before
     * doInBackground reads them.
     */
    public static class SetDungeonScore extends AsyncTask<String, Void, String> {
        Activity dactivity;
        int dScore;
        /**
         * gUser, gID and dID are filled from preferences in onPreExecute, not by the constructor.
         */
        String gID;
        String gUser;
        int dID;
        /**
         * The game-over dialog's menu button, looked up in onPreExecute. It stays invisible until
         * an accepted answer arrives.
         */
        Button menu;
        SharedPreferences dsharedpreferences;
        SharedPreferences.Editor deditor;
        Dialog ddialogTournamentGameOver;
        FontHelper dfh;

        /**
         * Keeps the score, preferences, editor, dialog and FontHelper so that a failed upload can
         * build another retry prompt with the same arguments.
         */
        public SetDungeonScore(Activity dactivity,int score, SharedPreferences sharedpreferences, SharedPreferences.Editor editor, Dialog dialogTournamentGameOver, FontHelper fh) {
            this.dactivity = dactivity;
            this.dScore = score;
            this.dsharedpreferences = sharedpreferences;
            this.deditor = editor;
            this.ddialogTournamentGameOver = dialogTournamentGameOver;
            this.dfh = fh;
        }

        /**
         * Runs on a background thread and returns the whole response body joined without line
         * breaks. It returns "" when no user is stored, on a non-200 status, or on an IOException.
         */
        @Override
        public String doInBackground(String... params) {
            String result = "";
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                // With no stored Play Games user, no request is made. The "" result then leads
                // onPostExecute to the retry prompt.
                if(!gUser.equals("")) {
                    // A GET request carrying the score, the URL-encoded user name, the tournament
                    // id, the URL-encoded game id, and a password from Utils.GeneratePassword over
                    // the score, user and id. ServerConfig.url builds the final address.
                    url = new URL(ServerConfig.url("https://api.scoreboard.example/dungeon.php?fun=1&score=" + dScore + "&user=" + URLEncoder.encode(gUser, "UTF-8") + "&dungeon="+dID+"&idg=" + URLEncoder.encode(gID, "UTF-8")+"&pass="+ Utils.GeneratePassword(dScore , gUser ,dID)));
                    // The connection is wrapped by Firebase Performance Monitoring so the request
                    // appears in its network traces. The cast back to HttpURLConnection is needed
                    // because instrument hands back an Object.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    int statusCode = urlConnection.getResponseCode();

                    // Only status 200 reads the body. Any other status leaves result as "".
                    if (statusCode == 200) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));

                        String inputLine = "";

                        // Lines are joined directly, so a reply of "UPD" and "ATED" on two lines
                        // would read "UPDATED". A single-line status is what the checks below
                        // compare against.
                        while ((inputLine = reader.readLine()) != null) {
                            result = result + inputLine;
                        }

                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                // A network failure is only printed. The empty result still reaches onPostExecute,
                // which offers a retry.
                e.printStackTrace();
            } finally {
                // disconnect runs in finally, so the connection is released whether the request
                // succeeded, failed or was skipped.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the UI thread with the body. The comparisons below are exact and case-sensitive.
         */
        @Override
        public void onPostExecute(String result) {
            if(result != null) {
                Log.i("SetDungeonScore","RESULT: "+result);
                // Only "UPDATED" or "CREATED" stores the score under "tournament_bestPos",
                // committed at once.
                if(result.equals("UPDATED") || result.equals("CREATED")) {
                    deditor.putInt("tournament_bestPos",dScore);
                    deditor.commit();
                }

                // These four answers count as handled and reveal the menu. Anything else,
                // including "", opens the retry prompt, which cannot be cancelled.
                if(result.equals("UPDATED") || result.equals("CREATED") || result.equals("NOT UPDATED") || result.equals("ENDED")) {
                    menu.setVisibility(View.VISIBLE);
                } else {
                    ViewDialog.showResendNotification(dactivity,dScore,dsharedpreferences,deditor,ddialogTournamentGameOver,dfh);
                }

            } else {
                ViewDialog.showResendNotification(dactivity,dScore,dsharedpreferences,deditor,ddialogTournamentGameOver,dfh);
            }
        }

        /**
         * Runs on the UI thread before the background work. It reads the account and tournament id
         * and hides the menu so the player cannot leave while the upload is in flight.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            gUser = dsharedpreferences.getString("googlePlayUser","");
            gID = dsharedpreferences.getString("googlePlayId","");
            // A missing tournament id is sent as 0.
            dID = dsharedpreferences.getInt("tournament_id",0);

            // The dialog must contain mainMenuBtn. Otherwise menu is null and setVisibility throws
            // here.
            menu = (Button) ddialogTournamentGameOver.findViewById(R.id.mainMenuBtn);
            menu.setVisibility(View.INVISIBLE);
        }
    }
}
