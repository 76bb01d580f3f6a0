/*
 * Base class holding an int size that is fixed at construction and read through getSize.
 */
package app.layout2;

abstract class Sized2 {
    private int size;

    protected Sized2(int size) {
        this.size = size;
    }

    final int getSize() {
        return size;
    }
}
