/*
 * Treats an array of BitSetOperation children as one operation. collect and unionAll forward to
 * every child. union and intersect gather the children's bits into a set built on first use, then
 * OR that set into the caller's target. isReady is fixed at construction: true when any child is
 * ready.
 */
package app.core;

import java.util.BitSet;
import java.util.List;

public final class CompositeSelector extends BitSetOperation {

    /**
     * Filled on the first union or intersect and never rebuilt, so later changes to the children
     * do not show.
     */
    BitSet cachedStartSet;
    BitSet cachedEndSet;
    boolean anyChildFlag = false;

    final BitSetOperation[] children;

    protected CompositeSelector(BitSetOperation[] children) {
        this.children = children;

        boolean anyReady = false;
        BitSetOperation[] items = this.children;
        int index = 0;

        for (BitSetOperation child; index < items.length; ++index) {
            child = items[index];
            if (child.isReady()) {
                anyReady = true;
                break;
            }
        }

        this.anyChildFlag = anyReady;
    }

    public final void collect(List<NamespaceNode> nodes) {
        int index = 0;
        BitSetOperation[] items = this.children;

        for (int count = items.length; index < count; ++index) {
            items[index].collect(nodes);
        }

    }

    public final boolean isReady() {
        return this.anyChildFlag;
    }

    public final BitSetOperation copy() {
        BitSetOperation[] copies = new BitSetOperation[this.children.length];

        for (int index = 0; index < copies.length; ++index) {
            copies[index] = this.children[index].copy();
        }

        // Copies the children deeply; the new selector starts with empty caches and runs its own
        // readiness check.
        return new CompositeSelector(copies);
    }

    /**
     * Every child intersects into the same cache set, which starts empty. The cache is then ORed
     * into target, so target only gains bits.
     */
    public final void intersect(BitSet target) {
        if (this.cachedEndSet == null) {
            this.cachedEndSet = new BitSet();
            int index = 0;
            BitSetOperation[] items = this.children;

            for (int count = items.length; index < count; ++index) {
                items[index].intersect(this.cachedEndSet);
            }
        }

        target.or(this.cachedEndSet);
    }

    public final void union(BitSet target) {
        if (this.cachedStartSet == null) {
            this.cachedStartSet = new BitSet();
            int index = 0;
            BitSetOperation[] items = this.children;

            for (int count = items.length; index < count; ++index) {
                items[index].union(this.cachedStartSet);
            }
        }

        target.or(this.cachedStartSet);
    }

    public final void unionAll(BitSet[] targets) {
        int index = 0;
        BitSetOperation[] items = this.children;

        for (int count = items.length; index < count; ++index) {
            items[index].unionAll(targets);
        }

    }

    /**
     * Example: children printing a and b give (a | b); no children give ().
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("(");

        for (int index = 0; index < this.children.length; ++index) {
            if (index > 0) {
                builder.append(" | ");
            }
            builder.append(this.children[index].toString());
        }

        return builder.append(')').toString();
    }
}
