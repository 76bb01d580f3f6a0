/*
 * Contract for building a SkinnedShape layout within an allowed area, applying it through an
 * AttributeWriter, and copying itself.
 */
package app.layout2;

import app.core.Rectangle;
import app.core.SkinnedShape;

interface Renderer {
    SkinnedShape createLayout(Rectangle allowedArea, ListContext context, boolean measureDrawnString);

    void applyLayout(AttributeWriter writer, boolean allowHorizontallyOverflow);

    void setContext(ListContext context);

    boolean isReady();

    Renderer getCopy();

}
