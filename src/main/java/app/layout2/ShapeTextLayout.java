/*
 * Lays out a diagram shape's text and turns its child boxes into the shape's text body.
 * layoutContent looks up a cache key made from this box, its view metrics and its offset. If the
 * image handler has no entry, it builds the shape once and stores it, and the returned flag
 * becomes the overflow state. Building finds the shape, fills a new graphics state with body
 * properties and one copied paragraph per background item of each child, then sets the text
 * transform from layoutRotatedLabel. collectStrings fills the settings that building reads, and
 * paint builds the shape again before emitting it.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringKeyedMap;

class ShapeTextLayout
        extends BoundedLayoutBox {
    /**
     * Text body settings: collectStrings fills them, and applyNodeStyles and computeBounds read
     * them.
     */
    private TextBodyProperties metrics = new TextBodyProperties();

    public ShapeTextLayout(DocumentContext6 state) {
        super(state);
    }

    /**
     * The packed point carries the width in its low 32 bits and the height as the high float;
     * guides are recalculated for that size before the bounds are read, and empty bounds are
     * replaced by a rectangle built from 0 and the packed size.
     */
    private static Rectangle toAbsolutePoint(CustomGeometry geometry, long packedPoint) {
        geometry.getGuides().recalculate(Float.intBitsToFloat((int) packedPoint), FloatPacker.highFloat(packedPoint));

        Rectangle rectangle = geometry.getBounds();
        if (rectangle.isEmpty())
            return new Rectangle(0L, packedPoint);
        return rectangle;
    }

    public static ShapeGeometry2 layoutRotatedLabel(CustomGeometry shape,
            ShapeGeometry2 geometry, int autoRotation) {
        double degrees = MathUtil.normalizeAngle(geometry.getTransform().getMinutes());
        double targetDegrees;
        boolean autoCorrect = false;

        // Snap the label to the nearest quarter turn; sideways labels swap width and height.
        if (autoRotation != 1) {
            // A shape at 100 degrees targets -90, and autoCorrect swaps width and height below;
            // exactly 45 or 315 fall through to 0, while 135 and 225 both give -180.
            if ((degrees > 45.0D) && (degrees < 135.0D)) {
                targetDegrees = -90.0D;
                autoCorrect = true;
            } else if ((degrees >= 135.0D) && (degrees <= 225.0D)) {
                targetDegrees = -180.0D;
            } else if ((degrees > 225.0D) && (degrees < 315.0D)) {
                targetDegrees = -270.0D;
                autoCorrect = true;
            } else
                targetDegrees = 0.0D;
        } else {
            // autoRotation 1 keeps the label unrotated and unswapped, whatever the shape angle.
            targetDegrees = 0.0D;
        }

        // The geometry bounds for the shape's width and height are shifted by the shape's left and
        // top to place the text rectangle.
        Rectangle rect = toAbsolutePoint(shape, FloatPacker.pack((float) geometry.getWidth(), (float) geometry.getHeight()));
        rect = new Rectangle((float) geometry.getLeft() + rect.getX(), (float) geometry.getTop() + rect.getY(), rect.getWidth(), rect.getHeight());
        long pt = geometry.getCenter();

        // Rotates the text rectangle's centre about the shape's centre by the shape angle:
        // translate to the origin, rotate, then translate back.
        FloatMatrix m = new FloatMatrix();
        m.translate(-Float.intBitsToFloat((int) pt), -PackedPoint.getY(pt), 1);
        m.rotate((float) degrees, 1);
        m.translate(Float.intBitsToFloat((int) pt), PackedPoint.getY(pt), 1);
        pt = m.mapPackedPoint(FixedMath.toPackedCenter(rect));

        float width = autoCorrect ? rect.getHeight() : rect.getWidth();
        float height = autoCorrect ? rect.getWidth() : rect.getHeight();

        ShapeGeometry2 result = new ShapeGeometry2();
        result.setTransform(ClockTime.ofMinutes(targetDegrees));
        result.setWidth(width);
        result.setHeight(height);
        // The new box is centred on the rotated point, so left and top are that point minus half
        // the width and height, after any swap.
        result.setLeft(Float.intBitsToFloat((int) pt) - width / 2.0F);
        result.setTop(PackedPoint.getY(pt) - height / 2.0F);
        return result;
    }

    /**
     * Deepest style-table depth among the children, or 0 when there are none.
     */
    private int maxLevel() {
        int level = 0;
        for (StyleBox vp : getChildren()) {
            int n = getContext().getStyleTable().depth(vp);
            if (n > level)
                level = n;
        }
        return level;
    }

    private DmlShape buildShape2() {
        DmlShape shapeNode = findShape();
        if (shapeNode == null)
            return null;

        applyNodeStyles(shapeNode);

        GraphicsState4 owner = shapeNode.getOwner();
        if (owner != null)
            shapeNode.getOwner().setPaintState(computeBounds(shapeNode));
        return shapeNode;
    }

    /**
     * When the key already has an entry, its cached flag is returned without building; otherwise
     * the shape is built and the result of the update is returned.
     */
    private boolean loadOrCreate() {
        TripleKey key = createCacheKey();
        if (getContext().getImageHandler().hasEntry(key))
            return getContext().getImageHandler().isCached(key);

        DmlShape node = buildShape2();
        return getContext().getImageHandler().update(key, node);
    }

    @Override
    public final void resetMarkers() {
        super.resetMarkers();
        getLayoutManager().registerKey(22);
        getLayoutManager().registerKey(27);
        getLayoutManager().registerKey(20);
        getLayoutManager().registerKey(25);
        getLayoutManager().registerKey(33);
        getLayoutManager().registerKey(6);
    }

    @Override
    protected final void layoutContent() {
        super.layoutContent();
        setOverflow(loadOrCreate());
        getContext().getListener().register(this);
    }

    protected final void applyNodeStyles(DmlShape node) {
        // Without children no graphics state is attached here, so no text body is built.
        if (getChildren().size() == 0)
            return;

        int endLevel, startLevel;
        int childAlign;
        ViewMetrics metrics = new ViewMetrics(getLayoutManager());
        startLevel = getContext().getStyleTable().depth(getChildren().get(0));
        endLevel = maxLevel();

        // list is true when no child is deeper than the first and bullet level is off; it then
        // selects the parent anchors and paragraph alignment instead of the child ones.
        boolean list = (endLevel == startLevel) && (!this.metrics.isBulletLevel());

        GraphicsState4 owner = new GraphicsState4();
        node.setOwner(owner);

        owner.setTextState(new ContainerNode4());
        // The text body properties (a:bodyPr): shape auto-fit, no spacing at the first and last
        // paragraph, square wrapping, one column, the insets, the text direction and the anchor.
        owner.getTextState().getBodyProperties().setTabs(new Spacing2());
        owner.getTextState().getBodyProperties().setSpaceFirstLastPara(false);
        owner.getTextState().getBodyProperties().setWrap(0);
        owner.getTextState().getBodyProperties().setColumnCount(1);
        // Each inset takes a different side of the view metrics: left from right, right from
        // bottom, top from left and bottom from top.
        owner.getTextState().getBodyProperties().setLeftInset(metrics.getRight());
        owner.getTextState().getBodyProperties().setRightInset(metrics.getBottom());
        owner.getTextState().getBodyProperties().setTopInset(metrics.getLeft());
        owner.getTextState().getBodyProperties().setBottomInset(metrics.getTop());
        owner.getTextState().getBodyProperties().setVerticalType(this.metrics.getBlockDirection());

        owner.getTextState().getBodyProperties().setHorizontallyCentered(list
                ? this.metrics.isAnchorHorz()
                : this.metrics.isAnchorHorzChild());

        owner.getTextState().getBodyProperties().setAnchor(list
                ? this.metrics.getAnchorVert()
                : this.metrics.getAnchorVertChild());

        childAlign = list
                ? this.metrics.getParaAlignLtr()
                : this.metrics.getShapeAlignLtr();

        for (int idx = 0, sz = getChildren().size(); idx < sz; idx++) {
            StyleBox vp = getChildren().get(idx);
            if (vp.getBackground() != null) {
                int level = getContext().getStyleTable().depth(vp);

                for (ElementGroup source : vp.getBackground().getItems()) {
                    ElementGroup paragraph = source.copy();
                    owner.getTextState().addItem(paragraph);
                    // Level is the child's depth relative to the first child, plus one when bullet
                    // level is on: depth 3 with a start depth of 2 and bullet level on gives level
                    // 2.
                    paragraph.getProperties().setKey(level - startLevel + (this.metrics.isBulletLevel() ? 1 : 0));
                    // Level 0 paragraphs are plain and use the width metric; deeper paragraphs are
                    // bulleted and use the height metric.
                    boolean hasPadding = paragraph.getProperties().getKey() == 0;

                    IntValue measure = IntValue.of(hasPadding
                            ? metrics.getWidth()
                            : metrics.getHeight());

                    getContext().getSheetFactory().applyBorderStyles(node, paragraph, getKey());
                    // The margin is 3.5 times the measure; bulleted paragraphs overwrite it below.
                    paragraph.getProperties().setMarginLeft((int) (measure.getValue() * 3.5D));
                    paragraph.getProperties().setBullet(new TypedReference());
                    paragraph.getProperties().setOrder(childAlign);
                    if (hasPadding) {
                        paragraph.getProperties().getFlagged().setKind(0);

                        paragraph.getProperties().setLineSpacing(this.metrics.getLineSpaceParagraph());
                        paragraph.getProperties().setSpaceAfter(this.metrics.getSpaceAfterParagraph());
                        paragraph.getProperties().setSpaceBefore(new NumberValue(0.0D));
                    } else {
                        paragraph.getProperties().getFlagged().setKind(2);
                        paragraph.getProperties().getFlagged().setStringValue("\u2022");
                        // With a measure of 20, p is about 14.6, so a level-2 bullet gets margin
                        // 29 and indent -14 once the casts truncate.
                        double p = measure.getValue() * 0.7300000190734863D;

                        paragraph.getProperties().setMarginLeft((int) (paragraph.getProperties().getKey() * p));
                        paragraph.getProperties().setIndent((int) -p);
                        paragraph.getProperties().setLineSpacing(this.metrics.getLineSpaceChild());
                        paragraph.getProperties().setSpaceAfter(this.metrics.getSpaceAfterChild());
                        paragraph.getProperties().setSpaceBefore(new NumberValue(0.0D));
                    }

                    // Every run in the paragraph takes the same measure as its pattern.
                    for (StatefulNode run : paragraph.getChildren()) {
                        run.getState().setPattern(measure);
                    }
                }
            }
        }
    }

    /**
     * The text settings of the layout (its text body properties), which the paragraphs of the
     * built shape are attached with.
     */
    final TextBodyProperties getState() {
        return this.metrics;
    }

    /**
     * Overridable hook; by default it rotates the label using the shape's own geometry and bounds.
     */
    protected ShapeGeometry2 computeBounds(DmlShape textNode) {
        return layoutRotatedLabel(textNode.getGeometry(), textNode.getBounds(), this.metrics.getAutoRotation());
    }

    /**
     * The key combines this box, fresh view metrics, and the offset paired with a new clock time.
     */
    protected TripleKey createCacheKey() {
        return new TripleKey(this,
                new ViewMetrics(getLayoutManager()), Dimensions32.fromBits(getOffset(), new ClockTime()));
    }

    /**
     * Overridable hook that by default returns buildShape; a null result makes building return
     * null.
     */
    protected DmlShape findShape() {
        return buildShape();
    }

    @Override
    public final void collectStrings(StringKeyedMap<String> received) {
        metrics.applyProperties(received);
    }

    @Override
    public final void paint(BucketedList out) {
        DmlShape node = buildShape2();
        emitShape(node, out);
    }
}
