/*
 * Holder that hands its mutable node list directly to callers.
 */
package app.core;

import java.util.ArrayList;

public final class ItemList {
    private ArrayList<Node> items = new ArrayList<>();

    public final ArrayList<Node> getItems() {
        return items;
    }

}
