package app.core;

/**
 * The fonts a PCL XL writer can use, looked up by name in the document's font source.
 */
final class FontStore {
    private final FontSource fontSource;

    FontStore(FontSource fontSource) {
        this.fontSource = fontSource;
    }

    /**
     * The font of that name as (PostScript name, full name), or null when the name is null or the
     * source has no such font.
     */
    final StringPair find(String name) {
        if (name == null || this.fontSource == null) {
            return null;
        }
        FontProgram font = this.fontSource.loadFont(name, 0);
        if (font == null) {
            return null;
        }
        return new StringPair(font.getPsName(), font.getFullName());
    }
}
