/*
 * Holds a name and a value that may be copied through clone; with the one-argument constructor the
 * name doubles as the value.
 */
package app.layout2;

import app.core.Preconditions;

public class NamedValue2
implements Cloneable {
    private String name;
    private String value;

    NamedValue2() {
    }

    public NamedValue2(String name) {
        this(name, name);
    }

    public NamedValue2(String name, String value) {
        this.name = name;
        // Only the value goes through requireNonEmpty, before it is stored; the name is taken as
        // given.
        Preconditions.requireNonEmpty(value, "value");
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    protected Object copy() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone is not expected to throw here; the wrapping
            // only turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    final void setName(String value) {
        this.name = value;
    }

    final NamedValue2 duplicate() {
        return (NamedValue2)this.copy();
    }
}
