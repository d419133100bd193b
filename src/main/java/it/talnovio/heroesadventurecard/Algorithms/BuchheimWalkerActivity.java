/*
 * Builds the level map for the current adventure as a de.blox.graphview Graph and lays it out as a
 * tree. createGraph loads the save state from the save_adventure preferences into the fields, then
 * picks at most one builder by a fixed precedence: endless mode, secret flags, void worlds, tower
 * mode, final worlds, then per-world maps. The chosen builder adds nodes and edges to the one
 * Graph it is handed. Fixed builders hard-code each node's level type. Shuffled builders draw a
 * per-world pool once, store it as a pipe-separated string under saved_world_map and parse it back
 * on later calls, so the same map reappears; most of them then run CheckDuplicatesOnMap. In every
 * builder each edge joins a node to one whose floor label is exactly one lower.
 */
package it.talnovio.heroesadventurecard.Algorithms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.talnovio.heroesadventurecard.Activities.GraphActivity;
import it.talnovio.heroesadventurecard.Classes.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import de.blox.graphview.Edge;
import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;
import de.blox.graphview.Node;
import de.blox.graphview.tree.BuchheimWalkerAlgorithm;
import de.blox.graphview.tree.BuchheimWalkerConfiguration;

public class BuchheimWalkerActivity extends GraphActivity {

	/**
	 * Obtained from sharedpreferences in createGraph. The generating branch of each shuffled
	 * builder writes saved_world_map through it and calls commit, which writes synchronously. The
	 * field is null until createGraph runs, so a generating builder called earlier would fail
	 * here.
	 */
	SharedPreferences.Editor editor;
	/**
	 * The preferences store opened in createGraph with MODE_PRIVATE. Every key read by this class
	 * comes from this one store.
	 */
	SharedPreferences sharedpreferences;
	/**
	 * Name of the preferences file shared by all reads and writes in this class. A different name
	 * would start every adventure with defaults: an empty map string, flags at 0 and oldicon true.
	 */
	public static final String mypreference = "save_adventure";
	/**
	 * Each player_secret flag from here to player_secret_nest_active is read with default 0.
	 * createGraph treats only the value 2 as active. It checks the flags in declaration order and
	 * takes the first match, so with this flag and player_secret_key_active both at 2, only
	 * chooseSecretMap runs.
	 */
	int player_secret_active;
	int player_secret_key_active;
	/**
	 * Unlike its neighbours this name lacks the _active suffix. createGraph still tests it for the
	 * value 2, third in order, to select chooseSecretHalloweenMap.
	 */
	int player_secret_halloween;
	int player_secret_mushroom_active;
	int player_secret_goblin_active;
	int player_secret_pyramid_active;
	int player_secret_temple_active;
	int player_secret_steam_active;
	int player_secret_ice_active;
	int player_secret_mine_active;
	int player_secret_lava_active;
	int player_secret_cave_active;
	int player_secret_mausoleum_active;
	int player_secret_sky_active;
	int player_secret_nest_active;
	/**
	 * Read from the player_world key and matched by substring in createGraph, so "forest2" matches
	 * "forest". In endless mode the value is overwritten with dungeon_world before matching.
	 */
	String player_world;
	/**
	 * Pipe-separated list of level types, for example "6|3|6|". An empty string sends a shuffled
	 * builder to its generating branch. Any other value is parsed back with Integer.parseInt,
	 * which throws NumberFormatException on a non-numeric entry. The field stays null until
	 * createGraph assigns it, so calling a builder earlier fails on equals.
	 */
	String saved_world_map;
	/**
	 * Only the value 1 selects chooseVoidModeMap or chooseFinalVoidMap. Any other value, including
	 * the default 0, selects chooseVoidMap or chooseFinalMap.
	 */
	int void_mode;
	/**
	 * The value 1 routes to the tower maps. That happens only when no secret flag is 2 and
	 * player_world does not contain "void", since both are tested first.
	 */
	int tower_mode;
	/**
	 * Consulted only in tower mode. The value 0 always gives chooseTowerEntranceMap, whatever the
	 * world; any other value gives chooseTowerGuardianMap or chooseTowerMap.
	 */
	int difficulty_mode;
	/**
	 * chooseTowerMap reacts to 8, 9, 10 and 16 only, and other values leave its shuffled list
	 * untouched. Being a single int, it lets at most one of those rewrites run per generated
	 * tower.
	 */
	int tower_bonus;
	/**
	 * Read from enabled_oldicon with default true. It is passed unchanged into every Level built
	 * here, including the replacement Levels made by CheckDuplicatesOnMap through the one-argument
	 * overload.
	 */
	boolean oldicon;
	/**
	 * When true, createGraph skips every secret, void and tower check. It builds from the
	 * dungeon_world key instead.
	 */
	boolean is_endless_mode;

    /**
     * Defaults to 1 when the key is absent. chooseTowerMap acts only on the value 2, which forces
     * a non-35 type onto the bottom floor.
     */
    int totalTowerFound;

    /**
     * Fixed six-node chain from floor "6" at the top down to "1". Its types from top to bottom are
     * 21, 7, 20, 6, 20, 5. Nothing is shuffled or saved and no duplicate check runs, so every call
     * gives the same map. Nodes enter the graph only through addEdge; none is added on its own.
     * createGraph uses this map for each of the eleven secret flags from mushroom to nest.
     */
    public Graph chooseSecretDefaultMap(Graph g) {

        Node n2 = new Node(getNodeLevel(new Level(21, "6",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(7, "5",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(20, "4",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(20, "2",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4, n5);
        g.addEdge(n5, n6);
        g.addEdge(n6,n7);


        return g;
    }

    /**
     * Fixed four-node chain with types 36, 6, 34, 33 from floor "4" down to "1". createGraph picks
     * it in tower mode whenever difficulty_mode is 0, before player_world is even looked at.
     */
    public Graph chooseTowerEntranceMap(Graph g) {

        Node n1 = new Node(getNodeLevel(new Level(36, "4",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(34, "2",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(33, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);


        return g;
    }

    /**
     * Fixed five-node chain with types 36, 6, 6, 6, 2 from floor "5" down to "1". It is used in
     * tower mode with a nonzero difficulty when player_world contains "tower". Its top type 36 is
     * the same value chooseTowerMap always appends at its own top.
     */
    public Graph chooseTowerGuardianMap(Graph g) {

        Node n1 = new Node(getNodeLevel(new Level(36, "5",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(6, "4",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(2, "1",oldicon,false)));


        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4,n5);



        return g;
    }


    /**
     * Builds a seven-node chain whose types come from list r. r[0] sits at floor "1" at the bottom
     * and r[6] at floor "7" at the root. On first generation r is one drawn head, then five
     * shuffled pool entries, then one optional bonus rewrite, then a final 36, and the result is
     * committed as a string. Later calls parse the string back. No CheckDuplicatesOnMap runs, so
     * neighbouring equal types stay as drawn.
     */
    public Graph chooseTowerMap(Graph g) {
        /*
          35 = shop
         */
        ArrayList<Integer> r = new ArrayList<Integer>();
        // The list is generated only when nothing is saved. A non-empty value saved by any builder
        // is parsed below instead and must hold at least seven entries, or r.get(6) throws
        // IndexOutOfBoundsException.
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            // z is the pool shuffled behind r's head. It starts as 6 and 5, and each branch below
            // adds two more, giving four entries.
            ArrayList<Integer> z = new ArrayList<Integer>();
            z.add(6);
            z.add(5);

            Random generator = new Random();
            // spec lies in 1..100. Values 51..75 (25 of them) put 6 at the bottom and add 5 and 35
            // to the pool. Values 76..100 (25) put 35 at the bottom and add 5 and 6. Values 1..50
            // put 5 at the bottom and add 6 and 35. In each case exactly one 35 exists across r
            // and z.
            int spec = generator.nextInt(100) +1;
            if (spec > 50 && spec < 76) {
                r.add(6);
                z.add(5);
                z.add(35);
            } else if (spec > 75) {
                r.add(35);
                z.add(5);
                z.add(6);
            } else {
                r.add(5);
                z.add(6);
                z.add(35);
            }

            // On the second tower a bottom 35 is replaced by 5 and moved into the pool, and one 5
            // leaves the pool so the counts stay equal. Example: r=[35], z=[6,5,5,6] becomes
            // z=[6,5,5,6,35], then [6,5,6,35] after the removal, with r=[5].
            if (totalTowerFound == 2) {
                Log.i("chooseTowerMap","totalTowerFound == 2");
                int first = r.get(0);
                if (first == 35) {
                    Log.i("chooseTowerMap","removed shop on first node");
                    r.set(0,5);
                    z.add(35);
                    // Integer.valueOf makes this remove(Object), which deletes the first element
                    // equal to 5. remove(int) would instead delete the element at position 5,
                    // which does not exist in a five-entry list.
                    z.remove(Integer.valueOf(5));
                }
            }

            // A second draw in 1..100 fills the fifth pool slot. Values 1..74 add 7 and values
            // 75..100 (26 of them) add 6, so a 7 appears in 74 of 100 generated towers.
            spec = new Random().nextInt(100) +1;
            if (spec < 75) {
                z.add(7);
                Log.i("chooseTowerMap","BOSS");
            } else {
                z.add(6);
                Log.i("chooseTowerMap","NO BOSS");
            }


            // Only the pool is shuffled. r's head stays at index 0, the bottom floor, and after
            // addAll r holds six entries.
            Collections.shuffle(z);
            r.addAll(z);

            // Bonus 8 turns every 6 into 5 across all six entries, the bottom one included.
            // Example: [6,5,35,7,6,5] becomes [5,5,35,7,5,5].
            if (tower_bonus == 8) {
                Log.i("chooseTowerMap","tower_bonus == 8");
                for (int i = 0; i < r.size(); i++) {
                    int l = r.get(i);
                    if (l == 6) r.set(i, 5);
                }
            }

            // Bonus 9 turns 7 into 6. Only the second draw can add a 7, so at most one entry
            // changes; in a tower that drew 6 there, nothing changes.
            if (tower_bonus == 9) {
                Log.i("chooseTowerMap","tower_bonus == 9");
                for (int i = 0; i < r.size(); i++) {
                    int l = r.get(i);
                    if (l == 7) r.set(i, 6);
                }
            }

            // Bonus 10 rewrites only the first 5 found, the lowest floor holding one, to 2; the
            // flag keeps later 5s unchanged. A 5 is always present, because the initial pool holds
            // one and the second-tower swap moves a 5 to the bottom rather than dropping it. So
            // this bonus always yields exactly one 2.
            if (tower_bonus == 10) {
                Log.i("chooseTowerMap","tower_bonus == 10");
                boolean is_chest_added = false;
                for (int i = 0; i < r.size(); i++) {
                    int l = r.get(i);
                    if (l == 5 && !is_chest_added) {
                        r.set(i, 2);
                        is_chest_added = true;
                    }
                }
            }

            // Bonus 16 keeps the single 35 off the two lowest floors. If it sits at index 0 or 1
            // it swaps with index 2. Although the loop runs from i=2 to the end, is_shop_moved
            // lets only the i=2 pass act. Example: [5,35,6,7,5,6] becomes [5,6,35,7,5,6].
            if (tower_bonus == 16) {
                Log.i("chooseTowerMap","tower_bonus == 16");
                boolean is_shop_moved = false;
                // r has six entries at this point, so index 1 is always in range.
                int first = r.get(0);
                int second = r.get(1);
                if (first == 35 || second == 35) {
                    for (int i = 2; i < r.size(); i++) {
                        if (!is_shop_moved) {
                            if (r.get(0) == 35) {
                                Log.i("chooseTowerMap","shop on #1 -> switch with #"+(i+1));
                                r.set(0,r.get(i));
                                r.set(i,35);
                            } else {
                                Log.i("chooseTowerMap","shop on #2 -> switch with #"+(i+1));
                                r.set(1,r.get(i));
                                r.set(i,35);
                            }
                            is_shop_moved = true;
                        }

                    }
                }

            }

            // 36 is appended after every bonus has run, so it always ends at index 6, the root at
            // floor "7", and no bonus can touch it.
            r.add(36);

            // Serialises with a trailing pipe, for example "5|6|35|7|5|6|36|". createGraph rereads
            // the key into the field on its next call, so that call takes the parsing branch.
            for(int s : r) {
                levels.append(s).append("|");
            }
            Log.i("chooseTowerMap",levels.toString());
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // String.split drops trailing empty strings, so the trailing pipe adds no entry.
            // "5|6|35|7|5|6|36|" yields seven strings.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        // Nodes run from index 6 at the root down to index 0 at the bottom, so the list is read
        // back to front as the chain descends.
        Node n1 = new Node(getNodeLevel(new Level(r.get(6), "7", oldicon, false)));
        Node n2 = new Node(getNodeLevel(new Level(r.get(5), "6", oldicon, false)));

        Node n3 = new Node(getNodeLevel(new Level(r.get(4), "5", oldicon, false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(3), "4", oldicon, false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(2), "3", oldicon, false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(1), "2", oldicon, false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(0), "1", oldicon, false)));


        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4, n5);
        g.addEdge(n5, n6);
        g.addEdge(n6, n7);



        return g;
    }

    /**
     * Fixed six-node chain wired like chooseSecretDefaultMap. Its types from floor "6" down are
     * 21, 6, 20, 6, 20, 6, so it has 6 where that map has 7 at floor "5" and 5 at floor "1".
     */
    public Graph chooseSecretEliteMap(Graph g) {
        Node n2 = new Node(getNodeLevel(new Level(21, "6",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(6, "5",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(20, "4",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(20, "2",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(6, "1",oldicon,false)));


        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4, n5);
        g.addEdge(n5, n6);
        g.addEdge(n6,n7);


        return g;
    }

    /**
     * Fixed seven-node chain with types 7, 6, 5, 32, 6, 5, 5 from floor "7" down to "1".
     * createGraph uses it when void_mode is 1 and player_world contains "void" but not "void4".
     */
    public Graph chooseVoidModeMap(Graph g) {
        Node n1 = new Node(getNodeLevel(new Level(7, "7",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(6, "6",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(5, "5",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(32, "4",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(5, "2",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4, n5);
        g.addEdge(n5, n6);
        g.addEdge(n6, n7);


        return g;
    }

    /**
     * Fixed 22-node map. Root a at floor "10" feeds one floor-9 node. That node splits into three
     * strands through floors 8, 7 and 6, which merge at n12 on floor 5. It splits again into three
     * strands through floors 4, 3 and 2, which merge at n22 on floor 1. The strand types are
     * fixed, so nothing is saved and no duplicate check runs.
     */
    public Graph chooseVoidMap(Graph g) {
        Node a = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(3, "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(2, "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(5, "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(6, "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(5, "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(5, "7",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(5, "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(6, "6",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(3, "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(2, "5",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(3, "4",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(6, "4",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(5, "4",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(5, "3",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(3, "3",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(5, "2",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(3, "2",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        g.addEdge(a, n2);
        g.addEdge(n2, n3);
        g.addEdge(n2, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n7, n10);
        g.addEdge(n8, n11);
        g.addEdge(n9, n12);
        g.addEdge(n10, n12);
        g.addEdge(n11, n12);
        g.addEdge(n12, n13);
        g.addEdge(n12, n14);
        g.addEdge(n12, n15);
        g.addEdge(n13, n16);
        g.addEdge(n14, n17);
        g.addEdge(n15, n18);
        g.addEdge(n16, n19);
        g.addEdge(n17, n20);
        g.addEdge(n18, n21);
        g.addEdge(n19, n22);
        g.addEdge(n20, n22);
        g.addEdge(n21, n22);

        return g;
    }

    /**
     * Five-node chain: type 7 at floor "5", the shuffled pool 3, 6, 6 on floors "4" to "2", and
     * type 2 at floor "1". Only three orders are possible, for example "6|3|6|". It serves both
     * "void4" worlds outside void mode and the lostcathedral and infestedlair worlds.
     */
    public Graph chooseFinalMap(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(6);
            z.add(6);


            // Shuffling three items with two equal gives three distinct orders, each placing the
            // single 3 on one of floors 4, 3 or 2.
            Collections.shuffle(z);
            r.addAll(z);

            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // A saved list must hold at least three entries, or r.get(2) throws. Entries past the
            // third are ignored, so a longer list saved by another builder is accepted and only
            // its first three values are used.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "5",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "4",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "3",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "2",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(2, "1",oldicon,false)));


        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n4, n5);


        return g;
    }

    /**
     * Fixed 32-node map for endless mode. Root n1 at floor "10" fans out to five floor-9 nodes,
     * each continuing to one floor-8 node. n8, n9 and n10 merge into n13, leaving three floor-7
     * nodes that all meet at n15 on floor 6. n15 fans to three floor-5 nodes, with n17 alone
     * splitting into three floor-4 nodes. Five strands descend to floor 3, n25 to n27 merge into
     * n30 on floor 2, and all end at n32.
     */
    public Graph chooseDungeonMap(Graph g) {
        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(2, "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(30, "9",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(6, "9",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(5, "9",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(30, "9",oldicon,false)));

        Node n7 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(5, "8",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(30, "8",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(5, "8",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(5, "8",oldicon,false)));

        Node n12 = new Node(getNodeLevel(new Level(30, "7",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(6, "7",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(5, "7",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(2, "6",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(5, "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(5, "5",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(5, "5",oldicon,false)));

        Node n19 = new Node(getNodeLevel(new Level(2, "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(30, "4",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(6, "4",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(30, "4",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(5, "4",oldicon,false)));

        Node n24 = new Node(getNodeLevel(new Level(5, "3",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(2, "3",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(30, "3",oldicon,false)));
        Node n27 = new Node(getNodeLevel(new Level(5, "3",oldicon,false)));
        Node n28 = new Node(getNodeLevel(new Level(2, "3",oldicon,false)));

        Node n29 = new Node(getNodeLevel(new Level(30, "2",oldicon,false)));
        Node n30 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));
        Node n31 = new Node(getNodeLevel(new Level(5, "2",oldicon,false)));

        Node n32 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n1, n4);
        g.addEdge(n1, n5);
        g.addEdge(n1, n6);

        g.addEdge(n2, n7);
        g.addEdge(n3, n8);
        g.addEdge(n4, n9);
        g.addEdge(n5, n10);
        g.addEdge(n6, n11);

        g.addEdge(n7, n12);
        g.addEdge(n8, n13);
        g.addEdge(n9, n13);
        g.addEdge(n10, n13);
        g.addEdge(n11, n14);

        g.addEdge(n12, n15);
        g.addEdge(n13, n15);
        g.addEdge(n14, n15);

        g.addEdge(n15, n16);
        g.addEdge(n15, n17);
        g.addEdge(n15, n18);

        g.addEdge(n16, n19);
        g.addEdge(n17, n20);
        g.addEdge(n17, n21);
        g.addEdge(n17, n22);
        g.addEdge(n18, n23);

        g.addEdge(n19, n24);
        g.addEdge(n20, n25);
        g.addEdge(n21, n26);
        g.addEdge(n22, n27);
        g.addEdge(n23, n28);

        g.addEdge(n24, n29);
        g.addEdge(n25, n30);
        g.addEdge(n26, n30);
        g.addEdge(n27, n30);
        g.addEdge(n28, n31);

        g.addEdge(n29, n32);
        g.addEdge(n30, n32);
        g.addEdge(n31, n32);


        return g;
    }

    /**
     * Same nodes, floors and edges as chooseDungeonMap, node for node. The only difference is that
     * every node of type 5 there has type 6 here; the 7, 2 and 30 positions are unchanged. The
     * bottom node n32 is therefore type 6.
     */
    public Graph chooseDungeonMapElite(Graph g) {
        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(2, "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(30, "9",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(6, "9",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(6, "9",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(30, "9",oldicon,false)));

        Node n7 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(30, "8",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(6, "8",oldicon,false)));

        Node n12 = new Node(getNodeLevel(new Level(30, "7",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(6, "7",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(6, "7",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(2, "6",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(6, "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(6, "5",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(6, "5",oldicon,false)));

        Node n19 = new Node(getNodeLevel(new Level(2, "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(30, "4",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(6, "4",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(30, "4",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(6, "4",oldicon,false)));

        Node n24 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(2, "3",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(30, "3",oldicon,false)));
        Node n27 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n28 = new Node(getNodeLevel(new Level(2, "3",oldicon,false)));

        Node n29 = new Node(getNodeLevel(new Level(30, "2",oldicon,false)));
        Node n30 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));
        Node n31 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));

        Node n32 = new Node(getNodeLevel(new Level(6, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n1, n4);
        g.addEdge(n1, n5);
        g.addEdge(n1, n6);

        g.addEdge(n2, n7);
        g.addEdge(n3, n8);
        g.addEdge(n4, n9);
        g.addEdge(n5, n10);
        g.addEdge(n6, n11);

        g.addEdge(n7, n12);
        g.addEdge(n8, n13);
        g.addEdge(n9, n13);
        g.addEdge(n10, n13);
        g.addEdge(n11, n14);

        g.addEdge(n12, n15);
        g.addEdge(n13, n15);
        g.addEdge(n14, n15);

        g.addEdge(n15, n16);
        g.addEdge(n15, n17);
        g.addEdge(n15, n18);

        g.addEdge(n16, n19);
        g.addEdge(n17, n20);
        g.addEdge(n17, n21);
        g.addEdge(n17, n22);
        g.addEdge(n18, n23);

        g.addEdge(n19, n24);
        g.addEdge(n20, n25);
        g.addEdge(n21, n26);
        g.addEdge(n22, n27);
        g.addEdge(n23, n28);

        g.addEdge(n24, n29);
        g.addEdge(n25, n30);
        g.addEdge(n26, n30);
        g.addEdge(n27, n30);
        g.addEdge(n28, n31);

        g.addEdge(n29, n32);
        g.addEdge(n30, n32);
        g.addEdge(n31, n32);


        return g;
    }

    /**
     * Shuffled 21-node map for forest worlds. The pool holds twenty entries: four 3, six 6, four 2
     * and six 5. They fill floors "9" to "2" beneath a fixed type-7 root at floor "10", and a
     * fixed type 5 sits at floor "1". Unlike every other builder here, each Level goes straight
     * into its Node without getNodeLevel.
     */
    public Graph chooseRandomMapForest(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z = new ArrayList<Integer>();
        // The pool is generated only when nothing is saved; otherwise the saved string decides
        // every type.
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);


            // Collections.shuffle uses a default random source, so each new adventure gets its own
            // order. After the commit below, that order stays fixed until the key is cleared.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // The saved list must hold at least twenty entries, since r.get(19) is read for floor
            // 2.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }

        // Shape: root to n1, which splits into three floor-8 nodes. n3 feeds both n5 and n6, so
        // three floor-7 nodes remain, narrowing to n8 and n9 on floor 6. Each of those splits into
        // two of the four floor-5 nodes, with n13 and n12 sharing n17 on floor 4. All four floor-4
        // nodes meet at n18, which splits to n19 and n20 and rejoins at n21.
        Node a = new Node(new Level(7, "10",oldicon,false));

        Node n1 = new Node(new Level(r.get(0), "9",oldicon,false));
        Node n2 = new Node(new Level(r.get(1), "8",oldicon,false));
        Node n3 = new Node(new Level(r.get(2), "8",oldicon,false));
        Node n4 = new Node(new Level(r.get(3), "8",oldicon,false));
        Node n5 = new Node(new Level(r.get(4), "7",oldicon,false));
        Node n6 = new Node(new Level(r.get(5), "7",oldicon,false));
        //7
        Node n7 = new Node(new Level(r.get(6), "7",oldicon,false));
        Node n8 = new Node(new Level(r.get(7), "6",oldicon,false));
        Node n9 = new Node(new Level(r.get(8), "6",oldicon,false));
        Node n10 = new Node(new Level(r.get(9), "5",oldicon,false));
        Node n11 = new Node(new Level(r.get(10), "5",oldicon,false));
        Node n12 = new Node(new Level(r.get(11), "5",oldicon,false));
        //5
        Node n13 = new Node(new Level(r.get(12), "5",oldicon,false));
        Node n14 = new Node(new Level(r.get(13), "4",oldicon,false));
        Node n15 = new Node(new Level(r.get(14), "4",oldicon,false));
        Node n16 = new Node(new Level(r.get(15), "4",oldicon,false));
        Node n17 = new Node(new Level(r.get(16), "4",oldicon,false));
        Node n18 = new Node(new Level(r.get(17), "3",oldicon,false));

        Node n19 = new Node(new Level(r.get(18), "2",oldicon,false));
        Node n20 = new Node(new Level(r.get(19), "2",oldicon,false));
        Node n21 = new Node(new Level(5, "1",oldicon,false));


        g.addEdge(a, n1);
        g.addEdge(n1, n4);
        g.addEdge(n1, n3);
        g.addEdge(n1, n2);
        g.addEdge(n2, n5);
        g.addEdge(n3, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n7, n9);
        g.addEdge(n8, n10);
        g.addEdge(n8, n11);
        g.addEdge(n9, n12);
        g.addEdge(n9, n13);
        g.addEdge(n10, n14);
        g.addEdge(n11, n15);
        g.addEdge(n12, n16);
        g.addEdge(n12, n17);
        g.addEdge(n13, n17);
        g.addEdge(n14, n18);
        g.addEdge(n15, n18);
        g.addEdge(n16, n18);
        g.addEdge(n17, n18);
        g.addEdge(n18, n19);
        g.addEdge(n18, n20);
        g.addEdge(n19, n21);
        g.addEdge(n20, n21);


        // Runs after all edges exist, because pass one walks the edges and pass two looks at
        // neighbours. It rewrites node data in place, so the returned g is the same object with
        // some types moved.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Same pool, floors and edge list as chooseRandomMapForest. Each Level is wrapped in
     * getNodeLevel, and CheckDuplicatesOnMap is not called, so two equal shuffled types can end up
     * joined by an edge.
     */
    public Graph chooseRandomMapForest_old(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);


            // The shuffle decides every type on floors 9 to 2. The same string format is used, so
            // a list saved here reads back identically in chooseRandomMapForest.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least twenty saved entries, like the newer forest builder.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }



        Node a = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n1 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        //7
        Node n7 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(7), "6",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(8), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(9), "5",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(10), "5",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(11), "5",oldicon,false)));
        //5
        Node n13 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(13), "4",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(14), "4",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(15), "4",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(16), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(17), "3",oldicon,false)));

        Node n19 = new Node(getNodeLevel(new Level(r.get(18), "2",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(19), "2",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        g.addEdge(a, n1);
        g.addEdge(n1, n4);
        g.addEdge(n1, n3);
        g.addEdge(n1, n2);
        g.addEdge(n2, n5);
        g.addEdge(n3, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n7, n9);
        g.addEdge(n8, n10);
        g.addEdge(n8, n11);
        g.addEdge(n9, n12);
        g.addEdge(n9, n13);
        g.addEdge(n10, n14);
        g.addEdge(n11, n15);
        g.addEdge(n12, n16);
        g.addEdge(n12, n17);
        g.addEdge(n13, n17);
        g.addEdge(n14, n18);
        g.addEdge(n15, n18);
        g.addEdge(n16, n18);
        g.addEdge(n17, n18);
        g.addEdge(n18, n19);
        g.addEdge(n18, n20);
        g.addEdge(n19, n21);
        g.addEdge(n20, n21);



        return g;
    }


    /**
     * Shuffled 23-node map for swamp worlds, using the same twenty-entry pool as the forest. Root
     * a at floor "10" feeds n1, which splits into three floor-8 nodes, each with one floor-7 node
     * below. All three meet at n8 on floor 6, which splits into three strands running straight
     * down floors 5, 4, 3 and 2. Each strand ends in its own fixed type-5 node at floor "1", so
     * this map has three bottom nodes.
     */
    public Graph chooseRandomMapSwamp(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);



            // One shuffle orders all twenty pool entries, consumed in order from n1 downward.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least twenty saved entries; r.get(19) feeds n20 at floor 2.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }



        // Every node below is wrapped in getNodeLevel. The root type 7 and the three floor-1 types
        // 5 are fixed, not drawn from the pool.
        Node a = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n1 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        //7
        Node n7 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(7), "6",oldicon,false)));

        Node n9 = new Node(getNodeLevel(new Level(r.get(8), "5",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(9), "5",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(10), "5",oldicon,false)));
        //4
        Node n12 = new Node(getNodeLevel(new Level(r.get(11), "4",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(12), "4",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(13), "4",oldicon,false)));

        //3
        Node n15 = new Node(getNodeLevel(new Level(r.get(14), "3",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(15), "3",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(16), "3",oldicon,false)));

        //2
        Node n18 = new Node(getNodeLevel(new Level(r.get(17), "2",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(18), "2",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(19), "2",oldicon,false)));

        //1
        Node n21 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(a, n1);
        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n1, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n8);
        g.addEdge(n7, n8);
        g.addEdge(n8, n9);
        g.addEdge(n8, n10);
        g.addEdge(n8, n11);
        //5
        g.addEdge(n9, n12);
        g.addEdge(n10, n13);
        g.addEdge(n11, n14);
        //4
        g.addEdge(n12, n15);
        g.addEdge(n13, n16);
        g.addEdge(n14, n17);
        //3
        g.addEdge(n15, n18);
        g.addEdge(n16, n19);
        g.addEdge(n17, n20);
        //2
        g.addEdge(n18, n21);
        g.addEdge(n19, n22);
        g.addEdge(n20, n23);



        // In this shape each strand below n8 is a plain chain. An edge that joins two clashing
        // types there resets the upper node to 5, and the displaced type can only land on a type-5
        // node that has no neighbour of type 2 or 3.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 38-node map for water worlds. The pool holds 34 entries: seven 3, nine 6, seven 2
     * and eleven 5. Beneath the type-7 root, n2 splits into three floor-8 nodes. Each leads to one
     * floor-7 node, and each floor-7 node splits into two floor-6 nodes, giving six strands
     * through floors 6, 5, 4 and 3. The strands pair up into n33, n34 and n35 on floor 2, and each
     * of these ends in its own fixed type-5 node on floor 1.
     */
    public Graph chooseRandomMapWater(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);

            z.add(3);
            z.add(3);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);



            // All 34 entries are shuffled together, so the water map has more 3 and 2 entries
            // spread across its six strands than the twenty-entry maps.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 34 saved entries; r.get(33) feeds n35.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }



        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "6",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "6",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "6",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "5",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "5",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "5",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "5",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "4",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "4",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "4",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(r.get(22), "4",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(r.get(23), "4",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(r.get(24), "4",oldicon,false)));
        Node n27 = new Node(getNodeLevel(new Level(r.get(25), "3",oldicon,false)));
        Node n28 = new Node(getNodeLevel(new Level(r.get(26), "3",oldicon,false)));
        Node n29 = new Node(getNodeLevel(new Level(r.get(27), "3",oldicon,false)));
        Node n30 = new Node(getNodeLevel(new Level(r.get(28), "3",oldicon,false)));
        Node n31 = new Node(getNodeLevel(new Level(r.get(29), "3",oldicon,false)));
        Node n32 = new Node(getNodeLevel(new Level(r.get(30), "3",oldicon,false)));
        Node n33 = new Node(getNodeLevel(new Level(r.get(31), "2",oldicon,false)));
        Node n34 = new Node(getNodeLevel(new Level(r.get(32), "2",oldicon,false)));
        Node n35 = new Node(getNodeLevel(new Level(r.get(33), "2",oldicon,false)));
        Node n36 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));
        Node n37 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));
        Node n38 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n2, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n6, n10);
        g.addEdge(n7, n11);
        g.addEdge(n7, n12);
        g.addEdge(n8, n13);
        g.addEdge(n8, n14);
        g.addEdge(n9, n15);
        g.addEdge(n10, n16);
        g.addEdge(n11, n17);
        g.addEdge(n12, n18);
        g.addEdge(n13, n19);
        g.addEdge(n14, n20);
        g.addEdge(n15, n21);
        g.addEdge(n16, n22);
        g.addEdge(n17, n23);
        g.addEdge(n18, n24);
        g.addEdge(n19, n25);
        g.addEdge(n20, n26);
        g.addEdge(n21, n27);
        g.addEdge(n22, n28);
        g.addEdge(n23, n29);
        g.addEdge(n24, n30);
        g.addEdge(n25, n31);
        g.addEdge(n26, n32);
        g.addEdge(n27, n33);
        g.addEdge(n28, n33);
        g.addEdge(n29, n34);
        g.addEdge(n30, n34);
        g.addEdge(n31, n35);
        g.addEdge(n32, n35);
        g.addEdge(n33, n36);
        g.addEdge(n34, n37);
        g.addEdge(n35, n38);



        // With six parallel strands of four nodes each, most displaced types have many eligible
        // type-5 nodes to choose from. Pass two still takes the first eligible node in
        // g.getNodes() order.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 24-node map for desert worlds. The pool holds 22 entries: four 3, seven 6, four 2
     * and seven 5. The root fans out to two floor-9 nodes, each with one floor-8 node, and both
     * meet at the single floor-7 node n6. n6 splits into three floor-6 nodes and then five strands
     * through floors 5 and 4. These narrow to n20 and n21 on floor 3; n21 feeds both floor-2 nodes
     * and n20 feeds only n22, and both floor-2 nodes end at n24.
     */
    public Graph chooseRandomMapDesert(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);


            // Shuffles all 22 entries. n6 alone holds floor 7, so whatever type lands on r[4] sits
            // between every path's upper and lower halves.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 22 saved entries; r.get(21) feeds n23.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "9",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "6",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "6",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "5",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "5",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "5",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "4",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "4",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "4",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "3",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "3",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "2",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "2",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n2, n4);
        g.addEdge(n3, n5);
        g.addEdge(n4, n6);
        g.addEdge(n5, n6);
        g.addEdge(n6, n7);
        g.addEdge(n6, n8);
        g.addEdge(n6, n9);
        g.addEdge(n7, n10);
        g.addEdge(n7, n11);
        g.addEdge(n8, n12);
        g.addEdge(n9, n13);
        g.addEdge(n9, n14);
        g.addEdge(n10, n15);
        g.addEdge(n11, n16);
        g.addEdge(n12, n17);
        g.addEdge(n13, n18);
        g.addEdge(n14, n19);
        g.addEdge(n15, n20);
        g.addEdge(n16, n20);
        g.addEdge(n17, n21);
        g.addEdge(n18, n21);
        g.addEdge(n19, n21);
        g.addEdge(n20, n22);
        g.addEdge(n21, n22);
        g.addEdge(n21, n23);
        g.addEdge(n22, n24);
        g.addEdge(n23, n24);


        // n6, n20 and n21 are merge points, so an edge into them from several parents is checked
        // once per parent. The first clashing parent in edge order is the one reset.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 22-node map for mountain-pass worlds. The pool holds 21 entries: four 3, six 6,
     * four 2 and seven 5. Root a fans to three floor-9 nodes; n2 and n3 share n6, and n1 feeds n4
     * and n5. Floor 8 narrows to n7 and n8, then widens to four floor-6 nodes, with n11 fed by
     * both. n9 continues to n13 and the other three feed n14 on floor 5. Each floor-5 node splits
     * in two, all four floor-4 nodes meet at n19, and two floor-2 nodes end at n22.
     */
    public Graph chooseRandomMapMountainpass(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);


            // All 21 entries are shuffled together, filling floors 9 to 2 in creation order from
            // n1 to n21.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 21 saved entries; r.get(20) feeds n21.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node a = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n1 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(r.get(1), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(2), "9",oldicon,false)));


        Node n4 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(4), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(5), "8",oldicon,false)));

        Node n7 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(7), "7",oldicon,false)));

        Node n9 = new Node(getNodeLevel(new Level(r.get(8), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(11), "6",oldicon,false)));

        Node n13 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));


        Node n15 = new Node(getNodeLevel(new Level(r.get(14), "4",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(15), "4",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(16), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(17), "4",oldicon,false)));

        Node n19 = new Node(getNodeLevel(new Level(r.get(18), "3",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(19), "2",oldicon,false)));

        Node n21 = new Node(getNodeLevel(new Level(r.get(20), "2",oldicon,false)));

        Node n22 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        // -> n1,2,3
        g.addEdge(a, n1);
        g.addEdge(a, n2);
        g.addEdge(a, n3);
        //9
        g.addEdge(n1, n4);
        g.addEdge(n1, n5);

        g.addEdge(n2, n6);

        g.addEdge(n3, n6);
        //8
        g.addEdge(n4, n7);
        g.addEdge(n5, n7);

        g.addEdge(n6, n7);
        g.addEdge(n6, n8);

        //7
        g.addEdge(n7, n9);
        g.addEdge(n7, n10);
        g.addEdge(n7, n11);

        g.addEdge(n8, n11);
        g.addEdge(n8, n12);

        //6
        g.addEdge(n9, n13);

        g.addEdge(n10, n14);

        g.addEdge(n11, n14);

        g.addEdge(n12, n14);


        //5
        g.addEdge(n13, n15);
        g.addEdge(n13, n16);

        g.addEdge(n14, n17);
        g.addEdge(n14, n18);


        //4
        g.addEdge(n15, n19);

        g.addEdge(n16, n19);

        g.addEdge(n17, n19);

        g.addEdge(n18, n19);

        //3
        g.addEdge(n19, n20);
        g.addEdge(n19, n21);

        //2
        g.addEdge(n20, n22);
        g.addEdge(n21, n22);



        // n19 on floor 3 has four parents and two children, so a clash involving it is seen up to
        // six times. Once a parent is reset to 5, that parent's edges are skipped.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 26-node map for dragon-land worlds. The pool holds 24 entries: five 3, seven 6,
     * four 2 and eight 5. The root splits to two floor-9 nodes and then three floor-8 nodes, and
     * n6 splits again into n9 and n10 for four floor-7 nodes. Floor 7 crosses heavily into floor
     * 6; n8 alone feeds n11, n12 and n13. n11 and n14 share n18 on floor 5. Two floor-4 nodes feed
     * three floor-3 nodes, then two floor-2 nodes, which end at n26.
     */
    public Graph chooseRandomMapDragonland(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(2);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);


            // One shuffle orders all 24 entries, consumed from n2 to n25.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 24 saved entries; r.get(23) feeds n25.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "9",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "8",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "7",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "7",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "6",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "6",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "5",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "5",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "4",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "3",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "3",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "3",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(r.get(22), "2",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(r.get(23), "2",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));


        // The edges are not added strictly floor by floor: n7's edge to n14 comes before its edge
        // to n11, and n8's edge to n13 comes after n9's. CheckDuplicatesOnMap's first pass follows
        // exactly this order.
        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n2, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n6, n10);
        g.addEdge(n7, n14);
        g.addEdge(n7, n11);
        g.addEdge(n8, n11);
        g.addEdge(n8, n12);
        g.addEdge(n9, n13);
        g.addEdge(n8, n13);
        g.addEdge(n10, n13);
        g.addEdge(n11, n18);
        g.addEdge(n14, n18);
        g.addEdge(n11, n15);
        g.addEdge(n12, n16);
        g.addEdge(n13, n17);
        g.addEdge(n18, n19);
        g.addEdge(n15, n19);
        g.addEdge(n16, n20);
        g.addEdge(n17, n20);
        g.addEdge(n19, n21);
        g.addEdge(n19, n22);
        g.addEdge(n20, n22);
        g.addEdge(n20, n23);
        g.addEdge(n21, n24);
        g.addEdge(n22, n24);
        g.addEdge(n22, n25);
        g.addEdge(n23, n25);
        g.addEdge(n24, n26);
        g.addEdge(n25, n26);




        // Here several floor-6 nodes have two parents each. A clash between a floor-7 node and a
        // shared child can reset either parent, depending on which edge comes first in the list.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shortcut that passes this activity's oldicon to the static overload, so replacement Levels
     * carry the same icon flag as the rest of the map.
     */
    private void CheckDuplicatesOnMap(Graph g){
        CheckDuplicatesOnMap(g, oldicon);
    }

    /**
     * Shared with ShowMapActivity, so the map viewer shows the map being played.
     * Two passes. Pass one walks g.edges in insertion order. The upper node of an edge is reset to
     * type 5, and its old type recorded, when its type is not 5 or 6 and either matches the lower
     * node's type or the pair is 2 and 3 in either order. Pass two puts each recorded type back on
     * the first eligible type-5 node in g.nodes order. A type keeps its total count only if an
     * eligible node exists; otherwise that entry is dropped.
     */
    static void CheckDuplicatesOnMap(Graph g, boolean oldicon){

        // The edge list is only read. Pass one changes node data, never edges, so indexes stay
        // valid through the loop.
        ArrayList<Edge> edges = g.getEdges();

        // Records each displaced type in the order its edge was met, keeping duplicates. Two
        // separate 3-to-3 clashes give [3,3], and each entry gets its own placement attempt.
        ArrayList<Integer> levelChanged = new ArrayList<Integer>();
        for (int i = 0; i < edges.size(); i++) {
            Node fromNode = edges.get(i).getSource();
            Node toNode = edges.get(i).getDestination();
            Level fromNodeLevel = (Level)fromNode.getData();
            Level toNodeLevel = (Level)toNode.getData();

            // Sources of type 5 or 6 are left alone. A node reset to 5 earlier in this pass is
            // skipped too, so each node is displaced at most once. Example: a type-3 node with
            // children of types 3 and 2 is reset and records 3 on the first edge; the second edge
            // then sees a source of type 5.
            if (fromNodeLevel.getType() == 5 || fromNodeLevel.getType() == 6) {

            } else if (fromNodeLevel.getType() == toNodeLevel.getType() ||
                    (fromNodeLevel.getType() == 2 && toNodeLevel.getType() == 3) ||
                    (fromNodeLevel.getType() == 3 && toNodeLevel.getType() == 2)) {
                Log.i("CheckDuplicatesOnMap","Something has to change: "+(toNodeLevel.getType())+"/"+fromNodeLevel.getType()+" Floor: "+((Level)fromNode.getData()).getFloor());
                // Only the upper node's type is recorded and replaced. The lower node keeps its
                // type, so for a 3 above a 3 one 3 stays in place and the other enters the list.
                // The destination may itself be a 5 or 6 turned from nothing, since only the
                // source type is tested against 5 and 6.
                levelChanged.add(fromNodeLevel.getType());


                // The replacement keeps the old floor but is a new Level built without
                // getNodeLevel. A later edge from this node therefore sees type 5 and is skipped.
                fromNode.setData(new Level(5, fromNodeLevel.getFloor(), oldicon, false));

            }


        }

        Log.i("CheckDuplicatesOnMap","levelChanged:"+levelChanged.size());
        // For each recorded type the node list is scanned from the start, so earlier placements
        // count. A node that received a type is no longer 5 and cannot be chosen again, and
        // neighbour checks see types placed on earlier rounds. In the shuffled maps here only the
        // root is not of type 2, 3, 5 or 6, and it never matches a pool child, so every recorded
        // type is 2 or 3.
        for (int i = 0; i < levelChanged.size(); i++) {

           // Taken fresh on each outer round. The loop only sets node data and never adds or
           // removes nodes, so the size stays constant.
           List<Node> unmodifiableNodes = g.getNodes();

            for (int j = 0; j < unmodifiableNodes.size(); j++) {
                boolean canBeChanged = false;
                Node node = unmodifiableNodes.get(j);
                Level nodeLevel = (Level)unmodifiableNodes.get(j).getData();

                // A node is eligible only if its current type is 5, its floor string is neither
                // "1" nor "10", and it has no neighbour in either direction of type 2 or 3. The
                // strings are compared exactly, so "1" does not exclude "10" or the reverse.
                if (nodeLevel.getType() == 5) {
                    if (nodeLevel.getFloor().equals("1") || nodeLevel.getFloor().equals("10")) {
                        //keep it
                    } else {
                        // This neighbour test scans every edge for each candidate. Because
                        // recorded types are 2 or 3 in these maps, a placed type never lands
                        // beside another 2 or 3 at the moment it is placed.
                        if (hasLinkedNodesChestOrShop(node, g)) {
                            //keep it
                        } else {
                            Log.i("CheckDuplicatesOnMap","this node can be changed: "+((Level)unmodifiableNodes.get(j).getData()).getFloor());
                            // Example: with 3 recorded, a type-5 node on floor 7 next to a type-2
                            // node is skipped. The next type-5 node on floor 7, whose neighbours
                            // are 6 and 5, becomes 3 and the scan for that round stops.
                            unmodifiableNodes.get(j).setData(new Level(levelChanged.get(i), nodeLevel.getFloor(), oldicon, false));
                            canBeChanged = true;
                        }
                    }
                }


                // stop after the first replacement
                if (canBeChanged) j = (j + (unmodifiableNodes.size()*2));
            }


        }

    }


    /**
     * Shuffled 25-node map for lost-world worlds. The pool holds 27 entries: five 3, seven 6, five
     * 2 and ten 5. It is read at indices 0 to 7, 9, 10, 12 to 16 and 18 to 26. The root feeds n1
     * and n2 on floor 9, then three strands to floor 7. n7 splits between n9 and n10, which fan to
     * five floor-5 strands. These narrow to three floor-3 nodes and then the single floor-2 node
     * n24 above n25.
     */
    public Graph chooseRandomMapLostworld(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);


            // All 27 entries are shuffled, but only the 24 indices read below reach the map.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 27 saved entries; r.get(26) feeds n24.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node a = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n1 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(r.get(1), "9",oldicon,false)));

        Node n3 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(4), "8",oldicon,false)));

        Node n6 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(7), "7",oldicon,false)));

        //6
        Node n9 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));

        //5
        Node n11 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(14), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(15), "5",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(16), "5",oldicon,false)));

        //4
        Node n16 = new Node(getNodeLevel(new Level(r.get(18), "4",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(19), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(20), "4",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(21), "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(22), "4",oldicon,false)));

        //3
        Node n21 = new Node(getNodeLevel(new Level(r.get(23), "3",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(24), "3",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(25), "3",oldicon,false)));

        //2
        Node n24 = new Node(getNodeLevel(new Level(r.get(26), "2",oldicon,false)));

        //1
        Node n25 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        // -> n1,2
        g.addEdge(a, n1);
        g.addEdge(a, n2);
        //9
        g.addEdge(n1, n3);
        g.addEdge(n1, n4);

        g.addEdge(n2, n5);
        //8
        g.addEdge(n3, n6);

        g.addEdge(n4, n7);

        g.addEdge(n5, n8);

        //7
        g.addEdge(n6, n9);

        g.addEdge(n7, n9);
        g.addEdge(n7, n10);

        g.addEdge(n8, n10);
        //6
        g.addEdge(n9, n11);
        g.addEdge(n9, n12);
        g.addEdge(n9, n13);
        g.addEdge(n10, n14);


        g.addEdge(n10, n15);

        //5
        g.addEdge(n11, n16);


        g.addEdge(n12, n17);
        g.addEdge(n13, n18);
        g.addEdge(n14, n19);
        g.addEdge(n15, n20);
        //4
        g.addEdge(n16, n21);
        g.addEdge(n17, n21);
        g.addEdge(n18, n22);
        g.addEdge(n19, n22);
        g.addEdge(n20, n22);
        g.addEdge(n20, n23);
        //3
        g.addEdge(n21, n24);
        g.addEdge(n22, n24);
        g.addEdge(n23, n24);
        //2
        g.addEdge(n24, n25);



        // Every path passes through n24 on floor 2. If n24 holds 2 or 3, any floor-3 parent of
        // type 2 or 3 clashes with it and is reset to 5.
        CheckDuplicatesOnMap(g);
        return g;
    }




    /**
     * Shuffled 25-node map for runic-dungeon worlds. The pool holds 23 entries: four 3, six 6,
     * four 2 and nine 5. The root feeds two floor-9 nodes, then three floor-8 and four floor-7
     * nodes. These merge pairwise into n11 and n12 on floor 6, and n12 fans to three floor-5
     * nodes. Four floor-4 nodes cross into three floor-3 nodes, with n17 feeding n21 and n22. All
     * floor-3 nodes meet at n24 above n25.
     */
    public Graph chooseRandomMapRunicdungeon(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);


            // One shuffle orders all 23 entries, consumed from n2 to n24.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 23 saved entries; r.get(22) feeds n24.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "9",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "8",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "7",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "7",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "4",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "4",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "3",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "3",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "3",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(r.get(22), "2",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n1, n3);
        g.addEdge(n2, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n6, n10);
        g.addEdge(n7, n11);
        g.addEdge(n8, n11);
        g.addEdge(n9, n12);
        g.addEdge(n10, n12);
        g.addEdge(n11, n13);
        g.addEdge(n12, n14);
        g.addEdge(n12, n15);
        g.addEdge(n12, n16);
        g.addEdge(n13, n17);
        g.addEdge(n14, n17);
        g.addEdge(n14, n18);
        g.addEdge(n15, n19);
        g.addEdge(n16, n20);
        g.addEdge(n17, n22);
        g.addEdge(n18, n22);
        g.addEdge(n19, n22);
        g.addEdge(n19, n23);
        g.addEdge(n20, n23);
        // The edge from n17 to n21 is added after the other floor-4 edges, so during the duplicate
        // check it is met later than n17's edge to n22.
        g.addEdge(n17, n21);
        g.addEdge(n22, n24);
        g.addEdge(n23, n24);
        g.addEdge(n21, n24);
        g.addEdge(n24, n25);


        // n24 is the single floor-2 node under three parents, so a 2 or 3 drawn for n24 forces a
        // reset of any floor-3 parent holding 2 or 3.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 26-node map for volcano worlds. The pool holds 24 entries: five 3, seven 6, four 2
     * and eight 5. A single chain runs from the root through floors 9 and 8, then n3 fans to three
     * floor-7 nodes. n5 feeds all three floor-6 nodes, and each floor-6 node splits into two
     * floor-5 nodes. Six floor-4 nodes, some shared, pair into three floor-3 nodes, which all meet
     * at n25 above n26.
     */
    public Graph chooseRandomMapVolcano(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(2);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);


            // Shuffles all 24 entries. n2 and n3 take r[0] and r[1] on a straight chain, so a 2
            // over a 3 there is always a clash.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 24 saved entries; r.get(23) feeds n25.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "7",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "7",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "6",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "6",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "6",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "5",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "5",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "5",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "5",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "5",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "5",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "4",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "4",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "4",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "4",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "4",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "4",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "3",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "3",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(r.get(22), "3",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(r.get(23), "2",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n3, n5);
        g.addEdge(n3, n6);
        g.addEdge(n4, n7);
        g.addEdge(n5, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n9);
        g.addEdge(n5, n9);
        g.addEdge(n7, n10);
        g.addEdge(n7, n11);
        g.addEdge(n8, n12);
        g.addEdge(n8, n13);
        g.addEdge(n9, n14);
        g.addEdge(n9, n15);
        g.addEdge(n10, n16);
        g.addEdge(n11, n17);
        g.addEdge(n12, n17);
        g.addEdge(n12, n18);
        g.addEdge(n13, n19);
        g.addEdge(n14, n20);
        g.addEdge(n13, n20);
        g.addEdge(n15, n21);
        g.addEdge(n16, n22);
        g.addEdge(n17, n22);
        g.addEdge(n18, n23);
        g.addEdge(n19, n23);
        g.addEdge(n20, n24);
        g.addEdge(n21, n24);
        g.addEdge(n22, n25);
        g.addEdge(n23, n25);
        g.addEdge(n24, n25);
        g.addEdge(n25, n26);




        // With n2 and n3 on a plain chain under the root, a clash there resets n2. The displaced
        // type must then find an eligible type-5 node elsewhere or be dropped.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 32-node map for reign-of-dead worlds. The pool holds 30 entries: five 3, ten 6,
     * five 2 and ten 5. The root feeds n2, which splits into three floor-8 and then five floor-7
     * nodes. Each floor-7 node continues to one floor-6 node. n12, n13 and n14 share n18 on floor
     * 5, and n14 also feeds n19. Strands stay single through floor 4, cross into floor 3, then
     * meet at n31 above n32.
     */
    public Graph chooseRandomMapReignofdead(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(2);
            z.add(2);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);


            // All 30 entries are shuffled, the largest pool after the water map.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 30 saved entries; r.get(29) feeds n31.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }



        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "8",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "8",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "7",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "7",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "7",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "7",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "6",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "6",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "6",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "6",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "6",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "5",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "5",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "5",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "5",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "5",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "4",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "4",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "4",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(r.get(22), "4",oldicon,false)));
        Node n25 = new Node(getNodeLevel(new Level(r.get(23), "4",oldicon,false)));
        Node n26 = new Node(getNodeLevel(new Level(r.get(24), "3",oldicon,false)));
        Node n27 = new Node(getNodeLevel(new Level(r.get(25), "3",oldicon,false)));
        Node n28 = new Node(getNodeLevel(new Level(r.get(26), "3",oldicon,false)));
        Node n29 = new Node(getNodeLevel(new Level(r.get(27), "3",oldicon,false)));
        Node n30 = new Node(getNodeLevel(new Level(r.get(28), "3",oldicon,false)));
        Node n31 = new Node(getNodeLevel(new Level(r.get(29), "2",oldicon,false)));
        Node n32 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));

        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n2, n4);
        g.addEdge(n2, n5);
        g.addEdge(n3, n6);
        g.addEdge(n3, n7);
        g.addEdge(n4, n8);
        g.addEdge(n5, n9);
        g.addEdge(n5, n10);
        g.addEdge(n6, n11);
        g.addEdge(n7, n12);
        g.addEdge(n8, n13);
        g.addEdge(n9, n14);
        g.addEdge(n10, n15);
        g.addEdge(n11, n16);
        g.addEdge(n12, n17);
        g.addEdge(n12, n18);
        g.addEdge(n13, n18);
        g.addEdge(n14, n18);
        g.addEdge(n14, n19);
        g.addEdge(n15, n20);
        g.addEdge(n16, n21);
        g.addEdge(n17, n22);
        g.addEdge(n18, n23);
        g.addEdge(n19, n24);
        g.addEdge(n20, n25);
        g.addEdge(n21, n26);
        g.addEdge(n21, n27);
        g.addEdge(n22, n27);
        g.addEdge(n23, n28);
        g.addEdge(n24, n29);
        g.addEdge(n25, n30);
        g.addEdge(n25, n29);
        g.addEdge(n26, n31);
        g.addEdge(n27, n31);
        g.addEdge(n28, n31);
        g.addEdge(n29, n31);
        g.addEdge(n30, n31);
        g.addEdge(n31, n32);



        // Five floor-3 nodes all feed n31, so a 2 or 3 drawn for n31 can trigger up to five resets
        // in pass one. Each reset adds one entry for pass two to place.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Shuffled 24-node map for giant-land worlds. The pool holds 22 entries: four 3, six 6, four 2
     * and eight 5. A chain runs from the root through floors 9 and 8, then n3 fans to three
     * floor-7 nodes and these merge into n7 and n8. Four floor-5 nodes follow; n9 and n10 share
     * n13. Four floor-3 strands each have one floor-2 node, and all four end directly at n24.
     */
    public Graph chooseRandomMapGiantland(Graph g) {
        ArrayList<Integer> r = new ArrayList<Integer>();
        ArrayList<Integer> z;
        if (saved_world_map.equals("")) {
            StringBuilder levels = new StringBuilder();
            z = new ArrayList<Integer>();
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(3);
            z.add(6);

            z.add(6);
            z.add(6);
            z.add(6);
            z.add(6);

            z.add(6);
            z.add(2);
            z.add(2);
            z.add(2);

            z.add(2);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);
            z.add(5);
            z.add(5);
            z.add(5);

            z.add(5);


            // One shuffle orders all 22 entries, consumed from n2 to n23.
            Collections.shuffle(z);
            r.addAll(z);
            for(int s : r) {
                levels.append(s).append("|");
            }
            editor.putString("saved_world_map", levels.toString());
            editor.commit();
        } else {
            // Needs at least 22 saved entries; r.get(21) feeds n23.
            String[] split = saved_world_map.split("\\|");
            for (int i = 0; i < split.length; i++) {
                int curr = Integer.parseInt(split[i]);
                r.add(curr);
            }
        }


        Node n1 = new Node(getNodeLevel(new Level(7, "10",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(r.get(0), "9",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(r.get(1), "8",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(r.get(2), "7",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(r.get(3), "7",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(r.get(4), "7",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(r.get(5), "6",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(r.get(6), "6",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(r.get(7), "5",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(r.get(8), "5",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(r.get(9), "5",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(r.get(10), "5",oldicon,false)));
        Node n13 = new Node(getNodeLevel(new Level(r.get(11), "4",oldicon,false)));
        Node n14 = new Node(getNodeLevel(new Level(r.get(12), "4",oldicon,false)));
        Node n15 = new Node(getNodeLevel(new Level(r.get(13), "4",oldicon,false)));
        Node n16 = new Node(getNodeLevel(new Level(r.get(14), "3",oldicon,false)));
        Node n17 = new Node(getNodeLevel(new Level(r.get(15), "3",oldicon,false)));
        Node n18 = new Node(getNodeLevel(new Level(r.get(16), "3",oldicon,false)));
        Node n19 = new Node(getNodeLevel(new Level(r.get(17), "3",oldicon,false)));
        Node n20 = new Node(getNodeLevel(new Level(r.get(18), "2",oldicon,false)));
        Node n21 = new Node(getNodeLevel(new Level(r.get(19), "2",oldicon,false)));
        Node n22 = new Node(getNodeLevel(new Level(r.get(20), "2",oldicon,false)));
        Node n23 = new Node(getNodeLevel(new Level(r.get(21), "2",oldicon,false)));
        Node n24 = new Node(getNodeLevel(new Level(5, "1",oldicon,false)));




        g.addEdge(n1, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n3, n6);
        g.addEdge(n3, n5);
        g.addEdge(n4, n7);
        g.addEdge(n5, n8);
        g.addEdge(n6, n7);
        g.addEdge(n6, n8);
        g.addEdge(n7, n9);
        g.addEdge(n8, n12);
        g.addEdge(n8, n11);
        g.addEdge(n7, n10);
        g.addEdge(n9, n13);
        g.addEdge(n12, n15);
        g.addEdge(n11, n14);
        g.addEdge(n10, n13);
        g.addEdge(n13, n16);
        g.addEdge(n15, n19);
        g.addEdge(n14, n18);
        g.addEdge(n14, n17);
        g.addEdge(n16, n20);
        g.addEdge(n19, n23);
        g.addEdge(n18, n22);
        g.addEdge(n17, n21);
        g.addEdge(n20, n24);
        g.addEdge(n23, n24);
        g.addEdge(n21, n24);
        g.addEdge(n22, n24);



        // Edges here are not added in node order, for example n8's edges come before n7's second
        // one. CheckDuplicatesOnMap walks them in this added order, not by floor.
        CheckDuplicatesOnMap(g);
        return g;
    }

    /**
     * Fixed four-node chain with types 7, 5, 30, 2 from floor "4" down to "1". The root is the
     * only Level in this class built with true as its last argument. createGraph uses this map in
     * endless mode when dungeon_world contains "tournamentfinal".
     */
    public Graph chooseRandomMapTournamentFinal(Graph g) {
        Node a = new Node(getNodeLevel(new Level(7, "4",oldicon,true)));

        Node n2 = new Node(getNodeLevel(new Level(5, "3",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(30, "2",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(2, "1",oldicon,false)));


        g.addEdge(a, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);


        return g;
    }

    /**
     * Fixed four-node chain with types 7, 6, 32, 6 from floor "4" down to "1". It is used when
     * void_mode is 1 and player_world contains "void4".
     */
    public Graph chooseFinalVoidMap(Graph g) {

        Node a = new Node(getNodeLevel(new Level(7, "4",oldicon,false)));

        Node n2 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(32, "2",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(6, "1",oldicon,false)));


        g.addEdge(a, n2);
        g.addEdge(n2, n3);
        g.addEdge(n3, n4);


        return g;
    }


    /**
     * Fixed five-node chain with types 22, 7, 6, 6, 6 from floor "5" down to "1". createGraph
     * picks it when player_secret_halloween is 2 and neither earlier secret flag is.
     */
    public Graph chooseSecretHalloweenMap(Graph g) {

        Node n1 = new Node(getNodeLevel(new Level(22, "5",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(7, "4",oldicon,false)));

        Node n3 = new Node(getNodeLevel(new Level(6, "3",oldicon,false)));


        Node n4 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));

        Node n5 = new Node(getNodeLevel(new Level(6, "1",oldicon,false)));



        g.addEdge(n1, n2);


        g.addEdge(n2, n3);


        g.addEdge(n3, n4);


        g.addEdge(n4, n5);


        return g;
    }

    /**
     * Fixed 11-node map. The type-21 root at floor "8" leads to n3, which splits into two
     * branches. The left branch runs n4 and n5 of type 7 down to n6 of type 20 on floor 4. The
     * right branch starts with n7 of type 20 on floor 6, then n8 and n9 of type 7. Both join at
     * n10 on floor 3, and a type-7 chain ends at floor 1. Every node not named above has type 7.
     */
    public Graph chooseSecretKeyMap(Graph g) {
        Node n2 = new Node(getNodeLevel(new Level(21, "8",oldicon,false)));
        Node n3 = new Node(getNodeLevel(new Level(7, "7",oldicon,false)));
        Node n4 = new Node(getNodeLevel(new Level(7, "6",oldicon,false)));
        Node n5 = new Node(getNodeLevel(new Level(7, "5",oldicon,false)));
        Node n6 = new Node(getNodeLevel(new Level(20, "4",oldicon,false)));
        Node n7 = new Node(getNodeLevel(new Level(20, "6",oldicon,false)));
        Node n8 = new Node(getNodeLevel(new Level(7, "5",oldicon,false)));
        Node n9 = new Node(getNodeLevel(new Level(7, "4",oldicon,false)));
        Node n10 = new Node(getNodeLevel(new Level(7, "3",oldicon,false)));
        Node n11 = new Node(getNodeLevel(new Level(7, "2",oldicon,false)));
        Node n12 = new Node(getNodeLevel(new Level(7, "1",oldicon,false)));


        g.addEdge(n2, n3);
        g.addEdge(n3, n4);
        g.addEdge(n3, n7);
        g.addEdge(n4, n5);
        g.addEdge(n7, n8);
        g.addEdge(n5, n6);
        g.addEdge(n8, n9);
        g.addEdge(n6,n10);
        g.addEdge(n9,n10);
        g.addEdge(n10,n11);
        g.addEdge(n11,n12);


        return g;
    }

    /**
     * Fixed five-node chain with types 22, 7, 20, 6, 6 from floor "5" down to "1". createGraph
     * checks its flag first, so it overrides every other secret map.
     */
    public Graph chooseSecretMap(Graph g) {

        Node n1 = new Node(getNodeLevel(new Level(22, "5",oldicon,false)));
        Node n2 = new Node(getNodeLevel(new Level(7, "4",oldicon,false)));

        Node n3 = new Node(getNodeLevel(new Level(20, "3",oldicon,false)));


        Node n4 = new Node(getNodeLevel(new Level(6, "2",oldicon,false)));

        Node n5 = new Node(getNodeLevel(new Level(6, "1",oldicon,false)));



        g.addEdge(n1, n2);


        g.addEdge(n2, n3);


        g.addEdge(n3, n4);


        g.addEdge(n4, n5);


        return g;
    }


    /**
     * Builds a new Graph on each call and loads every setting before dispatching, so builders
     * always see current values. The builders mutate g in place, which is why their return values
     * are ignored. player_world is matched with contains, so branch order decides ties: a name
     * containing both "void" and "tower" takes the void branch. If nothing matches, the returned
     * graph has no nodes.
     */
    @Override
    public Graph createGraph() {

        Graph g = new Graph();

        // Opening the store and editor here is what prepares the builders. The generating branches
        // write through editor, and every builder reads saved_world_map.
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode",false);

        player_secret_active = sharedpreferences.getInt("player_secret_active", 0);
        player_secret_key_active = sharedpreferences.getInt("player_secret_key_active", 0);
        player_secret_halloween = sharedpreferences.getInt("player_secret_halloween",0);
        player_secret_mushroom_active = sharedpreferences.getInt("player_secret_mushroom_active", 0);
        player_secret_goblin_active = sharedpreferences.getInt("player_secret_goblin_active", 0);
        player_secret_pyramid_active = sharedpreferences.getInt("player_secret_pyramid_active", 0);
        player_secret_temple_active = sharedpreferences.getInt("player_secret_temple_active", 0);
        player_secret_steam_active = sharedpreferences.getInt("player_secret_steam_active", 0);
        player_secret_ice_active = sharedpreferences.getInt("player_secret_ice_active", 0);
        player_secret_mine_active = sharedpreferences.getInt("player_secret_mine_active", 0);
        player_secret_lava_active = sharedpreferences.getInt("player_secret_lava_active", 0);
        player_secret_cave_active = sharedpreferences.getInt("player_secret_cave_active", 0);
        player_secret_mausoleum_active = sharedpreferences.getInt("player_secret_mausoleum_active", 0);
        player_secret_sky_active = sharedpreferences.getInt("player_secret_sky_active", 0);
        player_secret_nest_active = sharedpreferences.getInt("player_secret_nest_active", 0);
        player_world = sharedpreferences.getString("player_world", "");
        // Reread on every call. A builder that generates a map writes the new string through
        // editor but not into this field, so it is the next createGraph call that picks it up.
        saved_world_map = sharedpreferences.getString("saved_world_map", "");
        void_mode = sharedpreferences.getInt("void_mode", 0);
        tower_mode = sharedpreferences.getInt("tower_mode", 0);
        difficulty_mode = sharedpreferences.getInt("difficulty_mode",0);
        // Defaults to true when the key has never been written.
        oldicon = sharedpreferences.getBoolean("enabled_oldicon",true);
        tower_bonus = sharedpreferences.getInt("tower_bonus",0);
        // Defaults to 1, so chooseTowerMap's second-tower rule does not apply unless the key holds
        // 2.
        totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);

        // In endless mode every field read above except the map string and oldicon is bypassed.
        if (!is_endless_mode) {
            if (player_secret_active == 2) {
                chooseSecretMap(g);
            } else if (player_secret_key_active == 2) {
                chooseSecretKeyMap(g);
            } else if (player_secret_halloween == 2){
                chooseSecretHalloweenMap(g);
            } else if (player_secret_mushroom_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_goblin_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_pyramid_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_temple_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_steam_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_ice_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_mine_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_lava_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_cave_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_mausoleum_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_sky_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_secret_nest_active == 2) {
                chooseSecretDefaultMap(g);
            } else if (player_world.contains("void")) {
                if (void_mode == 1) {
                    if (player_world.contains("void4")) {
                        chooseFinalVoidMap(g);
                    } else {
                        chooseVoidModeMap(g);
                    }
                } else {
                    if (player_world.contains("void4")) {
                        chooseFinalMap(g);
                    } else {
                        chooseVoidMap(g);
                    }
                }
            } else if (tower_mode == 1) {
                if (difficulty_mode == 0) {
                    chooseTowerEntranceMap(g);
                } else {
                    if (player_world.contains("tower")) {
                        chooseTowerGuardianMap(g);
                    } else {
                        chooseTowerMap(g);
                    }
                }
            } else {
                // These two world names are tested before the per-world names, so they get the
                // short final map even if they also contain one of those names.
                if (player_world.contains("lostcathedral") || player_world.contains("infestedlair")) {
                    chooseFinalMap(g);
                } else {

                    // The first matching substring wins, so a name containing both "forest" and
                    // "swamp" gets the forest map. A name matching none of these leaves g empty.
                    if (player_world.contains("forest")) {
                        chooseRandomMapForest(g);
                    } else if (player_world.contains("swamp")) {
                        chooseRandomMapSwamp(g);
                    } else if (player_world.contains("water")) {
                        chooseRandomMapWater(g);
                    } else if (player_world.contains("desert")) {
                        chooseRandomMapDesert(g);
                    } else if (player_world.contains("mountainpass")) {
                        chooseRandomMapMountainpass(g);
                    } else if (player_world.contains("lostworld")) {
                        chooseRandomMapLostworld(g);
                    } else if (player_world.contains("volcano")) {
                        chooseRandomMapVolcano(g);
                    } else if (player_world.contains("runicdungeon")) {
                        chooseRandomMapRunicdungeon(g);
                    } else if (player_world.contains("landofdragons")) {
                        chooseRandomMapDragonland(g);
                    } else if (player_world.contains("reignofdead")) {
                        chooseRandomMapReignofdead(g);
                    } else if (player_world.contains("landofgiants")) {
                        chooseRandomMapGiantland(g);
                    }
                }
            }
        } else {
            // Overwrites the player_world field with the dungeon_world value. Any later use of the
            // field in this instance sees the dungeon name.
            player_world = sharedpreferences.getString("dungeon_world", "");
            if (player_world.contains("tournamentfinal")) {
                chooseRandomMapTournamentFinal(g);
            } else {
                chooseDungeonMap(g);
            }
        }

        return g;
    }

    /**
     * Collects every node that shares an edge with theNode in either direction, in edge-list
     * order. Nodes are compared with ==, so only the very same Node object matches, not a node
     * with equal data. A pair joined by two edges appears twice, and the result is empty when no
     * edge touches theNode.
     */
    public List<Node> getLinkedNodes(Node theNode, Graph g) {

        List<Node> linkedNodes = new ArrayList<Node>();

        ArrayList<Edge> edges = g.getEdges();


        for (int i = 0; i < edges.size(); i++) {
            if (edges.get(i).getSource() == theNode) {
                linkedNodes.add(edges.get(i).getDestination());
            }
            if (edges.get(i).getDestination() == theNode) {
                linkedNodes.add(edges.get(i).getSource());
            }
        }

        return linkedNodes;
    }

    /**
     * Collects neighbours with the same loop as getLinkedNodes. It repeats that loop rather than
     * calling it, since getLinkedNodes is an instance method and this one is static for
     * CheckDuplicatesOnMap. It returns true at the first neighbour of type 2 or 3, and false
     * otherwise, including for a node with no edges.
     */
    public static boolean hasLinkedNodesChestOrShop(Node theNode, Graph g) {


        List<Node> linkedNodes = new ArrayList<Node>();

        ArrayList<Edge> edges = g.getEdges();


        for (int i = 0; i < edges.size(); i++) {
            if (edges.get(i).getSource() == theNode) {
                linkedNodes.add(edges.get(i).getDestination());
            }
            if (edges.get(i).getDestination() == theNode) {
                linkedNodes.add(edges.get(i).getSource());
            }
        }

        // Example: a floor-7 node with parent type 6 and children of types 5 and 3 returns true on
        // reaching the 3. With parent 6 and children 5 and 6 it returns false.
        for (int i = 0; i < linkedNodes.size(); i++) {
                Node currentNode = linkedNodes.get(i);
                Level currentLevel = (Level) currentNode.getData();
                if (currentLevel.getType() == 2 || currentLevel.getType() == 3) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Looks only at the edges g.getOutEdges returns for theNode and adds both ends of each. Every
     * such edge's source is theNode itself, so theNode's own type enters the check alongside its
     * children. Unlike hasLinkedNodesChestOrShop, incoming edges are not examined and the scan
     * never stops early.
     */
    public boolean hasNoShopOrChestClose(Node theNode, Graph g) {
        List<Edge> edges = g.getOutEdges(theNode);

        Log.i("CheckDuplicatesOnMap", "node:" + ((Level) theNode.getData()).getFloor() + " getOutEdges:" + edges.size());

        List<Node> linkedNodes = new ArrayList<Node>();

        for (int i = 0; i < edges.size(); i++) {
        // The null checks skip a missing end of an edge instead of adding null, which would make
        // getData fail in the loop below.
        if (edges.get(i).getDestination() != null) linkedNodes.add(edges.get(i).getDestination());
        if (edges.get(i).getSource() != null) linkedNodes.add(edges.get(i).getSource());
        }

        boolean hasShopOrChest = false;
        // The loop runs over the whole list even after a match; the flag only ever goes from false
        // to true.
        for(int j=0;j<linkedNodes.size();j++) {
            Node currentNode = linkedNodes.get(j);
            Level currentLevel = (Level)currentNode.getData();

            if (currentLevel.getType() == 2 || currentLevel.getType() == 3) {
                hasShopOrChest = true;
            }
        }

        // Returns the inverse of the flag. A node with no out edges has an empty list and returns
        // true.
        if (!hasShopOrChest) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * The tree layout gets its own configuration, built with the 400 by 200 gaps.
     */
    @Override
    public void setAlgorithm(GraphAdapter adapter) {
        BuchheimWalkerConfiguration.Builder builder = new BuchheimWalkerConfiguration.Builder();
        // Horizontal gap, in layout units, between neighbouring nodes on the same tree level.
        builder.setSiblingSeparation(400);
        // Vertical gap between successive tree levels. Since each edge drops the floor by one,
        // adjacent floors land on separate rows along every path.
        builder.setLevelSeparation(200);
        BuchheimWalkerConfiguration configuration = builder.build();

        // The adapter is handed a new algorithm object built from this configuration, so settings
        // changed after this call do not reach it.
        adapter.setAlgorithm(new BuchheimWalkerAlgorithm(configuration));
    }
}
