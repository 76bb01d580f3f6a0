package app.core;

/**
 * The page writer of a nested HTML fragment (what {@link HtmlContext#createPainter} paints a page
 * box with): each page becomes one {@link HtmlBoxRenderer} segment, and when the painting ends the
 * segments' markup is copied, in order, into the context's writer.
 */
final class HtmlPageRenderer extends AbstractSegmentRenderer {
    private final HtmlContext context;

    HtmlPageRenderer(HtmlContext context) {
        super(context);
        this.context = context;
    }

    /** Ends the fragment: the markup of every finished page, in order; each segment is then released. */
    @Override
    final void beginRun() {
        for (LinkWriter segment : getFinished()) {
            try {
                ((HtmlBoxRenderer) segment).flushBuffer();
            } finally {
                segment.finish();
            }
        }
        getWriter().flush();
    }

    /** A fragment has no document element of its own to open. */
    @Override
    final void endRun() {
    }

    @Override
    protected final LinkWriter newSegment() {
        return new HtmlBoxRenderer(context);
    }
}
