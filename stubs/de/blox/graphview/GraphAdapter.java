/*
 * Stand-in for de.blox.graphview.GraphAdapter of the GraphView library (de.blox:graphview 0.6.0),
 * which is not served here. What GraphView needs from an adapter: one view per node, in node order.
 */
package de.blox.graphview;

import android.view.ViewGroup;
import android.widget.Adapter;

public interface GraphAdapter<VH extends ViewHolder> extends Adapter {
    Graph getGraph();

    Node getNode(int position);

    Algorithm getAlgorithm();

    void setAlgorithm(Algorithm algorithm);

    VH onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(VH viewHolder, Object data, int position);
}
