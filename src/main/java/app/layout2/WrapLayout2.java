/*
 * Lays out a shape's text frame as a separate block in the main document and renders it into
 * drawing Options. The result is then clipped, rotated, aligned within the insets and translated
 * to the frame origin. layoutOf takes a frame with explicit bounds; applyLayout takes a shape and
 * wraps the output in an opacity group added to the target. getStyle2 chooses a nested layout that
 * temporarily rewrites the first and last paragraph spacing, a widened block when
 * computeTrailingIndent is positive, or a plain layout. bounds, cachedMaxWidth, cachedScale and
 * helper are lazy caches, and layoutSubtree enlarges the main document's page setup.
 */
package app.layout2;

import app.core.Casts;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.OpacityGroup;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.ScaleVisitor;
import app.core.TransformAccumulator;
import app.core.CoordinateCodec;

/**
 * Lays out the text body of a shape as a separate block and turns the result
 * into drawing options.
 */
final class WrapLayout2 extends ShapeRenderer6 {

    /**
     * Characters that trigger a trailing pad in computeTrailingIndent when a breakable-language
     * run ends with one.
     */
    private static char[] closingPunctuation = new char[] { '!', '?', ']', '}', '.', ',', ')', ':', ';' };
    private TransformAccumulator helper;
    private GraphicsState4 source;
    private DmlShape parent;
    private boolean nested;
    private DocumentNode2 context;
    /**
     * Spacing that applyScaledFont added before the first and after the last paragraph;
     * alignContent subtracts it again.
     */
    private float startSpacing = 0;
    private float endSpacing = 0;
    /**
     * NaN means not yet computed; 0 is a valid cached value.
     */
    private float cachedMaxWidth = Float.NaN;
    /**
     * 0 means not yet computed. The x scale is stored as float bits in the low half, and the y
     * scale is read with FloatPacker.unpackY.
     */
    private long cachedScale = 0;
    private Rectangle bounds = Rectangle.EMPTY;

    private WrapLayout2(DmlShape shape, GraphicsState4 textFrame, Rectangle bounds, DocumentNode2 ctx, boolean nested) {
        super(shape);
        this.nested = nested;
        this.parent = shape;
        this.source = textFrame;
        // source is assigned first because adjustBounds reads the insets and run sizes through it.
        // Empty bounds stay empty here and are computed later by getBounds.
        this.bounds = bounds.isEmpty()
            ? bounds
            : adjustBounds(bounds);
        this.context = ctx;
    }

    /**
     * Uses the shape's own text frame; bounds come later from computeBounds.
     */
    private WrapLayout2(DmlShape shape, boolean nested) {
        this(shape, shape.getOwner(), Rectangle.EMPTY, shape.getDocument().getDocument(), nested);
    }

    /**
     * There is no shape, so parent is null: prepareBox never clips, computeTrailingIndent returns
     * 0 and getStyle2 takes the plain layout.
     */
    private WrapLayout2(GraphicsState4 textFrame, Rectangle bounds, DocumentNode2 ctx) {
        this((DmlShape) null, textFrame, bounds, ctx, false);
    }

    private Options renderInto(StatsHolder pc, Options target) {
        computeBaseScale();
        Options transform = buildOptions();

        if (transform.size() > 0) {
            ShapeGeometry2 style = parent.getOwner().getPaintState();
            // A shape paint state that differs from the default geometry is pushed for rendering,
            // with the current scaleY held at 1; both are restored after renderWithMask.
            boolean flag = !style.isEquivalentTo(new ShapeGeometry2());
            double savedAlpha = pc.getStats().current().getScaleY();

            if (flag) {
                pc.getStats().current().setScaleY(1);
                pc.getStats().push(style);
            }

            renderWithMask(pc.getStats(), transform, true);
            OpacityGroup cmd = new OpacityGroup(32768);
            cmd.add(transform);
            target.add(cmd);

            if (flag) {
                pc.getStats().pop();
                pc.getStats().current().setScaleY(savedAlpha);
            }
        }
        return target;
    }

    private void alignContent(Options s, float length) {
        // Runs only when the text is horizontally centered, vertical overflow is 0, or wrap mode
        // is 2.
        if (!getStyle().isHorizontallyCentered() && getStyle().getVerticalOverflow() != 0 && getStyle().getWrapMode() != 2) {
            return;
        }

        Rectangle contentBounds = getHelper().evaluate(s);
        // The space inside the left and right insets, and below it the space inside the top and
        // bottom insets.
        float offsetZ = getBounds().getWidth() - getStyle().getLeftInset() - getStyle().getRightInset();
        float offsetX = getBounds().getHeight() - getStyle().getTopInset() - getStyle().getBottomInset();
        float sum = 0;

        // Horizontal centering shifts by half the unused width. Example: 300 available and content
        // 200 give 50.
        if (!getStyle().isHorizontallyCentered() && (getStyle().getWrapMode() != 2 || getStyle().getAnchor() != 1)) {
            offsetZ = 0;
        } else {
            offsetZ = (offsetZ - contentBounds.getWidth()) / 2;
        }

        int align = getStyle().getVerticalOverflow();

        if (align == 0) {

            // Vertical placement applies only when overflow is 0. Example: available 200, content
            // 150 after insets and spacing, anchor 1 and startSpacing 10 give (200 - 150) / 2 - 10
            // = 15.
            sum = length - getStyle().getTopInset() - getStyle().getBottomInset() - endSpacing - startSpacing;

            switch (getStyle().getAnchor()) {
                case 1: sum = (offsetX - sum) / 2 - startSpacing;
                    break;
                case 2: sum = (offsetX - sum) - endSpacing;
                    break;
                default: sum = -startSpacing;
                    break;
            }
        }

        // No translation is added when both offsets are zero, so a null transform stays null.
        if (MathUtil.isZero(offsetZ) && MathUtil.isZero(sum)) {
            return;
        }

        if (s.getTransform() == null) {
            s.setTransform(new FloatMatrix());
        }

        s.getTransform().translate(offsetZ, sum, 0);
    }

    /**
     * Lays out a copy with wrapping set to 0 and the width grown by length; source itself is not
     * changed.
     */
    private ShapeWrapper layoutPaddedBlock(float length) {
        GraphicsState4 s = source.copy();
        s.getTextState().getBodyProperties().setWrap(0);
        Rectangle bounds = new Rectangle(getBounds().getX(), getBounds().getY(), getBounds().getWidth() + length, getBounds().getHeight());
        return layoutSubtree(s, bounds);
    }

    /**
     * The largest run font size across all paragraphs, computed once.
     */
    private float getMaxChildWidth() {
        return Float.isNaN(cachedMaxWidth) ?
            (cachedMaxWidth = maxChildWidth(source))
            : cachedMaxWidth;
    }

    /**
     * The block is appended to the last paragraph of the main document's first body. The page
     * grows so that the block plus the existing margins fit, and it never shrinks. Example: page
     * width 600 with content width 500 keeps a margin of 100, so a 700-wide block makes the page
     * 800.
     */
    private ShapeWrapper layoutSubtree(GraphicsState4 search, Rectangle bounds) {
        Document document = context.getMainDocument();
        ShapeBase block = TextBlockBuilder.build(search, bounds, document);
        document.getFirstSection().getBody().getLastParagraph().appendChild(block);
        PageSettings page = document.getFirstSection().getPageSetup();
        double marginX = page.getWidth() - page.getContentWidth();
        double marginY = page.getPageHeight() - page.getContentHeight();
        // Wrap mode 2 uses a fixed page width instead of one based on the block.
        double width = getStyle().getWrapMode() == 2
            ? 11 * 144
            : marginX + block.getWidth();

        page.setPageWidth(Math.max(page.getWidth(), width));
        page.setPageHeight(Math.max(page.getPageHeight(), block.getHeight() + marginY));
        return new ShapeWrapper(block);
    }

    static Options layoutOf(GraphicsState4 search, Rectangle bounds, DocumentNode2 gc) {
        WrapLayout2 layout = new WrapLayout2(search, bounds, gc);
        return layout.buildOptions();
    }

    /**
     * A shape with no text frame leaves s untouched; otherwise the rendered group is appended to
     * s, which is returned.
     */
    static Options applyLayout(StatsHolder context, DmlShape shape, Options s, boolean nested) {
        if (shape.getOwner() == null) {
            return s;
        }

        WrapLayout2 layout = new WrapLayout2(shape, nested);
        layout.renderInto(context, s);
        return s;
    }

    /**
     * When line spacing is a number below 1, this replaces the paragraph's space before or after
     * with the largest run size converted as (max / 12700) * 100, truncated. Example: 25400 gives
     * 200. The caller must restore the original values.
     */
    private void applyScaledFont(PropertyContainer props, boolean start) {
        double baselineOffset = getBaselineOffset(props);

        if (!Double.isNaN(baselineOffset)) {
            source.getTextState().getBodyProperties().setSpaceFirstLastPara(true);
            int textBaseline = (int) ((getMaxChildWidth() / 12700d) * 100d);

            // The raw size is kept so alignContent can remove this spacing from the placement.
            if (start) {
                startSpacing = getMaxChildWidth();
                props.setSpaceBefore(new StateHolder(new IntValue(textBaseline)));
            } else {
                endSpacing = getMaxChildWidth();
                props.setSpaceAfter(new StateHolder(new IntValue(textBaseline)));
            }
        }
    }

    private DocumentProperties2 getStyle() {
        return source.getTextState().getBodyProperties();
    }

    /**
     * Sets the height to the largest run size plus the vertical insets, keeping the edge chosen by
     * the anchor. Example: height 100, insets 10 + 10 and max 50 give h = 70 and diff = -30;
     * anchor 1 moves y down by 15.
     */
    private Rectangle adjustBounds(Rectangle r1) {
        float offsetY = getStyle().getBottomInset();
        float offsetX = getStyle().getTopInset();
        float h = r1.getHeight() - (offsetY + offsetX);
        float diff = 0;

        if (MathUtil.nearlyEquals(getMaxChildWidth(), h)) {
            return r1;
        }

        h = getMaxChildWidth() + (offsetY + offsetX);
        diff = h - r1.getHeight();

        switch (getStyle().getAnchor()) {
            case 1:
                return new Rectangle(r1.getX(), r1.getY() - diff / 2, r1.getWidth(), h);
            case 2:
                return new Rectangle(r1.getX(), r1.getY() - diff, r1.getWidth(), h);
            default:
                return new Rectangle(r1.getX(), r1.getY(), r1.getWidth(), h);
        }
    }

    private TransformAccumulator getHelper() {
        if (helper == null) {
            helper = new TransformAccumulator();
        }

        return helper;
    }

    /**
     * Computed on first use. A computed result that is itself empty is recomputed on every call.
     */
    private Rectangle getBounds() {
        if (bounds.isEmpty()) {
            bounds = computeBounds();
        }

        return bounds;
    }

    private ShapeGeometry2 getParentStyle() {
        return (parent != null) ? parent.getBounds() : new ShapeGeometry2();
    }

    /**
     * Without a shape the scale is 1 on both axes.
     */
    private long getScale() {
        if (FloatPacker.isZero(cachedScale)) {
            cachedScale = (parent != null) ?
                ShapeRenderer6.computeScale(parent.getDocument())
                : FloatPacker.pack(1, 1);
        }

        return cachedScale;
    }

    /**
     * Returns 0.4 times the font size of the last run in the last paragraph, but only for a shape
     * in a framed group of type 5 whose run has a Chinese or Japanese language id and ends in
     * closing punctuation. Example: size 2000 gives 800. Every other case returns 0.
     */
    private float computeTrailingIndent() {
        if (parent != null && isNestedWithin(parent.getDocument())) {
            if (parent.getOwner().getTextState().getItems().size() == 0) {
                return 0;
            }

            int secondtoLast = parent.getOwner().getTextState().getItems().size() - 1;
            ElementGroup block = (ElementGroup) parent.getOwner().getTextState().getItems().get(secondtoLast);

            if (block.getChildren().size() == 0) {
                return 0;
            }

            int lastIdx = block.getChildren().size() - 1;
            StatefulNode cell = (StatefulNode) block.getChildren().get(lastIdx);

            if (isBreakable(languageOf(cell, 10)) || isBreakable(languageOf(cell, 0))) {
                TextPart t = Casts.as(cell, TextPart.class);
                if (t != null && t.getText().length() != 0) {
                    char end = t.getText().charAt(t.getText().length() - 1);
                    for (char ch : closingPunctuation)
                        if (ch == end) {
                            return fontSizeOf(cell) * 0.4f;
                        }
                }
            }
        }

        return 0;
    }

    /**
     * Starts from the parent's size at the origin. If the frame has its own bounds, they are
     * placed relative to the parent; otherwise the parent's bounds are used with their size
     * divided by the scale. Example: width 200 at x scale 2 becomes 100, and scaleBounds turns it
     * back into 200 before adjustBounds runs.
     */
    private Rectangle computeBounds() {
        Rectangle parentBounds = getParentStyle().getBounds();
        Rectangle result = new Rectangle(0, 0, parentBounds.getWidth(), parentBounds.getHeight());

        Rectangle frameBounds = source.getPaintState().getBounds();

        if (!frameBounds.isEmpty()) {

            result = new Rectangle(
                frameBounds.getX() - parentBounds.getX(),
                frameBounds.getY() - parentBounds.getY(),
                frameBounds.getWidth(),
                frameBounds.getHeight()
            );
        } else if (parent != null && !parent.getBounds().getBounds().isEmpty()) {
            result = new Rectangle(
                parent.getBounds().getBounds().getX(),
                parent.getBounds().getBounds().getY(),
                parent.getBounds().getBounds().getWidth() / Float.intBitsToFloat((int) getScale()),
                parent.getBounds().getBounds().getHeight() / FloatPacker.unpackY(getScale())
            );
        }

        return adjustBounds(scaleBounds(result));
    }

    /**
     * Expects at least one paragraph, which getStyle2 checks. A single paragraph supplies both the
     * first and last properties.
     */
    private ShapeWrapper layoutWithChildren() {
        int childCount = source.getTextState().getItems().size();
        PropertyContainer firstProps = ((ElementGroup) source.getTextState().getItems().get(0)).getProperties();
        PropertyContainer lastProps = ((ElementGroup) source.getTextState().getItems().get(childCount - 1)).getProperties();
        boolean textProcess = source.getTextState().getBodyProperties().isSpaceFirstLastPara();
        ChainLink base = firstProps.getSpaceBefore();
        ChainLink meanline = lastProps.getSpaceAfter();
        // The adjusted spacing is only in effect during layoutSubtree; the originals and the flag
        // are restored right after it.
        applyScaledFont(firstProps, true);
        applyScaledFont(lastProps, false);
        ShapeWrapper result = layoutSubtree(source, getBounds());
        firstProps.setSpaceBefore(base);
        lastProps.setSpaceAfter(meanline);
        source.getTextState().getBodyProperties().setSpaceFirstLastPara(textProcess);
        return result;
    }

    /**
     * The order matters: the clip, rotation and alignment each measure the output of the earlier
     * steps through getHelper().evaluate, and the translation to the frame origin comes last.
     */
    private Options buildOptions() {
        ShapeWrapper wrapper = getStyle2();
        Options content = DmlShapeRenderer.render(wrapper);
        new ScaleVisitor().apply(content, 1, 12700);
        Options boxed = prepareBox(content);
        applyMargin(boxed);
        alignContent(boxed, CoordinateCodec.toEmu(wrapper.getShape().getHeight()));
        applyOffset(boxed);
        return boxed;
    }

    /**
     * Only the size is scaled, width by the x scale and height by the y scale; the position is
     * unchanged.
     */
    private Rectangle scaleBounds(Rectangle r1) {
        return new Rectangle(
            r1.getX(),
            r1.getY(),
            r1.getWidth() * Float.intBitsToFloat((int) getScale()),
            r1.getHeight() * FloatPacker.unpackY(getScale()));
    }

    /**
     * A non-zero rotation from the body properties turns the content about the center of its
     * current bounds.
     */
    private void applyMargin(Options options) {
        float length = (float) source.getTextState().getBodyProperties().getRotation().getMinutes();

        if (MathUtil.isZero(length)) {
            return;
        }

        Rectangle area = getHelper().evaluate(options);

        if (options.getTransform() == null) {
            options.setTransform(new FloatMatrix());
        }

        options.getTransform().rotateAt(length, FixedMath.centerOf(area), 0);
    }

    /**
     * Frames at the origin need no translation, so no transform is created.
     */
    private void applyOffset(Options s) {
        if (PackedPoint.isOrigin(getBounds().getLocation())) {
            return;
        }

        if (s.getTransform() == null) {
            s.setTransform(new FloatMatrix());
        }

        s.getTransform().translate(getBounds().getX(), getBounds().getY(), 0);
    }

    /**
     * With a shape present, horizontal overflow 1 or vertical overflow 2 clips the content. The
     * shape box limits each clipped direction, and the content's own extent is used for the other,
     * so that side is not cut. If the parent bounds are degenerate, this object's bounds are used.
     */
    private Options prepareBox(Options s) {
        boolean port = getStyle().getHorizontalOverflow() == 1;
        boolean fulfill = getStyle().getVerticalOverflow() == 2;

        if ((port || fulfill) && parent != null) {
            Options t = new Options();
            Rectangle r1 = getHelper().evaluate(s);
            float x;
            float y;
            Rectangle r2 = FixedMath.isDegenerate(getParentStyle().getBounds())
                ? getBounds()
                : getParentStyle().getBounds();

            x = port ? r2.getWidth() : r1.getRight();
            y = fulfill ? r2.getHeight() : r1.getBottom();

            // Clip the content to the shape box in the overflowing directions.
            Rectangle clipRect = new Rectangle(0, 0, x, y);
            t.setClipPath(PathSegments.fromRect(clipRect));
            t.add(s);
            return t;
        }

        return s;
    }

    /**
     * computeTrailingIndent always runs first. The nested layout needs paragraphs, and both the
     * shape and frame transforms must report zero from getMinutes.
     */
    private ShapeWrapper getStyle2() {
        float vdiff = computeTrailingIndent();

        return nested
                && source.getTextState().getItems().size() > 0
                && MathUtil.isZero(parent.getBounds().getTransform().getMinutes())
                && MathUtil.isZero(parent.getOwner().getPaintState().getTransform().getMinutes()) ?
                layoutWithChildren()
            : vdiff > 0 ?
                layoutPaddedBlock(vdiff)
            : layoutSubtree(source, getBounds());
    }

    /**
     * Returns false when no ancestor group has a canvas snapshot; otherwise it returns whether the
     * first such snapshot is of object type 5.
     */
    private boolean isNestedWithin(ShapeBase shape) {
        GroupShape group;

        // Walk up to the first enclosing group that has a frame.
        do {
            group = Casts.as(shape.getParentNode(), GroupShape.class);

            if (group == null) {
                return false;
            }

            shape = group;
        } while (group.getCanvasSnapshot() == null);

        return group.getCanvasSnapshot().getObjectType() == 5;
    }

    /**
     * The run's language id (a:rPr lang is property 10, altLang property 0); 0 when unset.
     */
    private static int languageOf(StatefulNode run, int propertyId) {
        Object value = run.getRunProperties().getRawValue(propertyId);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The run's font size (a:rPr sz, property 17); 0 when the run sets none.
     */
    private static float fontSizeOf(StatefulNode run) {
        IntValue size = run.getRunProperties().hasProperty(17) ? run.getRunProperties().getPattern() : null;
        return size == null ? 0 : size.getValue();
    }

    /**
     * True for the language ids that LanguageIds classifies as Chinese or Japanese.
     */
    private static boolean isBreakable(int c) {
        return LanguageIds.isChineseOrJapanese(c);
    }

    /**
     * NaN means leave the spacing alone; only a numeric line spacing below 1 gives a value.
     */
    private static double getBaselineOffset(PropertyContainer source) {
        NumberValue textPadding = Casts.as(source.getLineSpacing(), NumberValue.class);
        return (textPadding != null && textPadding.getValue() < 1) ? textPadding.getValue() : Double.NaN;
    }

    /**
     * 0 when there are no runs; otherwise the maximum of fontSizeOf over every run of every
     * paragraph.
     */
    private static float maxChildWidth(GraphicsState4 state) {
        float w = 0;

        for (ElementGroup m : state.getTextState().getItems()) {
            for (StatefulNode c : m.getChildren()) {
                w = Math.max(fontSizeOf(c), w);
            }
        }

        return w;
    }
}
