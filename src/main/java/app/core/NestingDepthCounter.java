/*
 * Finds how deeply Options nodes nest in a document by visiting it once. Each begin raises the
 * current depth and records any new maximum, and each end lowers it again. For example, two
 * Options nested inside a third give 2.
 */
package app.core;

public final class NestingDepthCounter extends ContentVisitor {
    private int depth;
    private int maxDepth;

    private NestingDepthCounter() {
        this.depth = 0;
        this.maxDepth = 0;
    }

    /**
     * A fresh counter is made on every call, so depth and maximum always start at zero.
     */
    public static int maxDepthOf(Document document) {
        NestingDepthCounter visitor = new NestingDepthCounter();
        document.accept(visitor);
        return visitor.maxDepth;
    }

    @Override
    public final void beginOptions(Options options) {
        int i = this.depth + 1;
        this.depth = i;
        if (i > this.maxDepth) {
            this.maxDepth = i;
        }
    }

    @Override
    public final void endOptions(Options options) {
        this.depth--;
    }
}
