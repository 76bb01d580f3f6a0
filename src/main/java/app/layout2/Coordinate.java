package app.layout2;

/**
 * One coordinate of a shape's geometry: either a plain number, or a reference whose value is the
 * index of the formula (guide) or adjust value to take the number from. A coordinate made without
 * a value is unset.
 */
final class Coordinate
{
    private final int value;

    /** True when value is the index of a formula or adjust value, not a number. */
    private final boolean reference;

    private final boolean set;

    /** An unset coordinate. */
    Coordinate()
    {
        this.value = 0;
        this.reference = false;
        this.set = false;
    }

    /** A plain number. */
    Coordinate(int value)
    {
        this(value, false);
    }

    Coordinate(int value, boolean reference)
    {
        this.value = value;
        this.reference = reference;
        this.set = true;
    }

    /** The number, or for a reference the index it refers to. */
    int getValue()
    {
        return this.value;
    }

    int value()
    {
        return this.value;
    }

    boolean isSet()
    {
        return this.set;
    }

    boolean isAbsent()
    {
        return !this.set;
    }

    boolean isReference()
    {
        return this.reference;
    }

    boolean isFormula()
    {
        return this.reference;
    }

    boolean isGuideRef()
    {
        return this.reference;
    }

    boolean isIndexed()
    {
        return this.reference;
    }

    /** Same value, kind and presence. */
    boolean equalsValue(Coordinate other)
    {
        return other != null && this.value == other.value && this.reference == other.reference
                && this.set == other.set;
    }

    Coordinate copy()
    {
        return this.set ? new Coordinate(this.value, this.reference) : new Coordinate();
    }

    /** "@n" for a reference to formula n, the number otherwise. */
    @Override
    public String toString()
    {
        return this.reference ? "@" + this.value : Integer.toString(this.value);
    }
}
