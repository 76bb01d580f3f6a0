package app.layout;

/**
 * One entry of a workbook's ReferenceTable (the named entities the workbook lists by reference,
 * such as the caches a pivot table's filters are tied to): its id, whose low 32 bits are the id of
 * the item reference (ItemRef.refId) or of the sheet object it belongs to, the reference text
 * the workbook part writes for it, and the name of the source field it filters on.
 */
class Owner {

    /** The table the entry is listed in. */
    final ReferenceTable table;

    /** Low 32 bits: the ItemRef / sheet object id the entry belongs to. */
    long id;

    /** The reference text written for the entry (ContentWriter2). */
    String reference;

    /** The name of the source field the entry refers to (PivotLayout looks the field up by it). */
    private String ref;

    Owner(ReferenceTable table) {
        this.table = table;
    }

    /** The workbook whose table lists the entry. */
    Workbook2 getModel() {
        return this.table.getOwner();
    }

    String getRef() {
        return this.ref;
    }

    /** Takes the id, reference and field name of an entry of another table. */
    void copyFrom(Owner other) {
        this.id = other.id;
        this.reference = other.reference;
        this.ref = other.ref;
    }

    /** Drops what the entry refers to once it is removed from its table. */
    void dispose() {
        this.reference = null;
        this.ref = null;
    }
}
