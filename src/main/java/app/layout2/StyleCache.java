/*
 * Caches element styles by identifier and index, and stores a null style as one shared placeholder
 * record.
 */
package app.layout2;

import java.util.HashMap;
import app.core.MapUtil;
import app.core.MapUtils;

final class StyleCache
{
    private static ElementNode defaultRecord = ElementNode.createOfType(2);

    private HashMap<KeyIndexPair, ElementNode> cache;

    StyleCache()
    {
        this.cache = new HashMap<KeyIndexPair, ElementNode>();
    }

    static boolean isDefault(ElementNode style)
    {
        return style == defaultRecord;
    }

    final ElementNode get(PathFactory2 id, int index)
    {
        KeyIndexPair key = new KeyIndexPair(id, index);
        return MapUtils.mapGetOrNull(cache, key);
    }

    final void put(PathFactory2 id, int index, ElementNode style)
    {
        KeyIndexPair key = new KeyIndexPair(id, index);

        // The placeholder lets get tell a cached empty style, which isDefault recognizes by
        // identity, from a miss, which returns null.
        if (style == null)
        {
            style = defaultRecord;
        }

        MapUtil.add(cache, key, style);
    }
}
