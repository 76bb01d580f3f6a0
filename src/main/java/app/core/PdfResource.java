package app.core;

/**
 * One piece of text handed to {@link BidiRunResolver}: its characters, the explicit embedding
 * marks that open before it (the chars U+202A..U+202E as ints, outermost first) and two flags of
 * the run it came from.
 */
public final class PdfResource {

    private final String name;
    private final boolean embedded;
    private final boolean inline;
    private final IntArray attributes;

    public PdfResource(String name) {
        this(name, false, false);
    }

    /**
     * @param embedded marks every character of the piece (BidiRunResolver's per-char flag)
     * @param inline   in right-to-left mode, European number terminators of the piece count as other neutrals
     */
    public PdfResource(String name, boolean embedded, boolean inline) {
        this.name = name == null ? "" : name;
        this.embedded = embedded;
        this.inline = inline;
        this.attributes = new IntArray();
    }

    /**
     * A piece whose explicit embedding directions (0 left-to-right, 1 right-to-left, outermost
     * first) are the given ones; null means none. The piece is neither embedded nor inline.
     */
    public PdfResource(String name, IntArray attributes) {
        this.name = name == null ? "" : name;
        this.embedded = false;
        this.inline = false;
        this.attributes = attributes == null ? new IntArray() : attributes;
    }

    public final String getName() {
        return this.name;
    }

    public final IntArray getAttributes() {
        return this.attributes;
    }

    public final boolean isEmbedded() {
        return this.embedded;
    }

    public final boolean isInline() {
        return this.inline;
    }
}
