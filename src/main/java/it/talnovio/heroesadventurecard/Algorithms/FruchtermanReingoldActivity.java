/*
 * Plugs the force-directed Fruchterman–Reingold layout from the graphview library into the shared
 * graph screen, starting from a new empty graph.
 */
package it.talnovio.heroesadventurecard.Algorithms;

import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;
import de.blox.graphview.energy.FruchtermanReingoldAlgorithm;

import it.talnovio.heroesadventurecard.Activities.GraphActivity;

public class FruchtermanReingoldActivity extends GraphActivity {

    @Override
    public Graph createGraph() {
        return new Graph();
    }

    @Override
    public void setAlgorithm(GraphAdapter adapter) {
        adapter.setAlgorithm(new FruchtermanReingoldAlgorithm());
    }
}
