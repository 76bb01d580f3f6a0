package app.layout;

/** The theme of a workbook as its drawing objects' text reads it (Context2.getTheme): its fonts. */
class DocumentTheme {

    /** The theme's major and minor fonts. */
    final ThemeFonts fonts = new ThemeFonts();
}
