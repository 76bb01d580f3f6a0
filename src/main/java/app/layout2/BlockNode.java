package app.layout2;

/**
 * Base of a header or footer node: a story that is not the main text of a section. It keeps the
 * raw header/footer kind it was made with (first, even, odd pages of headers and footers).
 */
public abstract class BlockNode extends Story {
    /** The story type of every header and footer; 1 is the main text of a section. */
    static final int HEADER_FOOTER_STORY = 2;

    private final int rawValue;

    protected BlockNode(DocumentNode2 document, int rawValue) {
        super(document, HEADER_FOOTER_STORY);
        this.rawValue = rawValue;
    }

    /** The header/footer kind as given to the constructor. */
    final int getRawValue() {
        return this.rawValue;
    }
}
