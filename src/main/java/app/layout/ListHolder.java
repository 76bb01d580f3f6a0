package app.layout;

import java.util.ArrayList;

/**
 * The records header a pivotCacheRecords reader installs on its cache part: besides the records
 * it keeps the value each field starts with in a new record (items, one per field; a record's
 * fields the XML does not give keep it) and the reading direction it was set up with.
 */
class ListHolder extends PartHeader {
    /** The cache part the records belong to. */
    final AbstractPart part;
    /** The starting value of each field of a record (null: no value). */
    final ArrayList items = new ArrayList();
    /** The direction the reader was set up with. */
    int direction;

    ListHolder(AbstractPart part) {
        this.part = part;
    }

    /**
     * Prepares for reading records of fieldCount fields: every field starts empty, no field is
     * known to hold indexes yet, and the record list becomes the body.
     */
    void setup(int direction, int fieldCount) {
        this.direction = direction;
        this.items.clear();
        for (int i = 0; i < fieldCount; i++) {
            this.items.add(null);
        }
        this.flags = new boolean[Math.max(fieldCount, 0)];
        this.body = this.entries;
    }
}
