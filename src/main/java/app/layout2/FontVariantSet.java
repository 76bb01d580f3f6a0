/*
 * Keeps up to four font variants, each with a main source (row 1) and a fallback source (row 0)
 * decoded from EOT. Parsed FontPrograms are built lazily by ensureLoaded, where variants that
 * share a family and flags are merged into one program. Every mutation through put or mergeFrom
 * clears the cache so the next getFont or firstFont parses again.
 */
package app.layout2;

import app.core.EotUtil;
import app.core.FontProgram;
import app.core.StringUtils3;
import app.core.TrueTypeSubsetter;
import java.util.ArrayList;

final class FontVariantSet {
    
    FontVariantSet() {
        for (int i = 0; i < 2; i++) {
            fontData[i] = new FontSource[4];
        }
    }
    
    /**
     * Parsed programs per slot; several slots can share one merged program.
     */
    private FontProgram[] fonts = new FontProgram[4];
    /**
     * Indexed [mode][slot]. Mode 1 bytes are used as-is and take precedence over mode 0.
     */
    private FontSource[][] fontData = new FontSource[2][];
    private boolean loaded;
    
    /**
     * Returns null for missing bytes and for any parse exception, so a bad font simply leaves its
     * slot empty.
     */
    private static FontProgram parseFont(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new TrueTypeSubsetter().loadFontFromBytes(data, null);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Merges the main slot with each listed slot that sameFont accepts and stores the merged
     * program in all of them. For example, if bold and bold-italic match normal, slots 0, 1 and 3
     * share one program and slot 2 stays for a later pass. With no match, nothing changes.
     */
    private void mergeFonts(FontProgram[] parsed, int mainIndex, int... otherIndexes) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        indexes.add(mainIndex);
        for (int other : otherIndexes) {
            boolean same = sameFont(parsed, mainIndex, other);
            if (same) {
                indexes.add(other);
            }
        }
        if (indexes.size() <= 1) {
            return;
        }
        ArrayList<FontProgram> ranges = new ArrayList<FontProgram>();
        for (int index : indexes) {
            FontProgram range = parsed[index];
            ranges.add(range);
        }
        FontProgram sub = TrueTypeSubsetter.mergeFonts(ranges);
        fonts[mainIndex] = sub;
        for (int index : indexes) {
            fonts[index] = sub;
        }
    }
    
    /**
     * The main font's family must start with the other's family and the flags must be equal; a
     * null on either side never matches.
     */
    private static boolean sameFont(FontProgram[] parsed, int main, int other) {
        FontProgram fontA = parsed[main];
        FontProgram fontB = parsed[other];
        if (fontA == null || fontB == null) {
            return false;
        }
        if (!StringUtils3.startsWith(fontA.getFamily(), fontB.getFamily())) {
            return false;
        }
        if (fontA.getFlags() != fontB.getFlags()) {
            return false;
        }
        return true;
    }
    
    /**
     * Slots are tried in order, and each later slot is parsed alone only if no earlier merge has
     * filled it. Bold and italic can still merge with bold-italic. Every resulting program is
     * marked hidden.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        FontProgram normalFont = parseFont(getFontBytes(0));
        FontProgram boldFont = parseFont(getFontBytes(1));
        FontProgram italicFont = parseFont(getFontBytes(2));
        FontProgram boldItalicFont = parseFont(getFontBytes(3));
        FontProgram[] parsed = new FontProgram[] { normalFont, boldFont, italicFont, boldItalicFont };
        if (parsed[0] != null) {
            fonts[0] = parsed[0];
            mergeFonts(parsed, 0, 1, 2, 3);
        }
        if (fonts[1] == null && parsed[1] != null) {
            fonts[1] = parsed[1];
            mergeFonts(parsed, 1, 3);
        }
        if (fonts[2] == null && parsed[2] != null) {
            fonts[2] = parsed[2];
            mergeFonts(parsed, 2, 3);
        }
        if (fonts[3] == null && parsed[3] != null) {
            fonts[3] = parsed[3];
        }
        for (FontProgram font : fonts) {
            if (font == null) {
                continue;
            }
            font.setHidden();
        }
    }
    
    /**
     * Clears the parsed cache so the next access parses again from fontData.
     */
    private void reset() {
        loaded = false;
        for (int i = 0; i < 4; i++) {
            fonts[i] = null;
        }
    }
    
    /**
     * Prefers mode 1 bytes unchanged, falls back to EOT-decoded mode 0 bytes, and returns null
     * when neither exists.
     */
    final byte[] getFontBytes(int length) {
        FontSource main = getEntry(1, length);
        if (main != null && main.getFontData() != null) {
            return main.getFontData();
        }
        FontSource fallback = getEntry(0, length);
        if (fallback != null && fallback.getFontData() != null) {
            return EotUtil.tryDecodeEot(fallback.getFontData());
        }
        return null;
    }
    
    final FontProgram getFont(int length) {
        ensureLoaded();
        return fonts[length];
    }
    
    final FontSource[] getRow(int mode) {
        return fontData[mode];
    }
    
    final FontSource getEntry(int mode, int length) {
        return fontData[mode][length];
    }
    
    /**
     * Takes the other set's entry for a slot when this slot is empty, or when the current entry
     * uses fallback and the incoming one does not. An incoming null never removes an entry.
     */
    final void mergeFrom(FontVariantSet other) {
        for (int mode = 0; mode < 2; mode++) {
            FontSource[] source = other.fontData[mode];
            for (int length = 0; length < 4; length++) {
                FontSource entry = source[length];
                if (entry == null) {
                    continue;
                }
                FontSource current = fontData[mode][length];
                if (current == null || current.isUseFallback() 
                    && !entry.isUseFallback()) {
                    fontData[mode][length] = entry;
                }
            }
        }
        reset();
    }
    
    /**
     * Replaces the entry at the source's own mode and slot.
     */
    final void put(FontSource data) {
        fontData[data.getMode()][data.getLength()] = data;
        reset();
    }
    
    /**
     * Returns the program in the lowest filled slot, or null when every slot is empty.
     */
    final FontProgram firstFont() {
        ensureLoaded();
        for (FontProgram font : fonts) {
            if (font != null) {
                return font;
            }
        }
        return null;
    }
    
    /**
     * Copies each row array, so the copy's slots can change independently while sharing the same
     * FontSource objects. Parsed programs are not carried over.
     */
    final FontVariantSet copy() {
        FontVariantSet copy = new FontVariantSet();
        for (int i = 0; i < fontData.length; i++) {
            FontSource[] row = fontData[i];
            FontSource[] copyRow = new FontSource[row.length];
            System.arraycopy(row, 0, copyRow, 0, row.length);
            copy.fontData[i] = copyRow;
        }
        copy.reset();
        return copy;
    }
}
