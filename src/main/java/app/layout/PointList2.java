/*
 * Holds high, low and bound values plus a lazily created IndexList; the two-argument constructor
 * sets bound and high to 65535 and seeds the list with one ItemIndex.
 */
package app.layout;

class PointList2 {
    int bound;
    int high;
    int low;
    private IndexList items;

    PointList2() {
    }

    PointList2(int high) {
        this.high = high;
        this.low = 0;
        this.bound = 65535;
    }

    PointList2(int low, int high) {
        this.bound = this.high = 65535;
        ItemIndex item = new ItemIndex();
        item.slot = low;
        item.value = high;
        this.requireItems().add(item);
    }

    /**
     * Returns null until requireItems or the two-argument constructor has created the list.
     */
    IndexList getItems() {
        return this.items;
    }

    IndexList requireItems() {
        if (this.items == null) {
            this.items = new IndexList();
        }

        return this.items;
    }
}
