package app.layout2;

import java.util.ArrayList;

/**
 * A deletion of an ODF changed region (text:deletion): who deleted and when (the style), and the
 * deleted content in reading order (paragraphs, and lists and tables each in a container of their
 * own).
 */
final class TrackedDeletion extends StyleHolder {
    private final ArrayList<Node2> items = new ArrayList<Node2>();

    final ArrayList<Node2> getItems() {
        return this.items;
    }
}
