/*
 * Stand-in for de.blox.graphview.tree.BuchheimWalkerConfiguration of the GraphView library
 * (de.blox:graphview 0.6.0), which is not served here: the gaps of the tree layout, in pixels.
 */
package de.blox.graphview.tree;

/**
 * Holds the sibling and row gaps that the layered layout reads; the builder starts both at 100.
 */
public class BuchheimWalkerConfiguration {
    private final int siblingSeparation;
    private final int levelSeparation;

    BuchheimWalkerConfiguration(int siblingSeparation, int levelSeparation) {
        this.siblingSeparation = siblingSeparation;
        this.levelSeparation = levelSeparation;
    }

    public int getSiblingSeparation() {
        return siblingSeparation;
    }

    public int getLevelSeparation() {
        return levelSeparation;
    }

    public static class Builder {
        private int siblingSeparation = 100;
        private int levelSeparation = 100;

        public Builder setSiblingSeparation(int siblingSeparation) {
            this.siblingSeparation = siblingSeparation;
            return this;
        }

        public Builder setLevelSeparation(int levelSeparation) {
            this.levelSeparation = levelSeparation;
            return this;
        }

        public BuchheimWalkerConfiguration build() {
            return new BuchheimWalkerConfiguration(siblingSeparation, levelSeparation);
        }
    }
}
