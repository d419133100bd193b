/*
 * Stand-in for de.blox.graphview.BaseGraphAdapter of the GraphView library (de.blox:graphview
 * 0.6.0), which is not served here. Position = node index in the graph; getView creates and binds
 * a ViewHolder; the layout defaults to the tree layout.
 */
package de.blox.graphview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.blox.graphview.tree.BuchheimWalkerAlgorithm;

public abstract class BaseGraphAdapter<VH extends ViewHolder> extends BaseAdapter implements GraphAdapter<VH> {
    private final Graph graph;
    private Algorithm algorithm;

    public BaseGraphAdapter(Graph graph) {
        this.graph = graph;
    }

    @Override
    public Graph getGraph() {
        return graph;
    }

    @Override
    public Node getNode(int position) {
        return graph.getNode(position);
    }

    @Override
    public Algorithm getAlgorithm() {
        if (algorithm == null)
            algorithm = new BuchheimWalkerAlgorithm();
        return algorithm;
    }

    @Override
    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return graph.getNodeCount();
    }

    @Override
    public Object getItem(int position) {
        return graph.getNode(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = onCreateViewHolder(parent, 0);
        onBindViewHolder(holder, getItem(position), position);
        return holder.itemView;
    }
}
