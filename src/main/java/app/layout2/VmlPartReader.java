/*
 * Implements RtfResources for a VML part with almost no storage: the lookups return null or false,
 * and the put, remove and clear methods do nothing. The only state is a namespace reader and an
 * enabled flag; getFonts returns that reader, built from the part name and a static prefix table.
 */
package app.layout2;

import app.core.MapUtil;
import java.util.HashMap;

/**
 * Resources for a VML part; only the namespace context is provided.
 */
final class VmlPartReader implements RtfResources
{
    /**
     * Prefix-to-namespace table for the prefixes v and o, filled once at class load and shared by
     * every instance.
     */
    private static HashMap<String, String> namespaces;

    private boolean changed;

    private ElementReader namespaceContext;

    /**
     * The static table is filled at class load, before any constructor runs, so each reader is
     * built with both prefixes.
     */
    VmlPartReader(String partName)
    {
        // Create namespace manager from namespaces above.
        namespaceContext = new ElementReader(partName, namespaces);
    }

    @Override
    public final DocumentNode2 getStyles()
    {
        return null;
    }

    @Override
    public final void putNamedVoice(String key, ShapeBase shape)
    {

    }

    @Override
    public final NamedEntity find(String key)
    {
        return null;
    }

    @Override
    public final boolean contains(String key)
    {
        return false;
    }

    @Override
    public final ShapeBase findNamedVoice(String shapeId)
    {
        return null;
    }

    @Override
    public final boolean remove(ShapeBase shape)
    {
        return false;
    }

    @Override
    public final void put(ShapeBase shape)
    {

    }

    @Override
    public final ElementReader getFonts()
    {
        // Returns the namespace reader built in the constructor; this class holds no font data.
        return this.namespaceContext;
    }

    @Override
    public final byte[] readBytes(String shapeId)
    {
        return null;
    }

    @Override
    public final FontFaceParser getPicture(String shapeId)
    {
        return null;
    }

    @Override
    public final void putPicture(String shapeId, FontFaceParser picture)
    {

    }

    @Override
    public final void clear()
    {

    }

    /**
     * The flag starts false and changes only through setEnabled.
     */
    @Override
    public final boolean isEnabled() { return this.changed; }

    @Override
    public final void setEnabled(boolean value) { this.changed = value; }

    @Override
    public final String resolveName(String partName)
    {
        return null;
    }

    static
    {
        namespaces = new HashMap<>();
        MapUtil.add(namespaces,"v", "urn:schemas-microsoft-com:vml");
        MapUtil.add(namespaces,"o", "urn:schemas-microsoft-com:office:office");
    }
}
