/*
 * Represents a playable hero card whose stats are all kept as strings and parsed only when
 * compared. It can pass between Android components as a Parcelable, be copied, and be ordered by
 * numeric id (natural order) or numeric level (LevelComparator). Identity rests on a random int
 * UUID plus the corrupted flag. Each construction draws a fresh UUID, so a copy normally differs
 * from its source under equals, while a card rebuilt from a Parcel keeps its UUID and stays equal.
 */
package it.talnovio.heroesadventurecard.Classes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;
import java.util.Objects;
import java.util.Random;

public class HeroCard implements Comparable<HeroCard>, Parcelable {
    /**
     * Every stat is text. compareTo and LevelComparator need id and level to hold integer strings.
     */
    public String id, price, name, text,
            image, rarity, type, target, damage, damageother, damageself, poison, burn, electrify, bleed, weak, heal,
            shield, thorns, mana, strength, resistance, armored, knowledge, combo, multipliertarget, times, level, tags;
    /**
     * Per-instance identity used by equals. It survives parcelling but not copying.
     */
    public int UUID;
    /**
     * Carried through copies and parcels, and compared by equals and hashCode.
     */
    private boolean corrupted;

    /**
     * The read order must match writeToParcel exactly. UUID and corrupted are parcelled after the
     * stats, so an unparcelled card keeps both.
     */
    public HeroCard(Parcel in) {
        id = in.readString();
        price = in.readString();
        name = in.readString();
        text = in.readString();
        image = in.readString();
        rarity = in.readString();
        type = in.readString();
        target = in.readString();
        damage = in.readString();
        damageother = in.readString();
        damageself = in.readString();
        poison = in.readString();
        burn = in.readString();
        electrify = in.readString();
        bleed = in.readString();
        weak = in.readString();
        heal = in.readString();
        shield = in.readString();
        thorns = in.readString();
        mana = in.readString();
        strength = in.readString();
        resistance = in.readString();
        armored = in.readString();
        knowledge = in.readString();
        combo = in.readString();
        multipliertarget = in.readString();
        times = in.readString();
        level = in.readString();
        tags = in.readString();
        UUID = in.readInt();
        corrupted = in.readInt() != 0;
    }

    /**
     * Parcelable needs this to rebuild single cards and arrays. It delegates to the Parcel
     * constructor.
     */
    public static final Creator<HeroCard> CREATOR = new Creator<HeroCard>() {
        @Override
        public HeroCard createFromParcel(Parcel in) {
            return new HeroCard(in);
        }

        @Override
        public HeroCard[] newArray(int size) {
            return new HeroCard[size];
        }
    };

    /**
     * Copies every field, including corrupted, then draws a new UUID. The copy therefore counts as
     * a separate card under equals unless the random draw repeats the source's UUID.
     */
    public HeroCard(HeroCard heroCard) {
        id = heroCard.id;
        price = heroCard.price;
        name = heroCard.name;
        text = heroCard.text;
        image = heroCard.image;
        rarity = heroCard.rarity;
        type = heroCard.type;
        target = heroCard.target;
        damage = heroCard.damage;
        damageother = heroCard.damageother;
        damageself = heroCard.damageself;
        poison = heroCard.poison;
        burn = heroCard.burn;
        electrify = heroCard.electrify;
        bleed = heroCard.bleed;
        weak = heroCard.weak;
        heal = heroCard.heal;
        shield = heroCard.shield;
        thorns = heroCard.thorns;
        mana = heroCard.mana;
        strength = heroCard.strength;
        resistance = heroCard.resistance;
        armored = heroCard.armored;
        knowledge = heroCard.knowledge;
        combo = heroCard.combo;
        multipliertarget = heroCard.multipliertarget;
        times = heroCard.times;
        level = heroCard.level;
        corrupted = heroCard.corrupted;
        tags = heroCard.tags;
        UUID = new Random().nextInt();
    }

    /**
     * Builds an uncorrupted card with a fresh random UUID. The raw strings are stored without any
     * parsing.
     */
    public HeroCard(String id_, String price_, String name_, String text_, String image_, String rarity_, String type_,
                    String target_, String damage_, String damageother_, String damageself_, String poison_, String burn_,
                    String electrify_, String bleed_, String weak_, String heal_, String shield_, String thorns_,
                    String mana_, String strength_, String resistance_, String armored_, String knowledge_,
                    String combo_, String multipliertarget_, String times_, String level_, String tags_) {
        id = id_;
        price = price_;
        name = name_;
        text = text_;
        image = image_;
        rarity = rarity_;
        type = type_;
        target = target_;
        damage = damage_;
        damageother = damageother_;
        damageself = damageself_;
        poison = poison_;
        burn = burn_;
        electrify = electrify_;
        bleed = bleed_;
        weak = weak_;
        heal = heal_;
        shield = shield_;
        thorns = thorns_;
        mana = mana_;
        strength = strength_;
        resistance = resistance_;
        armored = armored_;
        knowledge = knowledge_;
        combo = combo_;
        multipliertarget = multipliertarget_;
        times = times_;
        level = level_;
        corrupted = false;
        tags = tags_;
        UUID = new Random().nextInt();
    }

    @Override
    public int compareTo(HeroCard o) {
        // Orders by numeric id through subtraction. Comparing id 12 with id 3 gives 9, so 3 sorts
        // first. A null or non-numeric id makes Integer.valueOf throw.
        return Integer.valueOf(this.id) - Integer.valueOf(o.id);
    }

    /**
     * Sorts by numeric level in the same subtraction style, for callers that want level order
     * instead of id order.
     */
    public static class LevelComparator implements Comparator<HeroCard> {
        @Override
        public int compare(HeroCard o1, HeroCard o2) {
            return Integer.valueOf(o1.level) - Integer.valueOf(o2.level);
        }
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public void setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(price);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(image);
        dest.writeString(rarity);
        dest.writeString(type);
        dest.writeString(target);
        dest.writeString(damage);
        dest.writeString(damageother);
        dest.writeString(damageself);
        dest.writeString(poison);
        dest.writeString(burn);
        dest.writeString(electrify);
        dest.writeString(bleed);
        dest.writeString(weak);
        dest.writeString(heal);
        dest.writeString(shield);
        dest.writeString(thorns);
        dest.writeString(mana);
        dest.writeString(strength);
        dest.writeString(resistance);
        dest.writeString(armored);
        dest.writeString(knowledge);
        dest.writeString(combo);
        dest.writeString(multipliertarget);
        dest.writeString(times);
        dest.writeString(level);
        dest.writeString(tags);
        dest.writeInt(UUID);
        dest.writeInt(corrupted ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HeroCard heroCard = (HeroCard) o;
        // Card stats are ignored here: two cards with identical text but different UUIDs are
        // unequal.
        return UUID == heroCard.UUID && corrupted == heroCard.corrupted;
    }

    @Override
    public int hashCode() {
        // Hashes only corrupted, which equals also compares, so equal cards always share a hash
        // code.
        return Objects.hash(corrupted);
    }
}
