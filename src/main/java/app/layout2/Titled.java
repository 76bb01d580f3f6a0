/*
 * Contract for items with a title, content, an index and visibility and lock flags that can be
 * bound to a render context.
 */
package app.layout2;

interface Titled {
    boolean isLocked();

    TextRun8 bindTo(RenderContext context);

    void setTitle(TextPositions title);

    DocumentNode2 getContent();

    TextPositions getTitle();

    boolean isVisible();

    int getIndex();
}
