package app.layout;

/** The theme of a workbook as its drawing objects' text reads it (Context2.getTheme): its fonts. */
class DocumentTheme {

    /** The theme's major and minor fonts. */
    final ThemeFonts fonts = new ThemeFonts();

    /** The header/footer font codes met while laying out headers and footers. */
    private final FontCodeRecorder recorder = new FontCodeRecorder();

    FontCodeRecorder getRecorder() {
        return this.recorder;
    }

    /** The theme's line styles (a:lnStyleLst, CellFormat6 each, referred to by index from 1); null while the theme gives none. */
    java.util.ArrayList lineStyles;

    java.util.ArrayList getLineStyleList() {
        return this.lineStyles;
    }

    /**
     * The latin font of the theme's major (kind 1, headings: the "+" of a header/footer font code)
     * or minor (kind 2, body: "-") fonts; null for another kind or when that font is not set.
     */
    String getFontName(int kind) {
        if (kind == 1) {
            return this.fonts.resolve("+mj-lt");
        }
        if (kind == 2) {
            return this.fonts.resolve("+mn-lt");
        }
        return null;
    }

    /**
     * The theme font (major or minor) for text of language (a tag such as "ja-JP"): the east asian
     * font for Japanese, Chinese and Korean, the complex script font for right-to-left and Indic
     * languages, else the latin font; the latin font when the one for the script is not set, null
     * when that is not set either.
     */
    String resolveFace(String language, boolean major) {
        String prefix = major ? "+mj-" : "+mn-";
        String script = "lt";
        if (language != null) {
            String lang = language.toLowerCase(java.util.Locale.ROOT);
            int dash = lang.indexOf('-');
            if (dash > 0) {
                lang = lang.substring(0, dash);
            }
            if ("ja".equals(lang) || "zh".equals(lang) || "ko".equals(lang)) {
                script = "ea";
            } else if ("ar".equals(lang) || "he".equals(lang) || "fa".equals(lang) || "ur".equals(lang) || "th".equals(lang)
                    || "hi".equals(lang) || "ta".equals(lang) || "bn".equals(lang)) {
                script = "cs";
            }
        }
        String face = this.fonts.resolve(prefix + script);
        return face != null ? face : this.fonts.resolve(prefix + "lt");
    }
}
