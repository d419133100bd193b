/*
 * Stand-in for de.blox.graphview.energy.FruchtermanReingoldAlgorithm of the GraphView library
 * (de.blox:graphview 0.6.0), which is not served here. Written from its caller,
 * FruchtermanReingoldActivity, which builds it with no arguments and sets it as the adapter's
 * layout: a plain force-directed layout. The graph size is a square with a grid cell, twice the
 * largest node, for every node; the nodes start in those cells in node order. Then, for a fixed
 * number of steps, every pair of nodes repels and every edge pulls its two ends together; a step
 * moves a node at most as far as a temperature that cools to nothing, and keeps it inside the
 * graph size. Edges are drawn as straight lines between node centres.
 */
package de.blox.graphview.energy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;

import java.util.Arrays;
import java.util.List;

import de.blox.graphview.Algorithm;
import de.blox.graphview.Edge;
import de.blox.graphview.Graph;
import de.blox.graphview.Node;

public class FruchtermanReingoldAlgorithm implements Algorithm {
    private static final int STEPS = 100;
    private Size graphSize = new Size(0, 0);

    @Override
    public void run(Graph graph) {
        List<Node> nodes = graph.getNodes();
        int n = nodes.size();
        if (n == 0) {
            graphSize = new Size(0, 0);
            return;
        }
        int cell = 1;
        for (Node node : nodes)
            cell = Math.max(cell, 2 * Math.max(node.getWidth(), node.getHeight()));
        int columns = (int) Math.ceil(Math.sqrt(n));
        int side = columns * cell;
        graphSize = new Size(side, side);

        // node centres, starting in grid cell i for node i
        float[] x = new float[n], y = new float[n], dx = new float[n], dy = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = (i % columns + 0.5f) * cell;
            y[i] = (i / columns + 0.5f) * cell;
        }
        // the ideal distance between node centres: the largest node's size
        float k = cell / 2f;
        for (int step = 0; step < STEPS; step++) {
            Arrays.fill(dx, 0);
            Arrays.fill(dy, 0);
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    float ex = x[i] - x[j], ey = y[i] - y[j];
                    // nodes on one spot are pushed apart along x, the earlier one to the left
                    if (ex == 0 && ey == 0)
                        ex = -0.01f;
                    float d = (float) Math.hypot(ex, ey), f = k * k / d;
                    dx[i] += ex / d * f;
                    dy[i] += ey / d * f;
                    dx[j] -= ex / d * f;
                    dy[j] -= ey / d * f;
                }
            }
            for (Edge e : graph.getEdges()) {
                int s = nodes.indexOf(e.getSource()), t = nodes.indexOf(e.getDestination());
                float ex = x[s] - x[t], ey = y[s] - y[t];
                float d = (float) Math.hypot(ex, ey);
                if (d == 0)
                    continue;
                float f = d * d / k;
                dx[s] -= ex / d * f;
                dy[s] -= ey / d * f;
                dx[t] += ex / d * f;
                dy[t] += ey / d * f;
            }
            float temperature = side / 10f * (1 - step / (float) STEPS);
            for (int i = 0; i < n; i++) {
                float length = (float) Math.hypot(dx[i], dy[i]);
                if (length > 0) {
                    x[i] += dx[i] / length * Math.min(length, temperature);
                    y[i] += dy[i] / length * Math.min(length, temperature);
                }
                Node node = nodes.get(i);
                x[i] = Math.max(node.getWidth() / 2f, Math.min(side - node.getWidth() / 2f, x[i]));
                y[i] = Math.max(node.getHeight() / 2f, Math.min(side - node.getHeight() / 2f, y[i]));
            }
        }
        for (int i = 0; i < n; i++) {
            Node node = nodes.get(i);
            node.setPosition(x[i] - node.getWidth() / 2f, y[i] - node.getHeight() / 2f);
        }
    }

    @Override
    public void drawEdges(Canvas canvas, Graph graph, Paint paint) {
        for (Edge e : graph.getEdges()) {
            Node s = e.getSource(), d = e.getDestination();
            canvas.drawLine(s.getX() + s.getWidth() / 2f, s.getY() + s.getHeight() / 2f,
                    d.getX() + d.getWidth() / 2f, d.getY() + d.getHeight() / 2f, paint);
        }
    }

    @Override
    public Size getGraphSize() {
        return graphSize;
    }
}
