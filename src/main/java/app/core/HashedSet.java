/*
 * An immutable set of QualifiedName values built once from an array. Each item goes into a
 * power-of-two table at its masked hash. An item whose slot is taken is pushed onto a linked chain
 * in overflow at slot >> 2, so one chain serves four neighbouring slots. contains checks the slot
 * and then that chain. appendTo gathers both parts into a TreeSet and joins them in sorted order.
 */
package app.core;

import java.util.Iterator;
import java.util.TreeSet;

public final class HashedSet extends NameSet {

    private static final class Node {

        final QualifiedName value;
        final Node next;

        public Node(QualifiedName value, Node next) {
            this.value = value;
            this.next = next;
        }
    }

    final Node[] overflow;
    final QualifiedName[] table;

    public HashedSet(boolean ignoreCase, QualifiedName[] items) {
        Node tmp;
        int n = items.length;
        // Adds about one eighth for headroom, rounded up: n = 20 gives 20 + 3 = 23, and doubling
        // from 8 gives a table of 32.
        int targetSize = n + ((n + 7) >> 3);

        // ensure table size is a power of two so we can use cheap bitwise AND
        // not modulo operator to "hashcode % table.length" to calculate index
        // since n % m == n & (m-1) iff m is a power of two
        int tempSize = 8;

        while (tempSize < targetSize) {
            tempSize += tempSize;
        }

        table = new QualifiedName[tempSize];

        // keep references to entries that would overwrite another entry
        Node[] newEntries = null;
        int bitMask = tempSize - 1;

        for (int i = 0; i < n; i++) {
            QualifiedName item = items[i];
            // Masking keeps even a negative hashCode inside 0..tempSize-1.
            int hash = item.hashCode() & bitMask;

            if (table[hash] == null) { // no clash
                table[hash] = item;
            } else { // clashed
                // The chain head is read before any node is stored in the chain, so the first
                // clash starts a chain with a null tail.
                tmp = (newEntries == null) ? null : newEntries[hash >> 2];

                if (newEntries == null) {
                    newEntries = new Node[tempSize >> 2];
                }

                // The new node is pushed on the front, so later clashes are searched first.
                newEntries[hash >> 2] = new Node(item, tmp);
            }
        }

        overflow = newEntries;
    }

    @Override
    public final boolean contains(QualifiedName raw) {
        // Uses the same mask and slot >> 2 chain index as the constructor, which lookups depend
        // on.
        int hash = raw.hashCode() & (table.length - 1);

        if (table[hash] != null) {
            if (table[hash].equals(raw)) {
                return true;
            }
        }

        /* On a clash, search the overflow chain at overflow[hash >> 2] */
        if (overflow != null) {
            for (Node next = overflow[hash >> 2]; next != null; next = next.next) {
                if (next.value.equals(raw)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void appendTo(StringBuilder buf, String during) {
        TreeSet<QualifiedName> order = new TreeSet<QualifiedName>();

        for (int i = 0; i < table.length; i++) {
            QualifiedName bound = table[i];

            if (bound != null) {
                order.add(bound);
            }
        }

        if (overflow != null) {
            // table.length >> 2 is exactly the length of overflow.
            for (int i = 0; i < table.length >> 2; i++) {
                for (Node node = overflow[i]; node != null; node = node.next) {
                    order.add(node.value);
                }
            }
        }

        // Puts the separator before every element except the first.
        boolean addValues = true;
        Iterator<QualifiedName> iterator = order.iterator();

        while (iterator.hasNext()) {
            if (addValues) {
                addValues = false;
            } else {
                buf.append(during);
            }

            buf.append(iterator.next().toString());
        }
    }
}
