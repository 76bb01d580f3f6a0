package app.layout2;

/**
 * What the markup area beside a page (its comment and revision balloons) is built from, as a
 * layout entity reads it (see {@link LayoutEntity#getData}): the balloons of the layout and the
 * revision view its options ask for.
 */
final class MarkupAreaData {
    private final DocumentLayout layout;

    MarkupAreaData(DocumentLayout layout) {
        this.layout = layout;
    }

    /**
     * The balloons of the layout and the balloon setting.
     */
    MarkupSource getSourceData() {
        return new MarkupSource(this.layout);
    }

    /**
     * Whether the layout shows the text with the revisions applied (view mode 0x20003).
     */
    boolean isPrimaryMode() {
        return viewMode() == 0x20003;
    }

    /**
     * Whether the layout shows the original text (view mode 0x20004).
     */
    boolean isSecondaryMode() {
        return viewMode() == 0x20004;
    }

    /** The revision view of the layout's options; the final text (0x20003) without options. */
    private int viewMode() {
        SourceData options = this.layout.getDocumentTarget();
        return options == null ? 0x20003 : options.getRevisionOptions().getViewMode();
    }
}
