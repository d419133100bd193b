package it.talnovio.heroesadventurecard.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.billingclient.api.ProductDetails;

import it.talnovio.heroesadventurecard.Billing.BillingService;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.R;

/**
 * Helpers shared by every screen. Lists of ids are saved as "a|b|c|": each id followed by "|".
 */
public class Utils {

    private static final Random RANDOM = new Random();

    /** Card keywords highlighted in yellow; the info dialog's legend looks for them. */
    private static final int[] KEYWORDS = {
            R.string.Shield, R.string.Weak, R.string.Poison, R.string.Burn, R.string.Electrify, R.string.Bleed,
            R.string.Aimed, R.string.Overcharged, R.string.Armored, R.string.Immune, R.string.Dodge,
            R.string.DoubleDamage, R.string.Thorns, R.string.Resistance, R.string.Strength, R.string.Duplicate,
            R.string.Heal, R.string.Daze, R.string.Taunt, R.string.Courage, R.string.Knowledge, R.string.Immutable,
            R.string.Combo, R.string.Evoke, R.string.Mana, R.string.Passive, R.string.Sacrifice, R.string.Party,
            R.string.Exile, R.string.Remove, R.string.Upgrade, R.string.Feeble, R.string.Frail, R.string.Curse,
            R.string.Wound, R.string.Blind, R.string.Block, R.string.Silence};

    /** Card fields that an effect text may name as {field}. */
    private static final String[] FIELDS = {"damageother", "damageself", "poison", "burn", "electrify", "bleed",
            "weak", "heal", "thorns", "mana", "strength", "resistance", "armored", "knowledge", "times"};

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** A random int from min to max, both included. */
    public static int randomBetween(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * Replaces the first whole entry {@code id|} of a "|" list with replacement ("" removes it,
     * "new|" swaps it). ("10|0|", "0", "361|") gives "10|361|"; a list without the entry is
     * returned as it is.
     */
    public static String replaceStringFunctionFirstOcc(String list, String id, String replacement) {
        int start = 0;
        while (start < list.length()) {
            int end = list.indexOf('|', start);
            int next = end < 0 ? list.length() : end + 1;
            if (list.substring(start, end < 0 ? list.length() : end).equals(id)) {
                return list.substring(0, start) + replacement + list.substring(next);
            }
            start = next;
        }
        return list;
    }

    /** Full screen: status and navigation bars hidden until swiped in. */
    public static void hideSystemUI(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Whether content of this level is open: the player's level reaches it, or the unlock-all
     * purchase is owned and its box ("checkedUnlockAll", on unless unticked) is on.
     */
    public static boolean checkUnlocked(int requiredLevel, int globalLevel, SharedPreferences prefs) {
        return globalLevel >= requiredLevel
                || (prefs.getBoolean("purchasedUnlockAll", false) && prefs.getBoolean("checkedUnlockAll", true));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A random neutral skill, open at "global_level", that is neither owned (playerSkill), nor in
     * "player_removed_skill", nor in exclude (may be null). Null when no skill qualifies.
     */
    public static Skill getRandomSkill(List<Skill> skills, String playerSkill, List<Skill> exclude, SharedPreferences prefs) {
        List<String> owned = Arrays.asList(playerSkill.split("\\|"));
        List<String> removed = Arrays.asList(prefs.getString("player_removed_skill", "").split("\\|"));
        int globalLevel = prefs.getInt("global_level", 1);
        ArrayList<Skill> eligible = new ArrayList<>();
        for (Skill skill : skills) {
            if ("neutral".equals(skill.classe) && !owned.contains(skill.id) && !removed.contains(skill.id)
                    && !containsId(exclude, skill.id)
                    && checkUnlocked(Integer.parseInt(skill.level), globalLevel, prefs)) {
                eligible.add(skill);
            }
        }
        return eligible.isEmpty() ? null : eligible.get(RANDOM.nextInt(eligible.size()));
    }

    private static boolean containsId(List<Skill> skills, String id) {
        if (skills != null) {
            for (Skill skill : skills) {
                if (skill != null && id.equals(skill.id)) return true;
            }
        }
        return false;
    }

    /**
     * Adds up to count random cards of pool to out. A card qualifies when no card with its id is in
     * out yet, its rarity is droppable (not "null", "0", "97", "98" or "99"), it is open at
     * "global_level", and, for a quest card ("*" in the name), no card of "player_deck" has a name
     * containing its name. Stops early when none qualifies.
     */
    public static void getRandomCard(List<HeroCard> globalCards, List<HeroCard> pool, List<HeroCard> out, int count, SharedPreferences prefs) {
        String[] deck = prefs.getString("player_deck", "").split("\\|");
        int globalLevel = prefs.getInt("global_level", 1);
        for (int n = 0; n < count; n++) {
            ArrayList<HeroCard> eligible = new ArrayList<>();
            for (HeroCard card : pool) {
                if (!containsCardId(out, card.id) && !Arrays.asList("null", "0", "97", "98", "99").contains(card.rarity)
                        && checkUnlocked(Integer.parseInt(card.level), globalLevel, prefs)
                        && !isQuestInDeck(card, deck, globalCards)) {
                    eligible.add(card);
                }
            }
            if (eligible.isEmpty()) return;
            out.add(eligible.get(RANDOM.nextInt(eligible.size())));
        }
    }

    private static boolean containsCardId(List<HeroCard> cards, String id) {
        for (HeroCard card : cards) {
            if (id.equals(card.id)) return true;
        }
        return false;
    }

    private static boolean isQuestInDeck(HeroCard card, String[] deck, List<HeroCard> globalCards) {
        if (!card.name.contains("*")) return false;
        for (String id : deck) {
            int index = toInt(id, -1);
            if (index >= 0 && index < globalCards.size() && globalCards.get(index).name.contains(card.name)) return true;
        }
        return false;
    }

    /**
     * The HTML text of a card: each "|" key of card.text is a string resource, whose {field}
     * marks take the card's values. {damage} adds strength and is halved under weak, {shield} adds
     * resistance and is halved under frail, {x} is the multiplier, {combo} the combo cards
     * (comboText when given). Keywords are yellow. In a fight (cardsPlayedTurn >= 0) the Courage
     * and Knowledge conditions show green when met, red otherwise.
     */
    public static String composeCardText(Context ctx, HeroCard card, int resistance, int strength, int weak, int frail,
                                         int multiplier, String comboText, int cardsPlayedTurn, boolean monkMeditation) {
        if (card.text == null || card.text.isEmpty()) return "";
        int damage = toInt(card.damage) + strength;
        if (weak > 0) damage = damage / 2;
        int shield = toInt(card.shield) + resistance;
        if (frail > 0) shield = shield / 2;

        StringBuilder html = new StringBuilder();
        for (String key : card.text.split("\\|")) {
            int id = key.isEmpty() ? 0 : ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            if (id == 0) continue;
            String line = ctx.getString(id)
                    .replace("{damage}", String.valueOf(damage))
                    .replace("{shield}", String.valueOf(shield))
                    .replace("{x}", String.valueOf(multiplier))
                    .replace("{combo}", comboText != null && !comboText.isEmpty() ? comboText : String.valueOf(card.combo));
            for (String field : FIELDS) {
                line = line.replace("{" + field + "}", String.valueOf(toInt(fieldOf(card, field))));
            }
            line = highlightKeywords(ctx, line);
            if (cardsPlayedTurn >= 0 && (key.equals("courage") || key.equals("knowledge"))) {
                boolean met = monkMeditation || (key.equals("courage") ? cardsPlayedTurn == 0
                        : cardsPlayedTurn >= toInt(card.knowledge));
                line = "<font color=" + (met ? "green" : "red") + ">" + line + "</font>";
            }
            if (html.length() > 0) html.append(" ");
            html.append(line);
        }
        return html.toString();
    }

    /** With weak and frail as flags, outside a fight. */
    public static String composeCardText(Context ctx, HeroCard card, int resistance, int strength, boolean weak,
                                         boolean frail, int multiplier) {
        return composeCardText(ctx, card, resistance, strength, weak ? 1 : 0, frail ? 1 : 0, multiplier, "", -1, false);
    }

    private static String highlightKeywords(Context ctx, String line) {
        for (int keywordId : KEYWORDS) {
            String keyword = ctx.getString(keywordId);
            Matcher m = Pattern.compile("(?<![\\w>])" + Pattern.quote(keyword) + "(?!\\w)").matcher(line);
            line = m.replaceAll(Matcher.quoteReplacement("<font color=yellow>" + keyword + "</font>"));
        }
        return line;
    }

    private static String fieldOf(HeroCard card, String field) {
        switch (field) {
            case "damageother": return card.damageother;
            case "damageself": return card.damageself;
            case "poison": return card.poison;
            case "burn": return card.burn;
            case "electrify": return card.electrify;
            case "bleed": return card.bleed;
            case "weak": return card.weak;
            case "heal": return card.heal;
            case "thorns": return card.thorns;
            case "mana": return card.mana;
            case "strength": return card.strength;
            case "resistance": return card.resistance;
            case "armored": return card.armored;
            case "knowledge": return card.knowledge;
            default: return card.times;
        }
    }

    private static int toInt(String value) {
        return toInt(value, 0);
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * The player gains a skill: its id is added to "player_skill" (unless replaced already put it
     * there), gemCost is taken from "player_gem", and a skill with an effect on pickup applies it.
     * Writes only through editor; the caller commits.
     */
    public static void checkSkillAcquisition(Context context, SharedPreferences prefs, SharedPreferences.Editor editor,
                                             Skill skill, int gemCost, boolean replaced) {
        if (!replaced) {
            editor.putString("player_skill", prefs.getString("player_skill", "") + skill.id + "|");
        }
        editor.putInt("player_gem", prefs.getInt("player_gem", 0) - gemCost);
        int maxLife = prefs.getInt("player_maxlife", 50);
        int life = prefs.getInt("player_life", 50);
        switch (skill.name) {
            case "Gold Ingot":
                editor.putInt("player_coin", prefs.getInt("player_coin", 0) + 300);
                break;
            case "Golden Potion":
                editor.putInt("player_maxlife", maxLife + 10);
                editor.putInt("player_life", life + 10);
                break;
            case "Blessing of Sanctuary":
                editor.putBoolean("player_blessing_sanctuary", true);
                break;
            case "Phoenix Feather":
                editor.putBoolean("player_phoenix_feather", true);
                break;
            case "Pink Magic":
                editor.putString("player_deck", prefs.getString("player_deck", "") + "116|");
                break;
            case "Purple Magic":
                editor.putString("player_deck", prefs.getString("player_deck", "") + "166|");
                break;
            case "Wild Strawberries":
                editor.putInt("player_strawberries_active", 2);
                break;
            case "Necronomicon":
                if (maxLife > 1) {
                    maxLife = maxLife / 2;
                    life = Math.min(life, maxLife);
                }
                editor.putInt("player_maxlife", maxLife);
                editor.putInt("player_life", life);
                break;
            default:
                break;
        }
    }

    /** 4 gives "IV"; 0 gives "" (callers show "Normal" for it). */
    public static String romanNumerals(int number) {
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (number >= values[i]) {
                roman.append(numerals[i]);
                number -= values[i];
            }
        }
        return roman.toString();
    }

    /** Short form for small labels: 950 stays "950", 1500 gives "1.5K", 2000000 gives "2M". */
    public static String formatNumber(int number) {
        if (Math.abs(number) < 1000) return String.valueOf(number);
        boolean millions = Math.abs(number) >= 1000000;
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(number / (millions ? 1e6 : 1e3)) + (millions ? "M" : "K");
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The slot of a tower world in the 12-entry "player_malus" list; -1 for other worlds. */
    public static int fromWorldStringToInt(String world) {
        return Arrays.asList("forest", "swamp", "water", "desert", "mountainpass", "lostworld", "volcano",
                "runicdungeon", "reignofdead", "landofdragons", "landofgiants", "tower").indexOf(world);
    }

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String stringToSHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** dp to pixels on this screen. */
    public static int getPixelValue(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Inserts insert before the character at index: ("0|0|", "1|", 2) gives "0|1|0|". */
    public static String aggiungiCarattereInPosizione(String text, String insert, int index) {
        return text.substring(0, index) + insert + text.substring(index);
    }

    /** "SHARE" gives "Share". */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
    }

    /** The "pass" the score server checks: SHA-1 of score, user and dungeon id. */
    public static String GeneratePassword(int score, String user, int dungeonId) {
        return stringToSHA1(score + user + dungeonId);
    }

    /** Enemy types 5, 6 and 7. */
    public static String FromMobTypeToString(int enemyType) {
        switch (enemyType) {
            case 5: return "NORMAL";
            case 6: return "ELITE";
            case 7: return "BOSS";
            default: return "";
        }
    }

    /** The stage of a world in a run: forest and swamp are 1, the void worlds share their tier; 0 for others. */
    public static int FromWorldNameToInt(String world) {
        List<List<String>> stages = Arrays.asList(
                Arrays.asList("forest", "swamp"),
                Arrays.asList("water", "desert", "mountainpass", "void1"),
                Arrays.asList("lostworld", "volcano", "runicdungeon", "void2"),
                Arrays.asList("reignofdead", "landofdragons", "landofgiants", "void3"),
                Arrays.asList("lostcathedral", "infestedlair", "void4"));
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).contains(world)) return i + 1;
        }
        return 0;
    }

    /** The cheapest of a product's one-time offers, or null when it has none. */
    public static ProductDetails.OneTimePurchaseOfferDetails pickBestOneTimeOffer(ProductDetails details) {
        ProductDetails.OneTimePurchaseOfferDetails best = details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = details.getOneTimePurchaseOfferDetailsList();
        if (offers != null) {
            for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
                if (best == null || offer.getPriceAmountMicros() < best.getPriceAmountMicros()) best = offer;
            }
        }
        return best;
    }

    /** Posts a purchase to the game's receipt server (inapp.php); the answer is only logged. */
    public static void sendPurchaseToServer(String inapp, String user, String source, String json, String cost) {
        BillingService.receiptTransport().send(inapp, user, source, json, cost,
                new BillingService.ReceiptTransport.Callback() {
                    @Override
                    public void onFailure() {
                        Log.w("Utils", "purchase not sent: " + inapp);
                    }

                    @Override
                    public void onResponse(int statusCode, String body) {
                        Log.i("Utils", "purchase sent: " + inapp + " " + statusCode + " " + body);
                    }
                });
    }
}
