package app.core;

/**
 * One font face embedded by the HTML writer (one @font-face rule) and the characters drawn with
 * it, which decide the subset written out.
 */
public final class EmbeddedFont {
    private final FontResources resources;

    public EmbeddedFont(FontProgram face) {
        this.resources = face.createResources(false);
    }

    /**
     * Adds the characters of the text to the subset. A shadowed run draws the same characters
     * twice, so shadow adds nothing beyond them.
     */
    public void addText(String text, boolean shadow) {
        if (text != null) {
            this.resources.addChars(text);
        }
    }

    /**
     * The subset of the face holding every character added.
     */
    public FontResources getResources() {
        return this.resources;
    }
}
