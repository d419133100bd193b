/*
 * Mutable holder of an untyped first value and a PairedValue second, both null until assigned.
 */
package unnamed;

public final class Pair {
    public Object first;
    public PairedValue second;
}
