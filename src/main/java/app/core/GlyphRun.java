/*
 * Holds a font accessor, a layout and a style index, and at construction builds one FontMarker per
 * InkChannel of the font's model format by asking each channel for a new element at that style
 * index. The handle method passes the run on to a GlyphRunHandler.
 */
package app.core;

import java.util.ArrayList;

public final class GlyphRun extends MessageHandler
{
    private ModelAccessor font;

    private Config layout;

    private int styleIndex;

    private FontMarker[] glyphs;

    /**
     * The glyphs array is built once here: element i comes from channel i of the format's node
     * list, so later changes to that list are not seen by this run.
     */
    public GlyphRun(ModelAccessor font, Config layout, int styleIndex)
    {
        this.font = font;
        this.layout = layout;
        this.styleIndex = styleIndex;

        final ArrayList<InkChannel> entries = font.getModel().getFormat().getNodes();
        final int count = entries.size();

        FontMarker[] instances = new FontMarker[count];

        for(int i = 0; i < count; i++)
        {
            InkChannel entry = entries.get(i);
            instances[i] = entry.newElement(styleIndex);
        }

        glyphs = instances;
    }

    @Override
    final void handle(GlyphRunHandler visitor)
    {
        // Double dispatch: the visitor's handle overload for GlyphRun is chosen at compile time
        // from this class.
        visitor.handle(this);
    }

    /**
     * Returns the array itself, not a copy, so writes through it change this run.
     */
    public final FontMarker[] getGlyphs()
    {
        return glyphs;
    }

    public final int getStyleIndex()
    {
        return styleIndex;
    }

    public final Config getLayout()
    {
        return layout;
    }

    public final ModelAccessor getFont()
    {
        return font;
    }
}
