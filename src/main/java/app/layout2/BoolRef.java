package app.layout2;

/**
 * A mutable boolean passed by reference: a method stores a flag in it for its caller to read
 * back. get/getValue/isSet all read the one value, and set/setValue write it.
 */
public final class BoolRef {
    private boolean value;

    public BoolRef(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return this.value;
    }

    public boolean getValue() {
        return this.value;
    }

    public boolean isSet() {
        return this.value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
