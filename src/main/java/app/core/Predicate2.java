package app.core;

import java.util.Collection;

/**
 * Collection predicates.
 */
final class Predicate2 {
    private Predicate2() {
    }

    /** Whether the two collections have an element in common. */
    static <T> boolean containsAny(Collection<T> first, Collection<T> second) {
        Collection<T> small = first.size() <= second.size() ? first : second;
        Collection<T> large = small == first ? second : first;
        for (T item : small) {
            if (large.contains(item)) {
                return true;
            }
        }
        return false;
    }
}
