/*
 * Chooses which TextRenderNode to construct from an integer selector; each static method returns a
 * new node built on the given settings.
 */
package app.layout2;

import app.core.ChildList;

final class ElementFactory3
{
    static TextRenderNode create(LayoutSettings2 settings, int n)
    {
        if (n == 0)
        {
            return new SpacedTextLayout(settings, 1, false);
        }
        return new LayoutFactory2(settings);
    }

    static TextRenderNode createWithOptions(LayoutSettings2 settings, int n, int kind, ChildList<Object> children, EventHandler handler)
    {
        if (kind == 1)
        {
            return new BevelEffectNode(settings, children, handler);
        }
        // Any kind other than 1 ignores children and handler.
        return new SpacedTextLayout(settings, n, true);
    }

}
