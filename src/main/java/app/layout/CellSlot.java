/*
 * Plain holder for an index, a value, and visible and locked flags, all set by the constructor.
 */
package app.layout;

class CellSlot {
    boolean visible;
    Object value;
    int index;
    boolean locked;

    CellSlot(int index, boolean visible, boolean locked, Object value) {
        this.visible = visible;
        this.value = value;
        this.index = index;
        this.locked = locked;
    }
}
