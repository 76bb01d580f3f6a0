/*
 * Declares an abstract BitSet operation whose subclasses supply readiness, copying, intersection
 * and union with given BitSets, and collection into a NamespaceNode list.
 */
package app.core;

import java.util.BitSet;
import java.util.List;

public abstract class BitSetOperation {

    public abstract boolean isReady();

    public abstract BitSetOperation copy();

    public abstract void intersect(BitSet targetBits);

    public abstract void union(BitSet targetBits);

    public abstract void unionAll(BitSet[] targetBits);

    public abstract void collect(List<NamespaceNode> namespaceNodes);

}
