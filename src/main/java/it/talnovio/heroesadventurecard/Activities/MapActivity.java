/*
 * Shows the player's current adventure map as a graph of level nodes, styled from the saved game
 * state. onCreate reads the save from SharedPreferences, using the dungeon_* keys in endless mode
 * and the player_* keys otherwise. It sets the background and title from the world name, asks the
 * subclass for the Graph through createGraph, and builds the adapter, letting the subclass choose
 * the layout through setAlgorithm. When each node is bound, the saved node index and route decide
 * whether that node is highlighted, dimmed or marked done. Lifecycle callbacks stop and restart
 * the application-wide timer and keep the system UI hidden.
 */
package it.talnovio.heroesadventurecard.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import de.blox.graphview.BaseGraphAdapter;
import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;
import de.blox.graphview.GraphView;
import de.blox.graphview.Node;
import de.blox.graphview.ViewHolder;

import it.talnovio.heroesadventurecard.Classes.Level;
import it.talnovio.heroesadventurecard.Classes.MyApplication;
import it.talnovio.heroesadventurecard.Helper.FontHelper;
import it.talnovio.heroesadventurecard.Helper.Utils;
import it.talnovio.heroesadventurecard.R;

import java.util.List;

import unnamed.StringFormatter;

/**
 * Subclasses supply the map's shape: createGraph builds the nodes and edges, and setAlgorithm
 * chooses how the GraphView lays them out.
 */
public abstract class MapActivity extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file the save state is read from; which keys are read
     * depends on is_endless_mode.
     */
    public static final String mypreference = "save_adventure";
    protected GraphAdapter adapter;
    Button btnClose;
    /**
     * Saved floor, world name and visited route; player_route holds node positions separated by
     * '|', such as "0|2|5".
     */
    String player_floor, player_world, player_route;
    /**
     * Index of the node the player stands on; the value 100 switches binding from graph adjacency
     * to floor-based highlighting.
     */
    int player_node;
    Boolean is_endless_mode;
    SharedPreferences sharedpreferences;
    /**
     * Neighbors of the current node, recomputed on every bind and not read anywhere else in this
     * class.
     */
    List<Node> nodes;
    /**
     * Root area whose background shows the current world.
     */
    LinearLayout relativeWorld;
    TextView titleWorld;
    FontHelper fh;
    /**
     * These are only read outside endless mode. In endless mode they keep their default 0, so no
     * tower background or tower title is chosen, and a "tower" world title would show tower 0.
     */
    int tower_mode, difficulty_mode, totalTowerFound;

    @Override
    public void onBackPressed() {
        // Back leaves the map and reads or writes nothing; the close button and the up action end
        // the same way.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Defaults to the normal adventure when the key is missing.
        is_endless_mode = sharedpreferences.getBoolean("is_endless_mode", false);

        fh = new FontHelper(getApplicationContext());

        relativeWorld = findViewById(R.id.relative_world);
        titleWorld = findViewById(R.id.titleWorld);
        fh.setFont(titleWorld);

        // Endless mode reads its position from separate dungeon_* keys, apart from the normal
        // adventure's player_* keys. Both sets default to floor "1" of the forest at node 0 with
        // an empty route.
        if(!is_endless_mode){
            player_floor = sharedpreferences.getString("player_floor", "1");
            player_world = sharedpreferences.getString("player_world", "forest");

            player_node = sharedpreferences.getInt("player_node", 0);
            player_route = sharedpreferences.getString("player_route", "");

            // if is exploring a tower
            tower_mode = sharedpreferences.getInt("tower_mode", 0);
            difficulty_mode = sharedpreferences.getInt("difficulty_mode", 0);
            // Defaults to 1 when absent, so the first tower title shows tower 1.
            totalTowerFound = sharedpreferences.getInt("totalTowerFound", 1);
        } else {
            player_floor = sharedpreferences.getString("dungeon_floor", "1");
            player_world = sharedpreferences.getString("dungeon_world", "forest");

            player_node = sharedpreferences.getInt("dungeon_node", 0);
            player_route = sharedpreferences.getString("dungeon_route", "");
        }

        // Each known world name picks a background and a title. For the main worlds, tower_mode 1
        // swaps in the tower background and a title built from the tower count and floor. A name
        // that matches no branch leaves the layout's own background and title in place.
        if(player_world.equals("forest")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_forest);
                // The prefix is the localized tower word, a space, the tower count and " - ". With
                // 3 towers found and floor "2", for example, the builder holds "<tower> 3 - ", and
                // the floor is passed separately to StringFormatter together with the title view.
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_forest);
                titleWorld.setText(R.string.world_forest);
            }
        }
        else if(player_world.equals("swamp")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_swamp);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_swamp);
                titleWorld.setText(R.string.world_swamp);
            }
        }
        else if(player_world.equals("water")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_water);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_water);
                titleWorld.setText(R.string.world_water);
            }
        }
        else if(player_world.equals("desert")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_desert);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_desert);
                titleWorld.setText(R.string.world_desert);
            }
        }
        else if(player_world.equals("mountainpass")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_mountainpass);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_mountainpass);
                titleWorld.setText(R.string.world_mountainpass);
            }
        }
        else if(player_world.equals("volcano")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_volcano);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_volcano);
                titleWorld.setText(R.string.world_volcano);
            }
        }
        else if(player_world.equals("lostworld")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_lostworld);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_lostworld);
                titleWorld.setText(R.string.world_lostworld);
            }
        }
        else if(player_world.equals("runicdungeon")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_runicdungeon);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_runicdungeon);
                titleWorld.setText(R.string.world_runicdungeon);
            }
        }
        else if(player_world.equals("reignofdead")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_reignofdead);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_reignofdead);
                titleWorld.setText(R.string.world_reignofdead);
            }
        }
        else if(player_world.equals("landofdragons")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_landofdragons);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_landofdragons);
                titleWorld.setText(R.string.world_landofdragons);
            }
        }
        else if(player_world.equals("landofgiants")) {
            if(tower_mode==1) {
                relativeWorld.setBackgroundResource(R.drawable.background_tower_landofgiants);
                StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
            } else {
                relativeWorld.setBackgroundResource(R.drawable.background_landofgiants);
                titleWorld.setText(R.string.world_landofgiants);
            }
        }
        else if(player_world.equals("void1")) {
            // The void worlds share one background except the fourth, and are told apart by a
            // Roman numeral appended to the localized name.
            relativeWorld.setBackgroundResource(R.drawable.background_void);
            titleWorld.setText(getString(R.string.world_void) + " I");
        }
        else if(player_world.equals("void2")) {
            relativeWorld.setBackgroundResource(R.drawable.background_void);
            titleWorld.setText(getString(R.string.world_void) + " II");
        }
        else if(player_world.equals("void3")) {
            relativeWorld.setBackgroundResource(R.drawable.background_void);
            titleWorld.setText(getString(R.string.world_void) + " III");
        }
        else if(player_world.equals("void4")) {
            relativeWorld.setBackgroundResource(R.drawable.background_void_final);
            titleWorld.setText(getString(R.string.world_void) + " IV");
        }
        else if(player_world.equals("lostcathedral")) {
            relativeWorld.setBackgroundResource(R.drawable.back_lostcathedral);
            titleWorld.setText(getString(R.string.world_lostcathedral));
        }
        else if(player_world.equals("infestedlair")) {
            relativeWorld.setBackgroundResource(R.drawable.back_infestedlair);
            titleWorld.setText(getString(R.string.world_infestedlair));
        }
        // SECRET
        else if(player_world.equals("secret_mine")) {
            // Secret worlds ignore tower_mode. "secret" and "secret_key" set literal titles
            // instead of string resources, so those two titles are not localized.
            relativeWorld.setBackgroundResource(R.drawable.background_void_secret);
            titleWorld.setText(R.string.world_gemmine);
        }
        else if(player_world.equals("secret_lava")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_lava);
            titleWorld.setText(R.string.world_cave);
        }
        else if(player_world.equals("secret_cave")) {
            relativeWorld.setBackgroundResource(R.drawable.back_cave_secret);
            titleWorld.setText(R.string.world_cave);
        }
        else if(player_world.equals("secret_nest")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_nest);
            titleWorld.setText(R.string.world_nest);
        }
        else if(player_world.equals("secret_mausoleum")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_mausoleum);
            titleWorld.setText(R.string.world_mausoleum);
        }
        else if(player_world.equals("secret_pyramid")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_pyramid);
            titleWorld.setText(R.string.world_pyramid);
        }
        else if(player_world.equals("secret_temple")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_temple);
            titleWorld.setText(R.string.world_temple);
        }
        else if(player_world.equals("secret_mushroom")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_mushroom);
            titleWorld.setText(R.string.world_mushroomvillage);
        }
        else if(player_world.equals("secret_goblin")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_goblin);
            titleWorld.setText(R.string.world_goblincamp);
        }
        else if(player_world.equals("secret")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_statue);
            titleWorld.setText("???");
        }
        else if(player_world.equals("secret_key")) {
            relativeWorld.setBackgroundResource(R.drawable.background_secret_key);
            titleWorld.setText("Secret Shrine");
        }
        // SECRET
        else if(player_world.equals("tournamentfinal")) {
            relativeWorld.setBackgroundResource(R.drawable.background_altar);
            titleWorld.setText(R.string.world_tournamentfinal);
        }
        else if(player_world.equals("tower")) {
            // Both difficulty branches set the plain background; the title is built the same way
            // as for towers in the main worlds.
            if(difficulty_mode==0) {
                relativeWorld.setBackgroundResource(R.drawable.background_simple);
            } else relativeWorld.setBackgroundResource(R.drawable.background_simple);
            StringFormatter.setFormattedTitle(new StringBuilder().append(getString(R.string.tower)).append(" ").append(totalTowerFound).append(" - "), player_floor, titleWorld);
        }

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The graph must exist before setupAdapter runs, because the adapter wraps it and binding
        // looks up neighbors in it.
        Graph graph = createGraph();
        setupAdapter(graph);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyApplication) getApplication()).getTimerRun().stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding is repeated in onWindowFocusChanged, so the system bars are hidden again whenever
        // this window regains focus.
        Utils.hideSystemUI(this);
        ((MyApplication) getApplication()).getTimerRun().startTimer(MapActivity.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.hideSystemUI(this);
        }
    }

    /**
     * Wraps the graph in an adapter whose node data are Level objects, lets the subclass set the
     * layout algorithm on it, and only then attaches it to the GraphView.
     */
    private void setupAdapter(final Graph graph) {
        final GraphView graphView = findViewById(R.id.graph);
        adapter = new BaseGraphAdapter<ViewHolder>(graph) {
            @Override
            public void onBindViewHolder(ViewHolder holder, Object data, int position) {
                // Node data must be a Level; any other type fails this cast.
                Level level = (Level) data;
                SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
                viewHolder.imageView.setImageResource(level.getImage());

                // Node index 100 is a special position. Instead of using graph adjacency, nodes
                // are lit by whether their floor matches the saved floor.
                if(player_node != 100) {
                    Node current_node = adapter.getNode(player_node);
                    Node destination_node = adapter.getNode(position);
                    // Reachable nodes are the neighbors of the current node. Every other node,
                    // including the current node itself unless it links to itself, is set to half
                    // opacity and tinted gray.
                    nodes = graph.getNeighbors(current_node);
                    if (nodes.contains(destination_node)) {
                        viewHolder.imageView.setAlpha((float) 1.0);
                    } else {
                        viewHolder.imageView.setAlpha((float) 0.5);
                        viewHolder.imageView.setColorFilter(getApplicationContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
                    }
                    // The route overrides the dimming: each position listed in it is shown at full
                    // opacity with no tint and gets the done marker. For the route "0|2|5", node 2
                    // is marked done. An empty route splits into a single empty string, which
                    // matches no position.
                    String[] route_text = player_route.split("\\|");
                    for (int i = 0; i < route_text.length; i++) {
                        // Positions are compared as decimal text, so a route entry such as "02"
                        // would not match position 2.
                        String key_pos = String.valueOf(position);
                        if (key_pos.equals(route_text[i])) {
                            viewHolder.imageView.setAlpha((float) 1.0);
                            viewHolder.imageView.setColorFilter(null);
                            viewHolder.imageDone.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else{
                    // Floors are compared as exact strings, so "1" and "01" count as different
                    // floors.
                    if (level.getFloor().equals(player_floor)) {
                        viewHolder.imageView.setAlpha((float) 1.0);
                    } else {
                        viewHolder.imageView.setAlpha((float) 0.5);
                        viewHolder.imageView.setColorFilter(getApplicationContext().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }

            @Override
            public @NonNull
            ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                // Each node is inflated from R.layout.node without being attached to the parent.
                View view = li.inflate(R.layout.node, parent, false);
                return new SimpleViewHolder(view);
            }
        };
        // This runs before setAdapter, so the layout algorithm is already set on the adapter when
        // the adapter is handed to the view.
        setAlgorithm(adapter);
        graphView.setAdapter(adapter);
        graphView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            }
        });
    }

    /**
     * Called once from onCreate, after the title and background are set. Node positions in this
     * graph are the indices matched against player_node and player_route.
     */
    public abstract Graph createGraph();

    /**
     * Receives the adapter before it is attached to the GraphView.
     */
    public abstract void setAlgorithm(GraphAdapter adapter);

    /**
     * Returns the given level unchanged.
     */
    public Level getNodeLevel(Level node) {
        return node;
    }

    /**
     * Holds the views of one node: its card container, the level image that is dimmed or tinted,
     * and the done marker shown for visited positions.
     */
    public class SimpleViewHolder extends ViewHolder {
        RelativeLayout cardView;
        ImageView imageView, imageDone;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.imageDone = itemView.findViewById(R.id.imageDone);
        }
    }
}
