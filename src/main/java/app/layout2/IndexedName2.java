/*
 * Pairs a name with an int index, both set only by the constructor.
 */
package app.layout2;

final class IndexedName2 {
    private String name;
    private int index;

    IndexedName2(String name, int index) {
        this.name = name;
        this.index = index;
    }

    final String getName() {
        return this.name;
    }

    final int getIndex() {
        return this.index;
    }
}
