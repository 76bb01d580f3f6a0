/*
 * Computes the frame and content bounds of a wrapped shape and returns them in a cache entry.
 * createLayout builds the layout, then layoutBorder sets the frame bounds from computeBounds
 * before it derives the content bounds from them. computeBounds picks one of two boxes. Images,
 * lines, connectors, inline shapes, rotated root-level shapes and custom-bordered parts get a
 * transform-based box; every other shape gets a border box grown from its size. The result may
 * then be inflated or trimmed. Rotated corners travel as packed longs, with x in the low 32 bits
 * read by Float.intBitsToFloat and y read through PackedPoint.getY.
 */
package app.layout2;

import app.core.Casts;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.LineEndRenderer;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.TransformAccumulator;

final class BorderBoxLayout extends LayoutBox5
{
    /**
     * Supplies the shape, its offsets, scale and flip flags, and the float returned by
     * getRotation, which inflateBox and adjustForBorderStyle use as a width.
     */
    private ShapeWrapper context;

    private BorderBoxLayout(final Options options, final ShapeWrapper context) {
        super(options, context.getShape());
        this.context = context;
    }

    /**
     * A border whose format is not styled adds no width.
     */
    private static float getBorderWidth(final LineFormat lineFormat) {
        return lineFormat.isStyled() ? lineFormat.getEffectiveWidth() : 0.0f;
    }

    /**
     * Grows an origin-based content box by one offset per side. The box is returned as is when
     * there is no net rotation; otherwise the result is the axis-aligned bounding box of its
     * rotated corners. Outlined parts and parts that are not of the special type use one offset on
     * every side, halved when not special. Special parts without an outline use each border's own
     * styled width.
     */
    private static Rectangle computeBorderBox(final ShapeWrapper shapeWrapper) {
        final Rectangle contentBox = getContentBox(shapeWrapper, true);
        final ChartPart chartPart = (ChartPart)shapeWrapper.getShape();
        final boolean specialType = NumberChecks.isSpecialType(chartPart);
        float top;
        float bottom;
        float left;
        float right;
        if (chartPart.hasOutline() || !specialType) {
            // same offset on every side
            final float offset = (specialType ? 1 : 0.5f) * getBorderOffset(chartPart, contentBox);
            top = offset;
            bottom = offset;
            left = offset;
            right = offset;
        }
        else {
            final BorderSet2 borders = chartPart.getImageData().getSettings();
            final LineFormat topBorder = borders.getBorder(3);
            final LineFormat leftBorder = borders.getBorder(1);
            final LineFormat rightBorder = borders.getBorder(2);
            final LineFormat bottomBorder = borders.getBorder(0);
            top = getBorderWidth(topBorder);
            bottom = getBorderWidth(bottomBorder);
            left = getBorderWidth(leftBorder);
            right = getBorderWidth(rightBorder);
        }
        // Edges move outward: a 100x50 content box with an offset of 1 per side gives edges -1,
        // -1, 101 and 51, so the box is 102x52.
        final float leftEdge = contentBox.getLeft() - left;
        final float topEdge = contentBox.getTop() - top;
        final float rightEdge = contentBox.getRight() + right;
        final float bottomEdge = contentBox.getBottom() + bottom;
        Rectangle rectangle;
        // Negative spans are clamped to zero size, so inverted edges never produce a negative
        // width or height.
        if (MathUtil.normalizeAngle(shapeWrapper.getShape().getTotalRotation()) == 0.0) {
            rectangle = new Rectangle(leftEdge, topEdge, Math.max(rightEdge - leftEdge, 0.0f), Math.max(bottomEdge - topEdge, 0.0f));
        }
        else {
            // Corners run from top-left clockwise; applyRotation rewrites them in place and
            // getBoundingBox reduces them to a packed minimum and maximum corner.
            final long[] corners = { PackedPoint.pack(leftEdge, topEdge), PackedPoint.pack(rightEdge, topEdge), PackedPoint.pack(rightEdge, bottomEdge), PackedPoint.pack(leftEdge, bottomEdge) };
            applyRotation(shapeWrapper, corners);
            final long[] boundingBox = getBoundingBox(corners);
            rectangle = new Rectangle(Float.intBitsToFloat((int)boundingBox[0]), PackedPoint.getY(boundingBox[0]), Float.intBitsToFloat((int)boundingBox[1]) - Float.intBitsToFloat((int)boundingBox[0]), PackedPoint.getY(boundingBox[1]) - PackedPoint.getY(boundingBox[0]));
        }
        return rectangle;
    }

    /**
     * Sizes an origin-based box from a packed (width, height) pair, with the width in the low 32
     * bits and the height taken by FloatPacker.highFloat. The display offset is used when
     * requested and the packed offset is non-zero; otherwise the size comes from the transformed
     * rectangle.
     */
    private static Rectangle getContentBox(final ShapeWrapper shapeWrapper, final boolean useDisplayOffset) {
        long packed;
        if (useDisplayOffset && !FloatPacker.isZeroBits(shapeWrapper.getPackedOffset())) {
            packed = shapeWrapper.getDisplayOffset();
        }
        else {
            packed = shapeWrapper.getShape().getTransformedRect().getPackedSize();
        }
        return new Rectangle(0.0f, 0.0f, Float.intBitsToFloat((int)packed), FloatPacker.highFloat(packed));
    }

    /**
     * Shapes matched by needsBoundsAdjustment take the transform-derived box; all others take the
     * size-based border box.
     */
    private Rectangle computeBox() {
        return this.needsBoundsAdjustment(this.getElement()) ? computeRotatedBox(this.context, this.getNode()) : computeBorderBox(this.context);
    }

    /**
     * A shape that is not a ChartPart fails the cast and gives false. A chart part qualifies
     * through a non-zero compound style, through effects, or through an outlined stroke that has
     * line ends.
     */
    private static boolean hasCustomBorder(final ShapeBase shapeBase) {
        final ChartPart chartPart = Casts.tryCast(shapeBase, ChartPart.class);
        return chartPart != null && (chartPart.getCompoundStyle() != 0 || chartPart.hasEffects() || (chartPart.hasOutline() && chartPart.getStroke().hasLineEnds()));
    }

    /**
     * Any one condition is enough; a root-level shape qualifies this way only when its own
     * rotation is non-zero.
     */
    private boolean needsBoundsAdjustment(final ShapeBase shapeBase) {
        return shapeBase.getShapeCode() == -1 || shapeBase.isImage() || shapeBase.isLineShape() || shapeBase.isConnectorShape() || hasCustomBorder(shapeBase) || shapeBase.isInline() || (shapeBase.isRootLevel() && shapeBase.getRotation() != 0.0);
    }

    /**
     * An outlined part takes its stroke weight, unless its wrap type is 2 and the compatibility
     * mode is below 12, in which case the offset is 0. A part without an outline gets 0.75 only
     * when exactly one of width and height is near zero, and 0 otherwise.
     */
    private static float getBorderOffset(final ChartPart chartPart, final Rectangle rectangle) {
        final boolean outlined = chartPart.hasOutline();
        float offset = 0.0f;
        if (outlined) {
            final boolean compatible = !chartPart.getDocument().getRangeSet().compatibility.isModeSetAtLeast12();
            if (chartPart.getWrapType() != 2 || !compatible) {
                offset = (float)chartPart.getStroke().getWeight();
            }
        }
        else if (MathUtil.isNearZero(rectangle.getWidth()) ^ MathUtil.isNearZero(rectangle.getHeight())) {
            offset = 0.75f;
        }
        return offset;
    }

    /**
     * Pads each side by ceil(max(width, 0.75) / 1.5) * 0.75, minus half the width unless skipHalf
     * is set. clampOffset replaces that padding for small dimensions.
     */
    private static Rectangle inflateBox(final Rectangle rectangle, final float width, final boolean skipHalf) {
        final float max = Math.max(width, 0.75f);
        // Example: width 2 gives 2/1.5, truncated to 1, plus 1 for the 0.5 remainder, so the
        // padding is 2 * 0.75 = 1.5; subtracting 1 leaves 0.5, which grows a 100x50 box to 101x51.
        final float horizontalOffset = clampOffset(rectangle.getWidth(), ((int)(max / 1.5f) + (MathUtil.isNearZero(max % 1.5f) ? 0 : 1)) * 0.75f - (skipHalf ? 0.0f : (width / 2.0f)));
        final float verticalOffset = clampOffset(rectangle.getHeight(), ((int)(max / 1.5f) + (MathUtil.isNearZero(max % 1.5f) ? 0 : 1)) * 0.75f - (skipHalf ? 0.0f : (width / 2.0f)));
        return new Rectangle(rectangle.getX() - horizontalOffset, rectangle.getY() - verticalOffset, rectangle.getWidth() + horizontalOffset * 2.0f, rectangle.getHeight() + verticalOffset * 2.0f);
    }

    /**
     * Moves the top edge down by half the context's getRotation value and shortens the height by
     * the same amount, so the bottom edge stays put. When the shape's width or height value is
     * zero, the box collapses to zero height at the original top. Under a quarter-turn rotation
     * this happens when the height is zero; otherwise it happens when the width is zero.
     */
    private static Rectangle adjustForBorderStyle(final Rectangle rectangle, final ShapeWrapper shapeWrapper) {
        final ShapeBase shape = shapeWrapper.getShape();
        final float halfWidth = shapeWrapper.getRotation() / 2.0f;
        // Example: y 10 and height 20 with getRotation 4 give y 12 and height 18; collapsing turns
        // that into y 10 and height 0.
        final Rectangle adjusted = new Rectangle(rectangle.getX(), rectangle.getY() + halfWidth, rectangle.getWidth(), rectangle.getHeight() - halfWidth);
        float collapse;
        if (shape.getWidthValue() == 0.0 || shape.getHeightValue() == 0.0) {
            final float rotation = (float)shape.getRotation();
            final boolean quarterTurn = PageLayout.isQuarterTurn(rotation);
            collapse = ((quarterTurn ? (shape.getHeightValue() != 0.0) : (shape.getWidthValue() != 0.0)) ? 0 : 1);
        }
        else {
            collapse = 0;
        }
        return (collapse != 0) ? new Rectangle(adjusted.getX(), adjusted.getY() - halfWidth, adjusted.getWidth(), 0.0f) : adjusted;
    }

    /**
     * Takes the bounds accumulated from the options' transforms and shifts them back by the
     * current translation. When the content box is not empty, it passes both to
     * computeImageBounds. The presence of property 1984 or 1985 decides whether the display offset
     * sizes the content box.
     */
    private static Rectangle computeRotatedBox(final ShapeWrapper shapeWrapper, final Options options) {
        Rectangle rectangle = toRect(options);
        if (options.getCurrent() != null) {
            rectangle = new FloatMatrix(1.0f, 0.0f, 0.0f, 1.0f, -options.getCurrent().getTransX(), -options.getCurrent().getTransY()).mapRect(rectangle);
        }
        final Rectangle contentBox = getContentBox(shapeWrapper, shapeWrapper.getShape().findProperty(1984) != null || shapeWrapper.getShape().findProperty(1985) != null);
        if (!Rectangle.areEqual(contentBox, Rectangle.EMPTY)) {
            rectangle = computeImageBounds(rectangle, contentBox, shapeWrapper.getShape());
        }
        return rectangle;
    }

    /** Same as {@link #createLayout(Options, ShapeWrapper)}: lays the border box out into a cache entry. */
    static CacheEntry createEntry(final Options options, final ShapeWrapper shapeWrapper) {
        return createLayout(options, shapeWrapper);
    }

    /**
     * layoutBorder must run before the reads so the entry carries this shape's frame bounds as its
     * bounds and its content bounds as its clip.
     */
    static CacheEntry createLayout(final Options options, final ShapeWrapper shapeWrapper) {
        final BorderBoxLayout borderBoxLayout = new BorderBoxLayout(options, shapeWrapper);
        borderBoxLayout.layoutBorder();
        final CacheEntry cacheEntry = new CacheEntry(options);
        cacheEntry.setBounds(borderBoxLayout.getFrameBounds());
        cacheEntry.setClip(borderBoxLayout.getContentBounds());
        return cacheEntry;
    }

    /**
     * Rotates the four packed corners in place. Text shapes use a PageLayout transform built from
     * a translation to the first corner, scale 1, and the total rotation minus the shape's own
     * rotation. Other rotated shapes turn by the total rotation around the midpoint of corners 0
     * and 2, which is the box centre. Unrotated non-text shapes map through a default FloatMatrix.
     */
    private static void applyRotation(final ShapeWrapper shapeWrapper, final long[] array) {
        final double totalRotation = shapeWrapper.getShape().getTotalRotation();
        FloatMatrix matrix = new FloatMatrix();
        final long first = array[0];
        final long third = array[2];
        if (shapeWrapper.getShape().isTextShape()) {
            matrix = PageLayout.buildRotatedTransform(shapeWrapper.getShape(), new Transform2(new FloatMatrix(1.0f, 0.0f, 0.0f, 1.0f, Float.intBitsToFloat((int)first), PackedPoint.getY(first)), 1.0f, 1.0f, (float)(totalRotation - shapeWrapper.getShape().getRotation())));
        }
        else if (totalRotation != 0.0) {
            // rotate around the center of the first and third corner
            final float centerX = Float.intBitsToFloat((int)first) + (Float.intBitsToFloat((int)third) - Float.intBitsToFloat((int)first)) * 0.5f;
            final float centerY = PackedPoint.getY(first) + (PackedPoint.getY(third) - PackedPoint.getY(first)) * 0.5f;
            matrix.rotateAroundPivot((float)totalRotation, PackedPoint.pack(centerX, centerY), 0);
        }
        matrix.mapPackedPoints(array);
    }

    private static Rectangle toRect(final Options options) {
        return clampSize(new TransformAccumulator().evaluate(options));
    }

    /**
     * A dimension of at most 1.5 gets padding that brings it up to 1.5, or to 2.25 when it is
     * above 0.75. For example, size 1.0 gives (2.25 - 1.0) / 2 = 0.625 per side. Larger dimensions
     * keep the fallback.
     */
    private static float clampOffset(final float size, final float fallback) {
        if (size <= 1.5f) {
            float base = 1.5f;
            if (size > 0.75f) {
                base = 2.25f;
            }
            return (base - size) / 2.0f;
        }
        return fallback;
    }

    /**
     * Reduces the first four packed points to {min corner, max corner}. Seeding both extremes from
     * point 0 means no value can be a new minimum and a new maximum at once, so the else-if loses
     * nothing.
     */
    private static long[] getBoundingBox(final long[] array) {
        float minX = Float.intBitsToFloat((int)array[0]);
        float minY = PackedPoint.getY(array[0]);
        float maxY = minY;
        float maxX = minX;
        for (int i = 0; i < 4; ++i) {
            final long point = array[i];
            if (Float.intBitsToFloat((int)point) < minX) {
                minX = Float.intBitsToFloat((int)point);
            }
            else if (Float.intBitsToFloat((int)point) > maxX) {
                maxX = Float.intBitsToFloat((int)point);
            }
            if (PackedPoint.getY(point) < minY) {
                minY = PackedPoint.getY(point);
            }
            else if (PackedPoint.getY(point) > maxY) {
                maxY = PackedPoint.getY(point);
            }
        }
        return new long[] { PackedPoint.pack(minX, minY), PackedPoint.pack(maxX, maxY) };
    }

    /**
     * Starts from the frame bounds, so it must run after setFrameBounds. An outlined chart part
     * drawn at a scale below 0.14 grows in width and height by twice the shortfall; scale 0.04
     * adds 0.2 to each. The origin never moves.
     */
    protected final Rectangle computeBorderBounds() {
        Rectangle rectangle = this.getFrameBounds();
        final ChartPart chartPart = Casts.tryCast(this.getElement(), ChartPart.class);
        if (chartPart != null && chartPart.hasOutline() && this.context.getScale() < 0.14) {
            final float extra = (float)(0.14 - this.context.getScale()) * 2.0f;
            rectangle = new Rectangle(rectangle.getX(), rectangle.getY(), rectangle.getWidth() + extra, rectangle.getHeight() + extra);
        }
        return rectangle;
    }

    /**
     * Root-level, ungrouped, non-inline shapes with isFlipX set are inflated using getRotation as
     * the width, provided they are top-level or have a shape code other than 3; isFlipY set skips
     * the half-width subtraction.
     */
    protected final Rectangle computeBounds() {
        Rectangle rectangle = this.computeBox();
        if (this.getElement().isRootLevel() && !this.getElement().hasGroupInfo() && !this.getElement().isInline() && this.context.isFlipX() && (this.getElement().isTopLevel() || this.getElement().getShapeCode() != 3)) {
            rectangle = inflateBox(rectangle, this.context.getRotation(), this.context.isFlipY());
        }
        // Below compatibility mode 12, a shape with code 20 and wrap type 1 has its top trimmed by
        // adjustForBorderStyle.
        if (!this.getElement().getDocument().getRangeSet().compatibility.isModeSetAtLeast12() && this.getElement().getShapeCode() == 20 && this.getElement().getWrapType() == 1) {
            rectangle = adjustForBorderStyle(rectangle, this.context);
        }
        return rectangle;
    }

    /**
     * The order is required: computeBorderBounds reads the frame bounds set on the line before it.
     */
    final void layoutBorder() {
        this.setFrameBounds(this.computeBounds());
        this.setContentBounds(this.computeBorderBounds());
        this.reset();
    }
}
