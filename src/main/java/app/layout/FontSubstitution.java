/*
 * Resolves a requested font family to an installed one. mapName first transliterates names whose
 * text needs it. mapNameExtended then tries matcher candidates and aliases; when defaults are
 * allowed, it goes on to EUDC, system candidates, aliases again and a system rendering. After that
 * come the two names given to the constructor, and finally system and generic defaults, each
 * checked for availability at the given weight and language. mapNameWithFallback chains both
 * methods and also requires the result to render the text.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import app.font.cff.FontMatcher;
import app.font.cff.FontRegistry;
import app.font.cff.GenericFamily;
import app.font.cff.NameMapper;
import app.text.codec.AliasTable;

public class FontSubstitution extends NameMapper {

    /**
     * Shared by all instances and filled by the static block at the end, which runs after this
     * initializer because static initializers run in source order.
     */
    private static final HashMap aliasMap = AliasTable.create();
    /**
     * These are tried after every registry and system lookup fails; either may be null and is then
     * skipped.
     */
    private String primaryName = null;
    private String fallbackName = null;

    public FontSubstitution() {
        this(null, null);
    }

    public FontSubstitution(String primaryName, String fallbackName) {
        this.primaryName = primaryName;
        this.fallbackName = fallbackName;
    }

    @Override
    public String mapName(String name) {
        boolean needsTransform = TextCheck.needsTransliteration(name);
        if (needsTransform) {
            try {
                ArrayList runs = new ArrayList();
                TextRun2 run = new TextRun2();
                run.text = name;
                run.style = null;
                // The name goes in as one unstyled run; after apply, the list is reversed and the
                // texts of all runs are concatenated into the result.
                ListUtil.add(runs, run);

                Transliterator transliterator = new Transliterator();
                transliterator.apply(runs, needsTransform, needsTransform);
                // An exception before this line returns the name unchanged; one during the join
                // leaves the partly built string.
                name = "";
                Collections.reverse(runs);

                for(Iterator iterator = runs.iterator(); iterator.hasNext(); name += ((TextRun2) iterator.next()).text) {
                }
            } catch (Exception e) {
            }
        }

        return name;
    }

    @Override
    public String mapNameExtended(String name, int weight, boolean exact, String language) {
        FontMatcher matcher = FontRegistry.matcher();
        boolean allowDefault;
        if (matcher == null) {
            // With no matcher, system defaults are always allowed.
            allowDefault = true;
        } else {
            allowDefault = matcher.isFallbackAllowed();
        }

        if (matcher != null) {
            // preferred fonts
            String[] candidates = matcher.candidates(name);
            if (candidates == null) {
                // Retries with the catalog's normalized name when the raw name has no candidates;
                // the first available candidate wins.
                candidates = matcher.candidates(FontRegistry.catalog().normalizeName(name));
            }
            if (candidates != null) {
                for (String candidate : candidates) {
                    if (FontRegistry.catalog().isAvailable(candidate, weight, language, exact)) {
                        return candidate;
                    }
                }
            }

            // alias fallback
            String alias = (String) aliasMap.get(FontRegistry.catalog().normalizeName(name));
            if (alias != null && FontRegistry.catalog().isAvailable(alias, weight, language, exact)) {
                return alias;
            }
        }

        if (allowDefault) {
            // EUDC
            if (FontRegistry.catalog().isAvailable("EUDC", weight, language, false)) {
                return "EUDC";
            }

            // system font candidates
            String[] candidates = SystemFonts.candidates(name);
            if (candidates == null) {
                candidates = SystemFonts.candidates(FontRegistry.catalog().normalizeName(name));
            }
            if (candidates != null) {
                for (String candidate : candidates) {
                    if (FontRegistry.catalog().isAvailable(candidate, weight, language, exact)) {
                        return candidate;
                    }
                }
            }

            String alias = (String) aliasMap.get(FontRegistry.catalog().normalizeName(name));
            if (alias != null && FontRegistry.catalog().isAvailable(alias, weight, language, exact)) {
                return alias;
            }

            // A failure in render falls through to the constructor's names instead of ending the
            // lookup.
            if (SystemFonts.hasSystemFallback()) {
                try {
                    return SystemFonts.render(name);
                } catch (Exception e) {
                    // fall through
                }
            }
        }

        if (primaryName != null && FontRegistry.catalog().isAvailable(primaryName, weight, language, exact)) {
            return primaryName;
        }
        if (fallbackName != null && FontRegistry.catalog().isAvailable(fallbackName, weight, language, exact)) {
            return fallbackName;
        }

        if (allowDefault) {
            String defaultName = SystemFonts.defaultFontName();
            if (defaultName != null && FontRegistry.catalog().isAvailable(defaultName, weight, language, exact)) {
                return defaultName;
            }

            if (FontRegistry.catalog().isAvailable(GenericFamily.DEFAULT.name(), weight, language, exact)) {
                return GenericFamily.DEFAULT.name();
            }

            // The alternate generic name is tried only for exact requests, and then checked with
            // exact true.
            if (exact && FontRegistry.catalog().isAvailable(GenericFamily.DEFAULT.alternateName(), weight, language, true)) {
                return GenericFamily.DEFAULT.alternateName();
            }
        }

        // Null means no candidate, alias or default was available.
        return null;
    }

    /**
     * A font for text when family lacks some of its glyphs: the family's substitute (mapName, then
     * mapNameExtended) when that font, in style or the nearest style, draws every character of
     * text; null when it does not, so the caller looks further (any installed font with the glyphs).
     */
    public String mapNameWithFallback(String family, int style, String text) {
        String mapped = this.mapNameExtended(this.mapName(family), style, false, null);
        if (mapped != null && FontRegistry.getInstance().canRender(mapped, null, text)) {
            return mapped;
        }
        return null;
    }

    static {
        // Regional variants of one family all map to the base family name.
        aliasMap.put("Arial Baltic", "Arial");
        aliasMap.put("Arial CE", "Arial");
        aliasMap.put("Arial Cyr", "Arial");
        aliasMap.put("Arial Greek", "Arial");
        aliasMap.put("Arial Tur", "Arial");
    }
}
