/*
 * A single build call creates a fresh visitor, lets the options tree call back into it, and
 * returns the collected set. beginOptions and endOptions keep a stack with one OwnedTransform per
 * nesting level, each holding a matrix and an optional clip polygon. Every leaf visit produces a
 * ContourSet, which emit clips against the innermost level's polygon. emit then transforms each
 * segment by every stack matrix, from innermost to outermost, before adding it to the result.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.ContentVisitor;
import app.core.FloatMatrix;
import app.core.Lists;
import app.core.Options;
import app.core.PathElement;
import app.core.PathShape;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.TextShape;
import java.util.ArrayList;

/**
 * Visits content and gathers transformed, clipped polygons into one ContourSet.
 */
final class InlineStyleBuilder extends ContentVisitor {
    private ContourSet result;
    private ArrayList<OwnedTransform> stack;
    private Rectangle bounds;
    private boolean inHeader;

    /**
     * Only elements with no state and a PathShape clip are traced against the bounds; any other
     * element gives null.
     */
    private ContourSet resolveStyle(PathElement element) {
        if (element.getState() != null) {
            return null;
        }
        PathShape shape = Casts.as(element.getClip(),
                PathShape.class);
        if (shape != null) {
            return ContourTracer.tracePath(shape.getPayload(), this.bounds);
        }
        return null;
    }

    /**
     * Falls back to simplifying the element itself when tracing gives nothing, and always
     * simplifies when inHeader is set.
     */
    private ContourSet resolveStyleOrDefault(PathElement element) {
        ContourSet polygons = !this.inHeader ? resolveStyle(element) : null;
        return polygons == null ? PathSimplifier.simplify(element) : polygons;
    }

    private static ContourSet fromCellStyle(PdfStreamObject object) {
        return ContourTracer.tracePath(object.getData(),
                object.getReference());
    }

    /**
     * The result and stack are reset before walking because the visitor callbacks write into these
     * fields.
     */
    private ContourSet run(Options options, Rectangle bounds) {
        this.bounds = bounds;
        this.result = new ContourSet();
        this.stack = new ArrayList();
        options.accept(this);
        return this.result;
    }

    static ContourSet build(Options options, Rectangle bounds) {
        return new InlineStyleBuilder().run(options, bounds);
    }

    /**
     * Only the innermost level's clip is applied, and it is applied to the whole set before any
     * matrix.
     */
    private void applyTop(ContourSet source) {
        OwnedTransform item = this.stack.get(this.stack.size() - 1);
        if (item.getOwner() != null) {
            source.clipAgainst(item.getOwner());
        }
    }

    private void applyBorders(Polygon polygon) {
        ArrayList<OwnedTransform> items = this.stack;
        // Walking from the top of the stack down applies the innermost matrix first and then each
        // enclosing one, mapping local coordinates out to the root; levels without a matrix are
        // skipped.
        for (int index = items.size() - 1; index >= 0; index--) {
            OwnedTransform item = items.get(index);
            FloatMatrix m = item.getMatrix() != null ? item.getMatrix()
                    : null;
            if (m != null) {
                polygon.transform(m);
            }
        }
    }

    private void emit(ContourSet source) {
        applyTop(source);
        for (int index = 0; index < source.size(); index++) {
            applyBorders(source.segmentAt(index));
            // In header mode segments are appended as they are; otherwise mergeSegment combines
            // them with the existing result.
            if (this.inHeader) {
                this.result.addSegment(source.segmentAt(index));
            } else {
                this.result.mergeSegment(source.segmentAt(index));
            }
        }
    }

    @Override
    public final void beginOptions(Options options) {
        // The clip polygon comes from simplifying the key path with a zero-width stroke in the
        // default colour. Only the first resulting segment is kept, or none if the simplification
        // is empty.
        OwnedTransform item = new OwnedTransform(options.getCurrent());
        if (options.getPublicKey() != null) {
            PathElement pathElement = new PathElement(options.getPublicKey());
            pathElement.setState(new StrokeStyle(Color2.DEFAULT));
            pathElement.getState().setWidth(0.0f);
            ContourSet list = PathSimplifier.simplify(pathElement);
            item.setOwner(list.size() > 0 ? list.segmentAt(0) : null);
        }
        Lists.addAndGetIndex(this.stack, item);
    }

    @Override
    public final void endOptions(Options options) {
        // An options node with no children in header mode still emits a placeholder polygon. This
        // happens before the pop so that the placeholder receives this level's clip and matrix.
        if (this.inHeader && options.getChildCount() == 0) {
            emit(new ContourSet(new Polygon(new long[]{0L})));
        }
        // This pop balances the push in beginOptions; if the two fall out of step, later emits use
        // the wrong clip and matrices.
        this.stack.remove(this.stack.size() - 1);
    }

    @Override
    public final void visitPathElement(PathElement element) {
        emit(resolveStyleOrDefault(element));
    }

    @Override
    public final void visitStreamObject(PdfStreamObject imageData) {
        emit(fromCellStyle(imageData));
    }

    @Override
    public final void visitTextShape(TextShape shape) {
        // Locked text shapes contribute nothing; unlocked ones add their rectangle as a polygon.
        if (!shape.isLocked()) {
            emit(new ContourSet(new Polygon(shape.getRectangle())));
        }
    }
}
