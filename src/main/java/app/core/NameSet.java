package app.core;

/**
 * A read-only set of qualified names, as the DTD code keeps for attribute and element name
 * lists.
 */
public abstract class NameSet {

    protected NameSet() {
    }

    /** Whether the set holds more than one name. */
    public abstract boolean isFixedSize();

    /** Whether name is in the set. */
    public abstract boolean contains(QualifiedName name);

    /** Appends the names to buf, separated by sep. */
    public abstract void appendTo(StringBuilder buf, String sep);

    /** The names separated by sep. */
    public final String toString(String sep) {
        StringBuilder buf = new StringBuilder();
        appendTo(buf, sep);
        return buf.toString();
    }

    @Override
    public String toString() {
        return toString(", ");
    }
}
