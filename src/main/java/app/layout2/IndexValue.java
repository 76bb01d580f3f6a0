package app.layout2;

/**
 * An immutable index kept in a typed settings slot; -1 stands for none.
 */
final class IndexValue {
    private final int value;

    IndexValue(int value) {
        this.value = value;
    }

    final int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IndexValue && ((IndexValue) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
