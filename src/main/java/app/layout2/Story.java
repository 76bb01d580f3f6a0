package app.layout2;

/**
 * Base of the nodes that hold a story of the document: the main text of a section (story type
 * 1) and its headers and footers (the other types). A story holds paragraphs and tables.
 */
public abstract class Story extends ContentNode4<Node2> {
    private final int storyType;

    protected Story(DocumentNode2 document, int storyType) {
        super(document);
        this.storyType = storyType;
    }

    /**
     * 1 for the main text of a section; another value for a header or footer.
     */
    public int getStoryType() {
        return this.storyType;
    }

    /**
     * The first paragraph directly in the story, or null.
     */
    public StyledBox getFirstParagraph() {
        return (StyledBox) this.getChild(8, 0, false);
    }

    /**
     * The last paragraph directly in the story, or null.
     */
    public StyledBox getLastParagraph() {
        return (StyledBox) this.getChild(8, -1, false);
    }

    /**
     * The paragraphs directly in the story, tables and content controls left out.
     */
    public NodeCollection<StyledBox> getParagraphs() {
        return (NodeCollection<StyledBox>) this.getChildNodes(8, false);
    }
}
