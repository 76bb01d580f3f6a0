package app.layout2;

/**
 * The fallback content of a shape (the mc:Fallback of an alternate content block): the paragraph
 * that holds the drawing shown by readers that cannot show the shape itself.
 */
final class ContentHolder {
    private ContentNode4 content;

    final ContentNode4 getContent() {
        return this.content;
    }

    final void setContent(ContentNode4 value) {
        this.content = value;
    }
}
