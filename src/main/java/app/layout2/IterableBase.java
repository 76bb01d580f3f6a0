package app.layout2;

import java.util.Iterator;

/**
 * A one-pass run of page or item indices that is its own iterator: iterator() hands out this
 * object, so a second walk goes on from where the first stopped.
 */
abstract class IterableBase implements Iterable<Integer>, Iterator<Integer> {

    @Override
    public final Iterator<Integer> iterator() {
        return this;
    }
}
