/*
 * Orders ShapeProperties objects by their shadow offset, and places null before any non-null
 * value; compare casts both arguments, so anything else fails with ClassCastException.
 */
package app.layout2;

import java.util.Comparator;

final class ElementComparator
implements Comparator {
    private static int compareNullable(ShapeProperties p0, ShapeProperties p1) {
        int cmp = 0;
        if (p0 == null && p1 == null) {
            cmp = 0;
        } else if (p0 == null) {
            cmp = -1;
        } else if (p1 == null) {
            cmp = 1;
        } else {
            int layer0 = p0.getShadowOffset();
            int layer1 = p1.getShadowOffset();
            // The difference of the two offsets is the order; for example, offsets 3 and 5 give
            // -2, so the first object sorts earlier.
            cmp = layer0 - layer1;
        }
        return cmp;
    }

    @Override
    public final int compare(Object obj0, Object obj1) {
        return ElementComparator.compareNullable((ShapeProperties)obj0, (ShapeProperties)obj1);
    }
}
