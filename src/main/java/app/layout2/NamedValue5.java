/*
 * Holds a name and an int value, both set once in the constructor and read through getters.
 */
package app.layout2;

final class NamedValue5 {
    private String name;
    private int value;

    NamedValue5(String name, int value) {
        this.name = name;
        this.value = value;
    }

    final String getName() {
        return name;
    }

    final int getValue() {
        return value;
    }
}
