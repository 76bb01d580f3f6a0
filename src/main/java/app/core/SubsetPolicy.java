package app.core;

/**
 * Decides which fonts keep their character map as it is read, without the fallback character
 * substitutions added for text fonts.
 */
final class SubsetPolicy {
    private SubsetPolicy() {
    }

    /**
     * A symbol font (symbol cmap or the Symbol code page) is exempt: its private-use codes are its
     * own glyphs, so they must not be redirected to Unicode look-alikes.
     */
    static boolean isExempt(FontProgram font) {
        return font.isSymbolic();
    }
}
