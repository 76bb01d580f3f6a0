/*
 * Base class that turns a range of character codes into a bracketed list of glyph values read from
 * one FontProgram and scaled by its units per em. formatRange is the only concrete entry point; it
 * calls lookupCode, then mapIndex, for each code, and subclasses supply isValid and the other
 * abstract steps.
 */
package app.core;

public abstract class AbstractPatternPrinter {
    private app.core.FontProgram table;

    protected AbstractPatternPrinter(app.core.FontProgram table) {
        this.table = table;
    }

    private int mapIndex(int index) {
        return app.core.PdfFont.toGlyphUnits(index, this.table.getUnitsPerEm());
    }

    /**
     * Only the low byte of value is used, and a code with no WinAnsi mapping or a glyph id that
     * isValid rejects gives 0, which formatRange still scales and writes.
     */
    private int lookupCode(int value) {
        int code = value & 0xFF;
        if (!app.core.WinAnsiEncoding.hasCharCode((byte) code)) {
            return 0;
        }
        int glyphId = app.core.WinAnsiEncoding.toCharCode((byte) code);
        if (!this.isValid(glyphId)) {
            return 0;
        }

        app.core.LayoutSlot glyph = this.table.getGlyphs().getGlyphOrNull(glyphId);
        return glyph.getLimit();
    }

    abstract boolean isActive();

    abstract void writeTo(app.core.PdfWriter writer);

    abstract void readFrom(app.core.PdfWriter writer);

    public final app.core.FontProgram getTable() {
        return this.table;
    }

    protected abstract boolean isValid(int i);

    abstract void fill(int index, int[] values);

    /**
     * Both ends are inclusive and every entry is followed by a space, so a single code gives "[w
     * ]" and start greater than end gives "[]".
     */
    protected final String formatRange(int start, int end) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int i = start;
        while (i <= end) {
            int code = lookupCode(i);
            int mapped = mapIndex(code);
            sb.append(mapped);
            sb.append(' ');
            i++;
        }
        sb.append(']');
        return sb.toString();
    }

    abstract void apply(int first, int second);
}
