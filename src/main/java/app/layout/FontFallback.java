package app.layout;

/**
 * An ordered list of font names to fall back on when a font is missing (BiffRecordReader's
 * fonts for the legacy symbol and decorative faces).
 */
final class FontFallback {
    private final String[] names;

    FontFallback(String... names) {
        this.names = names.clone();
    }
}
