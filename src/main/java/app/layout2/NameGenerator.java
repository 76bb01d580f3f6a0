/*
 * Keeps a shared table of colours keyed by small integer codes, an eight-entry palette and a few
 * named colours, all built once in the static initializer. colorFor answers a code from the table
 * and adds an entry for any value with a nonzero top byte, so the shared map grows as new such
 * values are requested.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

import java.util.HashMap;

final class NameGenerator
{
    private static HashMap<Integer, Color2> colorCache;
    private static Color2[] palette;
    static Color2 fallbackColor;
    static Color2 primaryColor;
    static Color2 baseColor;
    static Color2 shadedColor;

    static
    {
        // The table must be built first, because every colorFor call below reads from it.
        colorCache = buildColorCache();
        palette = new Color2[]
        {
            colorFor(13),
            colorFor(2),
            colorFor(16),
            colorFor(18),
            colorFor(12),
            colorFor(15),
            colorFor(8),
            colorFor(11),
        };
        fallbackColor = colorFor(14);
        primaryColor = colorFor(13);
        baseColor = colorFor(13);
        // baseColor and primaryColor are the same cached instance for code 13, and shadedColor is
        // derived from it.
        shadedColor = shade(baseColor);
    }

    private static HashMap<Integer, Color2> buildColorCache()
    {
        HashMap<Integer, Color2> colors = new HashMap<Integer, Color2>();
        colors.put(0, Color2.TRANSPARENT);
        colors.put(1, new Color2(-16777216));
        colors.put(2, new Color2(-13723693));
        colors.put(3, new Color2(-8084645));
        colors.put(4, new Color2(-16776961));
        colors.put(5, new Color2(-65536));
        colors.put(6, new Color2(-13144426));
        colors.put(7, new Color2(-7858140));
        colors.put(8, new Color2(-2057685));
        colors.put(9, new Color2(-6249559));
        colors.put(10, new Color2(-11512226));
        colors.put(11, new Color2(-13868492));
        colors.put(12, new Color2(-3263601));
        colors.put(13, new Color2(-4913106));
        colors.put(14, new Color2(-14967637));
        colors.put(15, new Color2(-12668990));
        colors.put(16, new Color2(-10276233));
        colors.put(17, new Color2(-1));
        colors.put(18, new Color2(-339342));
        colors.put(20, Color2.DEFAULT);
        // Code 19 is stored with a null value, so colorFor(19) returns null just as a code missing
        // from the table would.
        colors.put(19, null);
        return colors;
    }

    static Color2 shade(Color2 color)
    {
        HslColor adjuster = new HslColor(color);
        adjuster.setShadeFactor(0.9200000166893005);
        return adjuster.toColor();
    }

    /**
     * The index wraps over the eight entries; for example, 10 % 8 = 2 gives the colour for code
     * 16. A negative index leaves a negative remainder and fails the array access.
     */
    static Color2 paletteColor(int index)
    {
        return palette[index % palette.length];
    }

    static Color2 colorFor(int value)
    {
        // The mask tests bits 24 to 31 of the int. Codes 0 to 20 have none of them set and are
        // only looked up. Any other value with those bits set is stored under itself, replacing
        // any earlier entry, and then returned.
        if ((value & 0xFF000000L) != 0L)
            colorCache.put(value, new Color2(value));
        return colorCache.get(value);
    }
}
