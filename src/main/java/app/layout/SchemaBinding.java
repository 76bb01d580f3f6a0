package app.layout;

/**
 * The binding of an XML map to the workbook's data bindings: the binding's id (the column index
 * of its registered binding) and whether it is bound.
 */
class SchemaBinding {

    final Workbook2 workbook;

    final XmlSchema schema;

    private int id;

    private boolean bound;

    SchemaBinding(Workbook2 workbook, XmlSchema schema) {
        this.workbook = workbook;
        this.schema = schema;
    }

    int getId() {
        return this.id;
    }

    void setId(int id) {
        this.id = id;
    }

    void setBound(boolean bound) {
        this.bound = bound;
    }
}
