/*
 * Stand-in for de.blox.graphview.Edge of the GraphView library (de.blox:graphview 0.6.0), which is
 * not served here. A directed edge from source to destination.
 */
package de.blox.graphview;

public class Edge {
    private final Node source;
    private final Node destination;

    public Edge(Node source, Node destination) {
        this.source = source;
        this.destination = destination;
    }

    public Node getSource() {
        return source;
    }

    public Node getDestination() {
        return destination;
    }
}
