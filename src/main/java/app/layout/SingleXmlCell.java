package app.layout;

/**
 * A single cell mapped to an XML map element (a table feature record of a sheet with the
 * single-cell flag, BIFF8 Feat11; XLSX tableSingleCells): the cell, its id, and its field (a
 * table column: id, name and the link to the mapped XML node). BiffRecordReader reads it.
 */
class SingleXmlCell {

    /** The sheet the cell is on. */
    private final Sheet sheet;

    /** The mapped cell (a one-cell range). */
    CellRange bounds;

    private int id;

    /** The cell's fields, in file order (one for a single cell). */
    private final PropertyList fields = new PropertyList();

    SingleXmlCell(Sheet sheet) {
        this.sheet = sheet;
    }

    Sheet getSheet() {
        return this.sheet;
    }

    int getId() {
        return this.id;
    }

    void setId(int id) {
        this.id = id;
    }

    PropertyList getFields() {
        return this.fields;
    }

    /** Adds a new field; it becomes current(). */
    Property addField() {
        Property field = new Property(this.fields);
        this.fields.add(field);
        return field;
    }

    /** The field added last; null before any. */
    Property current() {
        int count = this.fields.getCount();
        return count == 0 ? null : this.fields.get(count - 1);
    }
}
