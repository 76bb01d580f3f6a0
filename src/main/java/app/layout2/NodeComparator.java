/*
 * Sorts measurable nodes by their measure, and breaks ties by each node's position in the input
 * list, so nodes with equal measures keep their input order. sortNodes first records that order,
 * then passes it to the comparator that Collections.sort uses.
 */
package app.layout2;

import app.core.IntComparator;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class NodeComparator<T extends Measurable> implements Comparator {
    private ArrayList<Measurable> order;

    @SuppressWarnings("unchecked")
    static <T extends Measurable> void sortNodes(ArrayList<T> nodes) {
        ArrayList<Measurable> order = new ArrayList<>();
        for (T item : nodes) {
            Lists.addAndGetIndex(order, item);
        }
        Collections.sort(nodes, new NodeComparator(order));
    }

    private NodeComparator(ArrayList<Measurable> order) {
        this.order = order;
    }

    private int compareNodes(T node1, T node2) {
        try {
            int x = IntComparator.compare(node1.measure(), node2.measure());
            // On equal measures this falls back to indexOf in the recorded order; indexOf returns
            // the first equal element, and each tie costs a linear scan.
            return (x == 0) ? IntComparator.compare(order.indexOf(node1),
                    order.indexOf(node2)) : x;
        } catch (Exception e) {
            // Any exception is rethrown unchecked, so it escapes Collections.sort as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final int compare(Object o1, Object o2) {
        return compareNodes((T) o1, (T) o2);
    }
}
