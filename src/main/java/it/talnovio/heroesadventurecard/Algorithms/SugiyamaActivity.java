/*
 * Gives the shared graph screen a new empty graph; its algorithm hook leaves the adapter as it is.
 */
package it.talnovio.heroesadventurecard.Algorithms;

import de.blox.graphview.Graph;
import de.blox.graphview.GraphAdapter;

import it.talnovio.heroesadventurecard.Activities.GraphActivity;

public class SugiyamaActivity extends GraphActivity {

    @Override
    public Graph createGraph() {
        return new Graph();
    }

    @Override
    public void setAlgorithm(GraphAdapter adapter) {
    }
}
