/*
 * Holds an ordinal, a data type code, a count and a value. The constructor rejects type codes
 * outside 1..13 and negative counts, and stores the value unchecked, so it may be null.
 */
package app.core;

final class TypedValue {
    private int ordinal;
    private int dataType;
    private int count;
    private Object value;

    public TypedValue(int ordinal, int dataType, int count, Object value) {
        super();
        if(dataType <= 0 || dataType > 13) {
            throw new IllegalArgumentException("Unknown data type " + dataType);
        }

        if(count < 0) {
            throw new IllegalArgumentException("count < 0!");
        }

        this.ordinal = ordinal;
        this.dataType = dataType;
        this.count = count;
        this.value = value;
    }

    public final int getCount() {
        return this.count;
    }

    public final Object getValue() {
        return this.value;
    }

    public final int getDataType() {
        return this.dataType;
    }

    public final int getOrdinal() {
        return this.ordinal;
    }
}
