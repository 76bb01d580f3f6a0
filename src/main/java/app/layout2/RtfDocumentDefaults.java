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
}
