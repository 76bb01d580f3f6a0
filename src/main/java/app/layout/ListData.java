package app.layout;

import java.util.ArrayList;

/**
 * The entries of a list or combo box control that keeps its own list (the tool of its drawing
 * object, when the control has no source range): each entry's text and whether it is selected.
 */
class ListData extends ActiveTool {

    /** One entry of the list. */
    static final class Item {
        String text;
        boolean selected;

        Item(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

    /** The entries (Item), in order. */
    final ArrayList entries = new ArrayList();
}
