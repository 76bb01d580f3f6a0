package app.layout2;

/**
 * The child nodes of a markup element. Adding a node makes the element its owner and links it to
 * its siblings; removing it clears those links.
 */
interface HtmlChildren extends Iterable<LayoutNode7> {

    void add(LayoutNode7 node);

    /**
     * Moves childCount children starting at childIndex into a new element named groupName, which
     * takes their place, and returns that element.
     */
    GridBuilder createGroup(String groupName, int childIndex, int childCount);

    void insert(int index, LayoutNode7 node);

    /**
     * The first child element named groupName, or null.
     */
    GridBuilder findGroup(String groupName);

    LayoutNode7 get(int index);

    int getCount();

    int indexOf(LayoutNode7 node);

    void remove(LayoutNode7 node);

    void trimChildren();
}
