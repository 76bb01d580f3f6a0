package app.layout2;

/**
 * One feature a conditional comment can test, such as "IE" or "mso", with the version the reader
 * claims for it (null when the feature is present without a version).
 */
final class AttributeValue {
    private final String name;
    private final FilterValue value;

    AttributeValue(String name, FilterValue value) {
        this.name = name;
        this.value = value;
    }

    final String getName() {
        return this.name;
    }

    /** The claimed version, or null. */
    final FilterValue getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return (this.value == null) ? this.name : this.name + " " + this.value;
    }
}
