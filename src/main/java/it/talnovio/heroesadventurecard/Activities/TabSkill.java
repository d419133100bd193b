/*
 * Runs the merchant's skill tab: it shows a list of skills for sale, stores that offer in shared
 * preferences as a string of ids, and sells skills for gems or, when the merchant is evil, for
 * maximum life. onCreateView loads the saved player state and rebuilds or generates the offer
 * through populateMerchantSkill. It then routes buy taps through onItemBuy to showConfirmDialog,
 * whose OK handler rereads preferences, applies the price, calls Utils.checkSkillAcquisition,
 * updates the host's counters, logs an analytics event and drops the sold entry. The adapter and
 * every method share one list, which is changed in place. The host can call refreshSkill to
 * regenerate the offer or refreshMerchantSkill to remove one skill from it.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.talnovio.heroesadventurecard.Adapters.ListSkillAdapter;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.Classes.SoundManager;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.Helper.ViewDialog;
import it.talnovio.heroesadventurecard.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogHelper;

/**
 * The fragment must be hosted by MerchantActivity, because it reads the evil flag and updates the
 * counters by casting getActivity() to that class.
 */
public class TabSkill extends Fragment {

    /**
     * This is the only list the adapter gets, so it must be mutated in place and never reassigned;
     * a new list would leave the adapter showing stale rows.
     */
    private List<Skill> list = new ArrayList<>();
    private ListSkillAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, and replaced by the context passed to refreshMerchantSkill and
     * refreshSkill, which may run before onCreateView.
     */
    private Context mContext;

    private FirebaseAnalytics mFirebaseAnalytics;

    // share preferences
    public static final String mypreference = "save_adventure";
    /**
     * Stays null until onCreateView or a refresh method sets it; populateMerchantSkill and
     * saveMerchantSkill open it lazily when it is still null.
     */
    SharedPreferences sharedpreferences;
    /**
     * saveMerchantSkill replaces this with a fresh edit(), and the purchase handler then writes
     * through whichever editor is current.
     */
    SharedPreferences.Editor editor;

    FontHelper fh;

    String player_class;
    /**
     * The player fields are snapshots of preferences; the purchase code rereads them before use
     * because other code may change the stored values.
     */
    int player_coin;
    String player_deck;
    String player_skill;
    int player_gem;
    String player_saved_reward_skill;
    int player_maxlife;
    int player_life;
    int player_mana;
    int player_strength;
    int player_resistance;
    String player_floor;
    /**
     * When true, a purchase is paid by lowering maximum life instead of spending gems.
     */
    boolean evilMerchant;
    private ViewDialog viewDialog;
    /**
     * The skill catalog; saved ids are resolved to positions in this list.
     */
    private ArrayList<Skill> globalSkillList;
    int global_level;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here so that onCreate can get the FirebaseAnalytics instance before any view
        // exists.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_merchant_skill, container, false);

        // Loaded before populateMerchantSkill, because rebuilding a saved offer indexes into this
        // catalog.
        globalSkillList = (((MyApplication) mContext.getApplicationContext()).getHeroSkillList());

        sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        fh = new FontHelper(mContext);

        viewDialog = new ViewDialog();

        // Get saved preference
        player_saved_reward_skill = sharedpreferences.getString("player_saved_reward_skill", "");
        global_level = sharedpreferences.getInt("global_level", 1);
        player_deck = sharedpreferences.getString("player_deck", "");
        player_floor = sharedpreferences.getString("player_floor", "1");
        player_coin = sharedpreferences.getInt("player_coin", 50);
        player_gem = sharedpreferences.getInt("player_gem", 1);
        player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
        player_life = sharedpreferences.getInt("player_life", 50);
        player_mana = sharedpreferences.getInt("player_mana", 3);
        player_strength = sharedpreferences.getInt("player_strength", 0);
        player_resistance = sharedpreferences.getInt("player_resistance", 0);
        player_skill = sharedpreferences.getString("player_skill", "");
        player_class = sharedpreferences.getString("player_class", "");
        editor = sharedpreferences.edit();

        // Read before the adapter is built, because the adapter receives this flag.
        evilMerchant = ((MerchantActivity) getActivity()).getEvilMerchant();

        // Rebuilds the saved offer from ids, or draws and saves ten new skills when nothing was
        // saved.
        populateMerchantSkill(player_saved_reward_skill);

        adapter = new ListSkillAdapter(mContext, list, evilMerchant);
        recyclerView = rootView.findViewById(R.id.recyclerviewSkill);
        // vertical orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ListSkillAdapter.OnItemClickListener() {
            @Override
            public void onItemBuy(View view, int position) {
                // The position can be stale after an entry was removed, so out-of-range taps are
                // ignored.
                if (position < 0 || position >= list.size()) {
                    return;
                }
                // Gems and maximum life are reread because an earlier purchase may have changed
                // them after the fields were loaded.
                player_gem = sharedpreferences.getInt("player_gem", 0);
                player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                // The cost is stored as a string; a value that is not numeric throws
                // NumberFormatException here.
                int skillCost = Integer.parseInt(list.get(position).cost);

                // evil card
                if (evilMerchant) {
                    // The check is strict, so at least 1 maximum life is always left: with 20
                    // maximum life a cost of 20 is refused, while a cost of 19 is allowed and
                    // leaves 1.
                    if (player_maxlife > skillCost) {
                        showConfirmDialog(mContext, position, list.get(position).name, skillCost);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(mContext, getText(R.string.text_no_hp), Toast.LENGTH_LONG).show();
                    }
                }
                // normal skill
                else {
                    // The check is inclusive, so 5 gems can buy a skill costing 5 and leave 0.
                    if (player_gem >= skillCost) {
                        showConfirmDialog(mContext, position, list.get(position).name, skillCost);
                    } else {
                        SoundManager.getInstance().play(R.raw.error);
                        Toast.makeText(mContext, getText(R.string.text_no_gems), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= list.size()) {
                    return;
                }
                viewDialog.showSkillInfoDialog(mContext, fh, null, false, list.get(position), "");
            }
        });

        // refresh adapter
        refreshAdapter();

        return rootView;
    }

    // refresh adapter
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every offered entry whose id matches, saves what remains and redraws the list.
     */
    public void refreshMerchantSkill(String id, Context context) {
        // remove bought skill
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(id)) {
                list.remove(i);
            }
        }

        // Stored because saveMerchantSkill falls back to mContext when preferences have not been
        // opened yet.
        mContext = context;

        // save
        saveMerchantSkill(list);

        // refresh adapter
        refreshAdapter();
    }

    /**
     * Clears the offer and passes an empty reward string, which forces populateMerchantSkill to
     * generate and save ten fresh skills.
     */
    public void refreshSkill(Context context) {
        // reset list
        list.clear();

        mContext = context;
        sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        // populate merchant list
        populateMerchantSkill("", mContext);

        // refresh adapter
        refreshAdapter();
    }

    /**
     * Binds preferences from the given context first, so the generate branch does not depend on
     * the fragment being attached.
     */
    private void populateMerchantSkill(String rewardSkill, Context context) {
        sharedpreferences = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        populateMerchantSkill(rewardSkill);
    }

    private void populateMerchantSkill(String rewardSkill) {
        // create skill list
        if (rewardSkill.equals("")) {
            // When preferences are not open yet, it opens them from the stored context, or from
            // the activity if no context is stored.
            if (sharedpreferences == null) {
                if (mContext != null) {
                    sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
                } else {
                    sharedpreferences = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
                }
            }
            // player info
            if (player_skill == null) {
                player_skill = sharedpreferences.getString("player_skill", "");
            }

            if (globalSkillList == null) {
                globalSkillList = (((MyApplication) mContext.getApplicationContext()).getHeroSkillList());
            }

            Skill newSkill;
            // Ten draws are made, and each one is given the owned-skill string and the offer built
            // so far.
            for (int i = 0; i < 10; i++) {
                newSkill = Utils.getRandomSkill(globalSkillList, player_skill, list, sharedpreferences);
                list.add(newSkill);
            }

            // save
            saveMerchantSkill(list);
        } else {
            // The pipe is escaped because split takes a regex; the trailing empty piece after the
            // last "|" is dropped, so "a|b|" gives ["a","b"].
            String[] merchantSkillId = rewardSkill.split("\\|");
            int index;
            list.clear();

            for (int i = 0; i < merchantSkillId.length; i++) {
                // Ids whose index comes back negative are skipped, so unknown ids drop out of the
                // offer without any error.
                index = MyApplication.catalogIndex(merchantSkillId[i], globalSkillList.size());
                if (index >= 0) {
                    list.add(globalSkillList.get(index));
                }
            }
        }
    }

    // save all merchant skill
    private void saveMerchantSkill(List<Skill> list) {
        // Each id is written followed by "|": ids a and b give "a|b|", and an empty list gives "".
        StringBuilder savedSkillCat = new StringBuilder();

        // prepare saved reward skill
        for (Skill skill : list) {
            savedSkillCat.append(skill.id).append("|");
        }

        if (sharedpreferences == null) {
            sharedpreferences = mContext.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        }

        // commit writes synchronously, so the saved offer is on disk before the list is redrawn.
        editor = sharedpreferences.edit();
        editor.putString("player_saved_reward_skill", savedSkillCat.toString());
        editor.commit();
    }

    private void showConfirmDialog(final Context context, final int position, final String name, final int cost) {
        // The skill object is captured now so the OK handler can find it again even if the list
        // shifts while the dialog is open.
        final Skill selectedSkill = list.get(position);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_confirm);
        try {
            // Any exception here is only logged, and the dialog is still built and shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Dialog "), "ErrorDialog");
        }

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setVisibility(View.GONE);

        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);

        // Both the icon and the wording of the message depend on whether the price is paid in life
        // or in gems.
        if (evilMerchant) {
            dialogMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_icon, 0, 0);
            dialogMessage.setText(Utils.fromHtml(String.format(mContext.getResources().getString(R.string.message_buy_maxhp), name, String.valueOf(cost))));
        } else {
            dialogMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gem_icon, 0, 0);
            dialogMessage.setText(Utils.fromHtml(String.format(mContext.getResources().getString(R.string.message_buy_gem), name, String.valueOf(cost))));
        }

        fh.setFont(dialogMessage);

        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click sound
                SoundManager.getInstance().play(R.raw.click);

                dialog.dismiss();
            }
        });

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes even when the purchase stops below.
                dialog.dismiss();


                // Looked up by identity; if the entry was removed while the dialog was open, for
                // example by refreshSkill, nothing is bought.
                int currentIndex = indexOfSkill(selectedSkill);
                if (currentIndex < 0) {
                    return;
                }

                // The fragment may be detached by the time OK is tapped; in that case nothing is
                // changed.
                if (isAdded() && getActivity() != null) {
                    // update values
                    player_coin = sharedpreferences.getInt("player_coin", 50);
                    player_deck = sharedpreferences.getString("player_deck", "");
                    player_gem = sharedpreferences.getInt("player_gem", 1);
                    player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                    player_life = sharedpreferences.getInt("player_life", 50);

                    int skillCost = Integer.valueOf(list.get(currentIndex).cost);

                    // evil card
                    if (evilMerchant) {
                        // The price is checked again because the values may have changed since the
                        // dialog opened; if the check fails, nothing happens and no message is
                        // shown.
                        if (player_maxlife > skillCost) {
                            // play sound
                            SoundManager.getInstance().play(R.raw.buy_skill);

                            // For example, 50 maximum life, 45 life and a cost of 10 give 40
                            // maximum life, and life is clamped from 45 down to 40.
                            player_maxlife -= skillCost;
                            if (player_life > player_maxlife) { // if current player life greater than maxlife, make it equal to player maxlife
                                player_life = player_maxlife;
                            }
                            editor.putInt("player_maxlife", player_maxlife);
                            editor.putInt("player_life", player_life);
                            // The new life values are committed before the acquisition helper
                            // runs, since that helper works on the same preferences and editor.
                            editor.commit();

                            // check if skill already exist
                            Utils.checkSkillAcquisition(getActivity(), sharedpreferences, editor, list.get(currentIndex), 0, false);
                            editor.commit(); // save changes

                            // Values are reread after the helper has written them, then shown in
                            // the host activity's counters.
                            player_skill = sharedpreferences.getString("player_skill", "");
                            player_deck = sharedpreferences.getString("player_deck", "");

                            // player info
                            player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                            player_life = sharedpreferences.getInt("player_life", 50);
                            player_coin = sharedpreferences.getInt("player_coin", 50);
                            player_gem = sharedpreferences.getInt("player_gem", 1);

                            ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
                            ((MerchantActivity) getActivity()).setHpText(player_life + "/" + player_maxlife);
                            ((MerchantActivity) getActivity()).setGemText(String.valueOf(player_gem));
                            ((MerchantActivity) getActivity()).setDeckText(player_deck);
                            ((MerchantActivity) getActivity()).setSkillText(player_skill);

                            // send event
                            Bundle bundle = new Bundle();
                            bundle.putString("skill_id", list.get(currentIndex).id);
                            bundle.putString("player_class", player_class);
                            bundle.putInt("player_level", global_level);
                            try {
                                // If the package lookup fails, only app_version is left out of the
                                // event.
                                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                bundle.putInt("app_version", pInfo.versionCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mFirebaseAnalytics.logEvent("skill_gained", bundle);

                            // update
                            list.remove(currentIndex);
                            saveMerchantSkill(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // normal skill
                    else {
                        if (player_gem >= skillCost) {
                            // play sound
                            SoundManager.getInstance().play(R.raw.buy_skill);

                            // check if skill already exist
                            Utils.checkSkillAcquisition(getActivity(), sharedpreferences, editor, list.get(currentIndex), skillCost, false);
                            editor.commit(); // save changes

                            player_skill = sharedpreferences.getString("player_skill", "");
                            player_deck = sharedpreferences.getString("player_deck", "");

                            // player info
                            player_maxlife = sharedpreferences.getInt("player_maxlife", 50);
                            player_life = sharedpreferences.getInt("player_life", 50);
                            player_coin = sharedpreferences.getInt("player_coin", 50);
                            player_gem = sharedpreferences.getInt("player_gem", 1);

                            ((MerchantActivity) getActivity()).setCoinText(String.valueOf(player_coin));
                            ((MerchantActivity) getActivity()).setHpText(player_life + "/" + player_maxlife);
                            ((MerchantActivity) getActivity()).setGemText(String.valueOf(player_gem));
                            ((MerchantActivity) getActivity()).setDeckText(player_deck);
                            ((MerchantActivity) getActivity()).setSkillText(player_skill);

                            // send event
                            Bundle bundle = new Bundle();
                            bundle.putString("skill_id", list.get(currentIndex).id);
                            bundle.putString("player_class", player_class);
                            bundle.putInt("player_level", global_level);
                            try {
                                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                bundle.putInt("app_version", pInfo.versionCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mFirebaseAnalytics.logEvent("skill_gained", bundle);

                            // update
                            list.remove(currentIndex);
                            saveMerchantSkill(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        fh.setFont(btnNo);
        fh.setFont(btnOk);

        dialog.show();
    }

    /**
     * Compares with ==, so only the very same Skill object matches; another object with an equal
     * id gives -1.
     */
    private int indexOfSkill(Skill skill) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == skill) {
                return i;
            }
        }
        return -1;
    }
}
