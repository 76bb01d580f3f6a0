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
