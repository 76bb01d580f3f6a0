package app.core;

import java.util.ArrayList;

/**
 * A visitor that lets helper visitors (such as a {@link MatrixTrackingVisitor}) watch the same
 * walk. Walk a tree with {@link #getVisitor()}: for every node the helpers are called first and
 * then this visitor, except for the closing calls (end of a group, a page or a segment), where
 * this visitor comes first and the helpers follow in reverse order, so a helper's state still
 * describes the node while this visitor handles its end.
 */
public abstract class CompositeVisitor extends ContentVisitor {
    private final ArrayList<ContentVisitor> visitors = new ArrayList<>();
    private final ContentVisitor dispatcher = new Dispatcher();

    protected CompositeVisitor() {
    }

    /** Adds a helper that sees every node of the walks started through {@link #getVisitor()}. */
    protected final void addVisitor(ContentVisitor visitor) {
        visitors.add(visitor);
    }

    /** The visitor to walk trees with: it calls the helpers and this visitor. */
    public final ContentVisitor getVisitor() {
        return dispatcher;
    }

    /** Same as {@link #getVisitor()}. */
    public final ContentVisitor getRoot() {
        return dispatcher;
    }

    private final class Dispatcher extends ContentVisitor {
        private void reverse(java.util.function.Consumer<ContentVisitor> call) {
            for (int i = visitors.size() - 1; i >= 0; i--) {
                call.accept(visitors.get(i));
            }
        }

        @Override
        public void beginOptions(Options options) {
            for (ContentVisitor v : visitors) v.beginOptions(options);
            CompositeVisitor.this.beginOptions(options);
        }

        @Override
        public void endOptions(Options options) {
            CompositeVisitor.this.endOptions(options);
            reverse(v -> v.endOptions(options));
        }

        @Override
        public void visitPageStart(PageInfo2 page) {
            for (ContentVisitor v : visitors) v.visitPageStart(page);
            CompositeVisitor.this.visitPageStart(page);
        }

        @Override
        public void visitPageEnd(PageInfo2 page) {
            CompositeVisitor.this.visitPageEnd(page);
            reverse(v -> v.visitPageEnd(page));
        }

        @Override
        public void visitBefore(Segment segment) {
            for (ContentVisitor v : visitors) v.visitBefore(segment);
            CompositeVisitor.this.visitBefore(segment);
        }

        @Override
        public void visitAfter(Segment segment) {
            CompositeVisitor.this.visitAfter(segment);
            reverse(v -> v.visitAfter(segment));
        }

        @Override
        public void visitPathElement(PathElement path) {
            for (ContentVisitor v : visitors) v.visitPathElement(path);
            CompositeVisitor.this.visitPathElement(path);
        }

        @Override
        public void visitTextShape(TextShape text) {
            for (ContentVisitor v : visitors) v.visitTextShape(text);
            CompositeVisitor.this.visitTextShape(text);
        }

        @Override
        public void visitStreamObject(PdfStreamObject stream) {
            for (ContentVisitor v : visitors) v.visitStreamObject(stream);
            CompositeVisitor.this.visitStreamObject(stream);
        }

        @Override
        public void visitRenderItem(RenderItem item) {
            for (ContentVisitor v : visitors) v.visitRenderItem(item);
            CompositeVisitor.this.visitRenderItem(item);
        }

        @Override
        public void visitStyledText(StyledText text) {
            for (ContentVisitor v : visitors) v.visitStyledText(text);
            CompositeVisitor.this.visitStyledText(text);
        }

        @Override
        public void visitStyledTextRun(StyledTextRun run) {
            for (ContentVisitor v : visitors) v.visitStyledTextRun(run);
            CompositeVisitor.this.visitStyledTextRun(run);
        }

        @Override
        public void visitSymbolText(SymbolText text) {
            for (ContentVisitor v : visitors) v.visitSymbolText(text);
            CompositeVisitor.this.visitSymbolText(text);
        }

        @Override
        public void visitTaggedValue(TaggedValue value) {
            for (ContentVisitor v : visitors) v.visitTaggedValue(value);
            CompositeVisitor.this.visitTaggedValue(value);
        }

        @Override
        public void visitAnimatedShape(AnimatedShape shape) {
            for (ContentVisitor v : visitors) v.visitAnimatedShape(shape);
            CompositeVisitor.this.visitAnimatedShape(shape);
        }

        @Override
        public void visitFontNameKey(FontNameKey key) {
            for (ContentVisitor v : visitors) v.visitFontNameKey(key);
            CompositeVisitor.this.visitFontNameKey(key);
        }
    }
}
