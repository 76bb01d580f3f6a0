package app.layout;

/**
 * One pivot table a timeline cache serves (an entry of SelectionNode, x15:pivotTable): its value is
 * the pivot table's name.
 */
class ZoneValue {

    private final SelectionNode owner;

    private Object value;

    ZoneValue(SelectionNode owner) {
        this.owner = owner;
    }

    SelectionNode getOwner() {
        return this.owner;
    }

    Object getValue() {
        return this.value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    /** The pivot table's name. */
    String getName() {
        return BuilderResults.asString(this.value);
    }
}
