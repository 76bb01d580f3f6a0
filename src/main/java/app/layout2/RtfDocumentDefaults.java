package app.layout2;

/**
 * The document-wide defaults an RTF header gives (RtfControlHandler2 reads them): the code page of
 * the text (\ansi, \mac, \pc, \pca, \ansicpg), the default fonts (\deff, \adeff), the default
 * languages (\deflang, \adeflang, \deflangfe) and the fonts of the style sheet's default
 * character formatting (\stshfloch, \stshfdbch, \stshfhich, \stshfbi). A value the header does not
 * give stays -1; the code page starts at 1252.
 */
final class RtfDocumentDefaults {
    int stshfloch = -1;
    int stshfdbch = -1;
    int stshfhich = -1;
    int stshfbi = -1;

    private int codePage = 1252;
    private int defaultFontIndex = -1;
    private int altDefaultFont = -1;
    private int defaultLang = -1;
    private int altDefaultLang = -1;
    private int defaultLangFe = -1;

    final int getCodePage() {
        return this.codePage;
    }

    final void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    final int getDefaultFontIndex() {
        return this.defaultFontIndex;
    }

    final void setDefaultFontIndex(int defaultFontIndex) {
        this.defaultFontIndex = defaultFontIndex;
    }

    final void setAltDefaultFont(int altDefaultFont) {
        this.altDefaultFont = altDefaultFont;
    }

    final void setDefaultLang(int defaultLang) {
        this.defaultLang = defaultLang;
    }

    final void setAltDefaultLang(int altDefaultLang) {
        this.altDefaultLang = altDefaultLang;
    }

    final void setDefaultLangFe(int defaultLangFe) {
        this.defaultLangFe = defaultLangFe;
    }

    /**
     * The default language (\deflang), -1 when the header gives none.
     */
    final int getLanguage() {
        return this.defaultLang;
    }

    /**
     * The default language of complex-script text (\adeflang); 0x400 (no language, RunSource's
     * default) when the header gives none. A section's run formatting that names none takes it
     * (ConversionState.buildSection).
     */
    final int getValue() {
        return this.altDefaultLang >= 0 ? this.altDefaultLang : 0x400;
    }

    /**
     * Whether the word handlers read only their secondary words (TextRuleFilter): a reading mode no
     * header word sets, so off.
     */
    private boolean secondaryWordsOnly;

    final boolean isFlagged() {
        return this.secondaryWordsOnly;
    }

    /**
     * The default font number (\deff), -1 when the header gives none.
     */
    final int getFont() {
        return this.defaultFontIndex;
    }

    /**
     * The document's default formatting ({\*\defchp} character, {\*\defpap} paragraph): the
     * handlers of those groups write into this pair, and every section's run formatting starts
     * from its character half (DocumentModel.defaultProperties).
     */
    private final DefaultFormatting defaultFormatting = new DefaultFormatting();

    /**
     * The header's defaults go into the document's default run formatting (StyleCollection's
     * paragraph-level run properties, w:rPrDefault): the default font (\deff) in all four font
     * slots, the fonts of the style sheet's default formatting (\stshfloch ascii 230, \stshfhich
     * hAnsi 240, \stshfdbch east Asian 235, \stshfbi complex script 270) over it, and the default
     * languages (\deflang 380, \deflangfe 390, \adeflang 340). A value the header does not give
     * leaves the document's default.
     */
    final void apply(RunSource defaults, RtfFontTable fonts) {
        FontRef defaultFont = this.defaultFontIndex >= 0 ? fonts.getFontByIndex(this.defaultFontIndex) : null;
        if (defaultFont != null) {
            defaults.setValue2(230, defaultFont);
            defaults.setValue2(235, defaultFont);
            defaults.setValue2(240, defaultFont);
            defaults.setValue2(270, defaultFont);
        }
        applyFont(fonts, defaults, 230, this.stshfloch);
        applyFont(fonts, defaults, 240, this.stshfhich);
        applyFont(fonts, defaults, 235, this.stshfdbch);
        applyFont(fonts, defaults, 270, this.stshfbi);
        if (this.defaultLang >= 0) {
            defaults.setValue2(380, this.defaultLang);
        }
        if (this.defaultLangFe >= 0) {
            defaults.setValue2(390, this.defaultLangFe);
        }
        if (this.altDefaultLang >= 0) {
            defaults.setValue2(340, this.altDefaultLang);
        }
    }

    private static void applyFont(RtfFontTable fonts, RunSource defaults, int key, int fontIndex) {
        FontRef font = fontIndex >= 0 ? fonts.getFontByIndex(fontIndex) : null;
        if (font != null) {
            defaults.setValue2(key, font);
        }
    }

    /**
     * The table level \intbl puts a paragraph in when no \itap names another: the outermost
     * table.
     */
    final int getRoot() {
        return 1;
    }

    final PropertyPair2 getPropertyPair() {
        return this.defaultFormatting;
    }

    final RunSource getRunDefaults() {
        return this.defaultFormatting.getPrimary();
    }

    private static final class DefaultFormatting implements PropertyPair2 {
        private final RunSource runProperties = new RunSource();
        private final DocumentProperties paragraphProperties = new DocumentProperties();

        @Override
        public RunSource getPrimary() {
            return this.runProperties;
        }

        @Override
        public DocumentProperties getSecondary() {
            return this.paragraphProperties;
        }
    }
}
