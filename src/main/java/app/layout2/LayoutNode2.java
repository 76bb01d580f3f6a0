/*
 * Builds one box of a math layout tree. Each node pairs an optional math element with run
 * properties, child nodes, bounds, a baseline and a drawing list of path elements and transforms;
 * a node without an element borrows its parent's. layoutOnce drives the pass in order: the line
 * breaker and each child's own layoutOnce run first, the children are then placed left to right on
 * a shared baseline by translation matrices, subclass hooks follow, and last come the strokes for
 * element kinds 4 and 3 and a background fill. Font name, font metrics, the Cambria Math face and
 * the resolved run properties are fetched lazily and cached on the node. The laidOut flag starts
 * true and is cleared after the first pass, so repeated calls do no work.
 */
package app.layout2;

import app.core.Casts;
import app.core.CodePoints;
import app.core.Color2;
import app.core.ColorOperator;
import app.core.DecimalMath;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.FontProgram;
import app.core.FontFactory;
import app.core.FontLayout;
import app.core.GlyphOutlineBuilder;
import app.core.IntList;
import app.core.Lists;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.Options;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.StrokeStyle;
import app.core.TransformAccumulator;
import java.util.ArrayList;
import java.util.Iterator;

class LayoutNode2 {
    boolean laidOut = true;
    /**
     * Font name cache filled by getFontName; only a null or empty value triggers recomputation.
     */
    String cachedName;
    private RunSource context;
    private ContextHolder owner;
    private MathElement node;
    private boolean isBlock = true;
    /**
     * Resolved copy of the run properties with the font name set to Cambria Math, made on the
     * first getLayoutFont call and reused after.
     */
    private RunSource cachedFont;
    /**
     * Cambria Math face fetched once, with the flags computeFontFlags gives at that moment; it is
     * never refetched.
     */
    private FontProgram fontCache;
    private LayoutNode2 parent;
    /**
     * NaN means unset; layoutChildren takes it from the first child that qualifies, and
     * setPreferredWidth can also set it.
     */
    private float preferredWidth = Float.NaN;
    /**
     * NaN until setBaseline, addSpacer or getBaseline gives it a value; getBaseline defaults it to
     * half the height.
     */
    private float baseline = Float.NaN;
    /**
     * Negative means not yet measured; getMinHeight measures the font only while the value is
     * negative.
     */
    private float minHeight = -1.0f;
    private boolean isRoot;
    /**
     * Running x offset while children are placed; after layoutChildren it equals the sum of the
     * child widths.
     */
    private float lineWidth;
    /**
     * NaN unless setFixedWidth was called; it is handed to LineBreaker2.breakLines together with
     * this node.
     */
    private float fixedWidth = Float.NaN;
    private ArrayList<LayoutNode2> children = new ArrayList<>();
    /**
     * Position in the parent's child list, -1 until addChild attaches the node; findSibling relies
     * on it.
     */
    private int index;
    private Rectangle bounds = Rectangle.EMPTY;
    /**
     * Cached font layout; getFontMetrics refetches it when its font name no longer matches
     * getFontName.
     */
    private FontLayout metrics;
    /**
     * Drawing list for this node: its path elements, each child's wrapped drawing list, and an
     * optional current matrix set by scale.
     */
    private Options container = new Options();

    /**
     * Snaps f to the nearest multiple of 1/indentLeft, the same value getFontMetrics halves into
     * the font size. With indentLeft 24, f = 0.3 gives rint(7.2) = 7, so the result is 7/24 ≈
     * 0.2917.
     */
    protected final float roundToFont(float f) {
        float indentLeft = this.context.getIndentLeft();
        return (float) DecimalMath.rint(f * indentLeft) / indentLeft;
    }

    final float getFixedWidth() {
        return this.fixedWidth;
    }

    /**
     * True once layoutOnce has run (the laidOut field stays true while layout is pending).
     */
    final boolean isLaidOut() {
        return !this.laidOut;
    }

    private boolean hasSpace() {
        return (Boolean) this.context.getOrDefault(750);
    }

    final ContextHolder getOwner() {
        return this.owner;
    }

    final MathElement getNode() {
        return this.node;
    }

    final float getPreferredWidth() {
        return this.preferredWidth;
    }

    /**
     * Lazy default of half the current height, so a 20-high node gets baseline 10 on first read;
     * later bound changes do not reset it.
     */
    final float getBaseline() {
        if (Float.isNaN(this.baseline)) {
            this.baseline = this.bounds.getHeight() / 2.0f;
        }
        return this.baseline;
    }

    final LayoutNode2 getParent() {
        return this.parent;
    }

    boolean canGrow() {
        return true;
    }

    Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * Outline of the single glyph id i at size f in the Cambria Math face, with the math colour
     * attached through setClip.
     */
    protected final PathElement createGlyph(int i, float f) {
        IntList intList = new IntList(1);
        intList.add(i);
        GlyphOutlineBuilder outlineBuilder = new GlyphOutlineBuilder(getCambriaFont(), f, intList);
        PathElement pathElement = new PathElement(outlineBuilder.getOutline(i));
        pathElement.setClip(new ColorOperator(getMathVariant()));
        return pathElement;
    }

    /**
     * Tests only ancestors, never the start node. It climbs while each parent has node type 35 and
     * returns the first one whose math kind is in kinds. It returns null when a parent of another
     * type or the root ends the walk.
     */
    private static MathElement findAncestor(MathElement mathElement, int... kinds) {
        MathElement mathElement2 = mathElement;
        while (mathElement2.getParentNode() != null && mathElement2.getParentNode().getNodeType() == 35) {
            mathElement2 = (MathElement) mathElement2.getParentNode();
            if (contains(mathElement2.getMathProperties().getKind(), kinds)) {
                return mathElement2;
            }
        }
        return null;
    }

    /**
     * A node with its own element searches only that element's ancestors. A node without one first
     * tests its parent's element itself, then that element's ancestors. The result is null when
     * neither node exists.
     */
    protected final MathElement findNodeOfType(int... kinds) {
        MathElement mathElement = this.node;
        if (mathElement != null) {
            return findAncestor(mathElement, kinds);
        }
        LayoutNode2 layoutNode2 = this.parent;
        if (layoutNode2 != null) {
            return contains(layoutNode2.node.getMathProperties().getKind(), kinds) ? this.parent.node : findAncestor(this.parent.node, kinds);
        }
        return null;
    }

    protected final FontFactory getFontProvider() {
        return this.owner.getFontFactory();
    }

    /**
     * Runs only from drawTopBorder. Under a parent of kind 8 it moves this node back 3 along x. If
     * the grandparent is kind 23 it also moves back 3 along y; if the grandparent is kind 6 and
     * its own parent is a DelimiterBox, it shifts forward 3 along x instead.
     */
    private void adjustNotation() {
        LayoutNode2 layoutNode2 = this.parent;
        if (layoutNode2 != null && layoutNode2.getNodeOrParent().getKind() == 8) {
            TreeLayout.translateBack(this, 3.0f, 0.0f);
            LayoutNode2 layoutNode22 = this.parent.parent;
            if (layoutNode22 != null) {
                if (layoutNode22.getNodeOrParent().getKind() == 23) {
                    TreeLayout.translateBack(this, 0.0f, 3.0f);
                } else if (layoutNode22.getNodeOrParent().getKind() == 6) {
                    LayoutNode2 layoutNode23 = layoutNode22.parent;
                    if (layoutNode23 != null && (layoutNode23 instanceof DelimiterBox)) {
                        TreeLayout.shiftBy(this, 3.0f, 0.0f);
                    }
                }
            }
        }
    }

    /**
     * Acts only for element kinds 4 and 3. The stroke is the font size over 30 wide (size 15 gives
     * 0.5) and uses the math colour. Kind 4 draws the enclosure through drawTopBorder, kind 3
     * draws one horizontal line through drawBottomBorder, and the path then joins the drawing
     * list.
     */
    private void drawFraction() {
        MathElement mathElement = this.node;
        if (mathElement != null && (mathElement.getMathProperties().getKind() == 4 || this.node.getMathProperties().getKind() == 3)) {
            float size = getFontMetrics().getSize() / 30.0f;
            PathElement pathElement = new PathElement();
            pathElement.setState(new StrokeStyle(new ColorOperator(getMathVariant()), size));
            if (this.node.getMathProperties().getKind() == 4) {
                drawTopBorder(pathElement);
            } else {
                drawBottomBorder(pathElement);
            }
            this.container.add(pathElement);
        }
    }

    /**
     * Cambria Math always gets 0. Other fonts set bit 1 from the flag at 60, bit 2 from the flag
     * at 70 and bit 4 for a non-zero hanging indent, so both flags with no hanging indent give 3.
     */
    protected final int computeFontFlags() {
        if ("Cambria Math".equals(getFontName())) {
            return 0;
        }
        int i = this.context.getFlagsAt60().toBoolean() ? 1 : 0;
        if (this.context.getFlagsAt70().toBoolean()) {
            i |= 2;
        }
        return this.context.getIndentHanging() != 0 ? i | 4 : i;
    }

    /**
     * Returns the colour at 20 if it is set, else the shading background. While both are empty on
     * a node with children, a kind 0 or 1 node passes the search to its first child. Any other
     * kind returns its empty colour at 20 at once.
     */
    private Color2 findBox() {
        LayoutNode2 layoutNode2 = this;
        while (layoutNode2.context.getColorAt20().isEmpty() && layoutNode2.context.getShading().getBackgroundColor().isEmpty() && layoutNode2.children.size() != 0) {
            int kind = layoutNode2.node.getMathProperties().getKind();
            if (kind == 1 || kind == 0) {
                layoutNode2 = layoutNode2.children.get(0);
            } else {
                return layoutNode2.context.getColorAt20();
            }
        }
        return layoutNode2.context.getColorAt20().isEmpty() ? layoutNode2.context.getShading().getBackgroundColor() : layoutNode2.context.getColorAt20();
    }

    private void growMin(float f) {
        this.minHeight = Math.max(this.minHeight, f);
    }

    /**
     * Ascent converted from font units at the current size; small-caps fonts use the vertical
     * metrics' ascent, other fonts the horizontal.
     */
    private float measureFont() {
        FontProgram font = getFontMetrics().getFont();
        return font.unscaleToUnits(font.isSmallCaps() ? font.getVerticalMetrics().getAscent() : font.getHorizontalMetrics().getAscent(), getFontMetrics().getSize());
    }

    static boolean contains(int kind, int[] kinds) {
        for (int candidate : kinds) {
            if (kind == candidate) {
                return true;
            }
        }
        return false;
    }

    LayoutNode2(ContextHolder contextHolder, RunSource styleProperties4) {
        this(contextHolder, null, styleProperties4, true);
    }

    // A set flag suppresses the line.
    private static void drawLine(long from, long to, boolean suppressed, PathElement pathElement) {
        if (suppressed) {
            return;
        }
        Path2 line = Path2.line(from, to);
        Lists.addAndGetIndex(pathElement.getPath().getSegments(), line);
    }

    /**
     * Draws the rectangle's left, top, right and bottom edges. Each edge is skipped when its flag
     * is set: diagonal-up, inside-H, diagonal-down and inside-V respectively.
     */
    private static void drawOuterBorders(Rectangle rectangle, LayoutFlags layoutFlags, PathElement pathElement) {
        drawLine(PackedPoint.pack(rectangle.getX(), rectangle.getY()), PackedPoint.pack(rectangle.getX(), rectangle.getBottom()), layoutFlags.isDiagonalUp(), pathElement);
        drawLine(PackedPoint.pack(rectangle.getX(), rectangle.getY()), PackedPoint.pack(rectangle.getRight(), rectangle.getY()), layoutFlags.isInsideH(), pathElement);
        drawLine(PackedPoint.pack(rectangle.getRight(), rectangle.getY()), PackedPoint.pack(rectangle.getRight(), rectangle.getBottom()), layoutFlags.isDiagonalDown(), pathElement);
        drawLine(PackedPoint.pack(rectangle.getRight(), rectangle.getBottom()), PackedPoint.pack(rectangle.getX(), rectangle.getBottom()), layoutFlags.isInsideV(), pathElement);
    }

    final int getDocumentSize() {
        return this.context.getIndentLeft();
    }

    final Options getBoxes() {
        return this.container;
    }

    /**
     * True when the run sets any of RunSource.fontIds, unless it also has key 235 equal to the
     * theme font reference for 131075 together with key 400; that combination counts as not
     * hidden.
     */
    private static boolean isHidden(RunSource styleProperties4) {
        return (!styleProperties4.containsKey(235) || !ObjectUtils.equalsNullSafe((FontRef) styleProperties4.getLocal(235), FontRef.ofThemeIndex(131075)) || !styleProperties4.containsKey(400)) && styleProperties4.containsAny(RunSource.fontIds);
    }

    /**
     * Walks this element and its math-element ancestors; a normal-text element, or one whose run
     * properties pass isHidden, gives false. If none does, the result is true only when the node's
     * own context is not hidden.
     */
    protected boolean usesDefaultFont() {
        MathElement mathElement = this.node;
        while (mathElement != null) {
            if (mathElement.isNormalText() || isHidden(mathElement.getRunProperties())) {
                return false;
            }
            mathElement = Casts.tryCast(mathElement.getParentNode(), MathElement.class);
        }
        return !isHidden(this.context);
    }

    /**
     * Expects the kind-3 properties to be a ValueRecord2. On empty bounds it first builds a box
     * from the font: width is full height minus half the height, height is half the full height,
     * so 20 and 16 give 12 by 10. Counter 0 draws the line along the top edge, any other value
     * along the bottom.
     */
    private void drawBottomBorder(PathElement pathElement) {
        ValueRecord2 valueRecord2 = (ValueRecord2) this.node.getMathProperties();
        if (this.bounds.isEmpty()) {
            float height = getFontMetrics().getHeight() / 2.0f;
            this.bounds = new Rectangle(0.0f, 0.0f, getFontMetrics().getFullHeight() - height, getFontMetrics().getFullHeight() / 2.0f);
        }
        float lineY = valueRecord2.getCounter() == 0 ? this.bounds.getTop() : this.bounds.getBottom();
        Path2 line = Path2.line(PackedPoint.pack(this.bounds.getLeft(), lineY), PackedPoint.pack(this.bounds.getRight(), lineY));
        Lists.addAndGetIndex(pathElement.getPath().getSegments(), line);
    }

    protected final FontProgram getCambriaFont() {
        if (this.fontCache == null) {
            this.fontCache = this.owner.getFontFactory().getFontFace("Cambria Math", computeFontFlags());
        }
        return this.fontCache;
    }

    /**
     * Measures the font only while the value is negative; once updateChildren has raised it from a
     * child, this node's own font is never measured.
     */
    public final float getMinHeight() {
        if (this.minHeight < 0.0f) {
            this.minHeight = Math.max(this.minHeight, measureFont());
        }
        return this.minHeight;
    }

    /**
     * With previous true, tests the last character of the sibling at index-1; otherwise the first
     * character of the sibling at index+1. Unattached nodes (index -1), edges of the list and
     * non-text siblings give false.
     */
    private boolean findSibling(boolean previous) {
        int i = this.index;
        if (i < 0) {
            return false;
        }
        if (previous && i == 0) {
            return false;
        }
        if (previous || i != this.parent.children.size() - 1) {
            TextElement2 textElement2 = Casts.tryCast(this.parent.children.get(previous ? this.index - 1 : this.index + 1), TextElement2.class);
            if (textElement2 == null) {
                return false;
            }
            char charAt = textElement2.getText().charAt(previous ? textElement2.getText().length() - 1 : 0);
            // True for a relation character or for any character that is not a math operator.
            return GlyphTables.isRelation(charAt) || !GlyphTables.isMathOperator(charAt);
        }
        return false;
    }

    final boolean isRoot() {
        return this.isRoot;
    }

    /**
     * True when no node of the kinds is found, or when the found node has no ancestor of those
     * kinds, making it the outermost match.
     */
    protected final boolean isAtBoundary(int... kinds) {
        MathElement found = findNodeOfType(kinds);
        if (found == null) {
            return true;
        }
        return findAncestor(found, kinds) == null;
    }

    /**
     * Normal-text nodes return the context itself. Other nodes get a cached resolved copy with
     * Cambria Math as font name, so changes to the context after the first call do not reach the
     * copy.
     */
    protected final RunSource getLayoutFont() {
        if (isSpaceOnly()) {
            return this.context;
        }
        if (this.cachedFont == null) {
            RunSource styleProperties4 = (RunSource) this.context.copyResolved();
            this.cachedFont = styleProperties4;
            styleProperties4.setFontName("Cambria Math");
        }
        return this.cachedFont;
    }

    /**
     * Subclass hook run by layoutOnce after finishLayout and before the strokes and fill are
     * drawn.
     */
    protected void prepareLayout() {
    }

    /**
     * Subclass hook run right after the children are laid out and placed, before prepareLayout.
     */
    protected void finishLayout() {
    }

    final boolean hasNodeOfType(int... kinds) {
        return findNodeOfType(kinds) != null;
    }

    final void setRoot(boolean root) {
        this.isRoot = root;
    }

    final void setParent(LayoutNode2 layoutNode2) {
        this.parent = layoutNode2;
    }

    final boolean checkNextSibling() {
        return findSibling(false);
    }

    /**
     * Merges another node's vertical extent: the baseline becomes the larger of the two, and the
     * height becomes that baseline plus the larger descent. This node 10 high at baseline 6
     * (descent 4) with another 12 high at baseline 5 (descent 7) gives baseline 6 and height 13.
     * X, y and width are kept.
     */
    final void adjustHeight(LayoutNode2 layoutNode2) {
        float descent = this.bounds.getHeight() - this.baseline;
        float otherDescent = layoutNode2.bounds.getHeight() - layoutNode2.getBaseline();
        this.baseline = this.baseline > layoutNode2.getBaseline() ? this.baseline : layoutNode2.getBaseline();
        float maxDescent = descent > otherDescent ? descent : otherDescent;
        float newBaseline = this.baseline;
        float newHeight = newBaseline + maxDescent;
        if (!MathUtil.areEqual(this.bounds.getHeight(), newHeight)) {
            this.bounds = new Rectangle(this.bounds.getX(), this.bounds.getY(), this.bounds.getWidth(), newHeight);
        }
    }

    final void scaleUniform(float f) {
        scale(f, f);
    }

    final MathElement getNodeOrParent() {
        MathElement mathElement = this.node;
        return mathElement == null ? this.parent.node : mathElement;
    }

    final boolean isNoBreak() {
        return getNodeOrParent().isLiteral();
    }

    final TransformAccumulator getOperatorLayout() {
        return this.owner.getTransforms();
    }

    final boolean checkPreviousSibling() {
        return findSibling(true);
    }

    /**
     * Order matters: children are sized and placed before the hooks run. The strokes and fill come
     * last because they read the final bounds, and drawOperators inserts the fill at index 0 so it
     * sits beneath everything added earlier.
     */
    final void layoutOnce() {
        if (!this.laidOut) {
            return;
        }
        layoutChildren();
        finishLayout();
        prepareLayout();
        drawFraction();
        drawOperators();
        this.laidOut = false;
    }

    final void setBounds(Rectangle rectangle) {
        this.bounds = rectangle;
    }

    final Rectangle getBoundsRect() {
        return this.bounds;
    }

    final boolean isSpaceOnly() {
        return getNodeOrParent().isNormalText();
    }

    /**
     * Refetched when the cached metrics name another font; the size is half of indentLeft, so 24
     * gives 12.
     */
    final FontLayout getFontMetrics() {
        if (this.metrics == null || !StringUtils2.equalsNullSafe(this.metrics.getFontName(), getFontName())) {
            this.metrics = this.owner.getFontFactory().getFontLayout(getFontName(), (float) (this.context.getIndentLeft() / 2.0d), computeFontFlags());
        }
        return this.metrics;
    }

    /**
     * Adds a zero-width child of height spacerHeight and baseline spacerBaseline to the given node. It is marked as laid
     * out, so layoutOnce skips it.
     */
    protected final void addSpacer(LayoutNode2 layoutNode2, float spacerHeight, float spacerBaseline) {
        // The spacer shares this node's element, so its run properties come from MergeUtil for
        // that element.
        LayoutNode2 layoutNode22 = new LayoutNode2(this.owner, this.node);
        layoutNode22.bounds = new Rectangle(0.0f, 0.0f, 0.0f, spacerHeight);
        layoutNode22.baseline = spacerBaseline;
        layoutNode2.addChild(layoutNode22);
        layoutNode22.laidOut = false;
    }

    /**
     * Ordinary nodes get a box starting 2 before the bounds on x and y. It is 4 wider, and 4
     * taller when the height exceeds the font size, else 2 taller, so bounds (0,0,10,20) at size
     * 12 give (-2,-2,14,24). The kind-4 properties are a LayoutFlags, whose getKind is 4. Literal
     * and normal-text nodes get a plain rectangle of the bounds instead.
     */
    private void drawTopBorder(PathElement pathElement) {
        if (!isNoBreak() && !isSpaceOnly()) {
            LayoutFlags layoutFlags = (LayoutFlags) this.node.getMathProperties();
            float d = this.bounds.getWidth() + 4.0f;
            float b = this.bounds.getHeight() + (this.bounds.getHeight() > getFontMetrics().getSize() ? 4.0f : 2.0f);
            Rectangle rectangle = new Rectangle(this.bounds.getX() - 2.0f, this.bounds.getY() - 2.0f, d, b);
            drawOuterBorders(rectangle, layoutFlags, pathElement);
            drawInnerBorders(rectangle, layoutFlags, pathElement);
            adjustNotation();
            return;
        }
        Path2 outline = Path2.rectangle(this.bounds);
        Lists.addAndGetIndex(pathElement.getPath().getSegments(), outline);
    }

    /**
     * Unlike the outer edges, each line here is drawn only when its flag is set. The horizontal
     * midline goes with left-border, the vertical midline with bottom-border, the falling diagonal
     * with top-border and the rising diagonal with right-border.
     */
    private static void drawInnerBorders(Rectangle rectangle, LayoutFlags layoutFlags, PathElement pathElement) {
        drawLine(PackedPoint.pack(rectangle.getX(), (rectangle.getY() + rectangle.getBottom()) / 2.0f), PackedPoint.pack(rectangle.getRight(), (rectangle.getY() + rectangle.getBottom()) / 2.0f), !layoutFlags.isLeftBorder(), pathElement);
        drawLine(PackedPoint.pack((rectangle.getX() + rectangle.getRight()) / 2.0f, rectangle.getY()), PackedPoint.pack((rectangle.getX() + rectangle.getRight()) / 2.0f, rectangle.getBottom()), !layoutFlags.isBottomBorder(), pathElement);
        drawLine(PackedPoint.pack(rectangle.getX(), rectangle.getY()), PackedPoint.pack(rectangle.getRight(), rectangle.getBottom()), !layoutFlags.isTopBorder(), pathElement);
        drawLine(PackedPoint.pack(rectangle.getX(), rectangle.getBottom()), PackedPoint.pack(rectangle.getRight(), rectangle.getY()), !layoutFlags.isRightBorder(), pathElement);
    }

    /**
     * Cambria Math when usesDefaultFont holds. Otherwise the hint at key 400 (3 when absent) picks
     * a slot: 1 east-asian, 2 complex-script, 3 hAnsi, anything else ascii. The name then resolves
     * through the owner's layout engine, or through a null theme when there is no owner.
     */
    protected String computeFontName() {
        if (usesDefaultFont()) {
            return "Cambria Math";
        }
        Theme fontLookup = this.owner.getOwner() == null ? null : this.owner.getOwner().getLayoutEngine();
        int hint = this.context.containsKey(400) ? this.context.getValueAt400() : 3;
        return FontRef.resolveFont(hint != 1 ? hint != 2 ? hint != 3 ? this.context.getFontAscii() : this.context.getFontHAnsi() : this.context.getCsFont() : this.context.getFontEastAsia(), fontLookup);
    }

    final float getWidth() {
        return this.bounds.getWidth();
    }

    final float getHeight() {
        return this.bounds.getHeight();
    }

    /**
     * The colour at 160, with transparent replaced by the default colour.
     */
    protected final Color2 getMathVariant() {
        return Color2.areEqual(this.context.getColorAt160(), Color2.TRANSPARENT) ? Color2.DEFAULT_COLOR : this.context.getColorAt160();
    }

    /**
     * Whether the node is set in text style: its math stands in running text (no math paragraph of
     * its own), where operators, limits and fractions take the tighter text-style shifts.
     */
    final boolean isSpaceNode() {
        return getNodeOrParent().isInline();
    }

    /**
     * Each child is laid out before its baseline, descent and minimum height are merged into this
     * node, so the merge sees the final child sizes.
     */
    void updateChildren() {
        Iterator<LayoutNode2> it = this.children.iterator();
        while (it.hasNext()) {
            LayoutNode2 next = it.next();
            next.layoutOnce();
            adjustHeight(next);
            growMin(next.getMinHeight());
        }
    }

    /**
     * Creates the matrix on first use, then maps the bounds through it and scales the baseline by
     * scaleY.
     */
    final void scale(float scaleX, float scaleY) {
        if (this.container.getCurrent() == null) {
            this.container.setCurrent(new FloatMatrix());
        }
        this.container.getCurrent().scale(scaleX, scaleY, 1);
        this.bounds = this.container.getCurrent().mapRect(this.bounds);
        this.baseline *= scaleY;
    }

    /**
     * Records the parent and the position so findSibling, and through it checkPreviousSibling and
     * checkNextSibling, can reach neighbours.
     */
    void addChild(LayoutNode2 layoutNode2) {
        Lists.addAndGetIndex(this.children, layoutNode2);
        layoutNode2.parent = this;
        layoutNode2.index = this.children.size() - 1;
    }

    /**
     * Places children left to right, each wrapped in a new Options translated to (lineWidth, this
     * baseline minus the child's baseline) so that baselines line up. With parent baseline 10, a
     * child with baseline 6 at x 0 moves by (0, 4), and the next child starts at that child's
     * width.
     */
    protected void layoutChildren() {
        LineBreaker2.breakLines(this, this.fixedWidth);
        updateChildren();
        Iterator<LayoutNode2> it = this.children.iterator();
        while (it.hasNext()) {
            LayoutNode2 next = it.next();
            Options options = new Options();
            options.add(next.container);
            this.container.add(options);
            float baseline = getBaseline() - next.getBaseline();
            if (options.getCurrent() == null) {
                options.setCurrent(new FloatMatrix());
            }
            options.getCurrent().translate(this.lineWidth, baseline, 1);
            // Taken once. At the first child with space (key 750), it is the width so far;
            // otherwise, at the first child with a preferred width, it is that width plus the
            // width so far.
            if (Float.isNaN(this.preferredWidth)) {
                if (next.hasSpace()) {
                    this.preferredWidth = this.lineWidth;
                } else if (!Float.isNaN(next.preferredWidth)) {
                    this.preferredWidth = this.lineWidth + next.preferredWidth;
                }
            }
            this.lineWidth += next.bounds.getWidth();
        }
        // Width becomes the sum of the child widths; the height is what updateChildren merged.
        this.bounds = new Rectangle(this.bounds.getX(), this.bounds.getY(), this.lineWidth, this.bounds.getHeight());
        if (this.bounds.isEmpty() && !this.isBlock) {
            // An empty inline node takes the size of the font's default glyph (its start key, 0 for
            // .notdef, measured as a character). Width and height arrive packed in one long.
            long measurePacked = getFontMetrics().measurePacked(CodePoints.toChars(getFontMetrics().getFont().getGlyphs().getDefaultGlyph().getStart()));
            this.bounds = new Rectangle(0.0f, 0.0f, Float.intBitsToFloat((int) measurePacked), FloatPacker.highFloat(measurePacked));
        }
    }

    /**
     * Puts a filled rectangle of the bounds, in the findBox colour, at index 0, only when that
     * colour is set and the packed size is not zero.
     */
    protected final void drawOperators() {
        Color2 background = findBox();
        if (!background.isEmpty() && !FloatPacker.isZeroBits(this.bounds.getPackedSize())) {
            PathElement fill = PathElement.fromRectangle(getBounds());
            fill.setClip(new ColorOperator(background));
            this.container.insert(0, fill);
        }
    }

    /**
     * Bounds start as a fresh Rectangle and index at -1 until addChild attaches the node.
     */
    LayoutNode2(ContextHolder contextHolder, MathElement mathElement, RunSource styleProperties4, boolean block) {
        this.bounds = new Rectangle();
        this.owner = contextHolder;
        this.node = mathElement;
        this.context = styleProperties4;
        this.isBlock = block;
        this.index = -1;
    }

    LayoutNode2(ContextHolder contextHolder, MathElement mathElement) {
        this(contextHolder, mathElement, MergeUtil.createProperties(mathElement, 1), true);
    }

    /**
     * Recomputes while the cache is null or empty, so an empty computed name is recomputed on
     * every call.
     */
    final String getFontName() {
        if (!StringUtils3.isNotEmpty(this.cachedName)) {
            this.cachedName = computeFontName();
        }
        return this.cachedName;
    }

    /**
     * The byte parameter only selects this overload: it works like the two-argument form but with
     * block false, so an empty node takes the default glyph's size.
     */
    LayoutNode2(ContextHolder contextHolder, MathElement mathElement, byte b) {
        this(contextHolder, mathElement, MergeUtil.createProperties(mathElement, 1), false);
    }

    final void setFixedWidth(float f) {
        this.fixedWidth = f;
    }

    final void setPreferredWidth(float f) {
        this.preferredWidth = f;
    }

    final int getIndex() {
        return this.index;
    }

    final void setBaseline(float f) {
        this.baseline = f;
    }

    /**
     * Whether the node lays out inline (the non-block variant), so an empty one still takes the
     * size of the font's default glyph.
     */
    final boolean isInlineMode() {
        return !this.isBlock;
    }

    final RunSource getContext() {
        return this.context;
    }

    final ArrayList<LayoutNode2> getChildren() {
        return this.children;
    }
}
