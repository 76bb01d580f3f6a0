package app.layout;

/**
 * The text defaults of one chart (the chart-wide text properties): the chart's own default font,
 * which its texts take over the workbook's default font. A chart that sets none keeps the
 * workbook's default font (CellValueFormat then attaches nothing more).
 */
class ChartStyleSheet {
    private final Fonts fonts;

    ChartStyleSheet(Workbook2 workbook) {
        this.fonts = new Fonts(workbook);
    }

    Fonts getFonts() {
        return this.fonts;
    }

    /**
     * The run the chart's texts start from: the chart's own default font, or the workbook's
     * default font when the chart sets none.
     */
    TextRun getDefaultRun() {
        TextRun own = this.fonts.getDefault();
        return own != null ? own : this.fonts.workbook.getDefaultFont();
    }

    /** The chart's default font and the font in effect for its texts. */
    static final class Fonts {
        private final Workbook2 workbook;
        /** The font set on the chart as its default; null when the chart sets none. */
        private TextRun defaultFont;

        Fonts(Workbook2 workbook) {
            this.workbook = workbook;
        }

        TextRun getDefault() {
            return this.defaultFont;
        }

        /** The font in effect: the workbook's default font with the chart default's own settings over it. */
        FontBuilder getEffective() {
            return new FontBuilder(this.workbook, this.workbook.getDefaultFont(), this.defaultFont);
        }
    }

    /** Builds a font from a base font and the explicitly set attributes of an overriding one. */
    static final class FontBuilder {
        private final Object owner;
        private final TextRun base;
        private final TextRun overrides;

        FontBuilder(Object owner, TextRun base, TextRun overrides) {
            this.owner = owner;
            this.base = base;
            this.overrides = overrides;
        }

        /** A new font: a copy of the base with the overriding font's set attributes merged in. */
        TextRun build() {
            TextRun font = new TextRun(this.owner, null, false);
            if (this.base != null) {
                font.copyFrom(this.base, null);
            }
            font.merge(this.overrides);
            return font;
        }
    }
}
