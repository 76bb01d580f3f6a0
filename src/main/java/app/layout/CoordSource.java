package app.layout;

import java.util.Collection;

/**
 * The child list of a category tree node (CategoryNode.getChildren): the nodes in order, with
 * the edits the category builders make (insert, move, remove, create a child for an item).
 */
interface CoordSource {

    int getCount();

    Object get(int index);

    /** The child node at index. */
    CategoryNode getItem(int index);

    /** Inserts node at index; later nodes shift up by one. */
    void insert(int index, CategoryNode node);

    void insertAll(int index, Collection nodes);

    void removeAt(int index);

    void moveItem(int fromIndex, int toIndex);

    /** Appends a new child node built for data and returns it. */
    CategoryNode createItem(Object data);
}
