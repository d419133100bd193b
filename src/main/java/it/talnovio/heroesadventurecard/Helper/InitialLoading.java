/*
 * Loads the game's fixed data at startup and builds the menus offered during a run. Hero cards,
 * enemy cards, enemy groups and skills are read from XML files in the app's assets with Android's
 * pull parser. Each public parse method opens a parser on a stream and hands it to a read method.
 * That method walks the root element's children and calls a readEntry method for each record. The
 * readEntry method collects the record's child tags as strings through readField, readText and
 * skip. The inizializza methods store the resulting lists on the MyApplication object through its
 * setters. The service builders fill six-entry merchant lists from string resources, while the
 * black-market and tower methods return their lists to the caller instead.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.app.Activity;
import android.util.Xml;

import it.talnovio.heroesadventurecard.Classes.EnemyCard;
import it.talnovio.heroesadventurecard.Classes.EnemyGroup;
import it.talnovio.heroesadventurecard.Classes.HeroCard;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Classes.Service;
import it.talnovio.heroesadventurecard.Classes.Skill;
import it.talnovio.heroesadventurecard.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds every list in an instance field. Each builder replaces its list with a new one before
 * filling it, while the three rarity buckets are created once with the instance and only appended
 * to.
 */
public class InitialLoading {

    /**
     * Passed to every require call. A null namespace tells XmlPullParser.require to skip the
     * namespace check, which matches namespace processing being turned off in the parse methods.
     */
    private static final String NAMESPACE = null;

    /**
     * Replaced by parseHero's result. If that parse throws, it keeps its empty initial list, so
     * the rarity loop then sees no cards.
     */
    private ArrayList<HeroCard> heroCardsList = new ArrayList<HeroCard>();
    /**
     * Rarity buckets filled from heroCardsList by inizializzaCarte; nothing in this class empties
     * them.
     */
    private ArrayList<HeroCard> commonCards = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> uncommonCards = new ArrayList<HeroCard>();
    private ArrayList<HeroCard> rareCards = new ArrayList<HeroCard>();
    /**
     * Replaced by parseEnemy's result inside inizializzaCarte.
     */
    private ArrayList<EnemyCard> enemyCardsList = new ArrayList<EnemyCard>();
    /**
     * Replaced by parseGroups's result inside inizializzaCarte.
     */
    private ArrayList<EnemyGroup> enemyGroups = new ArrayList<EnemyGroup>();
    /**
     * Replaced by parseSkill's result inside inizializzaSkill.
     */
    private ArrayList<Skill> skillList = new ArrayList<Skill>();
    /**
     * Every service builder assigns a new list here before filling it, so a list already handed to
     * MyApplication is not altered by a later build.
     */
    private ArrayList<Service> serviceList = new ArrayList<Service>();
    /**
     * Replaced on each inizializzaBlackMarket call; the returned reference is the new list.
     */
    private ArrayList<Service> blackmarketList = new ArrayList<Service>();
    /**
     * Shared by inizializzaTowerBonus and inizializzaGuardianTowerBonus. Each call replaces it, so
     * it holds whichever of the two ran last.
     */
    private ArrayList<Service> towerBonusList = new ArrayList<Service>();

    /**
     * Parses hero cards, enemy cards and enemy groups, sorts the hero cards into rarity buckets
     * and stores all six lists on MyApplication. The activity's Application must be a
     * MyApplication, or the casts below throw ClassCastException.
     */
    public void inizializzaCarte(Activity activity){
        // The three parses share one try. If the hero file throws, the enemy and group files are
        // not read and their fields keep the lists they already held. The error is only printed,
        // and the method still goes on to publish every list.
        try {
            // Assets are opened by file name. A missing file makes open throw IOException, which
            // lands in the catch below.
            heroCardsList = parseHero(activity.getAssets().open("hero_card_list.xml"));
            enemyCardsList = parseEnemy(activity.getAssets().open("enemy_card_list.xml"));
            enemyGroups = parseGroups(activity.getAssets().open("enemy_group_list.xml"));
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Rarity is compared as a string: "1" goes to common, "2" to uncommon and "3" to rare. A
        // card with any other rarity text, such as "4" or "01", joins no bucket but stays in
        // heroCardsList.
        for (HeroCard heroCard : heroCardsList){
            if (heroCard.rarity.equals("1")){
                commonCards.add(heroCard);
            }
            if (heroCard.rarity.equals("2")){
                uncommonCards.add(heroCard);
            }
            if (heroCard.rarity.equals("3")){
                rareCards.add(heroCard);
            }
        }
        ((MyApplication) activity.getApplication()).setHeroCardsList(heroCardsList);
        ((MyApplication) activity.getApplication()).setCommonCards(commonCards);
        ((MyApplication) activity.getApplication()).setUncommonCards(uncommonCards);
        ((MyApplication) activity.getApplication()).setRareCards(rareCards);
        ((MyApplication) activity.getApplication()).setEnemyCardsList(enemyCardsList);
        ((MyApplication) activity.getApplication()).setEnemyGroups(enemyGroups);
    }

    /**
     * Parses the skill file and stores the list on MyApplication. On a parse or read error the
     * stack trace is printed and skillList keeps its previous contents, which is an empty list for
     * a fresh instance.
     */
    public void inizializzaSkill(Activity activity){
        try {
            skillList = parseSkill(activity.getAssets().open("hero_skill_list.xml"));
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        ((MyApplication) activity.getApplication()).setHeroSkillList(skillList);
    }

    /**
     * Builds the merchant menu, choosing entry 0's upgrade text by name from the skill argument,
     * and stores it on MyApplication. Entries 1 to 5 (heal, food, remove, transform, duplicate)
     * are identical in every service builder in this class; only entry 0 differs.
     */
    public void inizializzaService(Activity activity, String skill){
        serviceList = new ArrayList<Service>();
        // For skill "fire" the name is "skill_fire_upgrade". The same string serves as the
        // string-resource name for the lookup and as entry 0's image name.
        String stringTheme = "skill_"+skill+"_upgrade";
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException. Every skill passed in therefore needs a matching
        // string resource.
        int resourceIdTheme = activity.getResources().getIdentifier(stringTheme,"string",activity.getPackageName());
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(resourceIdTheme), "skill_"+skill+"_upgrade", "300"));
        // Ids are the strings "0" to "5" in list order, so each entry's id equals its index in the
        // list.
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Same menu as inizializzaService, but the upgrade text and image are picked by a numeric
     * theme, and entry 0 carries "200".
     */
    public void inizializzaServiceRanger(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        // Themes below 2 are raised by one, while 2 and above are used as given. So 0 becomes 1
        // and 1 becomes 2, and theme 2 also stays 2, making themes 1 and 2 resolve to the same
        // names.
        if (theme < 2){
            theme += 1;
        }
        // For theme 0 the lookup name is "text_merchant_upgrade_skill_ranger_1" and the image is
        // "ranger_upgrade_1". The string resource must exist, or getString throws as described for
        // inizializzaService.
        String stringTheme = "text_merchant_upgrade_skill_ranger_"+theme;
        int resourceIdTheme = activity.getResources().getIdentifier(stringTheme,"string",activity.getPackageName());
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(resourceIdTheme), "ranger_upgrade_"+theme, "200"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Variant of inizializzaServiceRanger whose entry 0 carries "0" instead of "200" and uses a
     * "ranger_bow_" image name.
     */
    public void inizializzaServiceRangerFree(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        // Here the raise applies below 4: 0 becomes 1, 3 becomes 4, and 4 stays 4. So themes 3 and
        // 4 both resolve to "text_merchant_upgrade_skill_ranger_4", and a theme of 5 needs a "_5"
        // string.
        if (theme < 4){
            theme += 1;
        }
        String stringTheme = "text_merchant_upgrade_skill_ranger_"+theme;
        int resourceIdTheme = activity.getResources().getIdentifier(stringTheme,"string",activity.getPackageName());
        // Text and image share the adjusted theme, so theme 2 gives
        // "text_merchant_upgrade_skill_ranger_3" and "ranger_bow_3".
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(resourceIdTheme), "ranger_bow_"+theme, "0"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Entry 0 is fixed: the monk specialization text, the "skill_monk_upgrade" image and "150".
     * The rest of the list matches the other builders.
     */
    public void inizializzaServiceMonk(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(R.string.text_upgrade_skill_specialization_monk), "skill_monk_upgrade", "150"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Same list as inizializzaServiceMonk, except that entry 0 carries "0" in place of "150".
     */
    public void inizializzaServiceMonkFree(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(R.string.text_upgrade_skill_specialization_monk), "skill_monk_upgrade", "0"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Entry 0 is fixed to the pirate cannon text and the "skill_pirate_cannon" image with "150".
     * The list is then stored on MyApplication like the others.
     */
    public void inizializzaServicePirate(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(R.string.text_merchant_upgrade_skill_pirate_cannon), "skill_pirate_cannon", "150"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Entry 0 is fixed to the rune upgrade text and the "skill_runemaster_upgrade" image with
     * "100".
     */
    public void inizializzaServiceRunemaster(Activity activity, int theme){
        serviceList = new ArrayList<Service>();
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(R.string.text_upgrade_skill_rune), "skill_runemaster_upgrade", "100"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Generic specialization menu. Entry 0 uses the "icon_upgrade" image and "400", and only the
     * activity is needed to resolve its strings.
     */
    public void inizializzaServiceSpecialization(Activity activity){
        serviceList = new ArrayList<Service>();
        serviceList.add(new Service("0", "upgrade", activity.getString(R.string.text_merchant_upgrade_skill_title), activity.getString(R.string.text_upgrade_skill_specialization), "icon_upgrade", "400"));
        serviceList.add(new Service("1", "heal", activity.getString(R.string.text_merchant_healing_title), activity.getString(R.string.text_merchant_healing_text), "icon_potion", "50"));
        serviceList.add(new Service("2", "food", activity.getString(R.string.text_merchant_life_title), activity.getString(R.string.text_merchant_life_text), "icon_meal", "50"));
        serviceList.add(new Service("3", "remove", activity.getString(R.string.text_merchant_remove_title), activity.getString(R.string.text_merchant_remove_text), "icon_remove", "50"));
        serviceList.add(new Service("4", "transform", activity.getString(R.string.text_merchant_transform_title), activity.getString(R.string.text_merchant_transform_text), "icon_transform", "100"));
        serviceList.add(new Service("5", "duplicate", activity.getString(R.string.text_merchant_duplicate_title), activity.getString(R.string.text_merchant_duplicate_text), "icon_duplicate", "300"));
        ((MyApplication) activity.getApplication()).setServiceList(serviceList);
    }

    /**
     * Unlike the service builders, this returns its list and does not store it on MyApplication.
     * It holds six entries with ids "0" to "5" matching their list positions.
     */
    public ArrayList<Service> inizializzaBlackMarket(Activity activity){
        blackmarketList = new ArrayList<Service>();
        blackmarketList.add(new Service("0", "exchange_coin", activity.getString(R.string.text_merchant_exchange_title), activity.getString(R.string.text_merchant_exchange_text), "exchange_gold", "4"));
        blackmarketList.add(new Service("1", "refresh_card", activity.getString(R.string.text_merchant_refresh_card_title), activity.getString(R.string.text_merchant_refresh_card_text), "scroll_purple", "1"));
        blackmarketList.add(new Service("2", "refresh_skill", activity.getString(R.string.text_merchant_refresh_skill_title), activity.getString(R.string.text_merchant_refresh_skill_text), "orb_purple", "1"));
        blackmarketList.add(new Service("3", "mystery_box", activity.getString(R.string.text_merchant_mystery_box_title), activity.getString(R.string.text_merchant_mystery_box_text), "mistery_box", "10"));
        blackmarketList.add(new Service("4", "forge_sword", activity.getString(R.string.text_merchant_empower_a_title), activity.getString(R.string.text_merchant_empower_a_text), "forge_sword", "2"));
        blackmarketList.add(new Service("5", "forge_armor", activity.getString(R.string.text_merchant_empower_d_title), activity.getString(R.string.text_merchant_empower_d_text), "forge_armor", "2"));
        return blackmarketList;
    }

    /**
     * Returns twenty entries in which entry n (ids "1" to "20") pairs string bonus_tower_n with
     * image "bonus_tower_n". The second, third and last arguments are empty strings, so only the
     * id, text and image carry data.
     */
    public ArrayList<Service> inizializzaTowerBonus(Activity activity){
        towerBonusList = new ArrayList<Service>();
        // Ids run one ahead of the list index: index 0 holds "1" and index 19 holds "20".
        towerBonusList.add(new Service("1", "", "", activity.getString(R.string.bonus_tower_1), "bonus_tower_1", ""));
        towerBonusList.add(new Service("2", "", "", activity.getString(R.string.bonus_tower_2), "bonus_tower_2", ""));
        towerBonusList.add(new Service("3", "", "", activity.getString(R.string.bonus_tower_3), "bonus_tower_3", ""));
        towerBonusList.add(new Service("4", "", "", activity.getString(R.string.bonus_tower_4), "bonus_tower_4", ""));
        towerBonusList.add(new Service("5", "", "", activity.getString(R.string.bonus_tower_5), "bonus_tower_5", ""));
        towerBonusList.add(new Service("6", "", "", activity.getString(R.string.bonus_tower_6), "bonus_tower_6", ""));
        towerBonusList.add(new Service("7", "", "", activity.getString(R.string.bonus_tower_7), "bonus_tower_7", ""));
        towerBonusList.add(new Service("8", "", "", activity.getString(R.string.bonus_tower_8), "bonus_tower_8", ""));
        towerBonusList.add(new Service("9", "", "", activity.getString(R.string.bonus_tower_9), "bonus_tower_9", ""));
        towerBonusList.add(new Service("10", "", "", activity.getString(R.string.bonus_tower_10), "bonus_tower_10", ""));
        towerBonusList.add(new Service("11", "", "", activity.getString(R.string.bonus_tower_11), "bonus_tower_11", ""));
        towerBonusList.add(new Service("12", "", "", activity.getString(R.string.bonus_tower_12), "bonus_tower_12", ""));
        towerBonusList.add(new Service("13", "", "", activity.getString(R.string.bonus_tower_13), "bonus_tower_13", ""));
        towerBonusList.add(new Service("14", "", "", activity.getString(R.string.bonus_tower_14), "bonus_tower_14", ""));
        towerBonusList.add(new Service("15", "", "", activity.getString(R.string.bonus_tower_15), "bonus_tower_15", ""));
        towerBonusList.add(new Service("16", "", "", activity.getString(R.string.bonus_tower_16), "bonus_tower_16", ""));
        towerBonusList.add(new Service("17", "", "", activity.getString(R.string.bonus_tower_17), "bonus_tower_17", ""));
        towerBonusList.add(new Service("18", "", "", activity.getString(R.string.bonus_tower_18), "bonus_tower_18", ""));
        towerBonusList.add(new Service("19", "", "", activity.getString(R.string.bonus_tower_19), "bonus_tower_19", ""));
        towerBonusList.add(new Service("20", "", "", activity.getString(R.string.bonus_tower_20), "bonus_tower_20", ""));
        return towerBonusList;
    }

    /**
     * Returns ten entries with ids "100" to "1000" in steps of 100, so index 6 holds "700". number
     * enters only the 700 and 800 entries through String.format. If end_tower_3_3 has no format
     * specifier, the number is silently dropped; a specifier such as %d that cannot take a String
     * throws IllegalFormatConversionException.
     */
    public ArrayList<Service> inizializzaGuardianTowerBonus(Activity activity, String number){
        towerBonusList = new ArrayList<Service>();
        towerBonusList.add(new Service("100", "", "", activity.getString(R.string.end_tower_1), "end_tower_1", ""));
        towerBonusList.add(new Service("200", "", "", activity.getString(R.string.end_tower_2), "end_tower_2", ""));
        towerBonusList.add(new Service("300", "", "", activity.getString(R.string.end_tower_3), "end_tower_3", ""));
        // Entries 400 to 600 reuse the images of entries 100 to 300, paired with their "_2" texts.
        towerBonusList.add(new Service("400", "", "", activity.getString(R.string.end_tower_1_2), "end_tower_1", ""));
        towerBonusList.add(new Service("500", "", "", activity.getString(R.string.end_tower_2_2), "end_tower_2", ""));
        towerBonusList.add(new Service("600", "", "", activity.getString(R.string.end_tower_3_2), "end_tower_3", ""));
        towerBonusList.add(new Service("700", "", "", String.format(activity.getString(R.string.end_tower_3_3), number), "red_pill", ""));
        // Entry 800's text joins entry 700's formatted text, the literal "<br>+<br>" and entry
        // 300's text into one string.
        towerBonusList.add(new Service("800", "", "", (String.format(activity.getString(R.string.end_tower_3_3), number))+"<br>+<br>"+activity.getString(R.string.end_tower_3), "red_pill", ""));
        towerBonusList.add(new Service("900", "", "", activity.getString(R.string.btn_surrender), "blue_pill", ""));
        // toUpperCase() with no argument follows the device's default locale, so the casing of
        // this text can vary by language setting.
        towerBonusList.add(new Service("1000", "", "", activity.getString(R.string.text_continue).toUpperCase(), "red_pill", ""));
        return towerBonusList;
    }

    /**
     * Walks the children of the root <cards> element; require throws XmlPullParserException if the
     * parser is not on that start tag. The loop ends at the first END_TAG that next() returns.
     * Because readEntry and skip each consume a child through its own end tag, that END_TAG is the
     * root's closing tag.
     */
    private ArrayList<HeroCard> readHero(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<HeroCard> heroCards = new ArrayList<HeroCard>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "cards");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text between elements, such as indentation whitespace, arrives as non-start events
            // and is passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Cerco il tag <card>
            if (name.equals("card")) {
                heroCards.add(readEntry(parser));
            } else {
                // Any other child element is consumed whole, so unknown tags at this level are
                // ignored.
                skip(parser);
            }
        }
        return heroCards;
    }

    /**
     * Same walk as readHero over a <cards> root, but each <card> becomes an EnemyCard. Hero and
     * enemy files share the root and record tag names, so the parse method chosen, not the file,
     * decides the record type.
     */
    private ArrayList<EnemyCard> readEnemy(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<EnemyCard> enemyCards = new ArrayList<EnemyCard>();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "cards");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Cerco il tag <card>
            if (name.equals("card")) {
                enemyCards.add(readEntryEnemy(parser));
            } else {
                skip(parser);
            }
        }
        return enemyCards;
    }

    /**
     * Same walk over a <groups> root, turning each <group> child into an EnemyGroup.
     */
    private ArrayList<EnemyGroup> readGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<EnemyGroup> enemyGroups = new ArrayList<EnemyGroup>();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "groups");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Cerco il tag <group>
            if (name.equals("group")) {
                enemyGroups.add(readEntryGroup(parser));
            } else {
                skip(parser);
            }
        }
        return enemyGroups;
    }

    /**
     * Same walk over a <skills> root, turning each <skill> child into a Skill.
     */
    private ArrayList<Skill> readSkill(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Skill> skills = new ArrayList<Skill>();

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "skills");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Cerco il tag <skill>
            if (name.equals("skill")) {
                skills.add(readEntrySkill(parser));
            } else {
                skip(parser);
            }
        }
        return skills;
    }

    /**
     * Reads one <card> into a HeroCard. A known child tag that is absent leaves its value null,
     * and a tag that appears twice keeps the later value. Unrecognised child tags are skipped
     * together with all their content.
     */
    private HeroCard readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // readHero calls this only on a <card> start tag, so the check holds for records reached
        // through it.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "card");

        String id = null;
        String name = null;
        String text = null;
        String image = null;
        String rarity = null;
        String type = null;
        String target = null;
        String damage = null;
        String damageother = null;
        String damageself = null;
        String poison = null;
        String burn = null;
        String electrify = null;
        String bleed = null;
        String weak = null;
        String heal = null;
        String shield = null;
        String thorns = null;
        String mana = null;
        String strength = null;
        String resistance = null;
        String armored = null;
        String knowledge = null;
        String combo = null;
        String multipliertarget = null;
        String times = null;
        String level = null;
        String tags = null;

        // Stops on the </card> end tag, because readField or skip consumes every child start tag
        // through its matching end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            if (tag.equals("id")){
                id = readField(parser, "id");
            } else if (tag.equals("name")){
                name = readField(parser, "name");
            } else if (tag.equals("text")){
                text = readField(parser, "text");
            } else if (tag.equals("image")) {
                image = readField(parser, "image");
            } else if (tag.equals("rarity")) {
                rarity = readField(parser, "rarity");
            } else if (tag.equals("type")) {
                type = readField(parser, "type");
            } else if (tag.equals("target")) {
                target = readField(parser, "target");
            } else if (tag.equals("damage")) {
                damage = readField(parser, "damage");
            } else if (tag.equals("damageother")) {
                damageother = readField(parser, "damageother");
            } else if (tag.equals("damageself")) {
                damageself = readField(parser, "damageself");
            } else if (tag.equals("poison")) {
                poison = readField(parser, "poison");
            } else if (tag.equals("burn")) {
                burn = readField(parser, "burn");
            } else if (tag.equals("electrify")) {
                electrify = readField(parser, "electrify");
            } else if (tag.equals("bleed")) {
                bleed = readField(parser, "bleed");
            } else if (tag.equals("weak")) {
                weak = readField(parser, "weak");
            } else if (tag.equals("heal")) {
                heal = readField(parser, "heal");
            } else if (tag.equals("shield")) {
                shield = readField(parser, "shield");
            } else if (tag.equals("thorns")) {
                thorns = readField(parser, "thorns");
            } else if (tag.equals("mana")) {
                mana = readField(parser, "mana");
            } else if (tag.equals("strength")) {
                strength = readField(parser, "strength");
            } else if (tag.equals("resistance")) {
                resistance = readField(parser, "resistance");
            } else if (tag.equals("armored")) {
                armored = readField(parser, "armored");
            } else if (tag.equals("knowledge")) {
                knowledge = readField(parser, "knowledge");
            } else if (tag.equals("combo")) {
                combo = readField(parser, "combo");
            } else if (tag.equals("multipliertarget")) {
                multipliertarget = readField(parser, "multipliertarget");
            } else if (tag.equals("times")) {
                times = readField(parser, "times");
            } else if (tag.equals("level")) {
                level = readField(parser, "level");
            } else if (tag.equals("tags")) {
                tags = readField(parser, "tags");
            } else{
                skip(parser);
            }

        }
        // The second constructor argument is always null here. Every other value is the raw string
        // from the file, with no number parsing or trimming.
        return new HeroCard(id, null, name, text, image, rarity, type, target, damage, damageother, damageself, poison,
                burn, electrify, bleed, weak, heal, shield, thorns, mana, strength, resistance, armored, knowledge, combo,
                multipliertarget, times, level, tags);
    }

    /**
     * Reads one enemy <card> into an EnemyCard under the same rules as readEntry: missing tags
     * give null, repeated tags keep the last value, and unknown tags are skipped.
     */
    private EnemyCard readEntryEnemy(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "card");

        String id = null;
        String name = null;
        String image = null;
        String life = null;
        String attack = null;
        String times = null;
        String armor = null;
        String heal = null;
        String innate = null;
        String call = null;
        String weakness = null;
        String frail = null;
        String block = null;
        String silence = null;
        String curse = null;
        String blind = null;
        String wound = null;
        String world = null;
        String sequences = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            if (tag.equals("id")){
                id = readField(parser, "id");
            } else if (tag.equals("name")){
                name = readField(parser, "name");
            } else if (tag.equals("image")) {
                image = readField(parser, "image");
            } else if (tag.equals("life")) {
                life = readField(parser, "life");
            } else if (tag.equals("attack")) {
                attack = readField(parser, "attack");
            } else if (tag.equals("times")) {
                times = readField(parser, "times");
            } else if (tag.equals("armor")) {
                armor = readField(parser, "armor");
            } else if (tag.equals("heal")) {
                heal = readField(parser, "heal");
            } else if (tag.equals("innate")) {
                innate = readField(parser, "innate");
            } else if (tag.equals("call")) {
                call = readField(parser, "call");
            } else if (tag.equals("weakness")) {
                weakness = readField(parser, "weakness");
            } else if (tag.equals("frail")) {
                frail = readField(parser, "frail");
            } else if (tag.equals("block")) {
                block = readField(parser, "block");
            } else if (tag.equals("silence")) {
                silence = readField(parser, "silence");
            } else if (tag.equals("curse")) {
                curse = readField(parser, "curse");
            } else if (tag.equals("blind")) {
                blind = readField(parser, "blind");
            } else if (tag.equals("wound")) {
                wound = readField(parser, "wound");
            } else if (tag.equals("world")) {
                world = readField(parser, "world");
            } else if (tag.equals("sequences")) {
                sequences = readField(parser, "sequences");
            } else {
                skip(parser);
            }

        }
        // Argument order follows the declarations above, and every value is still a string.
        return new EnemyCard(id, name, image, life, attack, times, armor, heal, innate, call, weakness, frail, block,
                silence, curse, blind, wound, world, sequences);
    }

    /**
     * Reads one <group> into an EnemyGroup. idLeft, idCenter and idRight are kept as the strings
     * written in the file; this method does no lookup against the enemy list.
     */
    private EnemyGroup readEntryGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "group");

        String id = null;
        String type = null;
        String idLeft = null;
        String idCenter = null;
        String idRight = null;
        String world = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            if (tag.equals("id")){
                id = readField(parser, "id");
            } else if (tag.equals("type")){
                type = readField(parser, "type");
            } else if (tag.equals("idLeft")) {
                idLeft = readField(parser, "idLeft");
            } else if (tag.equals("idCenter")) {
                idCenter = readField(parser, "idCenter");
            } else if (tag.equals("idRight")) {
                idRight = readField(parser, "idRight");
            } else if (tag.equals("world")) {
                world = readField(parser, "world");
            } else {
                skip(parser);
            }

        }
        return new EnemyGroup(id, type, idLeft, idCenter, idRight, world);
    }

    /**
     * Reads one <skill> under the same rules. Tag matching is case-sensitive string equality, so
     * child tags such as "classe" must be spelled exactly as listed.
     */
    private Skill readEntrySkill(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "skill");

        String id = null;
        String classe = null;
        String name = null;
        String text = null;
        String image = null;
        String cost = null;
        String level = null;
        String tags = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();

            if (tag.equals("id")){
                id = readField(parser, "id");
            } else if (tag.equals("classe")){
                classe = readField(parser, "classe");
            } else if (tag.equals("name")){
                name = readField(parser, "name");
            } else if (tag.equals("text")){
                text = readField(parser, "text");
            } else if (tag.equals("image")) {
                image = readField(parser, "image");
            } else if (tag.equals("cost")) {
                cost= readField(parser, "cost");
            } else if (tag.equals("level")) {
                level = readField(parser, "level");
            } else if (tag.equals("tags")) {
                tags = readField(parser, "tags");
            }else{
                skip(parser);
            }

        }
        return new Skill(id, classe, name, text, image, cost, level, tags);
    }

    /**
     * Consumes the current element and everything inside it, leaving the parser on the element's
     * matching end tag. It must be called on a START_TAG, otherwise it throws
     * IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth starts at 1 for the element itself. For <a><b/></a> the events are START b (depth
        // 2), END b (1) and END a (0), where the loop stops.
        int depth = 1;
        while (depth != 0) {
            // Text and any other event types leave depth unchanged.
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Reads a simple element such as <rarity>2</rarity> and returns "2". Both require calls check
     * the element name. An element holding child elements instead of text fails the closing check
     * and throws XmlPullParserException.
     */
    private String readField(XmlPullParser parser, String field) throws IOException, XmlPullParserException  {
        String result = null;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, field);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, field);
        return result;
    }

    // Richiamato dal metodo precedente
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Defaults to "" so that an element with no text still yields a non-null value.
        String result = "";
        // For an empty element, <x></x> or <x/>, next() returns END_TAG directly. The result is
        // then "" and the parser already sits where readField's closing check expects.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the element's end tag; nextTag throws if anything other than
            // whitespace and a tag follows.
            parser.nextTag();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Opens a pull parser on the stream with namespace processing off and a null encoding, which
     * lets the parser detect the encoding from the document. nextTag moves past the XML
     * declaration and whitespace to the root start tag that readHero requires.
     */
    public ArrayList<HeroCard> parseHero(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readHero(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Same setup as parseHero, producing EnemyCard records from a <cards> root.
     */
    public ArrayList<EnemyCard> parseEnemy(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readEnemy(parser);
        } finally {
            // Closes the stream on both success and failure, as in parseHero.
            in.close();
        }
    }

    /**
     * Same setup, expecting a <groups> root and producing EnemyGroup records.
     */
    public ArrayList<EnemyGroup> parseGroups(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGroup(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Same setup, expecting a <skills> root and producing Skill records.
     */
    public ArrayList<Skill> parseSkill(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readSkill(parser);
        } finally {
            in.close();
        }
    }

}
