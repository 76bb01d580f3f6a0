package app.layout2;

/**
 * An immutable length of a box edge (margin, padding, spacing) together with whether the style
 * specified it. EMPTY is an unspecified zero.
 */
final class FieldElement {
    static final FieldElement EMPTY = new FieldElement(0D, false);

    private final double value;
    private final boolean specified;

    FieldElement(double value, boolean specified) {
        this.value = value;
        this.specified = specified;
    }

    final double getValue() {
        return this.value;
    }

    final boolean isSpecified() {
        return this.specified;
    }

    /** The sum of two lengths; specified when either part is. */
    static FieldElement add(FieldElement a, FieldElement b) {
        return new FieldElement(a.value + b.value, a.specified || b.specified);
    }

    /** The length scaled by a factor; specified when either part is. */
    static FieldElement multiply(FieldElement a, FieldElement factor) {
        return new FieldElement(a.value * factor.value, a.specified || factor.specified);
    }

    /** A negative length becomes zero (an indent cannot reach past its container); others are kept. */
    static FieldElement normalize(FieldElement a) {
        return a.value < 0D ? new FieldElement(0D, a.specified) : a;
    }

    /** The override when the style specified it, else the base value. */
    static FieldElement resolve(FieldElement base, FieldElement override) {
        return override != null && override.specified ? override : base;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof FieldElement)) {
            return false;
        }
        FieldElement other = (FieldElement) obj;
        return Double.compare(this.value, other.value) == 0 && this.specified == other.specified;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.value) * 31 + (this.specified ? 1 : 0);
    }

    @Override
    public final String toString() {
        return this.value + (this.specified ? "" : " (unspecified)");
    }
}
