package app.layout;

/**
 * A pivot rule's area (a pivot area: the part of a pivot table a format or a selection applies
 * to) as the pivot readers keep it: the field references that pick the area's items (AxisItem,
 * one per field).
 */
class CellFormat4 {
    /** The field references of the area, in record order. */
    final ItemList5 items = new ItemList5();
}
