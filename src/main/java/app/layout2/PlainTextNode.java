package app.layout2;

/**
 * A leaf of inline text (type 1). Containers add it for text that needs no further parsing, such
 * as the spaced text of a code span or an empty link label; it is never matched by the scanner.
 */
final class PlainTextNode extends ContentNode2 {
    private String content;

    PlainTextNode(String content) {
        this.content = content;
    }

    final String getContent() {
        return this.content;
    }

    /**
     * Replaces the text with the part of the given text that starts at start.
     */
    final void setContent(String content, int start) {
        this.content = content.substring(start);
    }

    @Override
    String getText() {
        return this.content;
    }

    @Override
    int textLength() {
        return this.content.length();
    }

    @Override
    final int getKind() {
        return 1;
    }

    @Override
    final boolean matchesAt(String text, int index) {
        return false;
    }

    @Override
    final byte getType() {
        return 1;
    }

    @Override
    final boolean canContain(ContentNode2 node) {
        return false;
    }
}
