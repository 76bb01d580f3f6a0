package app.core;

/**
 * A paragraph group of a tagged drawing tree: the page writes its children as one /P marked
 * content sequence, with the paragraph's language and the id of the structure element it belongs
 * to.
 */
public class ParagraphElement extends DrawCommand2 {
    private final int owner;
    private final String language;

    /**
     * @param owner the id of the structure element the paragraph's content belongs to
     * @param language the paragraph language, e.g. "en-US", or null for the document language
     */
    public ParagraphElement(int owner, String language) {
        this.owner = owner;
        this.language = language;
    }

    /** The id of the structure element the paragraph belongs to. */
    public final int getOwner() {
        return owner;
    }

    public final String getLanguage() {
        return language;
    }
}
