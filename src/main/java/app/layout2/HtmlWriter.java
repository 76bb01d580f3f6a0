package app.layout2;

/**
 * What the parts of the HTML writer (element, run, note, revision and break writers) ask of the
 * document writer driving them.
 */
interface HtmlWriter
{
    /**
     * Writes the given node, and what it holds, through the document writer's visitor.
     */
    void applyToNode(Node2 node);

    /**
     * Returns the link target to write for href: a bookmark link gets the bookmark's written name,
     * and the file of the part holding it when that is another part; a local path becomes a file
     * URI.
     */
    String resolveLink(String href);

    StyleConverter getElementRenderer();

    /**
     * The file name of the part being written, or "" when the output is not split.
     */
    String getCurrentPartName();

    /**
     * The image written for the given shape, or null.
     */
    ImageInfo findImageInfo(ShapeBase shape);

    /**
     * Where the floating shape stands relative to the line that anchors it in the document's
     * layout, or null when the document has no layout or the layout holds the shape in no line.
     */
    AnchorPlacement findAnchor(ShapeBase shape);

    /**
     * The text with &amp;, &lt; and &gt; escaped for element content.
     */
    String escape(String text);

    MarkupTreeBuilder getHtmlBuilder();

    /**
     * Queues a fix-up of the written markup that runs when the document is finished.
     */
    void addPendingAction(Region2 action);

    boolean hasPendingRuns();

    /**
     * Whether the writer is inside a table, where runs also take the run properties of the table
     * style.
     */
    boolean isInTable();

    /**
     * Keeps the padding the list label of the paragraph being written needs (its negative leading).
     */
    void setLabelPadding(double padding);

    /**
     * Writes the paragraphs of a comment, for the comment list at the end of the document.
     */
    void writeCommentContent(Comment comment);

    /**
     * Writes the paragraphs of a footnote or endnote, for the note list at the end of the document.
     */
    void writeFootnoteContent(Footnote note);
}
