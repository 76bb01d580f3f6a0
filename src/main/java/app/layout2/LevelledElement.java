/*
 * Read-only contract for an element exposing level, order, title, visibility, owner, root and
 * named child lookup.
 */
package app.layout2;

interface LevelledElement {
    boolean isExpanded();

    int getOrder();

    String getTitle();

    StyledBox getOwner();

    NodeRange findChild(String name);

    int getLevel();

    boolean isLeaf();

    NodeRange getRoot();

    boolean isVisible();

    int indexOfChild(String name);
}
