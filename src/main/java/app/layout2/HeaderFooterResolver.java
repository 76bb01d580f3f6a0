package app.layout2;

/**
 * Keeps, for a {@link LayoutWalker}, the story span of each nested level it walks into (2, 3 and
 * 4: the header, footer and comment levels), so the spans built there are added to that story.
 * A walker that starts from a span (a relayout from the middle of a story) uses that span until a
 * story of the level has been set.
 */
final class HeaderFooterResolver {
    private final Span start;
    private final Span[] stories = new Span[5];

    HeaderFooterResolver(Span start) {
        this.start = start;
    }

    /**
     * The story span of the level: the one set last for it, else the walker's start span, else
     * the span the level opens from.
     */
    final Span getStory(int level, TypedRun opening) {
        if (this.stories[level] != null) {
            return this.stories[level];
        }
        return this.start != null ? this.start : opening;
    }

    final void setStory(int level, Span story) {
        this.stories[level] = story;
    }
}
