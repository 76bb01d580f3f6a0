/*
 * Singleton font source that resolves a font by name and type through a chain of lookups in one
 * FontManager, from the most specific match down to a per-type fallback. findFont throws only when
 * every step returns null. deriveFont hands the work to the manager's font configuration and
 * passes this instance back as the source.
 */
package app.core;

public final class FontManager2 implements FontSource {

    private static final FontManager2 INSTANCE = new FontManager2();

    private FontManager sources;

    private FontManager2() {
        this.sources = new FontManager();
    }

    public static FontManager2 getInstance() {
        return INSTANCE;
    }

    @Override
    public final FontProgram findFont(String name, int type) {
        // Step order is direct lookup by name, then optional font, then named font, then font by
        // type index, then the type's fallback; the first non-null result wins.
        FontProgram fromSystem = loadFont(name, type);
        if (fromSystem != null) {
            return fromSystem;
        }

        FontProgram selected = sources.findOptionalFont(name, type);
        if (selected != null) {
            return selected;
        } else {
            FontProgram found = sources.findFont(name, type);
            if (found != null) {
                return found;
            } else {
                FontProgram byIndex = sources.getFontByIndex(type);
                if (byIndex != null) {
                    return byIndex;
                } else {
                    FontProgram fallback = sources.getFallbackFont(type);
                    if (fallback == null) {
                        throw new IllegalStateException("Cannot find any fonts in specified font sources.");
                    } else {
                        return fallback;
                    }
                }
            }
        }
    }

    @Override
    public final FontProgram deriveFont(FontProgram base, int style, boolean semantic) {
        return sources.getFontConfig().findFallbackFont(base, style, semantic, this);
    }

    @Override
    public final FontProgram loadFont(String name, int style) {
        // A name that StringUtils3.isNotEmpty rejects returns null without any lookup, which sends
        // findFont on to its later steps.
        if (!StringUtils3.isNotEmpty(name)) {
            return null;
        } else {
            FontProgram loaded = sources.lookupFont(name, style);
            return loaded != null ? loaded : null;
        }
    }

    public final String getDefaultName() {
        return sources.getDefaultFamily();
    }

    public final String getFallbackName(String name) {
        return sources.normalizeFamily(name);
    }
}
