package app.layout;

import app.core.FontProgram;
import app.core.FontProvider;
import app.core.GlyphOutlineBuilder;
import app.core.NodeSource;
import app.core.PathSegments;
import app.core.SystemFontLoader;
import java.util.HashMap;

/**
 * The glyph outlines of the three standard SVG text fonts (Arial, Times, Courier: FontRegistry2's
 * default fonts) as TextRenderer2 draws rotated text with them: one GlyphPath per character, keyed
 * by the character as a string, in units of getUnitsPerEm per em with the y axis up. The outlines
 * are taken from the installed face of the family or of a metric-compatible substitute
 * (Liberation, Croscore, DejaVu ...); without any installed face a family has no glyphs. Outlines
 * are read once per family and shared.
 */
final class StandardFonts {

    /** The em size of the outlines (font units per em). */
    static final int UNITS_PER_EM = 1000;

    private static final String[] ARIAL = {"Arial", "Liberation Sans", "Arimo", "Helvetica", "DejaVu Sans", "Roboto", "Noto Sans"};

    private static final String[] TIMES = {"Times New Roman", "Times", "Liberation Serif", "Tinos", "DejaVu Serif", "Noto Serif"};

    private static final String[] COURIER = {"Courier New", "Courier", "Liberation Mono", "Cousine", "DejaVu Sans Mono", "Droid Sans Mono", "Noto Sans Mono"};

    /** The characters outlined: printable ASCII and Latin-1. */
    private static final String CHARACTERS = buildCharacters();

    private static FontProvider provider;

    /** Outlines by family list (ARIAL, TIMES, COURIER), read on first use. */
    private static final HashMap<String[], HashMap<String, GlyphPath>> CACHE = new HashMap<String[], HashMap<String, GlyphPath>>();

    /** The glyphs the last get*Glyphs call gave. */
    private HashMap<String, GlyphPath> glyphs = new HashMap<String, GlyphPath>();

    private static String buildCharacters() {
        StringBuilder sb = new StringBuilder();
        for (char c = 33; c < 127; c++) {
            sb.append(c);
        }
        for (char c = 161; c <= 255; c++) {
            if (c != 173) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    HashMap getArialGlyphs() {
        this.glyphs = load(ARIAL);
        return this.glyphs;
    }

    HashMap getTimesGlyphs() {
        this.glyphs = load(TIMES);
        return this.glyphs;
    }

    HashMap getCourierGlyphs() {
        this.glyphs = load(COURIER);
        return this.glyphs;
    }

    /** The glyphs of the font asked for last (empty before the first). */
    HashMap getGlyphs() {
        return this.glyphs;
    }

    int getUnitsPerEm() {
        return UNITS_PER_EM;
    }

    private static synchronized HashMap<String, GlyphPath> load(String[] families) {
        HashMap<String, GlyphPath> result = CACHE.get(families);
        if (result != null) {
            return result;
        }
        result = new HashMap<String, GlyphPath>();
        FontProgram font = null;
        try {
            if (provider == null) {
                provider = new FontProvider(new NodeSource[]{new SystemFontLoader()});
            }
            for (int i = 0; i < families.length && font == null; i++) {
                font = provider.findFont(families[i], 0);
            }
        } catch (RuntimeException e) {
            // unreadable font folders leave the family without glyphs
            font = null;
        }
        if (font != null) {
            GlyphOutlineBuilder outlines = new GlyphOutlineBuilder(font, (float) UNITS_PER_EM, CHARACTERS);
            // the sized outlines come out with the y axis up (checked on a TrueType face: the apex
            // of 'A' at +729 of 1000), as SVG font glyphs want them
            for (int i = 0; i < CHARACTERS.length(); i++) {
                char c = CHARACTERS.charAt(i);
                PathSegments outline = outlines.getGlyphPath(c);
                result.put(String.valueOf(c), new GlyphPath(c, GlyphPath.toPathData(outline)));
            }
            result.put(" ", new GlyphPath(' ', ""));
        }
        CACHE.put(families, result);
        return result;
    }
}
