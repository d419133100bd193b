/*
 * Turns a numeric room type into a drawable resource and a description text for one map entry, and
 * stores the floor label as given. The map flag picks the older-style drawables for enemy,
 * treasure and merchant rooms, and the tournament flag swaps the boss icon. Image and description
 * are fixed at construction, and the setters change fields without redoing that lookup.
 */
package it.talnovio.heroesadventurecard.Classes;

import it.talnovio.heroesadventurecard.R;

//level item for the map view
public class Level {
    private String floor, contentDescription;
    /**
     * image holds a drawable resource id. It stays 0, and contentDescription stays null, for any
     * type not listed below, such as type 1.
     */
    private int image, type;

    public Level(int type, String floor, Boolean map, boolean tournament) {
        this.type = type;
        // When map is true, enemy, treasure and merchant rooms use the _old drawables. Types 33,
        // 34 and 36 get the same drawable either way.
        if (map) {
            if (type == 5) {
                image = R.drawable.map_normal_old;
                contentDescription = "Normal Enemy";
            } else if (type == 6) {
                image = R.drawable.map_elite_old;
                contentDescription = "Elite Enemy";
            } else if (type == 7) {
                // tournament only matters for type 7, where it replaces the boss icon with the
                // tournament-end icon.
                if (tournament) {
                    image = R.drawable.map_tournament_end_old;
                } else {
                    image = R.drawable.map_boss_old;
                }
                contentDescription = "Boss Enemy";
            } else if (type == 2 || type == 22 || type == 20 || type == 21) {
                image = R.drawable.map_treasure_old;
                contentDescription = "Treasure Room";
            } else if (type == 3 || type == 32 || type == 30 || type == 35) {
                image = R.drawable.map_merchant_old;
                contentDescription = "Merchant Room";
            } else if (type == 33) {
                image = R.drawable.map_entrance_gem;
                contentDescription = "Tower Entrance Skill";
            } else if (type == 34) {
                image = R.drawable.map_entrance_gold;
                contentDescription = "Tower Entrance Card";
            } else if (type == 36) {
                image = R.drawable.map_tower_end;
                contentDescription = "Tower End";
            }
        } else {
            if (type == 5) {
                image = R.drawable.map_normal;
                contentDescription = "Normal Enemy";
            } else if (type == 6) {
                image = R.drawable.map_elite;
                contentDescription = "Elite Enemy";
            } else if (type == 7) {
                if (tournament) {
                    image = R.drawable.map_tournament_end;
                } else {
                    image = R.drawable.map_boss;
                }
                contentDescription = "Boss Enemy";
            } else if (type == 2 || type == 22 || type == 20 || type == 21) {
                image = R.drawable.map_treasure;
                contentDescription = "Treasure Room";
            } else if (type == 3 || type == 32 || type == 30 || type == 35) {
                image = R.drawable.map_merchant;
                contentDescription = "Merchant Room";
            } else if (type == 33) {
                image = R.drawable.map_entrance_gem;
                contentDescription = "Tower Entrance Skill";
            } else if (type == 34) {
                image = R.drawable.map_entrance_gold;
                contentDescription = "Tower Entrance Card";
            } else if (type == 36) {
                image = R.drawable.map_tower_end;
                contentDescription = "Tower End";
            }
        }
        this.floor = floor;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getFloor() {
        return floor;
    }

    public int getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Changing the type here leaves image and contentDescription as they were computed for the old
     * type.
     */
    public void setType(int type) {
        this.type = type;
    }
}
