/*
 * Joins two BitSetOperation children in sequence and merges their position sets. isReady is fixed
 * at construction as true only when both children are ready. intersect and union each build their
 * set once, cache it, and OR it into the set the caller passes. unionAll first recurses into both
 * children, then ORs the right child's union set into the table entry of every position in the
 * left child's intersect set.
 */
package app.core;

import java.util.BitSet;
import java.util.List;

public final class ConcatNode extends BitSetOperation {

    public ConcatNode(BitSetOperation lhs, BitSetOperation rhs) {
        left = lhs;
        right = rhs;
        nullable = left.isReady() && right.isReady();
    }

    BitSetOperation left,
            right;

    BitSet firstPositions, lastPositions;

    @Override
    public final void collect(List<NamespaceNode> pos) {
        left.collect(pos);
        right.collect(pos);
    }

    final boolean nullable;

    @Override
    public final boolean isReady() {
        return nullable;
    }

    @Override
    public final BitSetOperation copy() {
        return new ConcatNode(left.copy(), right.copy());
    }

    @Override
    public final void intersect(BitSet front) {
        // The set is cached after the first call, and copy() makes new nodes with empty caches.
        // The right child's set always goes in; the left child's set is added only when the right
        // child is ready.
        if (firstPositions == null) {
            firstPositions = new BitSet();
            right.intersect(firstPositions);
            if (right.isReady())
                left.intersect(firstPositions);
        }
        front.or(firstPositions);
    }

    @Override
    public final void union(BitSet back) {
        // Mirror of intersect: the left child's set always goes in, and the right child's set is
        // added only when the left child is ready.
        if (lastPositions == null) {
            lastPositions = new BitSet();
            left.union(lastPositions);
            if (left.isReady())
                right.union(lastPositions);
        }
        back.or(lastPositions);
    }

    @Override
    public final void unionAll(BitSet[] followposTable) {
        left.unionAll(followposTable);
        right.unionAll(followposTable);

        BitSet rightFirstpos = new BitSet();
        right.union(rightFirstpos);
        BitSet p = new BitSet();
        left.intersect(p);
        int i = -1;
        // Every position that left.intersect yields needs a non-null entry in followposTable, or
        // this throws.
        while ((i = p.nextSetBit(i + 1)) >= 0) {
            followposTable[i].or(rightFirstpos);
        }
    }

    @Override
    public final String toString() {
        return "(" + left.toString() + ", " + right.toString() + ")";
    }
}
