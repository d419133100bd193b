/*
 * Builds the node graph for the adventure map screen from saved game state. createGraph reads the
 * "save_adventure" preferences into fields, then picks one builder by a fixed priority: secret
 * flags, void worlds, tower mode, then world name, or in endless mode the dungeon or tournament
 * maps. That builder adds Level-backed nodes and edges to a new Graph, from a top node down to a
 * node labelled "1". The shuffling builders draw a pool of type codes once and store it in the
 * saved_world_map preference as a "|"-terminated list, so later calls rebuild the same map.
 * setAlgorithm picks a Buchheim–Walker tree layout, and three helpers test a node's neighbours for
 * types 2 and 3.
 */
package it.talnovio.heroesadventurecard.Algorithms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.talnovio.heroesadventurecard.Activities.MapActivity;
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

/**
 * Subclass of MapActivity that overrides createGraph and setAlgorithm. Every other public method
 * here either builds one map shape into the Graph it is given and returns that same object, or
 * inspects a built graph.
 */
public class ShowMapActivity extends MapActivity {

	/**
	 * Opened in createGraph on the same file as sharedpreferences and reused by every builder that
	 * stores a drawn map. The builders rely on createGraph having set this and the fields below
	 * before they run.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sharedpreferences;
	/**
	 * Name of the private preference file holding the adventure state read here; the builders
	 * write only the saved_world_map key back into it.
	 */
	public static final String mypreference = "save_adventure";


	/**
	 * Loaded from "is_endless_mode" with default false. When true, createGraph ignores the secret,
	 * void and tower settings and builds the dungeon or tournament map.
	 */
	boolean is_endless_mode;
	/**
	 * Loaded from "enabled_oldicon" with default true. It is passed unchanged as the third
	 * argument of every Level built here and to CheckDuplicatesOnMap.
	 */
	boolean oldicon;
	/**
	 * Secret flags, read as ints that default to 0. createGraph only acts on the value 2 and tests
	 * them in the order declared here, so when two flags are 2 the earlier one picks the map.
	 */
	int player_secret_active, player_secret_key_active,player_secret_halloween,player_secret_mushroom_active,player_secret_goblin_active,player_secret_pyramid_active,player_secret_temple_active,player_secret_steam_active;
	int player_secret_ice_active,player_secret_mine_active,player_secret_lava_active,player_secret_cave_active,player_secret_mausoleum_active,player_secret_nest_active,player_secret_sky_active;
	/**
	 * saved_world_map holds the drawn codes of the current map, each followed by "|", or is empty
	 * when none is stored. player_world is matched by substring against world keys in createGraph.
	 */
	String saved_world_map,player_world;
	/**
	 * All default to 0. void_mode 1 selects the short void chains, tower_mode 1 the tower branch,
	 * and difficulty_mode 0 inside that branch the entrance chain.
	 */
	int void_mode,tower_mode,difficulty_mode;
	/**
	 * tower_bonus lets chooseTowerMap rewrite a freshly drawn tower map for the values 8, 9, 10
	 * and 16. totalTowerFound defaults to 1, and only the value 2 changes that draw.
	 */
	int tower_bonus,totalTowerFound;
	/**
	 * Breaks up clashing types on neighbouring nodes in the randomly filled maps, with the same
	 * rule as the map being played (BuchheimWalkerActivity), so this view shows that map.
	 */
	private void CheckDuplicatesOnMap(
			Graph g) {

		// oldicon has to be loaded by createGraph first; before that the field still holds the
		// boolean default false.
		BuchheimWalkerActivity.CheckDuplicatesOnMap(g, oldicon);
	}

	/**
	 * Fixed 32-node map for endless mode with no random draw. The root fans out to five lanes that
	 * narrow to three at row "7" and meet at the single row-"6" node. They widen to three and then
	 * five, and merge row by row into the one node labelled "1".
	 */
	public Graph chooseDungeonMap(

			Graph g
	) {


		Node nextnode;

		// Nodes are created top row first. Edges run from the node above to the node below, so
		// levelNode1 is the only node that never appears as an edge destination.
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(2, "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "9", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "9", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "9", oldicon, false)));
		Node levelNode6 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "8", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "8", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "8", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "8", oldicon, false)));
		Node levelNode11 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(30, "7", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "7", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "7", oldicon, false)));
		Node levelNode14 = nextnode;

		// levelNode15 is alone in row "6", so every path from the root passes through it.
		nextnode = new Node(getNodeLevel(new Level(2, "6", oldicon, false)));
		Node levelNode15 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(5, "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "5", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "5", oldicon, false)));
		Node levelNode18 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(2, "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "4", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "4", oldicon, false)));
		Node levelNode23 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(5, "3", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "3", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "3", oldicon, false)));
		Node levelNode26 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "3", oldicon, false)));
		Node levelNode27 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "3", oldicon, false)));
		Node levelNode28 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(30, "2", oldicon, false)));
		Node levelNode29 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode30 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "2", oldicon, false)));
		Node levelNode31 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode32 = nextnode;

		// The root links to all five row-"9" nodes, and each of those has exactly one child in row
		// "8".
		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode1, levelNode4); //level -> level
		g.addEdge(levelNode1, levelNode5); //level -> level
		g.addEdge(levelNode1, levelNode6); //level -> level
		g.addEdge(levelNode2, levelNode7); //level -> level
		g.addEdge(levelNode3, levelNode8); //level -> level
		g.addEdge(levelNode4, levelNode9); //level -> level
		g.addEdge(levelNode5, levelNode10); //level -> level
		g.addEdge(levelNode6, levelNode11); //level -> level

		// Lanes 8, 9 and 10 merge into levelNode13, so rows "8", "7" and "6" are 5, 3 and 1 nodes
		// wide.
		g.addEdge(levelNode7, levelNode12);
		g.addEdge(levelNode8, levelNode13);
		g.addEdge(levelNode9, levelNode13);
		g.addEdge(levelNode10, levelNode13);
		g.addEdge(levelNode11, levelNode14);
		g.addEdge(levelNode12, levelNode15);
		g.addEdge(levelNode13, levelNode15);
		g.addEdge(levelNode14, levelNode15);
		g.addEdge(levelNode15, levelNode16);
		g.addEdge(levelNode15, levelNode17);
		g.addEdge(levelNode15, levelNode18);
		// levelNode17 is the only row-"5" node with three children; the two outer row-"5" nodes
		// continue as single lanes.
		g.addEdge(levelNode16, levelNode19);
		g.addEdge(levelNode17, levelNode20);
		g.addEdge(levelNode17, levelNode21);
		g.addEdge(levelNode17, levelNode22);
		g.addEdge(levelNode18, levelNode23);
		g.addEdge(levelNode19, levelNode24);
		g.addEdge(levelNode20, levelNode25);
		g.addEdge(levelNode21, levelNode26);
		g.addEdge(levelNode22, levelNode27);
		g.addEdge(levelNode23, levelNode28);
		// The five row-"3" nodes fold into three row-"2" nodes (the middle three share
		// levelNode30) and then into levelNode32, where every path ends.
		g.addEdge(levelNode24, levelNode29);
		g.addEdge(levelNode25, levelNode30);
		g.addEdge(levelNode26, levelNode30);
		g.addEdge(levelNode27, levelNode30);
		g.addEdge(levelNode28, levelNode31);
		g.addEdge(levelNode29, levelNode32);
		g.addEdge(levelNode30, levelNode32);
		g.addEdge(levelNode31, levelNode32);

		return g;
	}

	/**
	 * Uses the same 32 nodes and the same edge list as chooseDungeonMap. Every node given type 5
	 * there gets type 6 here, and all other types match node for node.
	 */
	public Graph chooseDungeonMapElite(

			Graph g
	) {


		Node nextnode;

		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(2, "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "9", oldicon, false)));
		Node levelNode3 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "9", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "9", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "9", oldicon, false)));
		Node levelNode6 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "8", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode11 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(30, "7", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "7", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "7", oldicon, false)));
		Node levelNode14 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(2, "6", oldicon, false)));
		Node levelNode15 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "5", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "5", oldicon, false)));
		Node levelNode18 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(2, "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "4", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "4", oldicon, false)));
		Node levelNode23 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "3", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "3", oldicon, false)));
		Node levelNode26 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode27 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "3", oldicon, false)));
		Node levelNode28 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(30, "2", oldicon, false)));
		Node levelNode29 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode30 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode31 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "1", oldicon, false)));
		Node levelNode32 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode1, levelNode4); //level -> level
		g.addEdge(levelNode1, levelNode5); //level -> level
		g.addEdge(levelNode1, levelNode6); //level -> level
		g.addEdge(levelNode2, levelNode7); //level -> level
		g.addEdge(levelNode3, levelNode8); //level -> level
		g.addEdge(levelNode4, levelNode9); //level -> level
		g.addEdge(levelNode5, levelNode10); //level -> level
		g.addEdge(levelNode6, levelNode11); //level -> level

		g.addEdge(levelNode7, levelNode12);
		g.addEdge(levelNode8, levelNode13);
		g.addEdge(levelNode9, levelNode13);
		g.addEdge(levelNode10, levelNode13);
		g.addEdge(levelNode11, levelNode14);

		g.addEdge(levelNode12, levelNode15);
		g.addEdge(levelNode13, levelNode15);
		g.addEdge(levelNode14, levelNode15);

		g.addEdge(levelNode15, levelNode16);
		g.addEdge(levelNode15, levelNode17);
		g.addEdge(levelNode15, levelNode18);

		g.addEdge(levelNode16, levelNode19);
		g.addEdge(levelNode17, levelNode20);
		g.addEdge(levelNode17, levelNode21);
		g.addEdge(levelNode17, levelNode22);
		g.addEdge(levelNode18, levelNode23);

		g.addEdge(levelNode19, levelNode24);
		g.addEdge(levelNode20, levelNode25);
		g.addEdge(levelNode21, levelNode26);
		g.addEdge(levelNode22, levelNode27);
		g.addEdge(levelNode23, levelNode28);
		g.addEdge(levelNode24, levelNode29);
		g.addEdge(levelNode25, levelNode30);
		g.addEdge(levelNode26, levelNode30);
		g.addEdge(levelNode27, levelNode30);
		g.addEdge(levelNode28, levelNode31);
		g.addEdge(levelNode29, levelNode32);
		g.addEdge(levelNode30, levelNode32);
		g.addEdge(levelNode31, levelNode32);

		return g;
	}

	/**
	 * Straight five-node chain. A type-7 node labelled "5" sits on top, rows "4" to "2" take three
	 * drawn values from the pool {3, 6, 6}, and a type-2 node labelled "1" is at the bottom.
	 * createGraph uses it for lostcathedral, infestedlair, and void4 when void_mode is not 1.
	 */
	public Graph chooseFinalMap(

			Graph g
	) {
		Node nextnode;
		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		// An empty saved_world_map means no map is stored yet, so the pool is shuffled and saved.
		// Any other value is parsed and reused, which keeps the node order fixed across repeated
		// calls and activity restarts.
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			possibleMap.add(3);
			possibleMap.add(6);
			possibleMap.add(6);

			// The two 6s are interchangeable, so the shuffle gives three distinct orders with
			// equal chance: the 3 lands in row "4", "3" or "2".
			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				// Each value is written with a trailing "|", so [6, 3, 6] becomes "6|3|6|". The
				// final separator does no harm, because String.split drops trailing empty strings.
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			// commit writes synchronously, so the drawn map is stored before the builder goes on.
			// Its boolean result is not checked.
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// split takes a regular expression, hence the escaped pipe; "6|3|6|" yields "6", "3"
			// and "6". Fewer than three numbers make MapArray.get throw IndexOutOfBoundsException,
			// and a non-numeric piece makes parseInt throw NumberFormatException.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		nextnode = new Node(getNodeLevel(new Level(7, "5", oldicon, false)));

		Node levelNode1 = nextnode;


		// Index i goes to row "4" minus i: index 0 sits just under the top node, and index 2 sits
		// just above the bottom node.
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "4", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "3", oldicon, false)));
		// Two statements share this line: levelNode3 is stored, then the row-"2" node is built
		// from index 2.
		Node levelNode3 = nextnode;	nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "2", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "1", oldicon, false)));
		Node levelNode5 = nextnode;


		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode4); //level -> level
		g.addEdge(levelNode4, levelNode5); //level -> level


		return g;

	}

	/**
	 * Fixed four-node chain with nothing saved: type 7 at "4", 6 at "3", 32 at "2" and 6 at "1".
	 * createGraph uses it for a void4 world when void_mode is 1.
	 */
	public Graph chooseFinalVoidMap(

			Graph g
	) {

		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "4", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(32, "2", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "1", oldicon, false)));
		Node levelNode4 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);



		return g;
	}

	/**
	 * Desert map with 24 nodes: a type-7 root at "10", 22 drawn values in rows "9" to "2", and a
	 * fixed type-5 node at "1". Two lanes meet at levelNode6, the only row-"7" node, then widen to
	 * three and five and fold back to levelNode24. Every path therefore crosses levelNode6 and
	 * ends at levelNode24.
	 */
	public Graph chooseRandomMapDesert(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 22 codes: four 3s, seven 6s, four 2s and seven 5s. Its length must cover
			// indices 0 to 21 read below. A shorter pool makes MapArray.get throw, and extra
			// entries are stored without reaching a node.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);

			// The shuffle only moves codes between positions, so every freshly drawn desert map
			// starts with the same mix of codes before CheckDuplicatesOnMap runs.
			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			// Stored under the key that the other drawing builders also use, so the next
			// createGraph for this world rebuilds the same order instead of shuffling again.
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// Reuse trusts the stored string. A list written by a smaller pool, such as the three
			// values of chooseFinalMap, fails at MapArray.get here.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Values are consumed top row first: index k goes to levelNode(k+2), so index 0 lands on
		// levelNode2 and index 21 on levelNode23.
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "6", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "6", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "5", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "5", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "5", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "4", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "4", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "3", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "3", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "2", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "2", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode24 = nextnode;

		// levelNode4 and levelNode5 both lead into levelNode6, the bottleneck of row "7", which
		// then fans out to three row-"6" nodes.
		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode3, levelNode5); //level -> level
		g.addEdge(levelNode4, levelNode6); //level -> level
		g.addEdge(levelNode5, levelNode6); //level -> level
		g.addEdge(levelNode6, levelNode7); //level -> level
		g.addEdge(levelNode6, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode7, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode12); //level -> level
		g.addEdge(levelNode9, levelNode13); //level -> level
		g.addEdge(levelNode9, levelNode14); //level -> level
		g.addEdge(levelNode10, levelNode15); //level -> level
		g.addEdge(levelNode11, levelNode16); //level -> level
		g.addEdge(levelNode12, levelNode17); //level -> level
		g.addEdge(levelNode13, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode19); //level -> level
		// From row "4" to row "3", the two left lanes merge into levelNode20 and the three right
		// lanes into levelNode21. levelNode21 also feeds both row-"2" nodes.
		g.addEdge(levelNode15, levelNode20); //level -> level
		g.addEdge(levelNode16, levelNode20); //level -> level
		g.addEdge(levelNode17, levelNode21); //level -> level
		g.addEdge(levelNode18, levelNode21); //level -> level
		g.addEdge(levelNode19, levelNode21); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode23); //level -> level
		g.addEdge(levelNode22, levelNode24); //level -> level
		g.addEdge(levelNode23, levelNode24); //level -> level

		// Needs the finished edge list, so this call has to stay after the last addEdge.
		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Dragonland map with 26 nodes: a type-7 root at "10", 24 drawn values in rows "9" to "2", and
	 * a type-5 end at "1". Rows are 2, 3, 4, 4, 4, 2, 3 and 2 nodes wide, with many cross links;
	 * levelNode8 alone feeds three row-"6" nodes.
	 */
	public Graph chooseRandomMapDragonland(Graph g) {


		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if (saved_world_map.equals("")) {//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 24 codes: five 3s, seven 6s, four 2s and eight 5s, one for each index from 0
			// to 23.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map", MapArrayString.toString());
			editor.commit();
		} else {
			//if not first node load map
			String[] map;
			// A reused string must hold at least 24 numbers for this builder. Nothing checks that
			// it was written by this pool rather than another.
			map = saved_world_map.split("\\|");

			for (int i = 0; i < map.length; i++) {
				MapArray.add(Integer.parseInt(map[i]));
			}

		}

		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0-1 in row "9", 2-4 in "8", 5-8 in "7", 9-12 in "6", 13-16
		// in "5", 17-18 in "4", 19-21 in "3" and 22-23 in "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "8", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "7", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "7", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "6", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "6", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "5", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "5", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "3", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "3", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "3", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "2", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(23), "2", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode26 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode6, levelNode10); //level -> level
		// levelNode7 feeds levelNode14 and levelNode11, and both of those then lead into
		// levelNode18. The left side therefore crosses over for two rows before row "4" narrows to
		// two nodes.
		g.addEdge(levelNode7, levelNode14); //level -> level
		g.addEdge(levelNode7, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode12); //level -> level
		g.addEdge(levelNode9, levelNode13); //level -> level
		g.addEdge(levelNode8, levelNode13); //level -> level
		g.addEdge(levelNode10, levelNode13); //level -> level
		g.addEdge(levelNode11, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode11, levelNode15); //level -> level
		g.addEdge(levelNode12, levelNode16); //level -> level
		g.addEdge(levelNode13, levelNode17); //level -> level
		g.addEdge(levelNode18, levelNode19); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode16, levelNode20); //level -> level
		g.addEdge(levelNode17, levelNode20); //level -> level
		g.addEdge(levelNode19, levelNode21); //level -> level
		g.addEdge(levelNode19, levelNode22); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode20, levelNode23); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level
		g.addEdge(levelNode22, levelNode24); //level -> level
		g.addEdge(levelNode22, levelNode25); //level -> level
		g.addEdge(levelNode23, levelNode25); //level -> level
		// Both row-"2" nodes end in levelNode26, the single bottom node.
		g.addEdge(levelNode24, levelNode26); //level -> level
		g.addEdge(levelNode25, levelNode26); //level -> level

		CheckDuplicatesOnMap(g);
		return g;
	}

	/**
	 * Forest map with 22 nodes. A single row-"9" node under the root means every path passes
	 * levelNode2. Rows "8" to "4" are then 3, 3, 2, 4 and 4 wide, collapse into levelNode19 alone
	 * in row "3", split in two, and meet at the type-5 node labelled "1".
	 */
	public Graph chooseRandomMapForest(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 20 codes: four 3s, six 6s, four 2s and six 5s, read at indices 0 to 19.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			// This index loop does the same work as the for-each loops in the other builders: it
			// appends each value with "|" and keeps it in MapArray.
			for (int i = 0; i < possibleMap.size(); i++) {
				MapArrayString.append(possibleMap.get(i)).append("|");
				MapArray.add(possibleMap.get(i));
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(new Level(7, "10", oldicon, false)); //Boss
		Node levelNode1 = nextnode;

		// Index 0 alone fills row "9". Indices 1-3 fill row "8", 4-6 row "7", 7-8 row "6", 9-12
		// row "5", 13-16 row "4", 17 row "3" and 18-19 row "2".
		nextnode = new Node(new Level(MapArray.get(0), "9", oldicon, false));
		Node levelNode2 = nextnode;
		nextnode = new Node(new Level(MapArray.get(1), "8", oldicon, false));
		Node levelNode3 = nextnode;
		nextnode = new Node(new Level(MapArray.get(2), "8", oldicon, false));
		Node levelNode4 = nextnode;
		nextnode = new Node(new Level(MapArray.get(3), "8", oldicon, false));
		Node levelNode5 = nextnode;
		nextnode = new Node(new Level(MapArray.get(4), "7", oldicon, false));
		Node levelNode6 = nextnode;
		nextnode = new Node(new Level(MapArray.get(5), "7", oldicon, false));
		Node levelNode7 = nextnode;
		nextnode = new Node(new Level(MapArray.get(6), "7", oldicon, false));
		Node levelNode8 = nextnode;
		nextnode = new Node(new Level(MapArray.get(7), "6", oldicon, false));
		Node levelNode9 = nextnode;
		nextnode = new Node(new Level(MapArray.get(8), "6", oldicon, false));
		Node levelNode10 = nextnode;
		nextnode = new Node(new Level(MapArray.get(9), "5", oldicon, false));
		Node levelNode11 = nextnode;
		nextnode = new Node(new Level(MapArray.get(10), "5", oldicon, false));
		Node levelNode12 = nextnode;
		nextnode = new Node(new Level(MapArray.get(11), "5", oldicon, false));
		Node levelNode13 = nextnode;
		nextnode = new Node(new Level(MapArray.get(12), "5", oldicon, false));
		Node levelNode14 = nextnode;
		nextnode = new Node(new Level(MapArray.get(13), "4", oldicon, false));
		Node levelNode15 = nextnode;
		nextnode = new Node(new Level(MapArray.get(14), "4", oldicon, false));
		Node levelNode16 = nextnode;
		nextnode = new Node(new Level(MapArray.get(15), "4", oldicon, false));
		Node levelNode17 = nextnode;
		nextnode = new Node(new Level(MapArray.get(16), "4", oldicon, false));
		Node levelNode18 = nextnode;
		nextnode = new Node(new Level(MapArray.get(17), "3", oldicon, false));
		Node levelNode19 = nextnode;
		nextnode = new Node(new Level(MapArray.get(18), "2", oldicon, false));
		Node levelNode20 = nextnode;
		nextnode = new Node(new Level(MapArray.get(19), "2", oldicon, false));
		Node levelNode21 = nextnode;
		nextnode = new Node(new Level(5, "1", oldicon, false));
		Node levelNode22 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		// levelNode6 has two parents, levelNode3 and levelNode4, and levelNode10 likewise has two,
		// levelNode7 and levelNode8.
		g.addEdge(levelNode4, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode10); //level -> level
		g.addEdge(levelNode9, levelNode11); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode10, levelNode13); //level -> level
		g.addEdge(levelNode10, levelNode14); //level -> level
		g.addEdge(levelNode11, levelNode15); //level -> level
		g.addEdge(levelNode12, levelNode16); //level -> level
		g.addEdge(levelNode13, levelNode17); //level -> level
		g.addEdge(levelNode13, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode16, levelNode19); //level -> level
		g.addEdge(levelNode17, levelNode19); //level -> level
		// All four row-"4" nodes link to levelNode19, so every path meets there before splitting
		// toward levelNode20 or levelNode21.
		g.addEdge(levelNode18, levelNode19); //level -> level
		g.addEdge(levelNode19, levelNode20); //level -> level
		g.addEdge(levelNode19, levelNode21); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode22); //level -> level

		CheckDuplicatesOnMap(g);
		return g;

	}

	/**
	 * Same 20-code pool and the same 22 nodes, labels and edges as chooseRandomMapForest. Here
	 * each node holds getNodeLevel's result, and no CheckDuplicatesOnMap pass follows, so drawn
	 * values stay where the shuffle put them.
	 */
	public Graph chooseRandomMapForest_old(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (int i = 0; i < possibleMap.size(); i++) {
				MapArrayString.append(possibleMap.get(i)).append("|");
				MapArray.add(possibleMap.get(i));
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// This builder reads indices 0 to 19, so a reused string needs at least 20 numbers.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "6", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "5", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "5", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "4", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "4", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "3", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "2", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "2", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode22 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode10); //level -> level
		g.addEdge(levelNode9, levelNode11); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode10, levelNode13); //level -> level
		g.addEdge(levelNode10, levelNode14); //level -> level
		g.addEdge(levelNode11, levelNode15); //level -> level
		g.addEdge(levelNode12, levelNode16); //level -> level
		g.addEdge(levelNode13, levelNode17); //level -> level
		g.addEdge(levelNode13, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode16, levelNode19); //level -> level
		g.addEdge(levelNode17, levelNode19); //level -> level
		g.addEdge(levelNode18, levelNode19); //level -> level
		g.addEdge(levelNode19, levelNode20); //level -> level
		g.addEdge(levelNode19, levelNode21); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode22); //level -> level

		return g;

	}

	/**
	 * Land of giants map with 24 nodes. A two-node neck (levelNode2 at "9", levelNode3 at "8")
	 * sits under the root, followed by rows 3, 2, 4, 3, 4 and 4 wide. The four row-"2" nodes are
	 * separate lanes that all join the type-5 node levelNode24.
	 */
	public Graph chooseRandomMapGiantland(

			Graph g) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 22 codes: four 3s, six 6s, four 2s and eight 5s, read at indices 0 to 21.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// At least 22 numbers are needed here; any extra ones in the stored list are ignored.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0 at "9", 1 at "8", 2-4 at "7", 5-6 at "6", 7-10 at "5",
		// 11-13 at "4", 14-17 at "3" and 18-21 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "7", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "7", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "6", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "6", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "5", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "5", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "5", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "4", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "4", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "4", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "3", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "3", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "3", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "3", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "2", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "2", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "2", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "2", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode24 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode4); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode3, levelNode5); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		// levelNode6 links to both row-"6" nodes, so each of them has two parents in row "7".
		g.addEdge(levelNode6, levelNode7); //level -> level
		g.addEdge(levelNode6, levelNode8); //level -> level
		g.addEdge(levelNode7, levelNode9); //level -> level
		g.addEdge(levelNode8, levelNode12); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode9, levelNode13); //level -> level
		g.addEdge(levelNode12, levelNode15); //level -> level
		g.addEdge(levelNode11, levelNode14); //level -> level
		g.addEdge(levelNode10, levelNode13); //level -> level
		// From row "4" down, the map runs as four lanes with no cross links: 13 to 16 to 20, 15 to
		// 19 to 23, 14 to 18 to 22, and 14 to 17 to 21. All four close on levelNode24.
		g.addEdge(levelNode13, levelNode16); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode17); //level -> level
		g.addEdge(levelNode16, levelNode20); //level -> level
		g.addEdge(levelNode19, levelNode23); //level -> level
		g.addEdge(levelNode18, levelNode22); //level -> level
		g.addEdge(levelNode17, levelNode21); //level -> level
		g.addEdge(levelNode20, levelNode24); //level -> level
		g.addEdge(levelNode23, levelNode24); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level
		g.addEdge(levelNode22, levelNode24); //level -> level


		CheckDuplicatesOnMap(g);

		return g;



	}

	/**
	 * Lost world map with 26 nodes. The root splits into two row-"9" nodes, and rows "8" to "3"
	 * are 3, 3, 2, 5, 5 and 3 wide. They fold into levelNode25, the only row-"2" node, above the
	 * type-5 end.
	 */
	public Graph chooseRandomMapLostworld(

			Graph g) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 27 codes: five 3s, seven 6s, five 2s and ten 5s. The highest index read
			// below is 26, so a reused string needs all 27 values.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// Every stored piece must parse as an int; an empty piece in the middle, as in
			// "3||6|", makes parseInt throw NumberFormatException.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "8", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "7", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(23), "3", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(24), "3", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(25), "3", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(26), "2", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode26 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		// levelNode7 and levelNode8 feed levelNode10, while levelNode8 and levelNode9 feed
		// levelNode11, so the three row-"7" nodes narrow into two.
		g.addEdge(levelNode9, levelNode11);
		g.addEdge(levelNode10, levelNode12);
		g.addEdge(levelNode10, levelNode13);
		g.addEdge(levelNode10, levelNode14);
		g.addEdge(levelNode11, levelNode15);
		g.addEdge(levelNode11, levelNode16);
		g.addEdge(levelNode12, levelNode17);
		g.addEdge(levelNode13, levelNode18);
		g.addEdge(levelNode14, levelNode19);
		g.addEdge(levelNode15, levelNode20); //level -> level
		g.addEdge(levelNode16, levelNode21); //level -> level
		g.addEdge(levelNode17, levelNode22); //level -> level
		g.addEdge(levelNode18, levelNode22); //level -> level
		g.addEdge(levelNode19, levelNode23); //level -> level
		g.addEdge(levelNode20, levelNode23); //level -> level
		g.addEdge(levelNode21, levelNode23); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level
		// All three row-"3" nodes end in levelNode25, so every path passes that single row-"2"
		// node before reaching levelNode26.
		g.addEdge(levelNode22, levelNode25); //level -> level
		g.addEdge(levelNode23, levelNode25); //level -> level
		g.addEdge(levelNode24, levelNode25); //level -> level
		g.addEdge(levelNode25, levelNode26); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Mountain pass map with 23 nodes. The root alone fans out to three row-"9" nodes. levelNode8
	 * gathers three row-"8" parents, levelNode15 gathers three row-"6" parents, and levelNode20,
	 * the only row-"3" node, gathers all four row-"4" nodes before two lanes meet at levelNode23.
	 */
	public Graph chooseRandomMapMountainpass(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 21 codes: four 3s, six 6s, four 2s and seven 5s, one for each index from 0
			// to 20.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (int i = 0; i < possibleMap.size(); i++) {
				MapArrayString.append(possibleMap.get(i)).append("|");
				MapArray.add(possibleMap.get(i));
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0-2 at "9", 3-5 at "8", 6-7 at "7", 8-11 at "6", 12-13 at
		// "5", 14-17 at "4", 18 at "3" and 19-20 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "9", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "8", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "8", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "7", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "6", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "6", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "4", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "3", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "2", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "2", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode23 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode1, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode2, levelNode6); //level -> level
		g.addEdge(levelNode3, levelNode7); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode8); //level -> level
		// levelNode7 is reached from two row-"9" lanes and leads to both row-"7" nodes, so those
		// lanes can reach either half of the map.
		g.addEdge(levelNode7, levelNode8); //level -> level
		g.addEdge(levelNode7, levelNode9); //level -> level
		g.addEdge(levelNode8, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode12); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode9, levelNode13); //level -> level
		g.addEdge(levelNode10, levelNode14); //level -> level
		g.addEdge(levelNode11, levelNode15); //level -> level
		g.addEdge(levelNode12, levelNode15); //level -> level
		g.addEdge(levelNode13, levelNode15); //level -> level
		g.addEdge(levelNode14, levelNode16); //level -> level
		g.addEdge(levelNode14, levelNode17); //level -> level
		g.addEdge(levelNode15, levelNode18); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode16, levelNode20); //level -> level
		g.addEdge(levelNode17, levelNode20); //level -> level
		g.addEdge(levelNode18, levelNode20); //level -> level
		// Every row-"4" node ends in levelNode20, which then splits into two row-"2" nodes.
		g.addEdge(levelNode19, levelNode20); //level -> level
		g.addEdge(levelNode20, levelNode21); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode23); //level -> level
		g.addEdge(levelNode22, levelNode23); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Reign of the dead map with 32 nodes. A single row-"9" node sits under the root, followed by
	 * rows of 3, 5, 5, 5, 5 and 5 nodes, mostly one child each with a few cross links. They
	 * collapse into levelNode31, the only row-"2" node, above the type-5 end.
	 */
	public Graph chooseRandomMapReignofdead(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 30 codes: five 3s, ten 6s, five 2s and ten 5s, read at indices 0 to 29.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// A reused string needs at least 30 numbers for this builder.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0 at "9", 1-3 at "8", 4-8 at "7", 9-13 at "6", 14-18 at
		// "5", 19-23 at "4", 24-28 at "3" and 29 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "7", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "7", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "6", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "6", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "6", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "5", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "5", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "5", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "5", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "4", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "4", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "4", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(23), "4", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(24), "3", oldicon, false)));
		Node levelNode26 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(25), "3", oldicon, false)));
		Node levelNode27 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(26), "3", oldicon, false)));
		Node levelNode28 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(27), "3", oldicon, false)));
		Node levelNode29 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(28), "3", oldicon, false)));
		Node levelNode30 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(29), "2", oldicon, false)));
		Node levelNode31 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode32 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode3, levelNode7); //level -> level
		g.addEdge(levelNode4, levelNode8); //level -> level
		g.addEdge(levelNode5, levelNode9); //level -> level
		g.addEdge(levelNode5, levelNode10); //level -> level
		g.addEdge(levelNode6, levelNode11); //level -> level
		g.addEdge(levelNode7, levelNode12); //level -> level
		g.addEdge(levelNode8, levelNode13); //level -> level
		g.addEdge(levelNode9, levelNode14); //level -> level
		g.addEdge(levelNode10, levelNode15); //level -> level
		g.addEdge(levelNode11, levelNode16); //level -> level
		// levelNode18 is the busiest crossing in this map; levelNode12, levelNode13 and
		// levelNode14 all lead into it.
		g.addEdge(levelNode12, levelNode17); //level -> level
		g.addEdge(levelNode12, levelNode18); //level -> level
		g.addEdge(levelNode13, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode14, levelNode19); //level -> level
		g.addEdge(levelNode15, levelNode20); //level -> level
		g.addEdge(levelNode16, levelNode21); //level -> level
		g.addEdge(levelNode17, levelNode22); //level -> level
		g.addEdge(levelNode18, levelNode23); //level -> level
		g.addEdge(levelNode19, levelNode24); //level -> level
		g.addEdge(levelNode20, levelNode25); //level -> level
		g.addEdge(levelNode21, levelNode26); //level -> level
		g.addEdge(levelNode21, levelNode27); //level -> level
		g.addEdge(levelNode22, levelNode27); //level -> level
		g.addEdge(levelNode23, levelNode28); //level -> level
		g.addEdge(levelNode24, levelNode29); //level -> level
		g.addEdge(levelNode25, levelNode30); //level -> level
		g.addEdge(levelNode25, levelNode29); //level -> level
		// All five row-"3" nodes feed levelNode31, so every path meets there.
		g.addEdge(levelNode26, levelNode31); //level -> level
		g.addEdge(levelNode27, levelNode31); //level -> level
		g.addEdge(levelNode28, levelNode31); //level -> level
		g.addEdge(levelNode29, levelNode31); //level -> level
		g.addEdge(levelNode30, levelNode31); //level -> level
		g.addEdge(levelNode31, levelNode32); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Runic dungeon map with 25 nodes. Two row-"9" nodes lead to rows of 3 and 4, a squeeze to two
	 * row-"6" nodes, then rows of 4, 4 and 3. These merge into levelNode24, the single row-"2"
	 * node, before the type-5 end.
	 */
	public Graph chooseRandomMapRunicdungeon(
			Graph g

	) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 23 codes: four 3s, six 6s, four 2s and nine 5s, read at indices 0 to 22.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// A reused string needs at least 23 numbers here.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0-1 at "9", 2-4 at "8", 5-8 at "7", 9-10 at "6", 11-14 at
		// "5", 15-18 at "4", 19-21 at "3" and 22 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "9", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "8", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "7", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "7", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "5", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "3", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "3", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "3", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "2", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode25 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode1, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode6, levelNode10); //level -> level
		g.addEdge(levelNode7, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode10, levelNode12); //level -> level
		g.addEdge(levelNode11, levelNode13); //level -> level
		g.addEdge(levelNode12, levelNode14); //level -> level
		g.addEdge(levelNode12, levelNode15); //level -> level
		// levelNode12 has three children in row "5", while levelNode11 has one, so most of the
		// row-"5" choices lie under levelNode12.
		g.addEdge(levelNode12, levelNode16); //level -> level
		g.addEdge(levelNode13, levelNode17); //level -> level
		g.addEdge(levelNode14, levelNode17); //level -> level
		g.addEdge(levelNode14, levelNode18); //level -> level
		g.addEdge(levelNode15, levelNode19); //level -> level
		g.addEdge(levelNode16, levelNode20); //level -> level
		g.addEdge(levelNode17, levelNode22); //level -> level
		g.addEdge(levelNode18, levelNode22); //level -> level
		g.addEdge(levelNode19, levelNode22); //level -> level
		g.addEdge(levelNode19, levelNode23); //level -> level
		g.addEdge(levelNode20, levelNode23); //level -> level
		// levelNode17 and levelNode19 each reach two row-"3" nodes, so levelNode22 ends up with
		// three parents and levelNode21 with one.
		g.addEdge(levelNode17, levelNode21); //level -> level
		g.addEdge(levelNode22, levelNode24); //level -> level
		g.addEdge(levelNode23, levelNode24); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level
		g.addEdge(levelNode24, levelNode25); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Swamp map with 24 nodes. A single row-"9" node leads to three lanes that rejoin at
	 * levelNode9, the only row-"6" node. Below it are three straight lanes with no cross links,
	 * each ending in its own type-5 node labelled "1", so a path never changes lane after
	 * levelNode9.
	 */
	public Graph chooseRandomMapSwamp(
			Graph g
    ) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 20 codes: four 3s, six 6s, four 2s and six 5s, read at indices 0 to 19.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// A reused string needs at least 20 numbers here.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0 at "9", 1-3 at "8", 4-6 at "7", 7 at "6", 8-10 at "5",
		// 11-13 at "4", 14-16 at "3" and 17-19 at "2". The three bottom nodes are fixed at type 5.
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "5", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "5", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "4", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "4", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "4", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "3", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "3", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "3", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "2", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "2", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "2", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode24 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode9); //level -> level
		g.addEdge(levelNode8, levelNode9); //level -> level
		// Below levelNode9 the map follows three separate chains: 10 to 13 to 16 to 19 to 22, 11
		// to 14 to 17 to 20 to 23, and 12 to 15 to 18 to 21 to 24.
		g.addEdge(levelNode9, levelNode10); //level -> level
		g.addEdge(levelNode9, levelNode11); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode10, levelNode13); //level -> level
		g.addEdge(levelNode11, levelNode14); //level -> level
		g.addEdge(levelNode12, levelNode15); //level -> level
		g.addEdge(levelNode13, levelNode16); //level -> level
		g.addEdge(levelNode14, levelNode17); //level -> level
		g.addEdge(levelNode15, levelNode18); //level -> level
		g.addEdge(levelNode16, levelNode19); //level -> level
		g.addEdge(levelNode17, levelNode20); //level -> level
		g.addEdge(levelNode18, levelNode21); //level -> level
		g.addEdge(levelNode19, levelNode22); //level -> level
		g.addEdge(levelNode20, levelNode23); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level

		CheckDuplicatesOnMap(g);
		return g;

	}

	/**
	 * Fixed four-node chain used in endless mode for a tournamentfinal world: 7, 5, 30 and 2 from
	 * "4" down to "1". Its top node is the only Level in this class built with true as the fourth
	 * argument.
	 */
	public Graph chooseRandomMapTournamentFinal(

			Graph g
	) {

		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "4", oldicon, true)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "3", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(30, "2", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "1", oldicon, false)));
		Node levelNode4 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);



		return g;
	}

	/**
	 * Volcano map with 26 nodes. A two-node neck (levelNode2, levelNode3) sits under the root,
	 * followed by rows of 3, 3, 6, 6 and 3 with cross links. They close through levelNode25, the
	 * only row-"2" node, onto the type-5 end.
	 */
	public Graph chooseRandomMapVolcano(

			Graph g
	) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 24 codes: five 3s, seven 6s, four 2s and eight 5s, read at indices 0 to 23.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map",MapArrayString.toString());
			editor.commit();
		}else{
			//if not first node load map
			String[] map;
			// A reused string needs at least 24 numbers here.
			map=saved_world_map.split("\\|");

			for(int i =0;i<map.length;i++){
				MapArray.add(Integer.parseInt(map[i]));
			}

		}


		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0 at "9", 1 at "8", 2-4 at "7", 5-7 at "6", 8-13 at "5",
		// 14-19 at "4", 20-22 at "3" and 23 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "7", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "7", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "6", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "6", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "5", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "5", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "5", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "5", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "4", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "4", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "4", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "4", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "4", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "3", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "3", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "3", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(23), "2", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode26 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode4); //level -> level
		g.addEdge(levelNode3, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		// levelNode5, the middle row-"7" node, reaches all three row-"6" nodes, while its two
		// neighbours reach one each.
		g.addEdge(levelNode5, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode5, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode7, levelNode11); //level -> level
		g.addEdge(levelNode8, levelNode12); //level -> level
		g.addEdge(levelNode8, levelNode13); //level -> level
		g.addEdge(levelNode9, levelNode14); //level -> level
		g.addEdge(levelNode9, levelNode15); //level -> level
		g.addEdge(levelNode10, levelNode16); //level -> level
		g.addEdge(levelNode11, levelNode17); //level -> level
		g.addEdge(levelNode12, levelNode17); //level -> level
		g.addEdge(levelNode12, levelNode18); //level -> level
		g.addEdge(levelNode13, levelNode19); //level -> level
		g.addEdge(levelNode14, levelNode20); //level -> level
		g.addEdge(levelNode13, levelNode20); //level -> level
		g.addEdge(levelNode15, levelNode21); //level -> level
		g.addEdge(levelNode16, levelNode22); //level -> level
		g.addEdge(levelNode17, levelNode22); //level -> level
		g.addEdge(levelNode18, levelNode23); //level -> level
		g.addEdge(levelNode19, levelNode23); //level -> level
		g.addEdge(levelNode20, levelNode24); //level -> level
		g.addEdge(levelNode21, levelNode24); //level -> level
		// All three row-"3" nodes end in levelNode25 before the single bottom node.
		g.addEdge(levelNode22, levelNode25); //level -> level
		g.addEdge(levelNode23, levelNode25); //level -> level
		g.addEdge(levelNode24, levelNode25); //level -> level
		g.addEdge(levelNode25, levelNode26); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Water map with 38 nodes, the most of any builder here. A single row-"9" node leads to three
	 * lanes, and each lane splits in two at row "6". The six lanes run straight down to row "3",
	 * then merge in pairs at row "2", and each pair ends at its own type-5 node, giving three
	 * separate ends.
	 */
	public Graph chooseRandomMapWater(

			Graph g
	) {
		ArrayList<Integer> MapArray = new ArrayList<Integer>();
		if (saved_world_map.equals("")) {//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();
			// Pool of 34 codes: seven 3s, nine 6s, seven 2s and eleven 5s, one for each index from
			// 0 to 33. It is the longest pool here, so a string saved by any other builder is too
			// short for it.
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(3);

			possibleMap.add(3);
			possibleMap.add(3);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);

			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(6);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(2);

			possibleMap.add(2);
			possibleMap.add(2);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);
			possibleMap.add(5);

			possibleMap.add(5);

			Collections.shuffle(possibleMap);


			for (Integer value : possibleMap) {
				MapArrayString.append(value).append("|");
				MapArray.add(value);
			}
			editor.putString("saved_world_map", MapArrayString.toString());
			editor.commit();
		} else {
			//if not first node load map
			String[] map;
			// At least 34 numbers are needed; index 33 is the last one read.
			map = saved_world_map.split("\\|");

			for (int i = 0; i < map.length; i++) {
				MapArray.add(Integer.parseInt(map[i]));
			}

		}

		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		// Index k fills levelNode(k+2): 0 at "9", 1-3 at "8", 4-6 at "7", 7-12 at "6", 13-18 at
		// "5", 19-24 at "4", 25-30 at "3" and 31-33 at "2".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(7), "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(8), "6", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(9), "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(10), "6", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(11), "6", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(12), "6", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(13), "5", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(14), "5", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(15), "5", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(16), "5", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(17), "5", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(18), "5", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(19), "4", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(20), "4", oldicon, false)));
		Node levelNode22 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(21), "4", oldicon, false)));
		Node levelNode23 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(22), "4", oldicon, false)));
		Node levelNode24 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(23), "4", oldicon, false)));
		Node levelNode25 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(24), "4", oldicon, false)));
		Node levelNode26 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(25), "3", oldicon, false)));
		Node levelNode27 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(26), "3", oldicon, false)));
		Node levelNode28 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(27), "3", oldicon, false)));
		Node levelNode29 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(28), "3", oldicon, false)));
		Node levelNode30 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(29), "3", oldicon, false)));
		Node levelNode31 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(30), "3", oldicon, false)));
		Node levelNode32 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(31), "2", oldicon, false)));
		Node levelNode33 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(32), "2", oldicon, false)));
		Node levelNode34 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(33), "2", oldicon, false)));
		Node levelNode35 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode36 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode37 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode38 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode6, levelNode10); //level -> level
		g.addEdge(levelNode7, levelNode11); //level -> level
		g.addEdge(levelNode7, levelNode12); //level -> level
		g.addEdge(levelNode8, levelNode13); //level -> level
		g.addEdge(levelNode8, levelNode14); //level -> level
		// Six lanes start here: levelNode9 to levelNode14 each pass straight down to row "3" (for
		// example 9 to 15 to 21 to 27) with no cross links.
		g.addEdge(levelNode9, levelNode15); //level -> level
		g.addEdge(levelNode10, levelNode16); //level -> level
		g.addEdge(levelNode11, levelNode17); //level -> level
		g.addEdge(levelNode12, levelNode18); //level -> level
		g.addEdge(levelNode13, levelNode19); //level -> level
		g.addEdge(levelNode14, levelNode20); //level -> level
		g.addEdge(levelNode15, levelNode21); //level -> level
		g.addEdge(levelNode16, levelNode22); //level -> level
		g.addEdge(levelNode17, levelNode23); //level -> level
		g.addEdge(levelNode18, levelNode24); //level -> level
		g.addEdge(levelNode19, levelNode25); //level -> level
		g.addEdge(levelNode20, levelNode26); //level -> level
		g.addEdge(levelNode21, levelNode27); //level -> level
		g.addEdge(levelNode22, levelNode28); //level -> level
		g.addEdge(levelNode23, levelNode29); //level -> level
		g.addEdge(levelNode24, levelNode30); //level -> level
		g.addEdge(levelNode25, levelNode31); //level -> level
		g.addEdge(levelNode26, levelNode32); //level -> level
		// Neighbouring lanes pair up: 27 and 28 meet at levelNode33, 29 and 30 at levelNode34, and
		// 31 and 32 at levelNode35. Each of those ends in its own node labelled "1".
		g.addEdge(levelNode27, levelNode33); //level -> level
		g.addEdge(levelNode28, levelNode33); //level -> level
		g.addEdge(levelNode29, levelNode34); //level -> level
		g.addEdge(levelNode30, levelNode34); //level -> level
		g.addEdge(levelNode31, levelNode35); //level -> level
		g.addEdge(levelNode32, levelNode35); //level -> level
		g.addEdge(levelNode33, levelNode36); //level -> level
		g.addEdge(levelNode34, levelNode37); //level -> level
		g.addEdge(levelNode35, levelNode38); //level -> level

		CheckDuplicatesOnMap(g);

		return g;

	}

	/**
	 * Fixed six-node chain that createGraph uses for each secret flag from mushroom through sky:
	 * 21, 7, 20, 6, 20 and 5 from "6" down to "1".
	 */
	public Graph chooseSecretDefaultMap(

			Graph g
	){

		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(21, "6", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "5", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(20, "4", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(20, "2", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode6 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode4, levelNode5);
		g.addEdge(levelNode5, levelNode6);


		return g;

	}

	/**
	 * Fixed five-node chain for the halloween flag: 22 at "5", then 7, then three 6s down to "1".
	 */
	public Graph chooseSecretHalloweenMap(

			Graph g
	){
		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(22, "5", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "4", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "1", oldicon, false)));
		Node levelNode5 = nextnode;


		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode4, levelNode5);



		return g;

	}

	/**
	 * Fixed 11-node map for the key flag. Below the type-21 top and a type-7 node, two three-node
	 * branches (levelNode3 to 5 and levelNode6 to 8) rejoin at levelNode9 and continue as a chain
	 * to levelNode11. Each branch holds one type-20 node, lowest on the left branch and highest on
	 * the right, and every other node below the top is type 7.
	 */
	public Graph chooseSecretKeyMap(

			Graph g
	) {

		Node nextnode;

		nextnode = new Node(getNodeLevel(new Level(21, "8", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "7", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "6", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "5", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(20, "4", oldicon, false)));
		Node levelNode5 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(20, "6", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "5", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "4", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "3", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "2", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "1", oldicon, false)));
		Node levelNode11 = nextnode;


		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode2, levelNode6);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode6, levelNode7);
		g.addEdge(levelNode4, levelNode5);
		g.addEdge(levelNode7, levelNode8);
		g.addEdge(levelNode5, levelNode9);
		g.addEdge(levelNode8, levelNode9);

		g.addEdge(levelNode9, levelNode10);
		g.addEdge(levelNode10, levelNode11);


		return g;

	}

	/**
	 * Fixed five-node chain for player_secret_active: 22, 7, 20, 6 and 6 from "5" down to "1".
	 */
	public Graph chooseSecretMap(

			Graph g
	) {
		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(22, "5", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "4", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(20, "3", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "1", oldicon, false)));
		Node levelNode5 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode4, levelNode5);

		return g;
	}
	/**
	 * Fixed four-node chain used in tower mode when difficulty_mode is 0: 36 at the top ("4"),
	 * then 6, 34, and 33 at "1".
	 */
	public Graph chooseTowerEntranceMap(
			Graph g

	) {
		Node nextnode;

		nextnode = new Node(getNodeLevel(new Level(36, "4", oldicon, false)));
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(34, "2", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(33, "1", oldicon, false)));
		Node levelNode4 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);

		return g;
	}

	/**
	 * Fixed five-node chain for a world containing "tower": 36 at "5", three 6s, and a type-2 node
	 * at "1".
	 */
	public Graph chooseTowerGuardianMap(
			Graph g

	) {
		Node nextnode;

		nextnode = new Node(getNodeLevel(new Level(36, "5", oldicon, false)));
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(6, "4", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "1", oldicon, false)));
		Node levelNode5 = nextnode;

		g.addEdge(levelNode1, levelNode2);
		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode4, levelNode5);

		return g;
	}


	/**
	 * Seven-node chain whose codes come from a first-visit draw stored in saved_world_map. Index 0
	 * becomes the bottom node labelled "1", and index 6, always 36 in a fresh draw, becomes the
	 * top node labelled "7". The tower_bonus rewrites run before the string is saved, so a
	 * reloaded map already includes them.
	 */
	public Graph chooseTowerMap(
			Graph g

	) {

		ArrayList<Integer> MapArray = new ArrayList<Integer>();

		if(saved_world_map.equals("")){//if first node

			StringBuilder MapArrayString = new StringBuilder();
			ArrayList<Integer> possibleMap = new ArrayList<Integer>();

			// Start of the pool for indices 1 to 5: one 6 and one 5 now, two more codes added by
			// the roll, and a 7 or 6 added after that, five entries in all.
			possibleMap.add(6);
			possibleMap.add(5);

			// roll runs from 1 to 100. 1-50 puts 5 on index 0 (50%), 51-75 puts 6 there (25%), and
			// 76-100 puts 35 there (25%). Each branch adds the two codes from {5, 6, 35} it did
			// not place, so before the boss draw the six values are always two 5s, two 6s and one
			// 35.
			int roll = (new Random()).nextInt(100)+1;
			if(roll > 50 && roll < 76){
				MapArray.add(6);
				possibleMap.add(5);
				possibleMap.add(35);
			}
			else if(roll > 75){
				MapArray.add(35);
				possibleMap.add(5);
				possibleMap.add(6);
			}
			else{
				MapArray.add(5);
				possibleMap.add(6);
				possibleMap.add(35);
			}

			// On a draw with totalTowerFound at 2, a 35 on index 0 is swapped into the pool for a
			// 5, keeping the same six values. For example, index 0 = 35 with pool [6, 5, 5, 6]
			// becomes index 0 = 5 with pool [6, 5, 6, 35].
			if(totalTowerFound == 2){
				Log.i("chooseTowerMap","totalTowerFound == 2");
				if(MapArray.get(0) == 35) {
					Log.i("chooseTowerMap","removed shop on first node");
					MapArray.set(0,5); //remove shop

					possibleMap.add(35);
					// Integer.valueOf makes this remove(Object), which deletes the first 5 by
					// value; remove(5) with an int would instead target index 5, outside this
					// five-entry list.
					possibleMap.remove(Integer.valueOf(5));
				}
			}


			// nextInt(100)+1 < 75 holds for 1 to 74, so the last pool entry is 7 with a 74% chance
			// and 6 otherwise.
			if((new Random()).nextInt(100)+1 < 75) {
				possibleMap.add(7); //BOSS
				Log.i("chooseTowerMap","BOSS");
			}else{
				possibleMap.add(6);
				Log.i("chooseTowerMap","NO BOSS");
			}
			// Only the five pool entries are shuffled. Index 0 keeps the value from the roll, and
			// the shuffled pool fills indices 1 to 5.
			Collections.shuffle(possibleMap);
			MapArray.addAll(possibleMap);

			// tower_bonus is a single int, so at most one of the four rewrites applies. Value 8
			// turns every 6 into 5, so [5, 6, 35, 7, 5, 6] becomes [5, 5, 35, 7, 5, 5].
			if(tower_bonus == 8){
				Log.i("chooseTowerMap","tower_bonus == 8");
				for(int i=0; i<MapArray.size();i++) {
					if(MapArray.get(i) == 6) {
						MapArray.set(i,5);
					}
				}
			}

			// Value 9 turns the 7 into 6 when the boss draw produced one; a draw that already
			// ended with 6 is left as it is.
			if(tower_bonus == 9){
				Log.i("chooseTowerMap","tower_bonus == 9");
				for(int i=0; i<MapArray.size();i++) {
					if (MapArray.get(i) == 7){
						MapArray.set(i,6); // no boss
					}
				}
			}

			// Value 10 changes the lowest-index 5 into 2, so [5, 6, 35, 7, 5, 6] becomes [2, 6,
			// 35, 7, 5, 6]. Every draw holds two 5s, so this rewrite always makes exactly one
			// change.
			if(tower_bonus == 10){
				Log.i("chooseTowerMap","tower_bonus == 10");
				Boolean added = false;
				for(int i=0; i<MapArray.size();i++) {
					if(MapArray.get(i) == 5){
						if(!added){
							MapArray.set(i,2); //only the first one
							added = true;
						}

					}


				}
			}

			// Value 16 keeps the single 35 off the two lowest nodes. If index 0 or 1 holds it, it
			// trades places with index 2 only, because check stops any later swap. For example,
			// [35, 5, 6, 7, 5, 6] becomes [6, 5, 35, 7, 5, 6].
			if(tower_bonus == 16){
				Log.i("chooseTowerMap","tower_bonus == 16");
				if(MapArray.get(0) == 35 || MapArray.get(1) == 35){
					Boolean check = false;
					for(int i=2; i<MapArray.size();i++){//start from 2, past the first two nodes

						if(!check){
							if (MapArray.get(0) == 35) {

								Log.i("chooseTowerMap","shop on #1 -> switch with #"+(i+1));

								MapArray.set(0, MapArray.get(i));
								MapArray.set(i, 35);
							} else {
								Log.i("chooseTowerMap","shop on #2 -> switch with #"+(i+1));
								MapArray.set(1, MapArray.get(i));
								MapArray.set(i, 35);
							}
							check = true;
						}
					}

				}
			}



			// 36 is appended last as index 6, which becomes the top node of the chain.
			MapArray.add(36);

			// The string is built only after every rewrite and the final 36, so it stores the
			// seven codes as shown, for example "5|5|35|7|6|6|36|".
			for (Integer value : MapArray) {
				MapArrayString.append(value).append("|");

			}
			Log.i("chooseTowerMap",MapArrayString.toString());
			editor.putString("saved_world_map", MapArrayString.toString());
			editor.commit();
		} else {
			//if not first node load map
			String[] map;
			// A reused tower string must hold at least seven numbers, since index 6 is the first
			// one read below.
			map = saved_world_map.split("\\|");

			for (int i = 0; i < map.length; i++) {
				MapArray.add(Integer.parseInt(map[i]));
			}

		}

		Node nextnode;

		// Nodes are built from index 6 down to 0, so the saved order runs bottom to top.
		// levelNode2, built from index 6 at "7", is the root, and index 0 becomes levelNode8 at
		// "1".
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(6), "7", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(5), "6", oldicon, false)));
		Node levelNode3 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(MapArray.get(4), "5", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(3), "4", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(2), "3", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(1), "2", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(MapArray.get(0), "1", oldicon, false)));
		Node levelNode8 = nextnode;

		g.addEdge(levelNode2, levelNode3);
		g.addEdge(levelNode3, levelNode4);
		g.addEdge(levelNode4, levelNode5);
		g.addEdge(levelNode5, levelNode6);
		g.addEdge(levelNode6, levelNode7);
		g.addEdge(levelNode7, levelNode8);

		return g;
	}

	/**
	 * Fixed 22-node map for void worlds other than void4 when void_mode is not 1. The root leads
	 * to one row-"9" node and three lanes, which meet at levelNode12 (type 2, the only row-"5"
	 * node). Three new lanes open below it and end at levelNode22.
	 */
	public Graph chooseVoidMap(

			Graph g
	) {
		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "10", oldicon, false))); //Boss
		Node levelNode1 = nextnode;

		nextnode = new Node(getNodeLevel(new Level(3, "9", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "8", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "8", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "8", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "7", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "7", oldicon, false)));
		Node levelNode7 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "7", oldicon, false)));
		Node levelNode8 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "6", oldicon, false)));
		Node levelNode9 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "6", oldicon, false)));
		Node levelNode10 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(3, "6", oldicon, false)));
		Node levelNode11 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(2, "5", oldicon, false)));
		Node levelNode12 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(3, "4", oldicon, false)));
		Node levelNode13 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "4", oldicon, false)));
		Node levelNode14 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "4", oldicon, false)));
		Node levelNode15 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "3", oldicon, false)));
		Node levelNode16 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(3, "3", oldicon, false)));
		Node levelNode17 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode18 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "2", oldicon, false)));
		Node levelNode19 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "2", oldicon, false)));
		Node levelNode20 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(3, "2", oldicon, false)));
		Node levelNode21 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode22 = nextnode;

		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode2, levelNode4); //level -> level
		g.addEdge(levelNode2, levelNode5); //level -> level
		g.addEdge(levelNode3, levelNode6); //level -> level
		g.addEdge(levelNode4, levelNode7); //level -> level
		g.addEdge(levelNode5, levelNode8); //level -> level
		g.addEdge(levelNode6, levelNode9); //level -> level
		g.addEdge(levelNode7, levelNode10); //level -> level
		g.addEdge(levelNode8, levelNode11); //level -> level
		g.addEdge(levelNode9, levelNode12); //level -> level
		g.addEdge(levelNode10, levelNode12); //level -> level
		g.addEdge(levelNode11, levelNode12); //level -> level
		g.addEdge(levelNode12, levelNode13); //level -> level
		g.addEdge(levelNode12, levelNode14); //level -> level
		g.addEdge(levelNode12, levelNode15); //level -> level
		g.addEdge(levelNode13, levelNode16); //level -> level
		g.addEdge(levelNode14, levelNode17); //level -> level
		g.addEdge(levelNode15, levelNode18); //level -> level
		g.addEdge(levelNode16, levelNode19); //level -> level
		g.addEdge(levelNode17, levelNode20); //level -> level
		g.addEdge(levelNode18, levelNode21); //level -> level
		g.addEdge(levelNode19, levelNode22); //level -> level
		g.addEdge(levelNode20, levelNode22); //level -> level
		g.addEdge(levelNode21, levelNode22); //level -> level

		return g;
	}

	/**
	 * Fixed seven-node chain for void worlds other than void4 when void_mode is 1: 7, 6, 5, 32, 6,
	 * 5 and 5 from "7" down to "1".
	 */
	public Graph chooseVoidModeMap(

			Graph g
	) {
		Node nextnode;
		nextnode = new Node(getNodeLevel(new Level(7, "7", oldicon, false)));
		Node levelNode1 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "6", oldicon, false)));
		Node levelNode2 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "5", oldicon, false)));
		Node levelNode3 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(32, "4", oldicon, false)));
		Node levelNode4 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(6, "3", oldicon, false)));
		Node levelNode5 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "2", oldicon, false)));
		Node levelNode6 = nextnode;
		nextnode = new Node(getNodeLevel(new Level(5, "1", oldicon, false)));
		Node levelNode7 = nextnode;


		g.addEdge(levelNode1, levelNode2); //level -> level
		g.addEdge(levelNode2, levelNode3); //level -> level
		g.addEdge(levelNode3, levelNode4); //level -> level
		g.addEdge(levelNode4, levelNode5); //level -> level
		g.addEdge(levelNode5, levelNode6); //level -> level
		g.addEdge(levelNode6, levelNode7); //level -> level


		return g;
	}

	/**
	 * Loads every preference this class reads into fields, then returns the graph filled by the
	 * first matching builder. The builders depend on these fields, so the loads must stay ahead of
	 * the branching. When normal mode matches no case, the empty Graph created on the first line
	 * is returned.
	 */
	@Override
	public Graph createGraph() {
		Graph g = new Graph();

		// The file is reopened on each call, so a map stored by an earlier builder run is read
		// back here as saved_world_map.
		sharedpreferences = getSharedPreferences(mypreference,
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);
		player_secret_active = sharedpreferences.getInt("player_secret_active", 0);
		player_secret_key_active = sharedpreferences.getInt("player_secret_key_active", 0);
		player_secret_halloween = sharedpreferences.getInt("player_secret_halloween", 0);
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
		player_secret_nest_active = sharedpreferences.getInt("player_secret_nest_active", 0);
		player_secret_sky_active = sharedpreferences.getInt("player_secret_sky_active", 0);
		// In endless mode this value is replaced below by "dungeon_world" before any world test.
		player_world = sharedpreferences.getString("player_world", "");
		// An empty string tells each drawing builder to draw and store a new map. The tower and
		// final builders use the same key as the world maps.
		saved_world_map = sharedpreferences.getString("saved_world_map", "");
		void_mode = sharedpreferences.getInt("void_mode", 0);
		tower_mode = sharedpreferences.getInt("tower_mode", 0);
		difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
		// This flag defaults to true when the key is missing, unlike the other booleans and ints
		// here, which default to false or 0.
		oldicon = sharedpreferences.getBoolean("enabled_oldicon",true);

		//tower
		tower_bonus = sharedpreferences.getInt("tower_bonus", 0);
		totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);

		// Normal mode checks in a fixed priority: secret flags equal to 2, then any world
		// containing "void", then tower_mode 1, then named worlds. An earlier match wins, so a
		// world string containing "void" never reaches the tower check.
		if(!is_endless_mode) {
			//normal mode

			if (player_secret_active == 2) {
				// Each branch returns right after its builder, so exactly one builder fills g.
				chooseSecretMap(g);
				return g;
			} else if (player_secret_key_active == 2) {
				chooseSecretKeyMap(g);
				return g;
			} else if (player_secret_halloween == 2) {
				chooseSecretHalloweenMap(g);
				return g;
			} else if (player_secret_mushroom_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_goblin_active == 2) {
				chooseSecretDefaultMap(g);
			return g;
			} else if (player_secret_pyramid_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_temple_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_steam_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_ice_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_mine_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_lava_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_cave_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_mausoleum_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_nest_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_secret_sky_active == 2) {
				chooseSecretDefaultMap(g);
				return g;
			} else if (player_world.contains("void")) {
				if (void_mode == 1) {
					if(player_world.contains("void4")) {
						chooseFinalVoidMap(g);
						return g;
					}else {
						chooseVoidModeMap(g);
						return g;
					}
				} else {
					if(player_world.contains("void4")) {
						chooseFinalMap(g);
						return g;
					}else {
						chooseVoidMap(g);
						return g;
					}
				}
			}

			else if(tower_mode == 1){
				// difficulty_mode 0 always gets the entrance chain. Otherwise a world containing
				// "tower" gets the guardian chain, and any other world gets the drawn seven-node
				// tower map.
				if(difficulty_mode == 0){
					chooseTowerEntranceMap(g);
					return g;
				}else {
					if (player_world.contains("tower")) {
						chooseTowerGuardianMap(g);
						return g;
					} else {
						chooseTowerMap(g);
						return g;
					}
				}

			}
			else if (player_world.contains("lostcathedral") ||player_world.contains("infestedlair")) {
				// Both of these names share chooseFinalMap, which draws from the small {3, 6, 6}
				// pool.
				chooseFinalMap(g);
				return g;
			} else if (player_world.contains("forest")) {

				// World keys are tested with contains in this order, so a name containing two keys
				// gets the first builder listed. A name matching none falls through to the empty
				// graph.
				chooseRandomMapForest(g);
				return g;
			} else if (player_world.contains("swamp")) {

				chooseRandomMapSwamp(g);
				return g;
			} else if (player_world.contains("water")) {

				chooseRandomMapWater(g);
				return g;
			} else if (player_world.contains("desert")) {

				chooseRandomMapDesert(g);
				return g;
			} else if (player_world.contains("mountainpass")) {

				chooseRandomMapMountainpass(g);
				return g;
			} else if (player_world.contains("lostworld")) {

				chooseRandomMapLostworld(g);
				return g;
			} else if (player_world.contains("volcano")) {

				chooseRandomMapVolcano(g);
				return g;
			} else if (player_world.contains("runicdungeon")) {

				chooseRandomMapRunicdungeon(g);
				return g;
			} else if (player_world.contains("landofdragons")) {

				chooseRandomMapDragonland(g);
				return g;
			} else if (player_world.contains("landofgiants")) {
				chooseRandomMapGiantland(g);
				return g;
			} else if (player_world.contains("reignofdead")) {
				chooseRandomMapReignofdead(g);
				return g;
			}


		}
		else {
			// Endless mode takes the world from "dungeon_world" instead. Any name without
			// "tournamentfinal" gets the fixed dungeon map, and secrets, void and tower settings
			// are not consulted.
			player_world = sharedpreferences.getString("dungeon_world","");

			if(player_world.contains("tournamentfinal")){ //tournament
				chooseRandomMapTournamentFinal(g);
				return g;
			}else {
				chooseDungeonMap(g);
				return g;
			}
		}


		// Reached only in normal mode when no branch matched; g then has no nodes.
		return g;
	}

	/**
	 * Overrides the layout hook so the adapter arranges the graph with the library's
	 * Buchheim–Walker tree algorithm.
	 */
	@Override
	public void setAlgorithm(GraphAdapter adapter) {
		// Sibling gap 400 and level gap 200 are set on this builder, whose configuration is then
		// handed to the tree layout.
		BuchheimWalkerConfiguration.Builder builder = new BuchheimWalkerConfiguration.Builder();
		builder.setSiblingSeparation(400);
		builder.setLevelSeparation(200);

		adapter.setAlgorithm(new BuchheimWalkerAlgorithm(builder.build()));

	}

	/**
	 * Collects every node joined to n1 by an edge in either direction, scanning the whole edge
	 * list once. Nodes are compared by identity, the list keeps edge order, and a node joined by
	 * two edges appears twice. A node with no edges yields an empty list.
	 */
	public List<Node> getLinkedNodes(

			Node n1,
			Graph g
	) {

		List<Node> linkedNodes = new ArrayList<>();

		ArrayList<Edge> edges = g.getEdges();

		for (int i = 0; i < edges.size(); i++) {

			// Both tests run for each edge, so an edge from n1 to itself adds n1 twice.
			if(edges.get(i).getDestination() == n1){
				linkedNodes.add(edges.get(i).getSource());
			}
			if(edges.get(i).getSource() == n1){
				linkedNodes.add(edges.get(i).getDestination());
			}

		}

		return linkedNodes;
	}

	/**
	 * Does the same two-way neighbour scan as getLinkedNodes, then returns true as soon as a
	 * neighbour's Level has type 2 or 3. It returns false when there are no neighbours or none
	 * match. Each neighbour's data must be a Level, or the cast throws ClassCastException.
	 */
	public boolean hasLinkedNodesChestOrShop(
			Node n1,
			Graph g
	) {

		List<Node> linkedNodes = new ArrayList<>();

		ArrayList<Edge> edges = g.getEdges();

		for (int i = 0; i < edges.size(); i++) {

			if(edges.get(i).getDestination() == n1){
				linkedNodes.add(edges.get(i).getSource());
			}
			if(edges.get(i).getSource() == n1){
				linkedNodes.add(edges.get(i).getDestination());
			}

		}

		for (int i = 0; i < linkedNodes.size(); i++) {

			// The scan stops at the first match; edge order decides which neighbour is seen first
			// but not the result.
			Level nextLevel = (Level) (linkedNodes.get(i).getData());

			if (
					nextLevel.getType() == 2 ||
							nextLevel.getType() == 3
			) {

				return true;
			}
		}


		return false;
	}

	/**
	 * Looks only at the edges that getOutEdges returns for n1 and collects both ends of each. It
	 * returns false if any collected node has type 2 or 3, and true otherwise, including when that
	 * edge list is empty. The data of every collected node is cast to Level.
	 */
	public boolean hasNoShopOrChestClose(
			Node n1,
			Graph g
	) {

		ArrayList<Edge> edges = g.getOutEdges(n1);
		// This log line shares the tag "CheckDuplicatesOnMap", so filtering the log by that tag
		// also shows the getFloor value and out-edge count of each node checked here.
		Log.i("CheckDuplicatesOnMap", "node:"+((Level) n1.getData()).getFloor()+" getOutEdges:"+edges.size());

		List<Node> linkedNodes = new ArrayList<>();
		for (Edge edge : edges) {
			// Null ends are skipped, so the cast below never meets a null node.
			if (!(edge.getSource() == null))
				linkedNodes.add(edge.getSource());
			if (!(edge.getDestination() == null))
				linkedNodes.add(edge.getDestination());
		}
		Boolean chestOrShopClose = false;
		// This loop does not return early; it sets the flag and keeps scanning, which gives the
		// same answer as stopping at the first match.
		for (int i = 0; i < linkedNodes.size(); i++) {

			Level nextLevel = (Level) (linkedNodes.get(i).getData());

			if (
					nextLevel.getType() == 2 ||
							nextLevel.getType() == 3
			) {

				chestOrShopClose =true;
			}
		}


		// The result is inverted, so true means no collected node had type 2 or 3.
		return !chestOrShopClose;


	}

}
