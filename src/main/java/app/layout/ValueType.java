package app.layout;

import java.util.ArrayList;

/**
 * The state a run of rows shares in the sheet layout: whether the rows are hidden, their height in
 * twips and the kind of range (0 read from the row records, 2 a row with a marker). Instances come
 * from a Pool, one per distinct state, so two ranges have the same state exactly when they hold
 * the same instance.
 */
final class ValueType {
    private final boolean hidden;
    private final short height;
    private final int kind;

    private ValueType(boolean hidden, short height, int kind) {
        this.hidden = hidden;
        this.height = height;
        this.kind = kind;
    }

    boolean isHidden() {
        return this.hidden;
    }

    /** The row height in twips. */
    short getHeight() {
        return this.height;
    }

    int getKind() {
        return this.kind;
    }

    boolean matches(boolean hidden, short height, int kind) {
        return this.hidden == hidden && this.height == height && this.kind == kind;
    }

    /** The value types in use while a workbook is written: one instance per distinct state. */
    static final class Pool {
        private final ArrayList<ValueType> types = new ArrayList<>();

        /** The instance for the state, made on first use. */
        ValueType obtain(boolean hidden, short height, int kind) {
            for (ValueType type : this.types) {
                if (type.matches(hidden, height, kind)) {
                    return type;
                }
            }
            ValueType type = new ValueType(hidden, height, kind);
            this.types.add(type);
            return type;
        }

        /**
         * The state of a row without a record of its own: hidden when the sheet hides rows by
         * default, with the sheet's default row height.
         */
        ValueType getDefault(CellFactory cells) {
            return obtain(!cells.isVisible(), (short) cells.getCode(), 0);
        }
    }
}
