/*
 * Stand-in for de.blox.graphview.ViewHolder of the GraphView library (de.blox:graphview 0.6.0),
 * which is not served here. Holds the view of one node.
 */
package de.blox.graphview;

import android.view.View;

public class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
