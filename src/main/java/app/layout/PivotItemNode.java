package app.layout;

import java.util.ArrayList;

/**
 * A node of the tree a pivot axis is laid out from: the field item it stands for, its position
 * among its field's items (the sort key), the source rows that carry the item under the parent's
 * items, and one child node per item of the next field on the axis.
 */
class PivotItemNode {
    /** The field item; null for the root. */
    Choice item;

    /** The item's index in its field (or in the header list on the second pass). */
    int index;

    /** The source rows under this node. */
    ArrayList rows;

    ArrayList children = new ArrayList();
}
