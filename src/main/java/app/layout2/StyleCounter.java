package app.layout2;

/**
 * A counter that text of a style shows (slot 28 of StyleProperties; a style has none unless one
 * is given). It counts from the source it is bound to: the layout binds it to the counter source
 * of the container the text is drawn in (BoxLayout.applyCounter) before the text is drawn.
 */
final class StyleCounter {
    /** The counter source of the container the text is drawn in; null until bound. */
    private Object source;

    /**
     * Binds the counter to the counter source of the container the text is drawn in, replacing
     * any earlier binding.
     */
    final void bind(Object source) {
        this.source = source;
    }
}
