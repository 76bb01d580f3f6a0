package app.layout;

/**
 * A list whose items are made by index (RowList): the item at a list position, and a new item
 * for an index, appended, giving its list position.
 */
interface IndexedItems {

    ListItem itemAt(int index);

    int createItem(int index);
}
