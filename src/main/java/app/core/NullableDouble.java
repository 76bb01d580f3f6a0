package app.core;

/**
 * A double that may be absent. An absent value reads as 0 through {@link #getRawValue()}.
 */
public final class NullableDouble {

    private final boolean present;

    private final double value;

    /** The absent value. */
    public NullableDouble() {
        this.present = false;
        this.value = 0.0;
    }

    public NullableDouble(double value) {
        this.present = true;
        this.value = value;
    }

    public boolean hasValue() {
        return present;
    }

    /**
     * The value.
     *
     * @throws IllegalStateException when the value is absent
     */
    public double getValue() {
        if (!present) {
            throw new IllegalStateException("Nullable object must have a value.");
        }
        return value;
    }

    /** The value, or 0 when absent. */
    public double getRawValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NullableDouble)) {
            return false;
        }
        NullableDouble other = (NullableDouble) obj;
        return present == other.present && (!present || Double.compare(value, other.value) == 0);
    }

    @Override
    public int hashCode() {
        return present ? Double.hashCode(value) : 0;
    }

    @Override
    public String toString() {
        return present ? Double.toString(value) : "";
    }
}
