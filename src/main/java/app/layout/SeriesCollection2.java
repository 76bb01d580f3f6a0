/*
 * Holds an item list, a value list, a count and a label. copyFrom makes this object share the
 * source's items list instead of copying it, and it leaves values and label unchanged.
 */
package app.layout;

import java.util.ArrayList;

class SeriesCollection2 {

    private ArrayList items = new ArrayList();
    private ArrayList values = new ArrayList();
    private int count = 0;
    String label;

    ArrayList getItems() {
        return items;
    }

    void setCount(int value) {
        count = value;
    }

    void copyFrom(SeriesCollection2 source, ReferenceMapper context) {
        count = source.count;
        items = source.items;
        count = source.count;
    }

    ArrayList getValues() {
        return values;
    }

    int getCount() {
        return count;
    }
}
