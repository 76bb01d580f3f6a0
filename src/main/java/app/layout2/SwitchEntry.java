package app.layout2;

/**
 * One switch of a field code (for example \* MERGEFORMAT or \@ "d MMMM"): the nodes that hold the
 * switch name, the name, and the argument that follows it, if any.
 */
final class SwitchEntry {
    private final NodeRange range;
    private final String name;
    private final FieldValueHolder field;

    SwitchEntry(NodeRange range, String name, FieldValueHolder field) {
        this.range = range;
        this.name = name;
        this.field = field;
    }

    /**
     * The nodes of the field code that hold the switch name.
     */
    final NodeRange getRange() {
        return this.range;
    }

    /**
     * The switch name with its backslash, as written in the field code.
     */
    final String getName() {
        return this.name;
    }

    final String getKey() {
        return this.name;
    }

    /**
     * The argument of the switch, or null when it takes none.
     */
    final FieldValueHolder getField() {
        return this.field;
    }

    final FieldValueHolder getValue() {
        return this.field;
    }

    final boolean hasField() {
        return this.field != null;
    }

    /**
     * A copy of this switch whose name stands on other nodes.
     */
    final SwitchEntry withRange(NodeRange range) {
        return new SwitchEntry(range, this.name, this.field);
    }

    /**
     * A copy of this switch with another argument.
     */
    final SwitchEntry withField(FieldValueHolder field) {
        return new SwitchEntry(this.range, this.name, field);
    }
}
