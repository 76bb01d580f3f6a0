/*
 * Wraps a list of color references; getItems returns the very list given to the constructor.
 */
package app.core;

import java.util.ArrayList;

public final class ItemList2 {
    private ArrayList<ColorRef> items;

    public ItemList2(ArrayList<ColorRef> items) {
        this.items = items;
    }

    public final ArrayList<ColorRef> getItems() {
        return items;
    }

}
