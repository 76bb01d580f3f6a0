/*
 * Node that forwards collect, intersect and union to one child and adds an extra step in unionAll.
 * isReady is always true, copy wraps the child's copy, and toString appends '*' to the child's
 * text.
 */
package app.core;

import java.util.BitSet;
import java.util.List;

public final class StarNode extends BitSetOperation {
    BitSetOperation child;

    public StarNode(BitSetOperation child) {
        this.child = child;
    }

    @Override
    public final void collect(List<NamespaceNode> list) {
        this.child.collect(list);
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final BitSetOperation copy() {
        return new StarNode(this.child.copy());
    }

    @Override
    public final void intersect(BitSet set) {
        this.child.intersect(set);
    }

    @Override
    public final void union(BitSet set) {
        this.child.union(set);
    }

    /**
     * After the child's pass, ORs the child's union into every set whose index is set in the
     * intersection. The search starts at 0; each index must be within sets.
     */
    @Override
    public final void unionAll(BitSet[] sets) {
        // The child's own pass runs first, so the extra OR lands on top of its updates.
        this.child.unionAll(sets);
        BitSet partialResult = new BitSet();
        // Both probes start empty, so each holds only the bits the child adds.
        this.child.union(partialResult);
        BitSet borders = new BitSet();
        this.child.intersect(borders);
        int i = -1;
        while (true) {
            // nextSetBit returns −1 after the last set bit, which ends the loop.
            i = borders.nextSetBit(i + 1);
            if (i >= 0) {
                BitSet set = sets[i];
                BitSet bits = partialResult;
                set.or(bits);
            } else {
                return;
            }
        }
    }

    @Override
    public final String toString() {
        return this.child.toString() + "*";
    }
}
