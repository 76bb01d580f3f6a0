package app.core;

import java.util.ArrayList;

/**
 * One paragraph of a text body to lay out: its items (text runs and other inline content) in
 * order and its paragraph formatting.
 */
interface ItemContainer {

    ArrayList<Item> getItems();

    StyleState getStyle();
}
