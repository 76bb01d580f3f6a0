package app.core;

/**
 * Finds the fonts a document asks for by name and weight, and builds sized font layouts from them
 * (app.layout2.FontResolver is the one in use).
 */
public interface FontFactory extends FontSource {

    /** The font of that name and weight, or a substitute. */
    FontProgram getFont(String name, int weight);

    /** A font like source at the other weight. */
    FontProgram deriveFont(FontProgram source, int weight, boolean strict);

    /** The font of that name and weight, or null when none has that name. */
    FontProgram findFontByName(String name, int weight);

    /** A layout of the named font at the size and style. */
    FontLayout createFont(String name, float size, int style);

    /** Same as {@link #getFont(String, int)}: with substitutes. */
    @Override
    default FontProgram findFont(String name, int style) {
        return getFont(name, style);
    }

    /** Same as {@link #findFontByName(String, int)}: null when none has that name. */
    @Override
    default FontProgram loadFont(String name, int style) {
        return findFontByName(name, style);
    }

    /** Same as {@link #getFont(String, int)}. */
    default FontProgram getFontFace(String name, int weight) {
        return getFont(name, weight);
    }

    /** Same as {@link #createFont(String, float, int)}. */
    default FontLayout getFontLayout(String name, float size, int style) {
        return createFont(name, size, style);
    }

    /** Same as {@link #createFont(String, float, int)}. */
    default FontLayout getLayout(String name, float size, int style) {
        return createFont(name, size, style);
    }
}
