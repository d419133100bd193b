/*
 * Stand-in for de.blox.graphview.Graph of the GraphView library (de.blox:graphview 0.6.0), which is
 * not served here. Written from the game's callers: nodes keep the order in which addEdge first met
 * them (that index is the adapter position the game saves), and getNeighbors(n) gives the nodes
 * with an edge into n (the game adds every edge from the higher floor down, so these are the nodes
 * one floor up).
 */
package de.blox.graphview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Graph {
    private final List<Node> nodes = new ArrayList<>();
    private final ArrayList<Edge> edges = new ArrayList<>();

    public void addNode(Node node) {
        if (!nodes.contains(node))
            nodes.add(node);
    }

    public void addEdge(Node source, Node destination) {
        addNode(source);
        addNode(destination);
        edges.add(new Edge(source, destination));
    }

    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    public ArrayList<Edge> getEdges() {
        return edges;
    }

    public Node getNode(int position) {
        return nodes.get(position);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public ArrayList<Edge> getOutEdges(Node node) {
        ArrayList<Edge> out = new ArrayList<>();
        for (Edge e : edges)
            if (e.getSource() == node)
                out.add(e);
        return out;
    }

    public ArrayList<Edge> getInEdges(Node node) {
        ArrayList<Edge> in = new ArrayList<>();
        for (Edge e : edges)
            if (e.getDestination() == node)
                in.add(e);
        return in;
    }

    public List<Node> predecessorsOf(Node node) {
        List<Node> in = new ArrayList<>();
        for (Edge e : getInEdges(node))
            in.add(e.getSource());
        return in;
    }

    public List<Node> getNeighbors(Node node) {
        return predecessorsOf(node);
    }
}
