package app.layout2;

/**
 * The languages the theme fonts are picked for (w:themeFontLang of the settings part), as
 * locale ids: sizeX is w:val (the Latin language), sizeY w:eastAsia, sizeZ w:bidi. 0 means
 * the attribute is absent.
 */
final class ThemeFonts implements Cloneable {
    public int sizeX;
    public int sizeY;
    public int sizeZ;

    /**
     * An independent copy, so a copied document's settings can change without touching these.
     */
    final ThemeFonts copy() {
        try {
            return (ThemeFonts) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
