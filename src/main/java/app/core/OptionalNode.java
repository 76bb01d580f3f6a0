/*
 * Wraps another bit set operation and forwards collect, intersect, union and unionAll to it, while
 * reporting itself ready at all times. copy duplicates the wrapped node, and toString adds a "[?]"
 * marker.
 */
package app.core;

import java.util.BitSet;
import java.util.List;

public final class OptionalNode extends BitSetOperation {

    BitSetOperation inner;

    public OptionalNode(BitSetOperation inner) {
        this.inner = inner;
    }

    @Override
    public final void collect(List<NamespaceNode> out) {
        inner.collect(out);
    }

    @Override
    public final boolean isReady() {
        // Ready regardless of the wrapped operation's own state.
        return true;
    }

    @Override
    public final BitSetOperation copy() {
        return new OptionalNode(inner.copy());
    }

    @Override
    public final void intersect(BitSet other) {
        inner.intersect(other);
    }

    @Override
    public final void union(BitSet other) {
        inner.union(other);
    }

    @Override
    public final void unionAll(BitSet[] others) {
        inner.unionAll(others);
    }

    @Override
    public final String toString() {
        return inner + "[?]";
    }
}
