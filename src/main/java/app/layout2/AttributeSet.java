package app.layout2;

/** A copyable set of string attribute values. */
final class AttributeSet implements Cloneable {
    String fontSize;
    String fontStyle;
    String fontWeight;
    String fontFamily;
    String color;
    String fill;
    String stroke;
    String clipPath;
    String mask;
    String transform;
    String filter;
    String opacity;

    /**
     * Returns the cloned object.
     * @return the cloned object.
     */
    private Object cloneObject() {
        try {
            return clone();
        } catch (final CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a shallow copy of the object.
     * @return the copy of the object.
     */
    final AttributeSet copy() {
        // Every field is an immutable String, so the shallow clone already gives an independent
        // set.
        return (AttributeSet) cloneObject();
    }
}
