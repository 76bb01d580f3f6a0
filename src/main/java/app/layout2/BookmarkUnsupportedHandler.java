package app.layout2;

/**
 * Visitor that reports bookmarks as not supported in XAML.
 */
final class BookmarkUnsupportedHandler extends NodeVisitor2 {

    /** Handler on which warnings are recorded. */
    private FixedValueHandler log;


    /**
     * Constructor.
     * @param log  handler on which warnings are recorded.
     */
    BookmarkUnsupportedHandler(FixedValueHandler log) {
        super();
        this.log = log;
    }

    /**
     * Ignored.
     */
    @Override
    final void visitNode(NamedOption2 node) {
    }

    /**
     * Reports that bookmarks are not supported.
     */
    @Override
    final void visitLink(BookmarkField node) {
        log.reportEvent(1, "Bookmarks are not supported in XAML yet.");
    }

    /**
     * Always returns {@code true}.
     */
    @Override
    final boolean isDone() {
        return true;
    }
}
