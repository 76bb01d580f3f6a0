/*
 * Lays out and renders a DrawingML shape that has a text body, producing a tree of Options drawing
 * nodes. createView pushes the shape bounds onto the stats stack and renders the fill. It then
 * either places the text through renderPageContent or hands the shape to WrapLayout2, applies clip
 * inset, offset and the effect chain, and pops the stack in its finally block. When unwrapped or
 * fit-to-text text resizes the shape, layoutPage rewrites the frame bounds and keeps the earlier
 * geometry in pageSize, which createView restores. Insets and border gaps are cached lazily in
 * NaN-initialised fields. Sizes and points travel as longs packing two floats, x in the low 32
 * bits and y in the high bits.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.FloatPacker;
import app.core.Options;
import app.core.Rectangle;
import app.core.FloatMatrix;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathSmoother;
import app.core.PathSegments;
import app.core.Lists;
import app.core.ScaleVisitor;
import app.core.TransformAccumulator;
import app.core.FixedMath;
import app.core.FontManager2;
import app.core.ShapeCollector;
import app.core.DrawCommand2;
import app.core.OpacityGroup;
import app.core.Document;
import java.util.ArrayList;
import java.util.Iterator;

final class ShapeLayout2 extends ShapeRenderer6 implements ViewProvider {
    private DmlShape frame;
    /**
     * Passed on to WrapLayout2.applyLayout when the shape has no text to lay out.
     */
    private boolean outline;
    /**
     * Shape properties, cached by getSettings on first use.
     */
    private DocumentProperties2 settings;
    /**
     * Copy of the frame bounds taken by layoutPage before it resizes them; createView puts it
     * back, and applyClipInset and applyOffset use it once set.
     */
    private ShapeGeometry2 pageSize;
    /**
     * The four insets stay NaN until the first inset getter runs loadInsets, which fills all of
     * them at once.
     */
    private float insetLeft = Float.NaN;
    private float insetTop = Float.NaN;
    private float insetRight = Float.NaN;
    private float insetBottom = Float.NaN;
    /**
     * Extra horizontal room for visible left and right borders of child boxes; NaN until
     * computeBoundaryGaps sets both.
     */
    private float gapLeft = Float.NaN;
    private float gapRight = Float.NaN;

    public ShapeLayout2(DmlShape frame) {
        this(frame, false);
    }

    public ShapeLayout2(DmlShape frame, boolean outline) {
        super(frame);
        this.frame = frame;
        this.outline = outline;
        // The shape's own outline and fill, as DrawingMlImageRenderer takes a picture's.
        this.mShape = frame.getShadowFormat();
        this.mTransform = frame.getTextFormat();
    }

    /**
     * Returns the inner text-area size in points, packed, for the node's canvas snapshot, or 0
     * when the snapshot is not a DmlShape.
     */
    static long measureFrame(ShapeBase node) {
        DmlShape frame = Casts.tryCast(node.getCanvasSnapshot(), DmlShape.class);
        if (frame == null) {
            return 0L;
        }
        return new ShapeLayout2(frame).getPackedSize();
    }

    /**
     * Returns the largest full font height among the document's type-21 child nodes (deep search),
     * converted to EMU, or 0 with none. Each such node is cast to TextRun2, so every type-21 node
     * must be one.
     */
    private int computeMaxWidth(StatsHolder stats) {
        Iterator it = frame.getDocument().getChildNodes(21, true).iterator();
        float maxWidth = 0;
        while (it.hasNext()) {
            TextRun2 run = (TextRun2) it.next();
            maxWidth = Math.max(maxWidth, stats.getOwner().getDocument().getSettings().createFont(run.getFont().getAsciiFont(), (float) run.getFont().getFontSize(), run.getFont().computeAutoFlags()).getFullHeight());
        }
        return CoordinateCodec.toEmu(maxWidth);
    }

    /**
     * Preset 2 means no shift. Otherwise the tallest font height is scaled by how far the frame
     * height exceeds the converted 200 reference. Example: a frame three times the reference gives
     * factor 2, so the offset is twice that height. A frame at the reference gives 0, and a
     * shorter frame gives a negative offset.
     */
    private float computeOffset(StatsHolder stats) {
        if (frame.getShapeProperties().getBorders().getPreset() == 2) {
            return 0;
        }
        float minTextHeight = CoordinateCodec.convert(200);
        float factor = (float) ((frame.getBounds().getHeight() - minTextHeight) / minTextHeight);
        float offset = computeMaxWidth(stats);
        return offset * factor;
    }

    /**
     * Returns a fresh node clipped to bounds, with node as its only child.
     */
    private static Options wrapWithBounds(Options node, Rectangle bounds) {
        Options bounded = toNode(bounds);
        bounded.addChild(node);
        return bounded;
    }

    /**
     * Moves every edge inward by amount, because expandRect adds at left/top and subtracts at
     * right/bottom; a negative amount grows the rectangle.
     */
    private static Rectangle inflate(Rectangle rect, float amount) {
        return expandRect(rect, amount, amount, amount, amount);
    }

    /**
     * Requires pageSize, which layoutPage sets before calling here. The anchor depends on the
     * pre-resize rotation: at 270 it is half the page size, at 90 and 45 it mixes page and new
     * geometry heights, and any other angle packs (0, 0). Example: at 270 with a 100 x 50 page, dx
     * is 25 and dy is 50.
     */
    private void alignPageRotation(ShapeGeometry2 geometry) {
        double rotation = MathUtil.normalizeAngle(pageSize.getTransform().getMinutes());
        float dx = 0;
        float dy = 0;
        if (MathUtil.nearlyEqual(rotation, 270)) {
            dx = (float) (pageSize.getHeight() / 2);
            dy = (float) (pageSize.getWidth() / 2);
        } else if (MathUtil.nearlyEqual(rotation, 90)) {
            dx = (float) (geometry.getHeight() / 2);
            float distance = (float) (pageSize.getWidth() - pageSize.getHeight() + geometry.getHeight());
            dy = distance / 2;
        } else if (MathUtil.nearlyEqual(rotation, 45)) {
            dx = (float) -geometry.getHeight();
            float distance = (float) (pageSize.getWidth() - pageSize.getHeight() - geometry.getHeight());
            dy = distance / 2;
        }
        geometry.setAnchor(PackedPoint.pack(dy, dx));
    }

    // Build shape paths for rendering within the page
    private Path2[] collectShapes(StatsHolder stats) {
        // Only single-segment paths are collected; the array length decides odd or even handling
        // in renderPageContent.
        ArrayList shapes = new ArrayList<>();
        Rectangle frameRect = getInnerBounds();
        // The canvas covers the inner text area, and the border style is recalculated to its scale
        // and angle before any path is rendered.
        ScaledCanvas canvas = createRenderContext(frameRect.getSize(), stats, frame.getShapeProperties().getBorders().getStyle());
        frame.getShapeProperties().getBorders().getStyle().recalculate(canvas.getScale(), canvas.getAngle());
        FloatMatrix transform = new FloatMatrix();
        // Paths move up by computeOffset, so a taller frame lifts them further and a frame below
        // the reference pushes them down.
        float start = computeOffset(stats);
        transform.translate(frameRect.getLeft(), frameRect.getTop() - start, 0);
        for (PathBuilder path : frame.getShapeProperties().getBorders().getPaths()) {
            PathElement smoothed = PathSmoother.smoothCopy(DmlPathRenderer.renderPath(path, canvas), true);
            smoothed.applyTransform(transform);
            if (smoothed.getPath().segmentCount() == 1) {
                Lists.addAndGetIndex(shapes, smoothed.getPath().getSegments().get(0));
            }
        }
        return (Path2[]) shapes.toArray(new Path2[0]);
    }

    /**
     * Left unchanged when the document has no cached bounds or a rotation of 0. Otherwise node
     * moves under a new parent that takes its old transform. Node itself gets a translation equal
     * to half the cached size in EMU minus the packed size, applied only on axes whose half-size
     * is positive.
     */
    private Options applyClipInset(Options node, long size) {
        if (FloatPacker.isZeroBits(frame.getDocument().getCachedBounds()) || frame.getDocument().getRotation() == 0) {
            return node;
        }
        Options parent = new Options();
        parent.setCurrent(node.getCurrent());
        FloatMatrix transform = new FloatMatrix();
        // The low float of the cached bounds is the width and the high float the height.
        float w = CoordinateCodec.toEmu(Float.intBitsToFloat((int) frame.getDocument().getCachedBounds()) / 2.0F);
        float h = CoordinateCodec.toEmu(FloatPacker.highFloat(frame.getDocument().getCachedBounds()) / 2.0F);
        transform.translate(w > 0 ? w - Float.intBitsToFloat((int) size) : 0, h > 0 ? h - PackedPoint.getY(size) : 0, 0);
        node.setCurrent(transform);
        parent.addChild(node);
        return parent;
    }

    /**
     * Places a w x h text surface inside the inner bounds. Node is scaled by ScaleVisitor (1,
     * 12700), rotated about its centre by the vertical-text angle, then translated to the anchor
     * computed from the rotated rectangle. Example: at 90 degrees, 100 x 50 maps to a 50 x 100 box
     * at (25, -25). The anchor's -c.getX and -c.getY terms then bring that box to the origin
     * before it is placed.
     */
    private Options renderContent(StatsHolder stats, float w, float h, Options node) {
        new ScaleVisitor().apply(node, 1, 12700);
        FloatMatrix transform = new FloatMatrix();
        transform.rotateAroundPivot(getRotationAngle(), PackedPoint.pack(w / 2.0f, h / 2.0f), 0);
        Rectangle frameRect = getInnerBounds();
        Rectangle contentRect = new Rectangle(0, 0, w, h);
        Rectangle rotated = transform.mapRect(contentRect);
        long anchor = computeAnchorPoint(rotated, frameRect);
        transform.translate(Float.intBitsToFloat((int) anchor), PackedPoint.getY(anchor), 1);
        // An existing transform is kept and the placement is concatenated onto it rather than
        // replacing it.
        if (node.getCurrent() == null) {
            node.setCurrent(transform);
        } else {
            node.getCurrent().concat(transform, 1);
        }
        // The clip is cleared because applyEffects re-clips each node group to its own bounds.
        node.setClipPath(null);
        Options clipped = applyEffects(node);
        renderWithMask(stats.getStats(), clipped, !getSettings().isUpright());
        return clipped;
    }

    /**
     * Resizes the frame so its text area matches the rendered text size, packed in EMU. The
     * non-text part (scaled shape size minus inner size) is added back before dividing by the
     * scale. Example: width 100, scale 1, inner width 80 gives a margin of 20, so text 150 wide
     * gives width 170. Returns a freshly rendered fill for the new bounds.
     */
    private Options layoutPage(StatsHolder stats, long size) {
        // Taken before the bounds are modified so createView can restore the original geometry.
        pageSize = frame.getBounds().copy();
        Rectangle frameRect = getInnerBounds();
        long scale = computeScale(frame.getDocument());
        ShapeGeometry2 geometry = frame.getBounds();
        double ww = (float) ((geometry.getWidth() * Float.intBitsToFloat((int) scale)) - frameRect.getWidth());
        double hh = (float) ((geometry.getHeight() * FloatPacker.highFloat(scale)) - frameRect.getHeight());
        // Horizontal text grows its width when unwrapped and its height when fit-to-text; vertical
        // text swaps the two axes.
        boolean scaleWidth = isVertical() ? fitsShapeToText() : growsWithText();
        boolean scaleHeight = isVertical() ? growsWithText() : fitsShapeToText();
        double width = scaleWidth ? (Float.intBitsToFloat((int) size) + ww) / Float.intBitsToFloat((int) scale) : geometry.getWidth();
        double height = scaleHeight ? (FloatPacker.highFloat(size) + hh) / FloatPacker.highFloat(scale) : geometry.getHeight();
        // In landscape the computed width and height are stored swapped.
        geometry.setWidth(isLandscape() ? height : width);
        geometry.setHeight(isLandscape() ? width : height);
        if (!getSettings().isUpright()) {
            alignPageRotation(geometry);
        }
        // Swaps the entry pushed by createView for the resized bounds, so the canvas below uses
        // them; createView's finally pops this entry.
        stats.getStats().pop();
        stats.getStats().push(frame.getBounds());
        ScaledCanvas canvas = createCanvas(stats);
        Options parent = renderFill(frame.getFillFormat(), canvas);
        publishBounds(stats, parent);
        return parent;
    }

    /**
     * Returns rendered untouched when the outline bounds are empty, or when the renderer resolves
     * no data and the document has no children. Otherwise the text surface is built and placed,
     * optionally resized by layoutPage, then wrapped with shape conversion, shadows and a custom
     * border painter. It is added to the result inside an opacity group.
     */
    private Options renderPageContent(StatsHolder stats, ClipRegion cropRect, Options rendered) {
        if (frame.getOutline().getBounds().isEmpty()) {
            return rendered;
        }
        Renderable renderer = stats.getOwner().getRenderer().getCanvas();
        long size = getPackedSize();
        Path2[] path2s = collectShapes(stats);
        boolean hasShapes = path2s.length > 0;
        boolean oddShapes;
        // An odd path count selects the ArrowRenderer route; an even count, including zero, goes
        // through renderContent.
        if (path2s.length % 2 != 0) {
            oddShapes = true;
        } else {
            oddShapes = false;
        }
        // The packed inner width goes to setScale and the height to setAlpha, as the renderer
        // expects before resolve.
        renderer.setEnabled(growsWithText() || oddShapes);
        renderer.setScale(Float.intBitsToFloat((int) size));
        renderer.setAlpha(FloatPacker.highFloat(size));
        Object data = renderer.resolve((ChartPart) frame.getDocument());
        if (data == null && (frame.getDocument().getChildren() == null || frame.getDocument().getChildren().getCount() == 0)) {
            return rendered;
        }
        // Rendered size in EMU; dim packs it for layoutPage and the border painter.
        float cropW = CoordinateCodec.toEmu(renderer.getWidth());
        float cropH = CoordinateCodec.toEmu(renderer.getHeight());
        long dim = FloatPacker.pack(cropW, cropH);
        Rectangle offset = Rectangle.EMPTY;
        Options result = rendered;
        // Shapes with unwrapped text or fitted to their text are resized to the rendered content. Shapes and
        // size are then recollected because they depend on the new geometry. For vertical text the
        // crop is packed height first.
        if (growsWithText() || fitsShapeToText()) {
            if (isVertical()) {
                dim = FloatPacker.pack(cropH, cropW);
            }
            result = layoutPage(stats, dim);
            path2s = collectShapes(stats);
            size = getPackedSize();
        }
        Options content;
        // On the odd route ArrowRenderer supplies both the content and the offset bounds later
        // passed to DocumentConverter; the even route keeps Rectangle.EMPTY.
        if (oddShapes) {
            ArrowRenderer arrow = new ArrowRenderer(frame, stats, path2s, cropRect);
            content = arrow.getContent();
            offset = arrow.getBounds();
        } else {
            boolean flipped = (getSettings().getVerticalType() == 6) || (getSettings().getVerticalType() == 3);
            // A DrawingML text body has no paragraph surface shading; the crop is applied by renderContent's mask.
            content = renderContent(stats, cropW, cropH, renderer.createSurface(data, FloatPacker.pack(renderer.getWidth(), renderer.getHeight()), FloatPacker.highFloat(size), null, flipped));
        }
        Options outLine = content;
        // Paths collected after any resize are used, so conversion matches the new geometry.
        if (hasShapes) {
            outLine = ShadowRenderer2.applyShadowEffects(DocumentConverter.create(outLine, path2s, offset, FontManager2.getInstance(), stats.getOwner().getErrorListener()), stats, frame);
        }
        // A custom shading border is painted only for non-upright settings, with a painter sized
        // by dim.
        if (getSettings().getShading() != null && !getSettings().isUpright() && BorderUtil.hasCustomBorder(getSettings().getShading(), getSettings().getFrame())) {
            outLine = (Options) EffectChainBuilder.applyWithShape(null, outLine, stats.getOwner(), createPainter(frame, dim, getSettings().getShading(), getSettings().getFrame(), null), frame.getLayer().getId(), frame.getEffectExtent());
        }
        // The arrow route skipped renderContent's renderWithMask, so it is masked here
        // unconditionally.
        if (oddShapes) {
            renderWithMask(stats.getStats(), outLine, true);
        }
        DrawCommand2 command = new OpacityGroup(32768);
        command.addChild(outLine);
        result.addChild(command);
        return result;
    }

    /**
     * Moves left and top edges in by left and top, and right and bottom edges in by right and
     * bottom. Example: (0,0,100,50) with 10,5,10,5 becomes (10,5,90,45); negative amounts grow the
     * rectangle.
     */
    private static Rectangle expandRect(Rectangle rect, float left, float top, float right, float bottom) {
        return Rectangle.fromLTRB(rect.getLeft() + left, rect.getTop() + top, rect.getRight() - right, rect.getBottom() - bottom);
    }

    /**
     * Stores the visible extent of node on the owner, converted from EMU to points by dividing by
     * 12700. The work happens on a clone, so rendering children into it leaves node itself
     * unchanged.
     */
    private void publishBounds(StatsHolder stats, Options node) {
        Options clone = (Options) node.cloneNode();
        if (!frame.canHaveChildren()) {
            renderChildren(stats.getStats(), clone);
        }
        Options adjusted = applyOffset(clone);
        TransformAccumulator accumulator = new TransformAccumulator();
        Rectangle visible = accumulator.evaluate(adjusted);
        // Unless the line geometry type is 3, the extent is inflated by minus half the line width;
        // a 12700-wide line gives -6350.
        if (frame.getLine().getGeometry().getType() != 3) {
            float inset = (float) (-frame.getLine().getWidth()) / 2;
            visible = Rectangle.inflate(visible, inset, inset);
        }
        frame.getOwner().setTransform(new Rectangle((float) (visible.getX() / 12700.0), (float) (visible.getY() / 12700.0), (float) (visible.getWidth() / 12700.0), (float) (visible.getHeight() / 12700.0)));
        // Landscape shapes store the extent rotated by 90 degrees.
        if (isLandscape()) {
            frame.getOwner().setTransform(FixedMath.rotate(frame.getOwner().getTransform(), 90.0F));
        }
    }

    /**
     * Whether the text is not wrapped (bodyPr wrap="none"), so the shape grows along the line with
     * the rendered text.
     */
    private boolean growsWithText() {
        return getSettings().getWrapMode() == 2;
    }

    /**
     * Whether the shape is resized to fit its text (bodyPr spAutoFit).
     */
    private boolean fitsShapeToText() {
        return getSettings().getTabs() instanceof Spacing2;
    }

    /**
     * Every setting read in this class goes through this lazy cache.
     */
    private DocumentProperties2 getSettings() {
        if (settings == null) {
            settings = frame.getShapeProperties();
        }
        return settings;
    }

    /**
     * Returns an empty node whose clip path is rect.
     */
    private static Options toNode(Rectangle rect) {
        Options node = new Options();
        node.setClipPath(PathSegments.fromRect(rect));
        return node;
    }

    /**
     * Landscape requires upright settings and a document rotation that PageLayout treats as a
     * quarter turn; insets, sizes and published bounds swap axes then.
     */
    private boolean isLandscape() {
        return getSettings().isUpright() && PageLayout.isQuarterTurn((float) frame.getDocument().getRotation());
    }

    /**
     * Flags 2 and 3 count as bottom anchored and 1 and 3 as top anchored, so 3 is both.
     */
    private boolean isBottomAnchored() {
        return (frame.getBounds().getFlags() == 2 || frame.getBounds().getFlags() == 3);
    }

    private boolean isTopAnchored() {
        return (frame.getBounds().getFlags() == 1 || frame.getBounds().getFlags() == 3);
    }

    /**
     * Finds the widest visible left and right borders among the type-8 child nodes, each measured
     * as width plus half its spacing in EMU. Without child nodes both gaps end at 0, which still
     * counts as computed. Example: a visible left border of width 1 and spacing 4 gives toEmu(3)
     * plus 25400.
     */
    private void computeBoundaryGaps() {
        gapLeft = 0;
        gapRight = 0;
        if (!frame.getDocument().hasChildNodes()) {
            return;
        }
        ContentNode4 content = frame.getDocument();
        boolean hasLeft = false;
        boolean hasRight = false;
        Iterator it = content.getChildNodes(8, false).iterator();
        while (it.hasNext()) {
            StyledBox field = (StyledBox) it.next();
            LineFormat left = field.getProps().getLeftBorder();
            if (left.isVisible()) {
                float w = (float) (left.getWidth() + left.getSpacing() / 2.0f);
                gapLeft = Math.max(gapLeft, CoordinateCodec.toEmu(w));
                hasLeft = true;
            }
            LineFormat right = field.getProps().getRightBorder();
            if (right.isVisible()) {
                float w = (float) (right.getWidth() + right.getSpacing() / 2.0f);
                gapRight = Math.max(gapRight, CoordinateCodec.toEmu(w));
                hasRight = true;
            }
        }
        // Negative rotation (vertical types 2 and 5) swaps the sides, together with their found
        // flags.
        if (getRotationAngle() < 0) {
            float temp = gapLeft;
            gapLeft = gapRight;
            gapRight = temp;
            boolean tempHas = hasLeft;
            hasLeft = hasRight;
            hasRight = tempHas;
        }
        // A side with any visible border gets a further 20 * 1270 = 25400.
        if (hasLeft) {
            gapLeft = gapLeft + (20.0F * 1270.0F);
        }
        if (hasRight) {
            gapRight = gapRight + (20.0F * 1270.0F);
        }
    }

    /**
     * One computeBoundaryGaps call sets both gaps, so either getter reuses the result afterwards.
     */
    private float getRightGap() {
        if (Float.isNaN(gapRight)) {
            computeBoundaryGaps();
        }
        return gapRight;
    }

    private float getLeftGap() {
        if (Float.isNaN(gapLeft)) {
            computeBoundaryGaps();
        }
        return gapLeft;
    }

    /**
     * In landscape the insets rotate one step: left takes top, top takes right, right takes bottom
     * and bottom takes left.
     */
    private void loadInsets() {
        if (isLandscape()) {
            insetLeft = getSettings().getTopInset();
            insetTop = getSettings().getRightInset();
            insetRight = getSettings().getBottomInset();
            insetBottom = getSettings().getLeftInset();
        } else {
            insetLeft = getSettings().getLeftInset();
            insetTop = getSettings().getTopInset();
            insetRight = getSettings().getRightInset();
            insetBottom = getSettings().getBottomInset();
        }
    }

    /**
     * Each inset getter loads all four on first use only.
     */
    private float getInsetBottom() {
        if (Float.isNaN(insetBottom)) {
            loadInsets();
        }
        return insetBottom;
    }

    private float getInsetRight() {
        if (Float.isNaN(insetRight)) {
            loadInsets();
        }
        return insetRight;
    }

    private float getInsetTop() {
        if (Float.isNaN(insetTop)) {
            loadInsets();
        }
        return insetTop;
    }

    private float getInsetLeft() {
        if (Float.isNaN(insetLeft)) {
            loadInsets();
        }
        return insetLeft;
    }

    /**
     * Truncates the line width to a whole multiple of 1270, toward zero: 3000 gives (int) 2.36 =
     * 2, so 2540.
     */
    private float getRoundedSize() {
        return (int) ((float) frame.getLine().getWidth() / 1270.0F) * 1270;
    }

    // Calculate the bounding rect for the shape
    private Rectangle computeContentBounds() {
        float borderWidth = getRoundedSize();
        long scale = computeScale(frame.getDocument());
        // geometrySize packs the frame size times the document scale, width low and height high.
        long geometrySize = FloatPacker.pack((float) (frame.getBounds().getWidth() * Float.intBitsToFloat((int) scale)), (float) (frame.getBounds().getHeight() * FloatPacker.highFloat(scale)));
        CustomGeometry geom = frame.getOutline().getCustomGeometry();
        Rectangle bounds;
        // Without a border, guides use the full size and empty path bounds fall back to the whole
        // rectangle. With a border the size shrinks by the rounded width, and empty bounds are
        // offset by half of it. Example: 100 x 50 with border 10 gives (5, 5, 90, 40).
        if (MathUtil.isZero(borderWidth)) {
            geom.getGuides().recalculate(Float.intBitsToFloat((int) geometrySize), FloatPacker.highFloat(geometrySize));
            if (geom.getBounds().isEmpty()) {
                bounds = new Rectangle(0, 0, Float.intBitsToFloat((int) geometrySize), FloatPacker.highFloat(geometrySize));
            } else {
                bounds = geom.getBounds();
            }
        } else {
            geom.getGuides().recalculate(Float.intBitsToFloat((int) geometrySize) - borderWidth, FloatPacker.highFloat(geometrySize) - borderWidth);
            Rectangle pathBounds = geom.getBounds();
            if (pathBounds.isEmpty()) {
                float offset = borderWidth / 2.0f;
                bounds = new Rectangle(offset, offset, Float.intBitsToFloat((int) geometrySize) - borderWidth, FloatPacker.highFloat(geometrySize) - borderWidth);
            } else {
                // Non-empty path bounds are centred inside the outline bounds.
                FloatMatrix align = new FloatMatrix();
                align.translate((frame.getOutline().getBounds().getWidth() - pathBounds.getWidth()) / 2.0f, (frame.getOutline().getBounds().getHeight() - pathBounds.getHeight()) / 2.0f, 0);
                bounds = align.mapRect(pathBounds);
            }
        }
        if (isLandscape()) {
            bounds = FixedMath.rotate(bounds, 90.0F);
        }
        // Top anchoring mirrors x and bottom anchoring mirrors y about the centre of the scaled
        // size; flag 3 mirrors both. Example: width 100, left 10 and width 20 mirror to left 70.
        if (isTopAnchored() || isBottomAnchored()) {
            long pivot = PackedPoint.pack(Float.intBitsToFloat((int) geometrySize) / 2.0f, FloatPacker.highFloat(geometrySize) / 2.0f);
            FloatMatrix flip = new FloatMatrix();
            flip.translate(-Float.intBitsToFloat((int) pivot), -PackedPoint.getY(pivot), 1);
            flip.scale(isTopAnchored() ? -1 : 1, !isBottomAnchored() ? 1 : -1, 1);
            flip.translate(Float.intBitsToFloat((int) pivot), PackedPoint.getY(pivot), 1);
            bounds = flip.mapRect(bounds);
        }
        return bounds;
    }

    // Calculate the clipping rect for the shape including borders
    private Rectangle computeClipBounds() {
        Rectangle content = computeContentBounds();
        float border = getRoundedSize();
        // With layout options disabled and a border under 12700, the bounds grow by half the
        // border per side, since inflate with a negative amount moves edges outward.
        boolean noOutline = !frame.getDocument().getMainDocument().getLayoutOptions().isEnabled();
        if (border < 12700 && noOutline) {
            content = inflate(content, -border / 2);
        }
        // Horizontal text keeps its top and bottom insets and widens left and right by the border
        // gaps; vertical text keeps its left and right insets and widens top and bottom instead.
        float adjLeft = isVertical() ? getInsetLeft() : -getLeftGap();
        float adjTop = isVertical() ? -getLeftGap() : getInsetTop();
        float adjRight = isVertical() ? getInsetRight() : -getRightGap();
        float adjBottom = isVertical() ? -getRightGap() : getInsetBottom();
        return expandRect(content, adjLeft, adjTop, adjRight, adjBottom);
    }

    /**
     * Content bounds shrunk by the four insets: the area the text is placed in.
     */
    private Rectangle getInnerBounds() {
        return expandRect(computeContentBounds(), getInsetLeft(), getInsetTop(), getInsetRight(), getInsetBottom());
    }

    /**
     * Inner size in points (EMU / 12700), packed along the text flow, so vertical text reports its
     * height first. Example: horizontal 127000 x 63500 gives (10, 5).
     */
    private long getPackedSize() {
        Rectangle rect = getInnerBounds();
        double width = isVertical() ? rect.getHeight() : rect.getWidth();
        double height = isVertical() ? rect.getWidth() : rect.getHeight();
        return FloatPacker.pack((float) (width / 12700.0), (float) (height / 12700.0));
    }

    /**
     * Vertical types 2 and 5 rotate -90 degrees, 1, 3, 4 and 6 rotate +90, and every other type
     * stays at 0.
     */
    private float getRotationAngle() {
        switch (getSettings().getVerticalType()) {
            case 2:
            case 5:
                return -90.0F;
            case 1:
            case 4:
            case 3:
            case 6:
                return 90.0F;
            default:
                return 0.0F;
        }
    }

    /**
     * Types 3 and 6, both +90 rotations, place anchors from the opposite end.
     */
    private boolean isFlipped() {
        return (getSettings().getVerticalType() == 3) || (getSettings().getVerticalType() == 6);
    }

    /**
     * The vertical types are exactly those with a nonzero rotation angle.
     */
    private boolean isVertical() {
        switch (getSettings().getVerticalType()) {
            case 2:
            case 5:
            case 1:
            case 4:
            case 3:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * NodeSplitter with 64 separates an effect group from a content group, and a second split with
     * 262144 takes a transform group out of the effect group. Effects are clipped to the clip
     * bounds, including borders. Content is clipped to the inner bounds, or to the content bounds
     * when the frame is rotated, and the transform group to the content bounds.
     */
    private Options applyEffects(Options parent) {
        Options[] groups = NodeSplitter.splitNodes(parent, 64);
        Options effectGroup = groups[0];
        Options contentGroup = groups[1];
        Options[] subGroups = NodeSplitter.splitNodes(effectGroup, 262144);
        Options transGroup = subGroups[1];
        effectGroup = subGroups[0];
        // The other groups are added under this root, so they also sit inside the clip-bounds
        // clip.
        Options root = wrapWithBounds(effectGroup, computeClipBounds());
        Rectangle content = computeContentBounds();
        if (contentGroup != null) {
            root.addChild(wrapWithBounds(contentGroup, (Math.abs(frame.getBounds().getTransform().getMinutes()) > 0) ? content : getInnerBounds()));
        }
        if (transGroup != null) {
            root.addChild(wrapWithBounds(transGroup, content));
        }
        return root;
    }

    /**
     * Applies only to a landscape fit-to-text shape with children after layoutPage has set
     * pageSize. Node moves under a parent holding its old transform and is translated by the gap
     * between the rotated origins of the old and new bounds. Otherwise node is returned as is.
     */
    private Options applyOffset(Options node) {
        if (pageSize != null && isLandscape() && fitsShapeToText() && frame.getDocument().hasChildNodes()) {
            Options parent = new Options();
            parent.setCurrent(node.getCurrent());
            Rectangle source = new Rectangle(0, 0, (float) pageSize.getWidth(), (float) pageSize.getHeight());
            source = FixedMath.rotate(source, (float) pageSize.getTransform().getMinutes());
            ShapeGeometry2 geom = frame.getBounds();
            Rectangle dest = new Rectangle(0, 0, (float) geom.getWidth(), (float) geom.getHeight());
            dest = FixedMath.rotate(dest, (float) geom.getTransform().getMinutes());
            FloatMatrix transform = new FloatMatrix();
            transform.translate(source.getX() - dest.getX(), source.getY() - dest.getY(), 0);
            node.setCurrent(transform);
            parent.addChild(node);
            return parent;
        }
        return node;
    }

    /**
     * Compares along the axis lines stack on: width for vertical text, height for horizontal.
     */
    private boolean isOverflowing(Rectangle content, Rectangle bounds) {
        if (isVertical()) {
            return content.getWidth() > bounds.getWidth();
        } else {
            return content.getHeight() > bounds.getHeight();
        }
    }

    /**
     * Each offset first moves c's origin to zero and then places it in t. Horizontal text sits at
     * t's left, centred vertically; vertical text is centred horizontally at the top, or at the
     * bottom for -90. Example: t 100 x 50, c 80 x 20 horizontal gives dy 15.
     */
    private long computeCenterOffset(Rectangle c, Rectangle t) {
        float dx = -c.getX();
        float dy = -c.getY();
        if (isVertical()) {
            dx += t.getLeft() + (t.getWidth() - c.getWidth()) / 2;
            dy += t.getTop();
            if (MathUtil.equalsApprox(getRotationAngle(), -90.0F)) {
                dy += t.getHeight() - c.getHeight();
            }
        } else {
            dx += t.getLeft();
            dy += t.getTop() + (t.getHeight() - c.getHeight()) / 2;
        }
        return PackedPoint.pack(dx, dy);
    }

    /**
     * Places c on t's bottom edge; at -90 it also moves c to the right edge.
     */
    private long computeEndOffset(Rectangle c, Rectangle t) {
        float dx = -c.getX();
        float dy = -c.getY();
        dx += t.getLeft();
        dy += t.getTop() + (t.getHeight() - c.getHeight());
        if (MathUtil.equalsApprox(getRotationAngle(), -90.0F)) {
            dx += t.getWidth() - c.getWidth();
        }
        return PackedPoint.pack(dx, dy);
    }

    /**
     * Places c at t's top-left; at +90 it moves to the right edge and at -90 to the bottom.
     * Example: t 100 wide, c 20 wide at +90 gives dx 80.
     */
    private long computeStartOffset(Rectangle c, Rectangle t) {
        float dx = -c.getX();
        float dy = -c.getY();
        dx += t.getLeft();
        dy += t.getTop();
        if (MathUtil.equalsApprox(getRotationAngle(), 90.0F)) {
            dx += t.getWidth() - c.getWidth();
        }
        if (MathUtil.equalsApprox(getRotationAngle(), -90.0F)) {
            dy += t.getHeight() - c.getHeight();
        }
        return PackedPoint.pack(dx, dy);
    }

    /**
     * flipDir holds only for -90 rotation; it then replaces the chosen anchor's y with another
     * offset's y.
     */
    private long computeAnchorPoint(Rectangle c, Rectangle t) {
        boolean flipDir;
        if (getRotationAngle() < 0) {
            flipDir = true;
        } else {
            flipDir = false;
        }
        switch (getSettings().getAnchor()) {
            // Anchor 1 centres text that fits; overflowing text is pinned to the start, or to the
            // end when flipped.
            case 1: {
                if (isOverflowing(c, t)) {
                    if (isFlipped()) {
                        return computeEndOffset(c, t);
                    } else {
                        return computeStartOffset(c, t);
                    }
                }
                return computeCenterOffset(c, t);
            }
            // Anchor 2 uses the end for fitting text (start when flipped) and the start for
            // overflow (end when flipped); at -90 the y comes from the start offset.
            case 2: {
                long anchor;
                if (isOverflowing(c, t)) {
                    if (!isFlipped()) {
                        anchor = computeStartOffset(c, t);
                    } else {
                        anchor = computeEndOffset(c, t);
                    }
                } else if (isFlipped()) {
                    anchor = computeStartOffset(c, t);
                } else {
                    anchor = computeEndOffset(c, t);
                }
                if (flipDir) {
                    long placed = computeStartOffset(c, t);
                    anchor = PackedPoint.pack(Float.intBitsToFloat((int) anchor), PackedPoint.getY(placed));
                }
                return anchor;
            }
            // Any other anchor uses the start (end when flipped); at -90 the y comes from the end
            // offset.
            default: {
                long anchor;
                if (isFlipped()) {
                    anchor = computeEndOffset(c, t);
                } else {
                    anchor = computeStartOffset(c, t);
                }
                if (flipDir) {
                    long placed = computeEndOffset(c, t);
                    anchor = PackedPoint.pack(Float.intBitsToFloat((int) anchor), PackedPoint.getY(placed));
                }
                return anchor;
            }
        }
    }

    // Main rendering pipeline for the shape layout
    @Override
    public final Document createView(StatsHolder stats) {
        // The finally block pops this entry; layoutPage may replace it with the resized bounds in
        // between.
        stats.getStats().push(frame.getBounds());
        try {
            ScaledCanvas canvas = createCanvas(stats);
            Options content = renderFill(frame.getFillFormat(), canvas);
            Renderable pageRenderer = stats.getOwner().getRenderer().getCanvas();
            // Text is laid out only with child nodes and a page canvas; otherwise a shape with an
            // owner and non-zero width goes through WrapLayout2.
            if (frame.getDocument().hasChildNodes() && pageRenderer != null) {
                ClipRegion clipRect = null;
                // Only shapes without a parent shape get the layer's clip region; nested shapes
                // pass null.
                if (frame.getParentShape() == null) {
                    clipRect = frame.getLayer().getClipRegion(canvas.getShape());
                }
                content = renderPageContent(stats, clipRect, content);
            } else if (frame.getOwner() != null && !MathUtil.isNearZero(frame.getWidth())) {
                WrapLayout2.applyLayout(stats, frame, content, outline);
            }
            renderChildren(stats.getStats(), content);
            // After a resize, the anchor of the pre-resize bounds drives the clip inset.
            ShapeGeometry2 geom = pageSize != null ? pageSize : frame.getBounds();
            content = applyClipInset(content, geom.getAnchorOrCenter());
            content = applyOffset(content);
            DrawCommand2 node = EffectChainBuilder.applyWithShape(frame.getFormat(), content, stats.getOwner(), createLayerPainter(frame, content, canvas), frame.getLayer().getId(), frame.getEffectExtent());
            ShapeCollector.applyTo(node);
            return node;
        } finally {
            stats.getStats().pop();
            // Puts back the geometry saved before layoutPage resized it, so rendering leaves the
            // frame bounds as they were.
            if (pageSize != null) {
                frame.setBounds(pageSize);
            }
        }
    }
}
