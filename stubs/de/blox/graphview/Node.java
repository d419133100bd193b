/*
 * Stand-in for de.blox.graphview.Node of the GraphView library (de.blox:graphview 0.6.0), which is
 * not served here. Written from the game's callers: a node holds writable data, and the layout
 * gives it a size and a position. Nodes are equal only to themselves.
 */
package de.blox.graphview;

public class Node {
    private Object data;
    private float x, y;
    private int width, height;

    public Node(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
