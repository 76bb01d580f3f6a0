package app.layout;

/**
 * One item of a pivot point list (PointList2's items, PivotLayout's selections): the position of a
 * field in a source row (slot) and the item index the field must have there (value). A row
 * matches when row.values[slot] equals value.
 */
class ItemIndex {
    /** The field's position in the source rows. */
    int slot;
    /** The item index the field must hold. */
    int value;
    /** Option bits of the pair as the SXPAIR record keeps them (bit 0: a calculated, formula item). */
    int flags;
}
