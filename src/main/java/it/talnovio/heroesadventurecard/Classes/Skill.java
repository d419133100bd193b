/*
 * Plain holder for one skill's string fields that sorts by its numeric level. The constructor
 * stores its arguments unchanged, and the no-argument constructor leaves every field null.
 */
package it.talnovio.heroesadventurecard.Classes;

public class Skill implements Comparable<Skill> {
    public String id;
    public String classe;
    public String name;
    public String text;
    public String image;
    public String cost;
    public String level;
    public String tags;

    public Skill(String id, String classe, String name, String text, String image, String cost, String level, String tags) {
        this.id = id;
        this.classe = classe;
        this.name = name;
        this.text = text;
        this.image = image;
        this.cost = cost;
        this.level = level;
        this.tags = tags;
    }

    public Skill() {
    }

    @Override
    public int compareTo(Skill skill) {
        // Parses both levels as decimal ints and subtracts them, so "3" against "7" gives -4 and
        // sorting orders skills by ascending level. A null or non-numeric level makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(level) - Integer.valueOf(skill.level);
    }
}
