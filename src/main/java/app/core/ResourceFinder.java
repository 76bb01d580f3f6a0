/*
 * Looks up a font program by attribute flags, falling back step by step to nearby variants.
 */
package app.core;

final class ResourceFinder {

    private IntKeyDictionary<FontProgram> resources;

    /**
     * Fonts are keyed by getFlags, so a later font with the same flags replaces the earlier one.
     */
    ResourceFinder(String name, Iterable<FontProgram> fonts) {
        resources = new IntKeyDictionary<FontProgram>();

        for (FontProgram data : fonts)
            resources.set(data.getFlags(), data);

    }

    /**
     * Tries the exact flags, then the flags with one bit cleared (4, 8, 2, then 1, each from the
     * original value), then 0, then 2, and finally any stored font. It returns null only when no
     * fonts are stored. E.g. attributes 6 tries 6, 2, 6, 4, 6, 0, 2.
     */
    final FontProgram findResource(int attributes) {
        FontProgram font = resources.get(attributes);
        if (font != null)
            return font;

        font = resources.get(attributes & ~4);
        if (font != null)
            return font;

        font = resources.get(attributes & ~8);
        if (font != null)
            return font;

        font = resources.get(attributes & ~2);
        if (font != null)
            return font;

        font = resources.get(attributes & ~1);
        if (font != null)
            return font;

        font = resources.get(0);
        if (font != null)
            return font;

        font = resources.get(2);
        if (font != null)
            return font;

        for (FontProgram data : resources.getValues())
            return data;

        return null;
    }
}
