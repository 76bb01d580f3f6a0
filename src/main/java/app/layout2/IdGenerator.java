/*
 * Hands out int ids without repeats: an id already taken is replaced by random ones until an
 * unused one turns up.
 */
package app.layout2;

import app.core.UniqueSet;
import java.util.UUID;

final class IdGenerator {
    private UniqueSet<Integer> usedIds = new UniqueSet<>();

    static int randomId() {
        return Math.abs(UUID.randomUUID().hashCode());
    }

    final int uniqueId(int id) {
        Integer boxed = id;
        return !this.usedIds.add(boxed) ? this.uniqueId(randomId()) : id;
    }
}
