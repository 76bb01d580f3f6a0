/*
 * Orders elements by ascending getExtent(), and elements with equal extent by ascending
 * indexInParent(). It returns 0 only when both values are equal. Both arguments are cast, so
 * comparing anything that is not an ElementNode2 throws ClassCastException.
 */
package app.layout;

import java.util.Comparator;

class ZOrderComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        ElementNode2 xlobj1 = (ElementNode2) object1;
        ElementNode2 xlobj2 = (ElementNode2) object2;
        if (xlobj1.getExtent() > xlobj2.getExtent()) {
            return 1;
        } else if (xlobj1.getExtent() == xlobj2.getExtent()) {
            // in the case that two objects are in same Z-order
            if (xlobj1.indexInParent() < xlobj2.indexInParent()) {
                return -1;
            } else if (xlobj1.indexInParent() > xlobj2.indexInParent()) {
                return 1;
            } else {
                return 0;
            }
        } else { // object1.zOrder < object2.zOrder
            return -1;
        }
    }
}
