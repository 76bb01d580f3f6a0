/*
 * Measures a shape element in three steps driven by layout(). First it evaluates the node's
 * transformed bounds and rescales them into the working unit, storing the result in baseBounds. It
 * then derives the frame bounds and finally the content bounds from that base. Each scaling step
 * both returns adjusted bounds and concatenates the matching matrix onto the current transform of
 * the options node, so the node's transform and the returned rectangles stay in step. build() is
 * the entry point: it runs layout() on a fresh instance and copies the frame and content bounds
 * into a CacheEntry.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.PackedPoint;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.Rectangle;
import app.core.ScaleVisitor;
import app.core.TransformAccumulator;
import java.util.Iterator;

final class BoundsCalculator extends LayoutBox5 {
    /**
     * The bounds computed at the start of {@link #layout()}.
     */
    private Rectangle baseBounds;

    /**
     * Creates a new bounds calculator.
     * @param pNode the options.
     * @param pElement the element.
     */
    private BoundsCalculator(final Options pNode, final ShapeBase pElement) {
        super(pNode, pElement);
    }

    /**
     * Returns true if the style node is of kind 10 or 9.
     * @return true if a special unit is used to size the shape, false otherwise.
     */
    private boolean usesSpecialUnits() {
        // Kinds 10 and 9 suppress the fit-to-canvas scaling in applyUnitTransform through
        // needsShift; kind 10 alone also skips the active-child case in computeBaseBounds.
        return getElement().getCanvasSnapshot().getObjectType() == 10 ||
                getElement().getCanvasSnapshot().getObjectType() == 9;
    }

    /**
     * Returns true if the style node is of kind 5.
     * @return true if the percentage is used for measuring, false otherwise.
     */
    private boolean usesPercentUnits() {
        // Kind 5 switches the unit transform to an exact per-axis scale matrix, clears the flag
        // passed to TransformAccumulator, and makes computeBaseBounds return the padded base
        // bounds.
        return getElement().getCanvasSnapshot().getObjectType() == 5;
    }

    /**
     * Evaluates the node's bounds and applies the unit transforms.
     * @return the updated bounds.
     */
    private Rectangle computeOffset() {
        // The accumulator's flag is cleared only for percent units; its evaluated bounds then
        // always pass through the unit transform.
        TransformAccumulator tx = new TransformAccumulator(!usesPercentUnits());
        return applyUnitTransform(tx.evaluate(getNode()));
    }

    /**
     * Returns the smaller of the width and height ratios target/original, so a box scaled by it
     * fits inside target on both axes; in each packed size the low 32 bits hold the width as float
     * bits and the high half the height. Example: original (100, 50) and target (200, 200) give rx
     * = 2 and ry = 4; 50 * 2 = 100 < 200, so 2 is chosen.
     */
    private static double computeScaleRatio(final long original, final long target) {
        double scale;

        // A zero or non-finite size on either side would give a zero, infinite or NaN ratio, so
        // the neutral scale 1.0 is returned instead.
        if (isDegenerate(original) || isDegenerate(target)) {
            return 1.0;
        }

        double rx = Float.intBitsToFloat((int) target) / Float.intBitsToFloat((int) original);
        double ry = FloatPacker.highFloat(target) / FloatPacker.highFloat(original);

        // For positive heights this is the same as rx < ry: when the original height scaled by rx
        // stays below the target height, rx is the tighter ratio.
        if (FloatPacker.highFloat(original) * rx < FloatPacker.highFloat(target)) {
            scale = rx;
        } else {
            scale = ry;
        }

        return scale;
    }

    /**
     * Builds a non-uniform scale with no translation that maps the bounds' width and height onto
     * the packed target size; for example a 50 x 20 box with target (100, 10) gives scale (2,
     * 0.5).
     */
    private static FloatMatrix buildScaleMatrix(final Rectangle bounds, final long targetSize) {
        double scaleX = Conversions.toDouble(Float.intBitsToFloat((int) targetSize)) / bounds.getWidth();
        double scaleY = Conversions.toDouble(FloatPacker.highFloat(targetSize)) / bounds.getHeight();
        return new FloatMatrix((float) scaleX, 0, 0, (float) scaleY, 0, 0);
    }

    /**
     * Concatenates the scale onto the node's current transform and maps the bounds through the
     * same matrix, so transform and returned rectangle agree.
     */
    private Rectangle applyScaleMatrix(final Rectangle bounds, final long targetSize) {
        FloatMatrix matrix = buildScaleMatrix(bounds, targetSize);
        getNode().getCurrent().concat(matrix, 1);
        return transformBounds(bounds, matrix);
    }

    /**
     * Kinds 6, 7 and 13 take the adjust-value threshold test in computeFillBounds instead of the
     * text-shape test.
     */
    private static boolean isMarkerLike(final ChartPart chart) {
        int kind = chart.getCanvasSnapshot().getObjectType();
        return kind == 6 ||
                kind == 7 ||
                kind == 13;
    }

    /**
     * Needs both the group info and its body layout; then wrap mode 0 or a normalized height
     * counts as active.
     */
    private static boolean hasActiveStyle(final ShapeBase element) {
        if (element.getGroupInfo() == null) { return false; }
        if (element.getGroupInfo().getBodyLayout() == null) { return false; }

        return element.getGroupInfo().getBodyLayout().getWrapMode() == 0 ||
                element.getGroupInfo().getBodyLayout().isNormalizeHeight();
    }

    /**
     * With linked text, a renderable element is judged by its own style; otherwise each child of
     * kind 18 is checked and one active child is enough, though the non-short-circuit |= still
     * evaluates every child.
     */
    private static boolean hasAnyActiveChild(final ShapeBase pElement) {
        if (!pElement.hasLinkedText()) { return false; }
        if (pElement.isRenderable()) { return hasActiveStyle(pElement);
        } else {
            boolean active = false;

            Iterator iterator = pElement.getChildNodes(18, true).iterator();
            while (iterator.hasNext()) { active |= hasActiveStyle((ChartPart) iterator.next()); }

            return active;
        }
    }

    /**
     * Maps only the top-left and bottom-right corners and rebuilds the rectangle from the first
     * mapped corner and the coordinate differences, which matches the true image for the diagonal
     * scale matrices passed in here. Example: (10, 20)-(30, 60) under scale (2, 0.5) maps to (20,
     * 10) and (60, 30), giving width 40 and height 20.
     */
    private static Rectangle transformBounds(final Rectangle bounds, final FloatMatrix matrix) {
        long[] coords = new long[] {
                PackedPoint.pack(bounds.getLeft(), bounds.getTop()),
                PackedPoint.pack(bounds.getRight(), bounds.getBottom()) };

        matrix.mapPackedPoints(coords);

        float width = Float.intBitsToFloat((int) coords[1]) - Float.intBitsToFloat((int) coords[0]);
        float height = PackedPoint.getY(coords[1]) - PackedPoint.getY(coords[0]);

        return new Rectangle(coords[0], FloatPacker.pack(width, height));
    }

    /**
     * Returns true if padding (insets) present.
     * @return true if padding present, false otherwise.
     */
    private static boolean hasPaddingOrBorder(final ShapeBase pElement) {
        if (pElement.getGroupInfo() == null) { return false; }
        return !pElement.hasZeroPadding();
    }

    /**
     * A size counts as degenerate when its packed bits are zero or either float half is NaN or
     * infinite.
     */
    private static boolean isDegenerate(final long sourceSize) {
        return FloatPacker.isZeroBits(sourceSize) ||
                MathUtil.isNonFinite(Float.intBitsToFloat((int) sourceSize)) ||
                MathUtil.isNonFinite(FloatPacker.highFloat(sourceSize));
    }

    /**
     * A width value below 0.05 collapses the height to zero while keeping the position and width;
     * larger width values return the bounds unchanged.
     */
    private static Rectangle adjustForThinStroke(final ShapeBase element, final Rectangle bounds) {
        if (element.getWidthValue() < 0.05) {
            return new Rectangle(bounds.getX(), bounds.getY(),
                    bounds.getWidth(), 0.0f);
        }
        return bounds;
    }

    /**
     * Padding is added only when the element has group info, non-zero padding and a body layout;
     * otherwise the base bounds pass through.
     */
    private static Rectangle resolveInheritedBounds(final ShapeBase element, final Rectangle base, final boolean hasGroupInfo) {
        if (hasGroupInfo && !element.hasZeroPadding() &&
                element.getGroupInfo().getBodyLayout() != null) {
            return element.expandByPadding(base);
        }

        return base;
    }

    /**
     * Scales the node's transform through the visitor and the rectangle by the same factor,
     * narrowed to float for the rectangle.
     */
    private Rectangle scaleBounds(final Rectangle bounds, final double scale) {
        ScaleVisitor scaler = new ScaleVisitor();
        scaler.applyScale(getNode(), scale);
        return ScaleVisitor.scaleRectangle(bounds, (float) scale);
    }

    /**
     * The canvas-derived size packed here goes in as the first argument of computeScaleRatio and
     * the element's bounds key as the second, so the ratio is taken as bounds key over canvas
     * size.
     */
    private Rectangle scaleToFit(final Rectangle bounds, final float targetWidth, final float targetHeight, final long sourceSize) {
        long targetSize = FloatPacker.pack(targetWidth, targetHeight);
        return scaleBounds(bounds, computeScaleRatio(targetSize, sourceSize));
    }

    /**
     * Builds the image and content bounds of a element.
     * @param pNode the options.
     * @param pElement the element to measure.
     * @return the content bounds.
     */
    static CacheEntry build(final Options pNode, final ShapeBase pElement) {
        // The constructor only stores options and element; all measuring happens in layout(),
        // which must run before the frame and content bounds are read.
        BoundsCalculator measure = new BoundsCalculator(pNode, pElement);
        measure.layout();

        CacheEntry sizes = new CacheEntry(pNode);
        sizes.setBounds(measure.getFrameBounds());
        sizes.setClip(measure.getContentBounds());
        return sizes;
    }

    /**
     * Fit-to-canvas scaling applies only to root-level elements without group info that are
     * neither of the special kinds nor of kind 11.
     */
    private static boolean needsShift(final ShapeBase shape, final boolean pSpecial) {
        return !pSpecial && shape.isRootLevel() && !shape.hasGroupInfo() &&
               shape.getCanvasSnapshot().getObjectType() != 11;
    }

    /**
     * Applies the EMU scaling to a element.
     * @param pRect the rectangle.
     * @return the scaled size.
     */
    private Rectangle applyEmuScale(final Rectangle pRect) {
        ScaleVisitor u = new ScaleVisitor();
        u.apply(getNode(), 12700, 1);
        return ScaleVisitor.unscaleRectangle(pRect, 12700, 1);
    }

    /**
     * Applies potential offset for this shape.
     * @param pRect the bounds.
     * @return the updated bounds.
     */
    private Rectangle applyOffset(final Rectangle pRect) {
        Rectangle transformed = pRect;

        // Only non-root elements are shifted: a translation by minus the rectangle's origin
        // becomes the current transform, or is concatenated onto an existing one, and the
        // rectangle moves with it, so a box at (15, 8) ends at (0, 0) with its size kept.
        if (!getElement().isRootLevel()) {
            FloatMatrix matrix = new FloatMatrix();
            matrix.translate(-pRect.getX(), -pRect.getY(), 1);

            if (getNode().getCurrent() == null) {
                getNode().setCurrent(matrix);
            } else {
                getNode().getCurrent().concat(matrix, 0);
            }

            transformed = matrix.mapRect(pRect);
        }

        return transformed;
    }

    /**
     * Applies potential scaling for this shape, followed by the EMU scaling.
     * @param pRect the bounds.
     * @return the updated bounds.
     */
    private Rectangle applyUnitTransform(final Rectangle pRect) {
        Rectangle r = pRect;

        // Percent units get an exact per-axis fit to the bounds key, while eligible root shapes
        // get one aspect-preserving ratio; both paths and the untouched case then share the EMU
        // scaling.
        if (usesPercentUnits()) {
            r = applyScaleMatrix(r, getElement().getBoundsKey());
        } else if (needsShift(getElement(), usesSpecialUnits())) {
            ShapeGeometry2 g = getElement().getCanvasSnapshot().getBounds();
            // The canvas snapshot size is divided by 12700, the same factor applyEmuScale uses,
            // before it is packed as the fit target.
            r = scaleToFit(r, (float)(g.getWidth() / 12700.0), (float)(g.getHeight() / 12700.0), getElement().getBoundsKey());
        }

        r = applyEmuScale(r);
        return r;
    }

    /**
     * Returns the content bounds of the element.
     * @return the content bounds of the element.
     */
    // Computed for layout(); LayoutBox5 declares no such hook.
    protected final Rectangle computeFillBounds() {
        // Starts from the frame bounds already set by layout(), so computeBaseBounds must have run
        // first; only chart parts with non-empty base bounds can fall back to the base bounds.
        ChartPart chart = Casts.castOrNull(getElement(), ChartPart.class);
        Rectangle rect = getFrameBounds();

        if (chart != null && !baseBounds.isEmpty()) {
            if (isMarkerLike(chart)) {
                // Example: adjust value 5400 on a shape whose smaller side is 8 gives 5400 * 8 /
                // 21600 = 2, below 2.25, so the base bounds are used.
                if (chart.hasZeroPadding() && chart.getShapeCode() == 2 && chart.getAdjustValue(0) * Math.min(chart.getWidth(), chart.getHeight()) / 21600.0 < 2.25) {
                    rect = baseBounds;
                }
            } else {
                // s holds when there is no group info, no format or an empty format; with zero
                // rotation and no fill or outline, a text shape keeps its base bounds.
                boolean s = chart.getGroupInfo() == null || chart.getGroupInfo().getFormat() == null || chart.getGroupInfo().getFormat().getCount() <= 0;
                boolean r = chart.getRotation() == 0.0;

                if (chart.isTextShape() && s && r && !chart.hasFill() && !chart.hasOutline()) {
                    rect = baseBounds;
                }
            }
        }

        // The chosen rectangle is moved to the origin for non-root elements before it is clamped.
        return clampSize(applyOffset(rect));
    }

    /**
     * Returns the frame bounds of the element.
     * @return the frame bounds of the element.
     */
    // Computed for layout(); LayoutBox5 declares no such hook.
    protected final Rectangle computeBaseBounds() {
        // The cases are tried in order and the first match wins: active linked-text style, percent
        // units, an undecorated group, an element without group info that is not a placeholder or
        // has near-zero alpha, and finally the image bounds of the transformed rectangle.
        boolean special = getElement().getCanvasSnapshot().getObjectType() == 10;
        boolean group = getElement().getGroupInfo() != null;

        if (!special && hasAnyActiveChild(getElement())) {
            return resolveInheritedBounds(getElement(), baseBounds, group);
        }

        if (usesPercentUnits()) { return getElement().expandByPadding(baseBounds); }

        boolean simple = group && (getElement().getGroupInfo().getFormat() == null || getElement().getGroupInfo().getFormat().getCount() <= 0);
        boolean bare = group && getElement().getGroupInfo().getFill() == null && getElement().getGroupInfo().getShadowFormat() == null;
        // For an element with group info this is the same test as hasZeroPadding.
        boolean edged = !hasPaddingOrBorder(getElement());

        if (group && simple && bare && edged && getElement().hasZeroPadding()) {
            return adjustForThinStroke(getElement(), baseBounds);
        }

        if ((!group && !getElement().isPlaceholder()) ||
                MathUtil.isNearZero(getElement().getCanvasSnapshot().getAlpha())) {
            // Root-level elements use their absolute rectangle here; others keep the base bounds.
            return getElement().isRootLevel() ? getElement().getAbsoluteRectangle() : baseBounds;
        }

        // A rectangle at the origin with the transformed rectangle's size is paired with the base
        // bounds for the image-bounds computation.
        Rectangle local = new Rectangle(PackedPoint.pack(0, 0), getElement().getTransformedRect().getPacked());
        return computeImageBounds(baseBounds, local, getElement());
    }

    /**
     * Layouts the element.
     */
    final void layout() {
        // The order is required: both later steps read baseBounds, and computeFillBounds reads the
        // frame bounds set just before it.
        baseBounds = computeOffset();
        setFrameBounds(computeBaseBounds());
        setContentBounds(computeFillBounds());
        reset();
    }
}
