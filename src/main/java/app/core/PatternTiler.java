/*
 * Turns pattern content into colored outline elements for the chosen cell. `collectAnnotations`
 * sets up the matrices and walks the options as a visitor. For each path, `checkPath` makes one or
 * two empty copies, and `checkColor` and `checkSegment` fill them with points. Each point passes
 * through the stack matrix, `baseMatrix`, a divide by the step values and `topMatrix`, then gets a
 * per-copy offset. `verifyPath` moves the copies into `cellBoxes`, and `visitPathElement` or
 * `visitStreamObject` turns each non-empty box into an element colored by `settings.colorAt(i)`.
 * `matrixStack` pushes must be matched by pops, and `clippedPaths` must be rebuilt by `checkPath`
 * before the point callbacks run.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;

public final class PatternTiler extends ContentVisitor implements ValueChecker {
    private FloatMatrix baseMatrix;
    private FloatMatrix topMatrix;
    private boolean hasAnnotations;
    /**
     * One segment list per output copy. Index i lines up with `clippedPaths` index i,
     * `settings.offsetX`/`offsetY(i)` and `settings.colorAt(i)`.
     */
    private ArrayList<PathSegments> cellBoxes;
    /**
     * Each entry is the transform built up from all enclosing options and elements.
     */
    private ReverseStack<FloatMatrix> matrixStack = new ReverseStack<>();
    /**
     * Holds only the linear part of `options.getCurrent()`, since the translation is passed as
     * zero.
     */
    private FloatMatrix initialMatrix;
    private ArrayList<PathElement> results;
    private FloatMatrix cellMatrix;
    private PatternSettings settings;
    /**
     * Rebuilt for every path. When it is empty, `checkColor`, `checkSegment` and `verifyPath` add
     * nothing.
     */
    private ArrayList<Path2> clippedPaths;
    private boolean useAppearance;

    public PatternTiler(PatternSettings settings) {
        this.settings = settings;
    }

    /**
     * Creates an element from the cell at the given index, with that cell's color as clip
     */
    private PathElement createCellAnnotation(int i) {
        PathSegments segments = this.cellBoxes.get(i).copy();
        PathElement annotation = new PathElement(segments.copy());
        annotation.setState(null);
        annotation.setClip(new ColorOperator(settings.colorAt(i)));
        return annotation;
    }

    /**
     * Shrinks the options' bounds by half the first element's stroke width on each side. For
     * example, box (0,0,10,10) with width 2 gives (1,1,8,8). When the cast gives null or the
     * element has no state, the box is unchanged.
     */
    private static Rectangle computeCellBox(Options options) {
        Rectangle box = new TransformAccumulator().evaluate(options);

        PathElement annotation = options.size() > 0
                ? Casts.cast(options.get(0), PathElement.class)
                : null;

        float thickness = (annotation != null && annotation.getState() != null)
                ? annotation.getState().getWidth()
                : 0;

        float inset = thickness / 2.0f;

        return new Rectangle(
                box.getX() + inset,
                box.getY() + inset,
                box.getWidth() - thickness,
                box.getHeight() - thickness
        );
    }

    /**
     * `baseMatrix` translates by minus the cell-center shift and the box origin, and `cellMatrix`
     * applies the settings' a..d then translates back. For example, column 1, row 0 and box
     * (0,0,8,8) give a shift of (12,4), so `baseMatrix` translates by (-12,-4).
     */
    private void computeMatrices(Options options) {
        Rectangle box = computeCellBox(options);

        baseMatrix = new FloatMatrix();

        float shiftX = ((float) settings.getColumn() + 0.5f) * box.getWidth();
        float shiftY = ((float) settings.getRow() + 0.5f) * box.getHeight();

        baseMatrix.translate(
                -shiftX - box.getX(),
                -shiftY - box.getY(),
                1);

        cellMatrix = new FloatMatrix(
                (float) settings.getMatrixA(),
                (float) settings.getMatrixB(),
                (float) settings.getMatrixC(),
                (float) settings.getMatrixD(),
                0.0f,
                0.0f);

        cellMatrix.translate(shiftX + box.getX(), shiftY + box.getY(), 1);
    }

    /**
     * The low 32 bits of a packed value hold x as float bits. Both coordinates are divided by
     * 10*(x*stepX + y*stepY) + 1. For example, x=1, y=0 and stepX=0.1 give a divisor of 2, so
     * (1,0) becomes (0.5,0) before `topMatrix` maps it.
     */
    private long transformPoint(long packed) {
        packed = currentMatrix().mapPackedPoint(packed);
        packed = baseMatrix.mapPackedPoint(packed);

        float div = (float) (
                Float.intBitsToFloat((int) packed) * 10
                * settings.getStepX()
                        + PackedPoint.getY(packed) * 10
                        * settings.getStepY()
                        + 1);

        packed = PackedPoint.pack(
                Float.intBitsToFloat((int) packed) / div,
                PackedPoint.getY(packed) / div);

        packed = topMatrix.mapPackedPoint(packed);

        return packed;
    }

    /**
     * Sets the flag when there are at least two entries and any of them is a `PathElement` with a
     * clip. Options with a single entry always leave it false.
     */
    private void scanAnnotations(Options options) {
        hasAnnotations = false;
        if (options.size() <= 1) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {
            PathElement annotation =
                    Casts.cast(
                            options.get(i),
                            PathElement.class);

            if (annotation == null || annotation.getClip() == null) {
                continue;
            }

            hasAnnotations = true;
            return;
        }
    }

    /**
     * Maps only through the current stack matrix, not through `baseMatrix` or `cellMatrix`.
     */
    private Rectangle transformedRect(PathElement annotation) {
        Rectangle rect = new TransformAccumulator().evaluate(annotation);
        return currentMatrix().mapRect(rect);
    }

    /**
     * Without clip and state, or with a stroke width up to 1, topMatrix is a copy of cellMatrix,
     * combined with initialMatrix when one is set.
     */
    private void applyMatrices(PathElement annotation) {
        if (annotation == null
                || annotation.getState() == null
                || annotation.getClip() == null) {
            topMatrix = cellMatrix.copy();
            if (initialMatrix != null) {
                topMatrix.concat(initialMatrix, 1);
            }
            return;
        }

        if (annotation.getState().getWidth() <= 1.0f) {
            topMatrix = cellMatrix.copy();
            if (initialMatrix != null) {
                topMatrix.concat(initialMatrix, 1);
            }
            return;
        }

        // The scale grows the box by the stroke width around its center. For width 10 and stroke 2
        // it is 2/8+1 = 1.25, so the 8-unit interior becomes 10. A box no wider than the stroke
        // keeps scale 1.
        float strokeWidth = annotation.getState().getWidth();
        Rectangle box = transformedRect(annotation);

        long center = PackedPoint.pack(
                box.getLeft() + box.getWidth() / 2.0f,
                box.getTop() + box.getHeight() / 2.0f);

        float scaleX = box.getWidth() <= strokeWidth ?
                1.0f
                : strokeWidth / (box.getWidth() - strokeWidth) + 1.0f;
        float scaleY = box.getHeight() <= strokeWidth ?
                1.0f
                : strokeWidth / (box.getHeight() - strokeWidth) + 1.0f;

        // Unlike the early returns, this branch does not combine `initialMatrix`; it combines the
        // center scale with `cellMatrix` only.
        topMatrix = new FloatMatrix();
        topMatrix.translate(
                -Float.intBitsToFloat((int) center),
                -PackedPoint.getY(center),
                1);
        topMatrix.scale(scaleX, scaleY, 1);
        topMatrix.translate(
                Float.intBitsToFloat((int) center),
                PackedPoint.getY(center),
                1);

        topMatrix.concat(cellMatrix, 0);
    }

    /**
     * Null acts as identity, so the pushed entry then equals the current top. Each push is paired
     * with a `popMatrix`.
     */
    private void pushMatrix(FloatMatrix matrix) {
        matrix = matrix == null
                ? new FloatMatrix()
                : matrix;

        FloatMatrix top = currentMatrix().copy();
        top.concat(matrix, 0);
        matrixStack.push(top);
    }

    /**
     * Seeds an identity so that `transformPoint` and `pushMatrix` work before any push has
     * happened.
     */
    private FloatMatrix currentMatrix() {
        if (matrixStack.size() == 0) {
            matrixStack.push(new FloatMatrix());
        }
        return matrixStack.peek();
    }

    /**
     * Index 1 has a meaning only when the side count is 1, because only then do two copies exist.
     */
    private long offsetPoint(long packed, int i) {
        return PackedPoint.pack(
                Float.intBitsToFloat((int) packed)
                        + (float) settings.offsetX(i),
                PackedPoint.getY(packed)
                        + (float) settings.offsetY(i));
    }

    /**
     * Creates an element from the cell at the given index, with a copy of the given state
     * whose brush is that cell's color
     */
    private PathElement createFallbackAnnotation(int i, StrokeStyle state) {
        PathSegments segments = this.cellBoxes.get(i);

        // A null state still yields an empty element, and `visitPathElement` adds it to `results`
        // like any other.
        if (state == null) {
            return new PathElement();
        }

        PathElement annotation = new PathElement(segments.copy());
        annotation.setClip(null);
        annotation.setState(state.copy());
        annotation.getState().setBrush(
                new ColorOperator(settings.colorAt(i)));

        return annotation;
    }

    private void popMatrix() {
        matrixStack.pop();
    }

    @Override
    public final boolean shouldVisit(Document element) {
        if (element.getType() == 32768) {
            return false;
        }
        return super.shouldVisit(element);
    }

    /**
     * `results` is replaced on each call, so a collection that was already returned is not
     * extended later. The matrices are computed before `accept` because every point transform
     * reads them.
     */
    public final Collection<PathElement> collectAnnotations(Options options, boolean useAppearance) {
        if (options.getCurrent() != null) {
            initialMatrix = new FloatMatrix(options.getCurrent().getScaleX(),
                    options.getCurrent().getSkewY(),
                    options.getCurrent().getSkewX(),
                    options.getCurrent().getScaleY(),
                    0,
                    0);
        }

        this.useAppearance = useAppearance;
        results = new ArrayList<>();
        computeMatrices(options);
        options.accept(this);

        return results;
    }

    @Override
    public final boolean checkPath(Path2 path) {
        clippedPaths = new ArrayList<>();

        // An open path while the options carry annotations gets no copies, so its points are
        // dropped.
        if (!hasAnnotations
                || path.isClosed()) {
            Path2 clipped = new Path2();
            clipped.setClosed(path.isClosed());
            Lists.addAndGetIndex(clippedPaths, clipped);
        }

        // Side count 1 adds a second copy, matching the second cell box and offset index 1.
        if (settings.getSideCount() == 1 && clippedPaths.size() > 0) {
            Path2 clipped = clippedPaths.get(0).copy();
            Lists.addAndGetIndex(clippedPaths, clipped);
        }

        return true;
    }

    @Override
    public final boolean verifyPath(Path2 path) {
        if (clippedPaths.size() == 0) {
            return true;
        }

        // Copy i goes into cell box i. `clippedPaths` never outgrows `cellBoxes`, because both get
        // a second entry only for side count 1.
        for (int i = 0; i < clippedPaths.size(); i++) {
            Path2 clipped = clippedPaths.get(i);
            Lists.addAndGetIndex(this.cellBoxes.get(i).getSegments(), clipped);
        }
        return true;
    }

    @Override
    public final void beginOptions(Options options) {
        pushMatrix(options.getCurrent());
        scanAnnotations(options);
        super.beginOptions(options);
    }

    @Override
    public final boolean checkColor(PackedColor path) {
        if (clippedPaths.size() == 0) {
            return true;
        }

        // The corners are read in first, fourth, second, third raw order and then passed to
        // `PackedColor` as first, second, third, fourth after offsetting.
        long p0i = transformPoint(path.getFirstRaw());
        long p1i = transformPoint(path.getFourthRaw());
        long p2i = transformPoint(path.getSecond());
        long p3i = transformPoint(path.getThird());

        for (int i = 0; i < clippedPaths.size(); i++) {
            PackedColor clipped = new PackedColor(
                    offsetPoint(p0i, i),
                    offsetPoint(p2i, i),
                    offsetPoint(p3i, i),
                    offsetPoint(p1i, i));

            Lists.addAndGetIndex(clippedPaths.get(i).getSubpaths(), clipped);
        }

        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment line) {
        if (clippedPaths.size() == 0) {
            return true;
        }

        // Each source point is transformed once, then offset separately for each copy.
        LineSegment[] clippedLines = new LineSegment[clippedPaths.size()];
        for (int i = 0; i < clippedPaths.size(); i++) {
            clippedLines[i] = new LineSegment();
        }

        for (int i = 0; i < line.getPoints().size(); i++) {
            long p = transformPoint(line.getPoints().get(i));

            for (int j = 0; j < clippedPaths.size(); j++) {
                clippedLines[j].getPoints().add(offsetPoint(p, j));
            }
        }

        for (int i = 0; i < clippedPaths.size(); i++) {
            Lists.addAndGetIndex(clippedPaths.get(i).getSubpaths(), clippedLines[i]);
        }

        return true;
    }

    @Override
    public final void endOptions(Options options) {
        // Balances the push made in `beginOptions`.
        popMatrix();
        super.endOptions(options);
    }

    @Override
    public final void visitPathElement(PathElement element) {
        // Popped right after the path is applied, so this element's matrix affects its own points
        // but not later siblings.
        pushMatrix(element.getMatrix());
        // Replaced for each element, so boxes from earlier elements do not leak into this one.
        this.cellBoxes = new ArrayList<>();
        Lists.addAndGetIndex(this.cellBoxes, new PathSegments());
        if (settings.getSideCount() == 1) {
            Lists.addAndGetIndex(this.cellBoxes, new PathSegments());
        }
        // Must run before `applyTo`, because `transformPoint` reads `topMatrix` for every point.
        applyMatrices(element);
        element.getPath().applyTo(this);
        popMatrix();

        if (this.cellBoxes.size() == 0) {
            return;
        }

        // With `skipEmpty` set, an element whose clip and brush are each absent or terminal adds
        // nothing.
        if (settings.isSkipEmpty()
                && (element.getClip() == null || element.getClip().isTerminal())
                && (element.getState() == null
                || element.getState().getBrush() == null
                || element.getState().getBrush().isTerminal())) {
            return;
        }

        // Reverse order, so with two boxes the second copy is added to `results` first.
        for (int i = this.cellBoxes.size() - 1; i >= 0; i--) {
            if (this.cellBoxes.get(i).getSegments().size() == 0) {
                continue;
            }

            // Because `&&` binds tighter than `||`, the fallback is used when there is no clip, or
            // when appearances are off and the clip is terminal.
            PathElement clipped = element.getClip() == null
                    || useAppearance == false
                    && element.getClip().isTerminal()
                    ? createFallbackAnnotation(i, element.getState())
                    : createCellAnnotation(i);
            Lists.addAndGetIndex(this.results, clipped);
        }
    }

    @Override
    public final void visitStreamObject(PdfStreamObject s) {
        // A null argument takes the early path: `topMatrix` becomes `cellMatrix`, combined with
        // `initialMatrix` when that is set.
        applyMatrices(null);

        int xCount = settings.getSideCount() == 1
                ? 2
                : 1;

        Rectangle rect = s.getReference();
        // The owner's transform maps the reference rectangle before the tiling transforms are
        // applied.
        if (s.getOwner() != null) {
            rect = s.getOwner().transformRect(rect);
        }
        long p0i = transformPoint(PackedPoint.pack(rect.getLeft(), rect.getTop()));
        long p1i = transformPoint(PackedPoint.pack(rect.getRight(), rect.getTop()));
        long p2i = transformPoint(PackedPoint.pack(rect.getRight(), rect.getBottom()));
        long p3i = transformPoint(PackedPoint.pack(rect.getLeft(), rect.getBottom()));

        this.cellBoxes = new ArrayList<>();

        // Each copy is a closed four-point outline of the mapped rectangle. Every box gets a path,
        // so none is skipped in the loop below.
        for (int i = 0; i < xCount; i++) {
            LineSegment line = new LineSegment();
            line.getPoints().add(offsetPoint(p0i, i));
            line.getPoints().add(offsetPoint(p1i, i));
            line.getPoints().add(offsetPoint(p2i, i));
            line.getPoints().add(offsetPoint(p3i, i));

            Path2 path = new Path2();
            Lists.addAndGetIndex(path.getSubpaths(), line);
            path.setClosed(true);

            PathSegments segments = new PathSegments();
            Lists.addAndGetIndex(segments.getSegments(), path);

            Lists.addAndGetIndex(this.cellBoxes, segments);
        }

        for (int i = this.cellBoxes.size() - 1; i >= 0; i--) {
            if (this.cellBoxes.get(i).getSegments().size() == 0) {
                continue;
            }

            PathElement annotation = createCellAnnotation(i);
            Lists.addAndGetIndex(this.results, annotation);
        }

        // Runs after the outlines are added, so they come before any entries added while the base
        // class visits the object.
        super.visitStreamObject(s);
    }
}
