package app.layout;

import app.core.Color2;

/**
 * A differential format (DXF) as the binary workbook reader builds it from a list of format
 * properties (RecordDecoder.readPlaceObject): the style that collects the properties the record
 * sets, whether the record asks for merged cells, and the font run its font properties are given
 * through. Only what the record sets is set (and marked set, CellStyle2.markDirty) on the style;
 * everything else stays unset, so the format changes nothing else when it is laid over a cell's
 * style.
 */
class BlockBox {
    /** The format's properties. */
    final CellStyle2 style;

    /** Whether the format merges the cells it applies to. */
    boolean isMerged;

    private TextRun run;

    BlockBox(Workbook2 model) {
        this.style = new CellStyle2(model);
    }

    /**
     * The font of the format: a run whose setters also set the matching property of the style's
     * font (name, height, weight, italic, underline, strikeout, super- and subscript, character
     * set), so each font property the record gives ends up on the style.
     */
    TextRun getRun() {
        if (this.run == null) {
            this.run = new StyleFontRun(this.style);
        }
        return this.run;
    }

    /** A font run that writes each property it is given through to a style's font. */
    private static final class StyleFontRun extends TextRun {
        private final CellStyle2 style;

        StyleFontRun(CellStyle2 style) {
            super(style.getWorkbook(), null, false);
            this.style = style;
        }

        @Override
        void setFont(String fontName, boolean explicit, int scheme) {
            super.setFont(fontName, explicit, scheme);
            this.style.getFont().setName(fontName);
            this.style.markDirty(2);
        }

        @Override
        void setFontName(String fontName) {
            super.setFontName(fontName);
            this.style.getFont().setName(fontName);
            this.style.markDirty(2);
        }

        @Override
        void setHeight(short twips) {
            super.setHeight(twips);
            this.style.getFont().setSize((twips & 0xFFFF) / 20);
            this.style.markDirty(1);
        }

        @Override
        void setWeight(int weight) {
            super.setWeight(weight);
            this.style.getFont().setWeight(weight);
            this.style.markDirty(4);
        }

        @Override
        void setBold(boolean bold) {
            super.setBold(bold);
            this.style.getFont().setBold(bold);
            this.style.markDirty(4);
        }

        @Override
        void setItalic(boolean italic) {
            super.setItalic(italic);
            this.style.getFont().setItalic(italic);
            this.style.markDirty(5);
        }

        @Override
        void setUnderline(int underline) {
            super.setUnderline(underline);
            this.style.getFont().setUnderline(underline);
            this.style.markDirty(6);
        }

        @Override
        void setStrikeout(boolean strikeout) {
            super.setStrikeout(strikeout);
            this.style.getFont().setStrikeout(strikeout);
            this.style.markDirty(7);
        }

        @Override
        void setSuperscript(boolean superscript) {
            super.setSuperscript(superscript);
            this.style.getFont().setSuperscript(superscript);
            this.style.markDirty(8);
        }

        @Override
        void setSubscript(boolean subscript) {
            super.setSubscript(subscript);
            this.style.getFont().setSubscript(subscript);
            this.style.markDirty(8);
        }

        @Override
        void setColor(Color2 color) {
            super.setColor(color);
            this.style.getFont().setColor(color);
            this.style.markDirty(3);
        }

        @Override
        void setCharset(int charset) {
            super.setCharset(charset);
            this.style.getFont().setCharset(charset);
        }
    }
}
