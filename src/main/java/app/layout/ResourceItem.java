package app.layout;

/**
 * The base of ResourceEntry (an embedded object's file entry): it keeps the one flag the entry is
 * made with (isObjRA, as the object record gives it). EntryBase, the name ResourceEntry was
 * written against, is AbstractCursor's cell-row entry -- another class -- so this base has its own
 * name.
 */
class ResourceItem {

    /** The flag the entry was made with. */
    final boolean isObjRA;

    ResourceItem(boolean isObjRA) {
        this.isObjRA = isObjRA;
    }
}
