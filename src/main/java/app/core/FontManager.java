/*
 * Gathers font lookup services for the running platform and answers family, substitution and
 * fallback queries. The instance initializer builds everything once, in a fixed order: the system
 * font sources are created and initialized first, because the later lookups and the family index
 * all consult them. Platform checks choose Linux, Android or the remaining branch for both the
 * substitution table and the default family request. A provider that fails to load is left null,
 * and its lookup method then returns null instead of throwing.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class FontManager {
    private final Map<String, String> fontMap;
    private final FontProvider fontSources;
    private final FallbackConfig fallbackConfig;
    private FontRequest defaultFont;
    private String defaultFamily;
    private FontSubstitutionTable fontProvider;
    private FontFileResolver optionalFontProvider;
    private FontProgram fallbackFont;

    {
        this.fontMap =  new HashMap<String, String>();
        this.fontSources = new FontProvider(new NodeSource[] {new SystemFontLoader()});
        // This runs before indexFamilies reads getSources and before any lookup passes fontSources
        // on.
        this.fontSources.initialize();
        this.fallbackConfig = FallbackConfig.load();
        this.initFontProvider();
        this.initDefaultFont();
        this.initOptionalProvider();
        this.indexFamilies();
    }

    private void initOptionalProvider() {
        // The resolver is kept only on a known platform other than Android, and only if it reports
        // an Arial font; any Throwable is swallowed and leaves optionalFontProvider null.
        try {
            if (Platform.isKnownPlatform() && !Platform.isAndroid()) {
                this.optionalFontProvider = new FontFileResolver();
                if (!this.optionalFontProvider.hasArialFont()) {
                    this.optionalFontProvider = null;
                }
            }
        } catch (Throwable ignored) {
        }

    }

    private void initDefaultFont() {
        if (Platform.isLinux()) {
            this.defaultFont = new FontRequest("FreeSans");
        } else if (Platform.isAndroid()) {
            this.defaultFont = new FontRequest("Droid Sans Fallback");
        } else {
            this.defaultFont = new FontRequest("Times New Roman");
        }
    }

    private void initFontProvider() {
        // A failure here leaves fontProvider null, so findFont returns null rather than
        // propagating the error.
        try {
            if (Platform.isLinux()) {
                this.fontProvider = FontSubstitutionTable.loadLinux();
            } else if (Platform.isAndroid()) {
                this.fontProvider = FontSubstitutionTable.loadAndroid();
            } else {
                this.fontProvider = FontSubstitutionTable.loadWin();
            }
        } catch (Throwable ignored) {
        }

    }

    private void indexFamilies() {
        // The isEmpty guard means indexing runs at most once while the map holds entries.
        if (this.fontMap.isEmpty()) {
            Iterator<FontDescriptor2> iterator = this.fontSources.getSources().iterator();

            while(iterator.hasNext()) {
                FontDescriptor2 source = iterator.next();
                String[] features = source.getFeatures().toArray(new String[0]);
                int count = features.length;

                for(int i = 0; i < count; ++i) {
                    String f = features[i];
                    // defaultFamily becomes the first family of the first source; keys are
                    // lower-cased, so a later name that differs only in case replaces the stored
                    // value.
                    if (this.defaultFamily == null) {
                        this.defaultFamily = f;
                    }

                    this.fontMap.put(f.toLowerCase(), f);
                }
            }

        }
    }

    final FallbackConfig getFontConfig() {
        return this.fallbackConfig;
    }

    final FontProgram getFallbackFont() {
        FontProgram sysFont = this.fontSources.getDefaultFont();
        if (sysFont != null) {
            return sysFont;
        } else {
            // The loaded font is cached after the first load; if loadDefaultFont returns null, the
            // load is tried again on every call.
            if (this.fallbackFont == null) {
                this.fallbackFont = FontMapper.loadDefaultFont();
            }

            return this.fallbackFont;
        }
    }

    /** The fallback in the style (1 bold, 2 italic) when the system default family has that face. */
    final FontProgram getFallbackFont(int style) {
        // When the system source has no face for this style, the unstyled fallback path is used,
        // so the result may not carry the requested style.
        FontProgram sysFont = this.fontSources.getDefaultFont(style);
        return sysFont != null ? sysFont : getFallbackFont();
    }

    final String getDefaultFamily() {
        return this.defaultFamily;
    }

    final FontProgram findFont(String family, int weight) {
        return this.fontProvider == null ? null : this.fontProvider.findFont(family, weight, null, this.fontSources);
    }

    final FontProgram findOptionalFont(String family, int weight) {
        return this.optionalFontProvider == null ? null : this.optionalFontProvider.findFont(family, weight, null, this.fontSources);
    }

    final FontProgram lookupFont(String family, int weight) {
        return this.fontSources.findFont(family, weight);
    }

    final FontProgram getFontByIndex(int index) {
        return this.defaultFont.resolve(index, this.fontSources);
    }

    final String normalizeFamily(String family) {
        // Lookup ignores case, so "ARIAL" and "arial" give the same stored name; an unknown family
        // returns null and a null family throws NullPointerException.
        return this.fontMap.get(family.toLowerCase());
    }
}
