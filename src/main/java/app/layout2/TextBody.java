package app.layout2;

/**
 * The text body a shape gets when it is converted to DrawingML: its paragraphs and its body
 * properties (a:bodyPr), held in one text container. A connector gets an empty one.
 */
final class TextBody {
    private final ContainerNode4 content = new ContainerNode4();

    /**
     * The paragraphs and body properties, made with the body.
     */
    final ContainerNode4 getContent() {
        return this.content;
    }
}
