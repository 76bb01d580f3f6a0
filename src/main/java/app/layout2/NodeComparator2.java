/*
 * Orders PositionedItem objects by page offset, then puts items whose unwrapped container is not
 * cloneable before cloneable ones, then by page count.
 */
package app.layout2;

import app.core.IntComparator;
import java.util.Comparator;

final class NodeComparator2 implements Comparator {
    private static int compareNodes(PositionedItem a, PositionedItem b) {
        try {
            // Null arguments and any failure inside, such as a container that is not an
            // ItemContainer, come out wrapped in a RuntimeException; an argument that is not a
            // PositionedItem fails in compare before reaching here.
            if (a == null || b == null) {
                throw new NullPointerException();
            }

            int result = IntComparator.compare(a.getPageOffset2(), b.getPageOffset2());
            if (result != 0) return result;

            SpanComment ca = ((ItemContainer) a.getContainer()).getUnwrapped();
            SpanComment cb = ((ItemContainer) b.getContainer()).getUnwrapped();

            if (!ca.isCloneable() && cb.isCloneable()) return -1;
            if (ca.isCloneable() && !cb.isCloneable()) return 1;

            return IntComparator.compare(a.getPageCount(), b.getPageCount());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final int compare(Object a, Object b) {
        return compareNodes((PositionedItem) a, (PositionedItem) b);
    }
}
