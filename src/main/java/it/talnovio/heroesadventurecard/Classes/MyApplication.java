/*
 * Loads the game's hero card, enemy card, enemy group and skill catalogs from bundled XML assets
 * on first use, holds them for the whole process, and sets up BillingService, AdsCoordinator,
 * SoundManager and PlayGamesSdk in onCreate. A getter finds its cached list empty or short, takes
 * the matching lock, checks again, and parses. Parsing runs from a parseX method to a readX loop,
 * then a readEntryX method per element, with readField, readText and skip below them, and ends in
 * publishCardCatalog or publishSkillCatalog. Publishing keeps the largest size seen so far,
 * rejects smaller catalogs and wraps accepted ones in CatalogList, which reports in-place changes.
 * Parse failures, rejections, shrinkage and short assets are each reported at most once as
 * non-fatal errors.
 */
package it.talnovio.heroesadventurecard.Classes;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import it.talnovio.heroesadventurecard.Ads.AdsCoordinator;
import it.talnovio.heroesadventurecard.Billing.BillingService;
import it.talnovio.heroesadventurecard.Helper.TimerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.google.android.gms.games.PlayGamesSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import unnamed.LogHelper;

public class MyApplication extends Application {

    /**
     * Log tag used by reportNonFatal.
     */
    private static final String CATALOG_TAG = "Catalog";

    /**
     * Plain holders with no lazy loading or locking: they start empty and change only through
     * their setters.
     */
    ArrayList<Service> serviceList;
    TimerHelper timerHelper;
    ArrayList<Service> bonusList;
    /**
     * Volatile so the unlocked first check in each getter sees a list that was published under a
     * lock by another thread, without a stale read.
     */
    volatile ArrayList<HeroCard> heroCardsList;
    volatile ArrayList<HeroCard> commonCards;
    volatile ArrayList<HeroCard> uncommonCards;
    volatile ArrayList<HeroCard> rareCards;
    volatile ArrayList<EnemyCard> enemyCardsList;
    volatile ArrayList<EnemyGroup> enemyGroups;
    volatile ArrayList<Skill> heroSkillList;

    // Minimum entry counts expected from the bundled catalog assets; smaller parses are reported.
    static final int MIN_EXPECTED_HERO_CARDS = 409;
    static final int MIN_EXPECTED_SKILLS = 198;

    /**
     * Guards hero, rarity, enemy and group publishing. Java monitors are reentrant, so
     * publishCardCatalog can take it again while a getter already holds it through
     * inizializzaCarte.
     */
    private final Object cardInitLock = new Object();
    /**
     * Guards only the skill catalog, so a skill reload never waits on a card reload.
     */
    private final Object skillInitLock = new Object();
    /**
     * Largest hero catalog size accepted so far. It only grows, since every publish path accepts a
     * size of at least this value. For example, after a publish of 409 a later publish of 400 is
     * rejected.
     */
    private volatile int fullHeroCardCount = 0;
    private volatile int fullSkillCount = 0;
    /**
     * One-shot flags: compareAndSet lets only the first caller report each kind of problem. Later
     * cases are dropped for the life of this application instance.
     */
    private final AtomicBoolean reportedCardShrink = new AtomicBoolean();
    private final AtomicBoolean reportedSkillShrink = new AtomicBoolean();
    private final AtomicBoolean reportedCardRejected = new AtomicBoolean();
    private final AtomicBoolean reportedSkillRejected = new AtomicBoolean();
    /**
     * One flag is shared by all three card assets, so once any of them fails to parse, failures of
     * the others are not reported.
     */
    private final AtomicBoolean reportedCardParseError = new AtomicBoolean();
    private final AtomicBoolean reportedCardAssetShort = new AtomicBoolean();
    private final AtomicBoolean reportedSkillAssetShort = new AtomicBoolean();

    /**
     * Every list starts empty rather than null. The isEmpty checks in the getters depend on this
     * to start the first lazy load.
     */
    public MyApplication() {
        heroCardsList = new ArrayList<>();
        commonCards = new ArrayList<>();
        uncommonCards = new ArrayList<>();
        rareCards = new ArrayList<>();
        enemyCardsList = new ArrayList<>();
        enemyGroups = new ArrayList<>();
        heroSkillList = new ArrayList<>();
        serviceList = new ArrayList<>();
        bonusList = new ArrayList<>();
    }

    /**
     * True when ids is non-empty, '|' separated, and every token is an index in [0, size).
     */
    public static boolean areCatalogIds(String ids, int size) {
        // "|".split returns an empty array because Java drops trailing empty strings, which is why
        // the length is checked again below.
        if (ids == null || ids.isEmpty()) return false;
        String[] tokens = ids.split("\\|");
        if (tokens.length == 0) return false;
        // A leading or middle empty token fails the check, but a trailing one was already dropped
        // by split. With size 5, "0|4" and "0|4|" pass, "|0" and "0|5" fail.
        for (String t : tokens) {
            if (catalogIndex(t, size) < 0) return false;
        }
        return true;
    }

    /**
     * Counts the asset's length by reading it to the end in 8 KiB chunks. Any failure to open or
     * read gives -1 instead of throwing, so the value can go straight into a report message.
     */
    private long assetLength(String name) {
        long n = 0;
        try (InputStream in = getAssets().open(name)) {
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) != -1; ) {
                n += r;
            }
        } catch (Throwable ignored) {
            return -1;
        }
        return n;
    }

    /**
     * Parses s to an index in [0, size), or -1 for null, empty, non-numeric or out-of-range input.
     */
    public static int catalogIndex(String s, int size) {
        if (s == null) return -1;
        // The string is trimmed first, so " 3 " gives 3. parseInt also accepts a leading sign, so
        // "+3" gives 3 and "-1" is rejected by the range test.
        s = s.trim();
        if (s.isEmpty()) return -1;
        try {
            int v = Integer.parseInt(s);
            return (v >= 0 && v < size) ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Each asset is parsed on its own, so a failure leaves only that list null. publishCardCatalog
     * skips null inputs and keeps the lists already published. Callers hold cardInitLock.
     */
    private void inizializzaCarte() {
        ArrayList<HeroCard> loadedHeroCards = null;
        ArrayList<EnemyCard> loadedEnemyCards = null;
        ArrayList<EnemyGroup> loadedGroups = null;
        // Only checked XML and IO errors and runtime errors are caught here. An Error thrown
        // during parsing still reaches the caller.
        try {
            loadedHeroCards = parseHero(getAssets().open("hero_card_list.xml"));
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            e.printStackTrace();
            reportOnce(reportedCardParseError, "hero_card_list.xml parse failed", e);
        }
        try {
            loadedEnemyCards = parseEnemy(getAssets().open("enemy_card_list.xml"));
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            e.printStackTrace();
            reportOnce(reportedCardParseError, "enemy_card_list.xml parse failed", e);
        }
        try {
            loadedGroups = parseGroups(getAssets().open("enemy_group_list.xml"));
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            e.printStackTrace();
            reportOnce(reportedCardParseError, "enemy_group_list.xml parse failed", e);
        }
        // Published even if some parses failed. For example, a broken enemy file still lets the
        // hero cards and groups update.
        publishCardCatalog(loadedHeroCards, loadedEnemyCards, loadedGroups);
    }

    // Describes the installer and split layout of this install for diagnostics.
    private String installInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            // From Android R on, the install source is read with getInstallSourceInfo, which also
            // gives the initiating package. Older versions fall back to getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo sourceInfo = getPackageManager().getInstallSourceInfo(getPackageName());
                sb.append("installer=").append(sourceInfo.getInstallingPackageName());
                sb.append(" initiator=").append(sourceInfo.getInitiatingPackageName());
            } else {
                sb.append("installer=").append(getPackageManager().getInstallerPackageName(getPackageName()));
            }
        } catch (Throwable e) {
            // A lookup failure is written into the text instead of being thrown, so the diagnostic
            // string is always returned.
            sb.append("installer=err:").append(e.getClass().getSimpleName());
        }
        try {
            ApplicationInfo appInfo = getApplicationInfo();
            sb.append(" splits=");
            String[] splits = appInfo.splitSourceDirs;
            // A null splitSourceDirs means no split APKs and is shown as 0.
            sb.append(splits == null ? 0 : splits.length);
            sb.append(" source=").append(appInfo.sourceDir);
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }

    /**
     * Expects the parser on the root "cards" start tag, or require throws. It reads each "card"
     * child until the root's end tag and skips any other element whole.
     */
    private ArrayList<EnemyCard> readEnemy(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<EnemyCard> cards = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "cards");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("card")) {
                cards.add(readEntryEnemy(parser));
            } else {
                skip(parser);
            }
        }
        return cards;
    }

    private HeroCard readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Fields absent from the XML stay null. If a tag appears twice, the later value wins.
        String id = null, name = null, text = null, image = null, rarity = null, eType = null, target = null, multipliertarget = null,
                mDamage = null, mDamageother = null, mDamageself = null, mPoison = null, mBurn = null, mElectrify = null, mBleed = null, mWeak = null,
                mHeal = null, mShield = null, mThorns = null, mMana = null, mStrength = null, mResistance = null, mArmored = null, mKnowledge = null,
                mCombo = null, mTimes = null, mLevel = null, mTags = null;
        Random random = new Random();
        parser.require(XmlPullParser.START_TAG, null, "card");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name_find = parser.getName();
            // Each branch hands the parser to readField, which leaves it on the field's end tag,
            // so the loop's next() moves on to the following sibling.
            if (name_find.equals("id")) {
                id = readField(parser, "id");
            } else if (name_find.equals("name")) {
                name = readField(parser, "name");
            } else if (name_find.equals("text")) {
                text = readField(parser, "text");
            } else if (name_find.equals("image")) {
                image = readField(parser, "image");
            } else if (name_find.equals("rarity")) {
                rarity = readField(parser, "rarity");
            } else if (name_find.equals("type")) {
                eType = readField(parser, "type");
            } else if (name_find.equals("target")) {
                target = readField(parser, "target");
            } else if (name_find.equals("damage")) {
                mDamage = readField(parser, "damage");
            } else if (name_find.equals("damageother")) {
                mDamageother = readField(parser, "damageother");
            } else if (name_find.equals("damageself")) {
                mDamageself = readField(parser, "damageself");
            } else if (name_find.equals("poison")) {
                mPoison = readField(parser, "poison");
            } else if (name_find.equals("burn")) {
                mBurn = readField(parser, "burn");
            } else if (name_find.equals("electrify")) {
                mElectrify = readField(parser, "electrify");
            } else if (name_find.equals("bleed")) {
                mBleed = readField(parser, "bleed");
            } else if (name_find.equals("weak")) {
                mWeak = readField(parser, "weak");
            } else if (name_find.equals("heal")) {
                mHeal = readField(parser, "heal");
            } else if (name_find.equals("shield")) {
                mShield = readField(parser, "shield");
            } else if (name_find.equals("thorns")) {
                mThorns = readField(parser, "thorns");
            } else if (name_find.equals("mana")) {
                mMana = readField(parser, "mana");
            } else if (name_find.equals("strength")) {
                mStrength = readField(parser, "strength");
            } else if (name_find.equals("resistance")) {
                mResistance = readField(parser, "resistance");
            } else if (name_find.equals("armored")) {
                mArmored = readField(parser, "armored");
            } else if (name_find.equals("knowledge")) {
                mKnowledge = readField(parser, "knowledge");
            } else if (name_find.equals("combo")) {
                mCombo = readField(parser, "combo");
            } else if (name_find.equals("multipliertarget")) {
                multipliertarget = readField(parser, "multipliertarget");
            } else if (name_find.equals("times")) {
                mTimes = readField(parser, "times");
            } else if (name_find.equals("level")) {
                mLevel = readField(parser, "level");
            } else if (name_find.equals("tags")) {
                mTags = readField(parser, "tags");
            } else {
                skip(parser);
            }
        }
        // The second constructor argument is always null for cards parsed from XML.
        HeroCard heroCard = new HeroCard(id, null, name, text, image, rarity, eType, target, mDamage, mDamageother, mDamageself, mPoison, mBurn, mElectrify, mBleed,
                mWeak, mHeal, mShield, mThorns, mMana, mStrength, mResistance, mArmored, mKnowledge,
                mCombo, multipliertarget, mTimes, mLevel, mTags);
        return heroCard;
    }

    /**
     * Same pattern as readEntry, with the enemy field set. Missing fields are null and repeated
     * tags keep their last value.
     */
    private EnemyCard readEntryEnemy(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null, name = null, image = null, mLife = null, mAttack = null, mTimes = null, mArmor = null,
                mHeal = null, mInnate = null, mCall = null, mWeakness = null, mFrail = null,
                mBlock = null, mSilence = null, mCurse = null, mBlind = null, mWound = null, mWorld = null, mSequences = null;
        parser.require(XmlPullParser.START_TAG, null, "card");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name_find = parser.getName();
            if (name_find.equals("id")) {
                id = readField(parser, "id");
            } else if (name_find.equals("name")) {
                name = readField(parser, "name");
            } else if (name_find.equals("image")) {
                image = readField(parser, "image");
            } else if (name_find.equals("life")) {
                mLife = readField(parser, "life");
            } else if (name_find.equals("attack")) {
                mAttack = readField(parser, "attack");
            } else if (name_find.equals("times")) {
                mTimes = readField(parser, "times");
            } else if (name_find.equals("armor")) {
                mArmor = readField(parser, "armor");
            } else if (name_find.equals("heal")) {
                mHeal = readField(parser, "heal");
            } else if (name_find.equals("innate")) {
                mInnate = readField(parser, "innate");
            } else if (name_find.equals("call")) {
                mCall = readField(parser, "call");
            } else if (name_find.equals("weakness")) {
                mWeakness = readField(parser, "weakness");
            } else if (name_find.equals("frail")) {
                mFrail = readField(parser, "frail");
            } else if (name_find.equals("block")) {
                mBlock = readField(parser, "block");
            } else if (name_find.equals("silence")) {
                mSilence = readField(parser, "silence");
            } else if (name_find.equals("curse")) {
                mCurse = readField(parser, "curse");
            } else if (name_find.equals("blind")) {
                mBlind = readField(parser, "blind");
            } else if (name_find.equals("wound")) {
                mWound = readField(parser, "wound");
            } else if (name_find.equals("world")) {
                mWorld = readField(parser, "world");
            } else if (name_find.equals("sequences")) {
                mSequences = readField(parser, "sequences");
            } else {
                skip(parser);
            }
        }
        EnemyCard enemyCard = new EnemyCard(id, name, image, mLife, mAttack, mTimes, mArmor, mHeal, mInnate, mCall, mWeakness, mFrail,
                mBlock, mSilence, mCurse, mBlind, mWound, mWorld, mSequences);
        return enemyCard;
    }

    /**
     * Reads one "group" element into its six string fields. The XML tag "world" fills idWorld.
     */
    private EnemyGroup readEntryGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null, type = null, idLeft = null, idCenter = null, idRight = null, idWorld = null;
        parser.require(XmlPullParser.START_TAG, null, "group");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name_find = parser.getName();
            if (name_find.equals("id")) {
                id = readField(parser, "id");
            } else if (name_find.equals("type")) {
                type = readField(parser, "type");
            } else if (name_find.equals("idLeft")) {
                idLeft = readField(parser, "idLeft");
            } else if (name_find.equals("idCenter")) {
                idCenter = readField(parser, "idCenter");
            } else if (name_find.equals("idRight")) {
                idRight = readField(parser, "idRight");
            } else if (name_find.equals("world")) {
                idWorld = readField(parser, "world");
            } else {
                skip(parser);
            }
        }
        EnemyGroup enemyGroup = new EnemyGroup(id, type, idLeft, idCenter, idRight, idWorld);
        return enemyGroup;
    }

    /**
     * Reads one "skill" element. Fields not present stay null and unknown tags are skipped.
     */
    private Skill readEntrySkill(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null, classe = null, name = null, text = null, image = null, cost = null, level = null, tags = null;
        parser.require(XmlPullParser.START_TAG, null, "skill");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name_find = parser.getName();
            if (name_find.equals("id")) {
                id = readField(parser, "id");
            } else if (name_find.equals("classe")) {
                classe = readField(parser, "classe");
            } else if (name_find.equals("name")) {
                name = readField(parser, "name");
            } else if (name_find.equals("text")) {
                text = readField(parser, "text");
            } else if (name_find.equals("image")) {
                image = readField(parser, "image");
            } else if (name_find.equals("cost")) {
                cost = readField(parser, "cost");
            } else if (name_find.equals("level")) {
                level = readField(parser, "level");
            } else if (name_find.equals("tags")) {
                tags = readField(parser, "tags");
            } else {
                skip(parser);
            }
        }
        return new Skill(id, classe, name, text, image, cost, level, tags);
    }

    /**
     * Requires the parser on a start tag with exactly this name and returns on its matching end
     * tag. A mismatch on either side throws XmlPullParserException.
     */
    private String readField(XmlPullParser parser, String field) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, field);
        String field_ = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, field);
        return field_;
    }

    private ArrayList<EnemyGroup> readGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<EnemyGroup> groups = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "groups");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("group")) {
                groups.add(readEntryGroup(parser));
            } else {
                skip(parser);
            }
        }
        return groups;
    }

    /**
     * Same loop as readEnemy, but for hero cards: it requires the root "cards" element and
     * collects each "card" child through readEntry.
     */
    private ArrayList<HeroCard> readHero(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        ArrayList<HeroCard> heroCards = new ArrayList<>();
        xmlPullParser.require(XmlPullParser.START_TAG, null, "cards");
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xmlPullParser.getName();
            if (name.equals("card")) {
                heroCards.add(readEntry(xmlPullParser));
            } else {
                skip(xmlPullParser);
            }
        }
        return heroCards;
    }

    /**
     * For an empty element such as <id/> or <id></id>, next() is already the end tag, so "" is
     * returned and the parser is left where readField's end-tag check expects it. With text,
     * nextTag moves on to the end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Runs at most once per flag. The report includes the parsed count, the expected minimum, the
     * asset's byte length from a full re-read and the install details. The re-read happens while
     * the caller still holds its catalog lock.
     */
    private void reportAssetShort(AtomicBoolean once, String asset, int size, int min) {
        if (!once.compareAndSet(false, true)) return;
        reportNonFatal(new CatalogException(asset + " shorter than build: parsed=" + size
                + " expected>=" + min + " bytes=" + assetLength(asset) + " " + installInfo(), null));
    }

    /**
     * Logs and reports a non-fatal error; failures while reporting are swallowed.
     */
    public static void reportNonFatal(Throwable throwable) {
        // Logging and recording sit in separate try blocks, so a failure in one still lets the
        // other run.
        try {
            Log.w(CATALOG_TAG, throwable.getMessage(), throwable);
        } catch (Throwable ignored) {
        }
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The exception is built only when the flag is first claimed, so repeated calls cost just a
     * failed compareAndSet.
     */
    private static void reportOnce(AtomicBoolean once, String message, Throwable cause) {
        if (once.compareAndSet(false, true)) {
            reportNonFatal(new CatalogException(message, cause));
        }
    }

    // Records a catalog size as a custom key on the error reporter; failures are swallowed.
    private static void setCatalogKey(String key, int value) {
        try {
            String text = Integer.toString(value);
            FirebaseCrashlytics.getInstance().setCustomKey(key, text);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Service> getBonusList() {
        return bonusList;
    }

    /**
     * An empty bucket makes the whole card load run again under the lock, so the three card assets
     * are parsed again. This also happens if no card has rarity "1".
     */
    public ArrayList<HeroCard> getCommonCards() {
        if (commonCards.isEmpty()) {
            synchronized (cardInitLock) {
                if (commonCards.isEmpty()) {
                    inizializzaCarte();
                }
            }
        }
        return commonCards;
    }

    /**
     * Double-checked lazy load. The field is volatile, so the check without the lock is a cheap
     * shortcut and the check inside the lock stops a second parse.
     */
    public ArrayList<EnemyCard> getEnemyCardsList() {
        if (enemyCardsList.isEmpty()) {
            synchronized (cardInitLock) {
                if (enemyCardsList.isEmpty()) {
                    inizializzaCarte();
                }
            }
        }
        return enemyCardsList;
    }

    public ArrayList<EnemyGroup> getEnemyGroups() {
        if (enemyGroups.isEmpty()) {
            synchronized (cardInitLock) {
                if (enemyGroups.isEmpty()) {
                    inizializzaCarte();
                }
            }
        }
        return enemyGroups;
    }

    // A cached list below the full published size is treated as partial and reloaded.
    private static boolean needsReload(List<?> list, int fullCount) {
        return list == null || list.isEmpty() || list.size() < fullCount;
    }

    public ArrayList<HeroCard> getHeroCardsList() { // must never return a partial list
        // Reading the volatile field once into a local keeps the check and the return on the same
        // list, even if another thread publishes in between.
        ArrayList<HeroCard> list = heroCardsList;
        if (needsReload(list, fullHeroCardCount)) {
            synchronized (cardInitLock) {
                list = heroCardsList;
                if (needsReload(list, fullHeroCardCount)) {
                    // An empty list is just a first load. A non-empty one below the recorded
                    // maximum means the list shrank after it was published, which is reported
                    // once.
                    if (!list.isEmpty()) {
                        reportOnce(reportedCardShrink, "hero card catalog shrank: size=" + list.size()
                                + " full=" + fullHeroCardCount + ", reloading", null);
                    }
                    // If the reparse fails or gives too few cards, the field is unchanged and the
                    // list read below may still be empty or short.
                    inizializzaCarte();
                    list = heroCardsList;
                }
            }
        }
        return list;
    }

    public ArrayList<Skill> getHeroSkillList() { // must never return a partial list
        ArrayList<Skill> list = heroSkillList;
        if (needsReload(list, fullSkillCount)) {
            synchronized (skillInitLock) {
                list = heroSkillList;
                if (needsReload(list, fullSkillCount)) {
                    if (!list.isEmpty()) {
                        reportOnce(reportedSkillShrink, "skill catalog shrank: size=" + list.size()
                                + " full=" + fullSkillCount + ", reloading", null);
                    }
                    // Only checked parse and IO failures are caught here. A RuntimeException from
                    // parsing or publishing reaches the caller with the lock released.
                    try {
                        ArrayList<Skill> loaded = parseSkill(getAssets().open("hero_skill_list.xml"));
                        publishSkillCatalog(loaded);
                    } catch (XmlPullParserException | IOException e) {
                        // With an earlier, shorter list available, that list is returned after the
                        // failure is reported. With nothing loaded, the failure is rethrown
                        // unchecked.
                        if (!list.isEmpty()) {
                            reportNonFatal(new CatalogException("hero_skill_list.xml reload failed", e));
                            return list;
                        }
                        throw new RuntimeException(e);
                    }
                    // Read again because publishSkillCatalog may have rejected the result and left
                    // the old list in place.
                    list = heroSkillList;
                }
            }
        }
        return list;
    }

    public ArrayList<HeroCard> getRareCards() {
        if (rareCards.isEmpty()) {
            synchronized (cardInitLock) {
                if (rareCards.isEmpty()) {
                    inizializzaCarte();
                }
            }
        }
        return rareCards;
    }

    public ArrayList<Service> getServiceList() {
        return serviceList;
    }

    /**
     * Created on the first call. The same instance is returned after that.
     */
    public TimerHelper getTimerRun() {
        if (timerHelper == null) {
            timerHelper = new TimerHelper();
        }
        return timerHelper;
    }

    public ArrayList<HeroCard> getUncommonCards() {
        if (uncommonCards.isEmpty()) {
            synchronized (cardInitLock) {
                if (uncommonCards.isEmpty()) {
                    inizializzaCarte();
                }
            }
        }
        return uncommonCards;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These calls only pass the application context. Any work they do is in their own classes.
        BillingService.get(this);
        AdsCoordinator.get(this);
        SoundManager.initialize(this);
        PlayGamesSdk.initialize(this);
    }

    /**
     * Namespace processing is off, so tags match by their plain names. The null encoding lets the
     * parser detect it from the stream. nextTag moves past the prolog to the root start tag. The
     * stream is closed on every path, including a failed parse.
     */
    public ArrayList<EnemyCard> parseEnemy(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readEnemy(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Same setup as parseEnemy, but it reads the root "groups" element through readGroup.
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
     * Same setup as parseEnemy, but it reads the root "cards" element through readHero.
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
     * Same setup as parseEnemy, but it reads the root "skills" element through readSkill.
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

    /**
     * Each argument may be null after a failed parse, and null arguments are ignored. Hero cards
     * are accepted only if the list is non-empty and at least as large as the largest catalog
     * published so far.
     */
    public void publishCardCatalog(ArrayList<HeroCard> heroCards, ArrayList<EnemyCard> enemyCards, ArrayList<EnemyGroup> groups) {
        synchronized (cardInitLock) {
            // Example: fullHeroCardCount 0 on the first load, so any non-empty parse is accepted.
            // After 409 cards, a parse of 400 goes to the rejection branch below.
            if (heroCards != null && !heroCards.isEmpty() && heroCards.size() >= fullHeroCardCount) {
                ArrayList<HeroCard> commons = new ArrayList<>();
                ArrayList<HeroCard> uncommons = new ArrayList<>();
                ArrayList<HeroCard> rares = new ArrayList<>();
                for (HeroCard card : heroCards) {
                    // Rarity "1", "2" and "3" go to common, uncommon and rare. A card with any
                    // other rarity string stays only in the full list.
                    if (card.rarity.equals("1")) commons.add(card);
                    if (card.rarity.equals("2")) uncommons.add(card);
                    if (card.rarity.equals("3")) rares.add(card);
                }
                // New lists are built first and then assigned to the volatile fields, so readers
                // see either the old lists or the complete new ones, never a list being filled.
                fullHeroCardCount = heroCards.size();
                commonCards = commons;
                uncommonCards = uncommons;
                rareCards = rares;
                // The full list is wrapped in CatalogList, so a later removal or replacement is
                // reported. The rarity buckets stay plain lists.
                heroCardsList = new CatalogList<>(heroCards, "hero_cards");
                setCatalogKey("catalog_cards", heroCards.size());
                // The catalog is kept even when it is smaller than the expected minimum. The
                // shortfall is reported once, with asset details.
                if (heroCards.size() < MIN_EXPECTED_HERO_CARDS) {
                    reportAssetShort(reportedCardAssetShort, "hero_card_list.xml", heroCards.size(), MIN_EXPECTED_HERO_CARDS);
                }
            } else if (heroCards != null) {
                reportOnce(reportedCardRejected, "rejected hero card catalog: size=" + heroCards.size()
                        + " published=" + heroCardsList.size() + " full=" + fullHeroCardCount, null);
            }
            // Enemy cards and groups have no size floor: any non-empty parse replaces the current
            // list.
            if (enemyCards != null && !enemyCards.isEmpty()) {
                enemyCardsList = enemyCards;
            }
            if (groups != null && !groups.isEmpty()) {
                enemyGroups = groups;
            }
        }
    }

    /**
     * Uses the same rule as the hero catalog. A non-empty list at least as large as the previous
     * maximum replaces the current one and raises the maximum. Anything smaller is rejected and
     * reported once.
     */
    public void publishSkillCatalog(ArrayList<Skill> skills) {
        synchronized (skillInitLock) {
            if (skills != null && !skills.isEmpty() && skills.size() >= fullSkillCount) {
                fullSkillCount = skills.size();
                heroSkillList = new CatalogList<>(skills, "hero_skills");
                setCatalogKey("catalog_skills", skills.size());
                if (skills.size() < MIN_EXPECTED_SKILLS) {
                    reportAssetShort(reportedSkillAssetShort, "hero_skill_list.xml", skills.size(), MIN_EXPECTED_SKILLS);
                }
            } else if (skills != null) {
                reportOnce(reportedSkillRejected, "rejected skill catalog: size=" + skills.size()
                        + " published=" + heroSkillList.size() + " full=" + fullSkillCount, null);
            }
        }
    }

    /**
     * Requires the root "skills" start tag, reads each "skill" child through readEntrySkill and
     * skips other elements whole.
     */
    public ArrayList<Skill> readSkill(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Skill> skills = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "skills");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Starts by looking for the entry tag
            String name = parser.getName();
            if (name.equals("skill")) {
                skills.add(readEntrySkill(parser));
            } else {
                skip(parser);
            }
        }
        return skills;
    }

    public void setBonusList(ArrayList<Service> serviceList) {
        this.bonusList = serviceList;
    }

    /**
     * No lock and no size check, unlike setHeroCardsList. An empty list set here makes the next
     * getCommonCards call reload all cards.
     */
    public void setCommonCards(ArrayList<HeroCard> commonCards) {
        this.commonCards = commonCards;
    }

    public void setEnemyCardsList(ArrayList<EnemyCard> enemyCardsList) {
        this.enemyCardsList = enemyCardsList;
    }

    public void setEnemyGroups(ArrayList<EnemyGroup> enemyGroups) {
        this.enemyGroups = enemyGroups;
    }

    /**
     * Only the full list and its maximum count change here. The rarity buckets keep their earlier
     * contents.
     */
    public void setHeroCardsList(ArrayList<HeroCard> heroCardsList) {
        synchronized (cardInitLock) {
            // Rejects publishes smaller than the largest catalog published so far.
            if (heroCardsList != null && !heroCardsList.isEmpty() && heroCardsList.size() >= fullHeroCardCount) {
                fullHeroCardCount = heroCardsList.size();
                // A list that is already a CatalogList is kept as it is, so its one-time report
                // flag carries over. Any other list is copied into a new wrapper.
                this.heroCardsList = heroCardsList instanceof CatalogList ? heroCardsList
                        : new CatalogList<>(heroCardsList, "hero_cards");
            } else if (heroCardsList != null) {
                reportOnce(reportedCardRejected, "rejected hero card catalog: size=" + heroCardsList.size()
                        + " full=" + fullHeroCardCount, null);
            }
        }
    }

    /**
     * Goes through publishSkillCatalog, so the same size floor and rejection reporting apply.
     */
    public void setHeroSkillList(ArrayList<Skill> heroSkillList) {
        publishSkillCatalog(heroSkillList);
    }

    public void setRareCards(ArrayList<HeroCard> rareCards) {
        this.rareCards = rareCards;
    }

    public void setServiceList(ArrayList<Service> serviceList) {
        this.serviceList = serviceList;
    }

    public void setUncommonCards(ArrayList<HeroCard> uncommonCards) {
        this.uncommonCards = uncommonCards;
    }

    /**
     * Consumes the current element and all its children, leaving the parser on the matching end
     * tag. Depth counts only start and end tags, so text and other events pass through. Called
     * anywhere but a start tag, it throws and consumes nothing.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth starts at 1 for the current start tag. Each nested start adds one and each end
        // subtracts one, so reaching 0 means the matching end tag has been consumed.
        int depth = 1;
        while (depth != 0) {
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
     * List that reports, once, the first mutating call made on it.
     */
    public static final class CatalogList<T> extends ArrayList<T> {
        /**
         * Set on the first mutation of this instance only, so a loop of removals gives a single
         * report.
         */
        private final AtomicBoolean reported = new AtomicBoolean();
        private final String name;

        public CatalogList(Collection<? extends T> initial, String name) {
            super(initial);
            this.name = name;
        }

        /**
         * The message includes the list's name, the operation, the size before the change and the
         * current thread name.
         */
        private void onMutation(String op) {
            if (reported.compareAndSet(false, true)) {
                StringBuilder sb = new StringBuilder("catalog ");
                LogHelper.appendAll(sb, name, " mutated via ", op, " size=");
                String message = sb.append(size()).append(" thread=").append(Thread.currentThread().getName())
                        .toString();
                reportNonFatal(new CatalogException(message, null));
            }
        }

        @Override
        public void clear() { onMutation("clear"); super.clear(); }
        @Override
        public boolean remove(Object o) { onMutation("remove(Object)"); return super.remove(o); }
        @Override
        public T remove(int index) { onMutation("remove(int)"); return super.remove(index); }
        @Override
        public boolean removeAll(Collection<?> c) { onMutation("removeAll"); return super.removeAll(c); }
        @Override
        public boolean removeIf(Predicate<? super T> filter) { onMutation("removeIf"); return super.removeIf(filter); }
        @Override
        public void removeRange(int fromIndex, int toIndex) { onMutation("removeRange"); super.removeRange(fromIndex, toIndex); }
        @Override
        public void replaceAll(UnaryOperator<T> op) { onMutation("replaceAll"); super.replaceAll(op); }
        @Override
        public boolean retainAll(Collection<?> c) { onMutation("retainAll"); return super.retainAll(c); }
        @Override
        public T set(int index, T element) { onMutation("set"); return super.set(index, element); }
        /**
         * Sorting counts as a mutation because it changes element order in place, even though the
         * size stays the same.
         */
        @Override
        public void sort(Comparator<? super T> c) { onMutation("sort"); super.sort(c); }

        /** True once a mutation of this list has been reported. */
        public boolean mutationReported() {
            return reported.get();
        }
    }

    /**
     * Unchecked, so it can be built and passed to the reporter without being declared or thrown.
     * The cause may be null.
     */
    public static final class CatalogException extends RuntimeException {
        public CatalogException(String message, Throwable cause) { super(message, cause); }
    }
}
