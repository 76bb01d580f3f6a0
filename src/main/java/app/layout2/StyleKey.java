package app.layout2;

import app.core.ObjectUtils;
import app.core.StringUtils2;

/**
 * 样式键。
 */
final class StyleKey {
    /**
     * Equality and hashing use all four fields. The constructors fill every one of them.
     */
    private int kind;
    private int type;
    private int index;
    private String name;

    /**
     * Creates an empty StyleKey.
     */
    public StyleKey() { this(0); }

    /**
     * Creates a StyleKey with default subtype and flags.
     *
     * @param t the style key type
     */
    public StyleKey(int t) { this(t, 2, "", 0); }

    /**
     * Creates a StyleKey with full field initialization.
     *
     * @param t   the style key type
     * @param sub the subtype value
     * @param nm  the name value
     * @param i   the index value
     */
    public StyleKey(int t, int sub, String nm, int i) {
        // The one-argument form gives type 2, name "" and index 0, so StyleKey() equals
        // StyleKey(0, 2, "", 0).
        kind = t;
        type = sub;
        name = nm;
        index = i;
    }

    /**
     * Creates a StyleKey with the given type and name.
     *
     * @param t the style key type
     * @param nm  the name value
     */
    public StyleKey(int t, String nm) { this(t, 0, nm, 0); }

    /**
     * Returns the style key type.
     *
     * @return the type
     */
    final int getKind() { return kind; }

    /**
     * Compares this key's fields with another key's fields for equality.
     *
     * @param other another StyleKey whose fields are compared with this key's fields
     *
     * @return true if all fields are equal
     */
    protected final boolean matches(StyleKey other) {
        // Names are compared null-safely. Any field added here must also be added to hashCode, or
        // equal keys could hash differently.
        return kind == other.kind && type == other.type && StringUtils2.equalsNullSafe(name, other.name) &&
               index == other.index;
    }

    /**
     * Returns the name value for this key.
     *
     * @return the name
     */
    final String getName() { return name; }

    /**
     * Returns the subtype value for this key.
     *
     * @return the subtype
     */
    final int getType() { return type; }

    /**
     * Returns the index value for this key.
     *
     * @return the index
     */
    final int getIndex() { return index; }

    /**
     * Checks equality with another object.
     *
     * @param obj the object to compare
     *
     * @return true if the objects are equal
     */
    @Override
    public final boolean equals(Object obj) {
        // The null check has to come before getClass below, or that call would throw.
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }

        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }

        // The exact class is compared, not instanceof.
        if (obj.getClass() != StyleKey.class) {
            return false;
        }

        return matches((StyleKey)obj);
    }

    /**
     * Returns a hash code value for this key.
     *
     * @return the hash code
     */
    @Override
    public final int hashCode() { return (((kind * 397) ^ type) * 397 ^ ((name != null) ? name.hashCode() : 0)) * 397 ^ index; }
}
