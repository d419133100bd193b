/*
 * Stand-in for de.blox.graphview.tree.BuchheimWalkerAlgorithm of the GraphView library
 * (de.blox:graphview 0.6.0), which is not served here. A top-down layered layout that also takes
 * graphs whose paths join again (a node with several parents): the nodes without a parent form
 * the top row, every other node sits one row below its lowest parent, and within a row the nodes
 * are ordered and centred under their parents and kept apart by the sibling gap. Edges are drawn
 * from the bottom centre of the parent to the top centre of the child.
 */
package de.blox.graphview.tree;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blox.graphview.Algorithm;
import de.blox.graphview.Edge;
import de.blox.graphview.Graph;
import de.blox.graphview.Node;

public class BuchheimWalkerAlgorithm implements Algorithm {
    private final BuchheimWalkerConfiguration configuration;
    private Size graphSize = new Size(0, 0);

    public BuchheimWalkerAlgorithm() {
        this(new BuchheimWalkerConfiguration.Builder().build());
    }

    public BuchheimWalkerAlgorithm(BuchheimWalkerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void run(Graph graph) {
        List<Node> nodes = graph.getNodes();
        Map<Node, Integer> row = new HashMap<>();
        // rows by longest path from a node without parents; a cycle is cut at nodes.size() rounds
        for (Node n : nodes)
            row.put(n, 0);
        for (int round = 0; round < nodes.size(); round++) {
            boolean changed = false;
            for (Edge e : graph.getEdges()) {
                int r = row.get(e.getSource()) + 1;
                if (r > row.get(e.getDestination())) {
                    row.put(e.getDestination(), r);
                    changed = true;
                }
            }
            if (!changed)
                break;
        }
        int rows = 0;
        for (Node n : nodes)
            rows = Math.max(rows, row.get(n) + 1);

        List<List<Node>> layers = new ArrayList<>();
        for (int r = 0; r < rows; r++)
            layers.add(new ArrayList<>());
        for (Node n : nodes)
            layers.get(row.get(n)).add(n);

        float y = 0, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (int r = 0; r < rows; r++) {
            List<Node> layer = layers.get(r);
            final Map<Node, Float> wanted = new HashMap<>();
            for (Node n : layer) {
                List<Node> parents = graph.predecessorsOf(n);
                float sum = 0;
                for (Node p : parents)
                    sum += p.getX() + p.getWidth() / 2f;
                wanted.put(n, parents.isEmpty() ? 0 : sum / parents.size());
            }
            // stable sort keeps node order among equal wishes
            layer.sort((a, b) -> Float.compare(wanted.get(a), wanted.get(b)));

            float width = 0, height = 0;
            for (Node n : layer) {
                width += n.getWidth();
                height = Math.max(height, n.getHeight());
            }
            width += configuration.getSiblingSeparation() * (layer.size() - 1);
            float wantedCentre = 0;
            for (Node n : layer)
                wantedCentre += wanted.get(n);
            wantedCentre /= layer.size();

            float x = wantedCentre - width / 2f;
            for (Node n : layer) {
                n.setPosition(x, y);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x + n.getWidth());
                x += n.getWidth() + configuration.getSiblingSeparation();
            }
            y += height + configuration.getLevelSeparation();
        }
        if (nodes.isEmpty()) {
            graphSize = new Size(0, 0);
            return;
        }
        for (Node n : nodes)
            n.setPosition(n.getX() - minX, n.getY());
        graphSize = new Size(Math.round(maxX - minX), Math.round(y - configuration.getLevelSeparation()));
    }

    @Override
    public void drawEdges(Canvas canvas, Graph graph, Paint paint) {
        for (Edge e : graph.getEdges()) {
            Node s = e.getSource(), d = e.getDestination();
            canvas.drawLine(s.getX() + s.getWidth() / 2f, s.getY() + s.getHeight(),
                    d.getX() + d.getWidth() / 2f, d.getY(), paint);
        }
    }

    @Override
    public Size getGraphSize() {
        return graphSize;
    }
}
