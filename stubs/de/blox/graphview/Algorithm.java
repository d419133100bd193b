/*
 * Stand-in for de.blox.graphview.Algorithm of the GraphView library (de.blox:graphview 0.6.0),
 * which is not served here. A layout: run() places every node (sizes are set beforehand),
 * getGraphSize() gives the extent, drawEdges() draws the edges.
 */
package de.blox.graphview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;

public interface Algorithm {
    void run(Graph graph);

    void drawEdges(Canvas canvas, Graph graph, Paint paint);

    Size getGraphSize();
}
