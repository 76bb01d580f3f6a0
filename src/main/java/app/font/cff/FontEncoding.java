package app.font.cff;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of a font with the character each stands for, from the font's Unicode character map
 * read backwards. A glyph mapped from several characters keeps the lowest one.
 */
public class FontEncoding {
    private final HashMap<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();

    public FontEncoding(Map<Integer, Integer> characterToGlyph) {
        for (Map.Entry<Integer, Integer> entry : characterToGlyph.entrySet()) {
            Glyph known = this.glyphs.get(entry.getValue());
            if (known == null || entry.getKey() < known.getCode()) {
                this.glyphs.put(entry.getValue(), new Glyph(entry.getValue(), entry.getKey()));
            }
        }
    }

    /**
     * The glyph with index glyphId; a glyph no character maps to stands for U+FFFD.
     */
    public Glyph getGlyph(int glyphId) {
        Glyph glyph = this.glyphs.get(glyphId);
        return glyph != null ? glyph : new Glyph(glyphId, 0xFFFD);
    }

    /**
     * One glyph: its index and the code point of its character.
     */
    public static class Glyph {
        private final int index;
        private final int code;

        public Glyph(int index, int code) {
            this.index = index;
            this.code = code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getCode() {
            return this.code;
        }
    }
}
