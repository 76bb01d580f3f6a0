package app.layout2;

/**
 * A mutable int passed by reference: a method stores a position, index or count in it for its
 * caller to read back. get/getValue/getIndex/getPosition all read the one value, and the setters
 * all write it.
 */
public final class Cursor2 {
    private int value;

    public Cursor2(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }

    public void set(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getIndex() {
        return this.value;
    }

    public void setIndex(int value) {
        this.value = value;
    }

    public int getPosition() {
        return this.value;
    }

    public void setPosition(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
