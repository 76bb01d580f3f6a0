package app.layout2;

/**
 * The space after of one paragraph as a value that may be unset: empty while the paragraph gives
 * none of its own (neither a space after, key 1220, nor automatic spacing after, key 1225), so
 * the style's spacing applies. Setting it gives the paragraph its own space after, in points.
 */
final class SpaceAfterSlot {
    private final StyledBox paragraph;

    SpaceAfterSlot(StyledBox paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * Whether the paragraph gives no space after of its own.
     */
    final boolean isEmpty() {
        DocumentProperties props = this.paragraph.getProps();
        return !props.containsKey(1220) && !props.containsKey(1225);
    }

    /**
     * Gives the paragraph its own space after, in points (0 to 1584).
     */
    final void setValue(double points) {
        this.paragraph.getParagraphFormat().setSpaceAfter(points);
    }
}
