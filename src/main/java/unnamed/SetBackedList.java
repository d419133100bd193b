/*
 * Adds nothing to SetBackedBase and only passes the set to its constructor.
 */
package unnamed;

import java.util.Set;

public final class SetBackedList extends SetBackedBase {
    public SetBackedList(Set set) {
        super(set);
    }
}
