/*
 * Pairs a name with a long value; the copy constructor duplicates both fields, and only the value
 * has a getter.
 */
package app.layout;

class NamedLong {
    String name;
    private long value;

    NamedLong(String name, long value) {
        this.name = name;
        this.value = value;
    }

    NamedLong(NamedLong other) {
        this.name = other.name;
        this.value = other.value;
    }

    public long getValue() {
        return this.value;
    }
}
